/*
 * Binds Category items to image_list_item rows, showing the category caption next to a fixed
 * folder icon with the arrow hidden. Each row's child views are looked up once, when the row is
 * inflated, and cached in an ItemHolder tag for reuse when the row is recycled.
 */
package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Category;
import com.aldelio.cc.client.ui.adapter.ViewHolders.ItemHolder;

/**
 * The Class CategoryAdapter.
 */
public class CategoryAdapter extends ArrayListAdapter<Category> {

	/**
	 * Instantiates a new category adapter.
	 *
	 * @param context       the context
	 */
	public CategoryAdapter(Context context) {
		super(context, R.layout.image_list_item);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    /** The inflater */
    protected final LayoutInflater inflater;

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
		} else {
			holder = (ItemHolder) view.getTag();
        }

        Category item = getItem(position);
        holder.position = position;
        holder.textView.setText(item.getCaption());
        // Every category gets the same folder drawable; only the caption varies by item.
        holder.iconView.setImageResource(R.drawable.list_folder);
        // INVISIBLE rather than GONE keeps the arrow's space in the layout.
        holder.arrowView.setVisibility(View.INVISIBLE);

		return view;
	}
}
