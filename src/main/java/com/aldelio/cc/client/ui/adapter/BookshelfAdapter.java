/*
 * Lists bookshelves in image_list_item rows, each with its caption and an icon picked from the
 * BookshelfIcon value named by the shelf. A shelf whose caption is the ${ALL_BOOKS} token is shown
 * with the localized default bookshelf caption in its place.
 */
package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Bookshelf;
import com.aldelio.cc.client.model.BookshelfIcon;
import com.aldelio.cc.client.ui.adapter.ViewHolders.ItemHolder;
import com.aldelio.cc.client.util.StringUtils;

/**
 * Adapter for bookshelves.
 */
public class BookshelfAdapter extends ArrayListAdapter<Bookshelf> {

	/**
	 * Instantiates a new bookshelf adapter.
	 *
	 * @param context       the context
	 */
	public BookshelfAdapter(Context context) {
		super(context, R.layout.image_list_item);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** The inflater */
    private final LayoutInflater inflater;

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ItemHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.image_list_item, parent, false);
            holder = new ItemHolder();
            holder.textView = (TextView) view.findViewById(R.id.row_text);
            holder.iconView = (ImageView) view.findViewById(R.id.row_icon);
            holder.arrowView = (TextView) view.findViewById(R.id.text_row_arrow);
            view.setTag(holder);
        } else
            holder = (ItemHolder) view.getTag();

		Bookshelf bookshelf = getItem(position);
        holder.position = position;
        holder.textView.setText(captionOf(bookshelf.getCaption()));
        holder.arrowView.setVisibility(View.INVISIBLE);
        // The stored icon name is turned into a BookshelfIcon through valueOf and then into its
        // drawable resource id, so the name must match one of its values.
        holder.iconView.setImageResource(BookshelfIcon.valueOf(bookshelf.getIcon()).getResourceId());

		return view;
	}

    /**
     * Gets the caption using Resources if needed
     *
     * @param caption The caption
     * @return The caption
     */
    private String captionOf(String caption) {
        // The match goes through StringUtils.equalsIgnoreBlank; any other caption is returned
        // unchanged.
        if (StringUtils.equalsIgnoreBlank("${ALL_BOOKS}", caption)) {
            return ComicCafeApplication.getResourceString(R.string.bookshelf_default_caption);
        } else {
            return caption;
        }
    }

}
