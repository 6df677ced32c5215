/*
 * Binds Author items to image_list_item rows, each showing the author's caption beside a fixed
 * author icon with the arrow hidden. The first getView call for a row finds its three child views
 * and stores them in an ItemHolder tag, and later calls for that recycled row reuse the holder.
 */
package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Author;
import com.aldelio.cc.client.ui.adapter.ViewHolders.ItemHolder;

/**
 * The Class AuthorAdapter.
 */
public class AuthorAdapter extends ArrayListAdapter<Author> {

	/**
	 * Instantiates a new author adapter.
	 *
	 * @param context the context
	 */
	public AuthorAdapter(Context context) {
		super(context, R.layout.image_list_item);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    /** The inflater */
    protected final LayoutInflater inflater;

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ItemHolder holder;

		// A null view means no row is available for reuse, so one is inflated with attachToRoot
		// false and the parent only supplies layout parameters.
		if (view == null) {
			view = inflater.inflate(R.layout.image_list_item, parent, false);
			holder = new ItemHolder();
			holder.textView = (TextView) view.findViewById(R.id.row_text);
			holder.iconView = (ImageView) view.findViewById(R.id.row_icon);
			holder.arrowView = (TextView) view.findViewById(R.id.text_row_arrow);
			view.setTag(holder);
		} else {
			holder = (ItemHolder) view.getTag();
        }

        Author item = getItem(position);
        holder.position = position;
        holder.textView.setText(item.getCaption());
        holder.iconView.setImageResource(R.drawable.list_author);
        holder.arrowView.setVisibility(View.INVISIBLE);

		return view;
	}
}
