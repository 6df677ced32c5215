/*
 * Shows OrderClause items in image_list_item rows, with each clause's description as the caption,
 * its own icon, and the arrow hidden. getItems hands back the entries as a new list in current
 * order, which callers can read without touching the adapter.
 */
package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.clause.OrderClause;
import com.aldelio.cc.client.ui.adapter.ViewHolders.ItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for order clauses.
 */
public class OrderAdapter extends ArrayListAdapter<OrderClause> {

    /**
     * Instantiates a new order adapter.
     *
     * @param context the context
     */
    public OrderAdapter(Context context) {
        super(context, R.layout.image_list_item);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /** The inflater */
    private final LayoutInflater inflater;

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ItemHolder holder;

        if (view == null) {
            // With attachToRoot false the parent only supplies layout parameters; the list
            // attaches the returned row itself.
            view = inflater.inflate(R.layout.image_list_item, parent, false);
            holder = new ItemHolder();
            holder.textView = (TextView) view.findViewById(R.id.row_text);
            holder.iconView = (ImageView) view.findViewById(R.id.row_icon);
            holder.arrowView = (TextView) view.findViewById(R.id.text_row_arrow);
            view.setTag(holder);
        } else
            holder = (ItemHolder) view.getTag();

        OrderClause item = getItem(position);
        holder.position = position;
        // The row text here is the clause description, not a summary.
        holder.textView.setText(item.getDescription());
        holder.iconView.setImageResource(item.getIcon());
        holder.arrowView.setVisibility(View.INVISIBLE);

        return view;
    }

    /**
     * Gets the items
     * 
     * @return the items.
     */
    public List<OrderClause> getItems() {
        // Walks positions 0 to getCount() - 1, so an empty adapter gives an empty list rather than
        // null.
        List<OrderClause> items = new ArrayList<OrderClause>();
        for (int i = 0; i < this.getCount(); i++) {
            items.add(this.getItem(i));
        }
        return items;
    }
}
