/*
 * Shows Content items as image_checkbox_list_item rows, each a CheckedTextView caption beside a
 * single icon that the caller fixes at construction. Only the text and the icon are bound here;
 * the row's checked state is not set by this adapter.
 */
package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.ui.adapter.ViewHolders.CheckableHolder;

import java.util.List;

/**
 * Adapter for list items with a checkbox.
 */
public class CheckboxContentAdapter extends ArrayListAdapter<Content> {

	/**
	 * Instantiates a new {@link CheckboxContentAdapter}.
	 * 
	 * @param context the context
	 * @param iconResId the icon res id
	 */
	public CheckboxContentAdapter(Context context, int iconResId) {
		super(context, R.layout.image_checkbox_list_item);
		this.iconResId = iconResId;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** The inflater */
	private final LayoutInflater inflater;
	
	/** The icon res id */
	private final int iconResId;

    @Override
    public void replaceItems(List<? extends Content> newItems) {
        // Clears first, then appends, so a null or empty list leaves the adapter empty rather than
        // unchanged.
        this.clear();
        this.appendItems(newItems);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        
        CheckableHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.image_checkbox_list_item, parent, false);
            holder = new CheckableHolder();
            // In this layout row_text is looked up as a CheckedTextView, not a plain TextView.
            holder.checkText = (CheckedTextView) view.findViewById(R.id.row_text);
            holder.iconView = (ImageView) view.findViewById(R.id.row_icon);
            view.setTag(holder);
        } else
            holder = (CheckableHolder) view.getTag();

        // No position is recorded, since CheckableHolder has no position field.
        Content item = getItem(position);
        holder.checkText.setText(item.getCaption());
        holder.iconView.setImageResource(iconResId);

        return view;
    }

}
