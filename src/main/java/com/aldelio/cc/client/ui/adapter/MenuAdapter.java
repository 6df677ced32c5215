/*
 * Renders MenuEntry items with a layout chosen by the caller, showing each entry's text and icon
 * resources and an arrow only for entries that ask for one. Normal and drop-down rows go through
 * the same getView, so a spinner shows identical rows in both places.
 */
package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ui.adapter.ViewHolders.ItemHolder;

import java.util.List;

/**
 * Adapter for menu entries.
 */
public class MenuAdapter extends ArrayListAdapter<MenuEntry> {

    private final LayoutInflater inflater;

    private final int layoutResId;

    public MenuAdapter(Context context, int resource, List<? extends MenuEntry> objects) {
        // The unchecked cast lets a list of any MenuEntry subtype be passed to ArrayAdapter, which
        // takes a List<MenuEntry>.
        super(context, resource, (List<MenuEntry>) objects);
        this.layoutResId = resource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ItemHolder holder;

        if (view == null) {
            // The caller's layout must contain the row_text, row_icon and text_row_arrow ids,
            // since every row is bound through them.
            view = inflater.inflate(this.layoutResId, parent, false);
            holder = new ItemHolder();
            holder.textView = (TextView) view.findViewById(R.id.row_text);
            holder.iconView = (ImageView) view.findViewById(R.id.row_icon);
            holder.arrowView = (TextView) view.findViewById(R.id.text_row_arrow);
            view.setTag(holder);
        } else
            holder = (ItemHolder) view.getTag();

        MenuEntry menuEntry = getItem(position);
        holder.position = position;

        holder.textView.setText(menuEntry.getTextId());
        holder.iconView.setImageResource(menuEntry.getIconId());
        // Visibility is set on both branches because a recycled row may still carry the arrow
        // state of an earlier entry.
        if(menuEntry.isShowArrow()) {
            holder.arrowView.setVisibility(View.VISIBLE);
        } else {
            holder.arrowView.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
