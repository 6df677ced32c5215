/*
 * Shows ViewerMenuItem entries in image_list_item rows, binding each item's title and icon
 * resources with the arrow hidden. Child views are found once per inflated row and kept in an
 * ItemHolder tag. getItems returns the current entries as a new list in adapter order.
 */
package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ui.ViewerMenuItem;
import com.aldelio.cc.client.ui.adapter.ViewHolders.ItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for viewer menu items.
 */
public class ImageItemAdapter extends ArrayListAdapter<ViewerMenuItem> {

	/**
	 * Instantiates a new image item adapter.
	 *
	 * @param context the context
	 */
	public ImageItemAdapter(Context context) {
		super(context, R.layout.image_list_item);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    /** The inflater */
    private final LayoutInflater inflater;

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ItemHolder holder;

		// A null view means no recycled row is available; inflating with attachToRoot false lets
		// the list add the row itself.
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

		ViewerMenuItem imageMenuItem = getItem(position);
        holder.position = position;
		// getTitleRes is passed to setText as an int, so it is read as a string resource id.
		holder.textView.setText(imageMenuItem.getTitleRes());
        holder.iconView.setImageResource(imageMenuItem.getIconRes());
        holder.arrowView.setVisibility(View.INVISIBLE);

        return view;
	}

    /**
     * Gets the items
     * 
     * @return the items.
     */
    public List<ViewerMenuItem> getItems() {
        // A fresh list is built per call, so adding to it or removing from it leaves the adapter's
        // own entries unchanged.
        List<ViewerMenuItem> items = new ArrayList<ViewerMenuItem>();
        for (int i = 0; i < this.getCount(); i++) {

            items.add(this.getItem(i));
        }
        return items;
    }
}
