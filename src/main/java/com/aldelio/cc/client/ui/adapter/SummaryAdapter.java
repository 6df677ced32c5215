/*
 * Shows ConditionClause items in single-line image_list_item rows with only the clause summary and
 * icon: no description line, and the arrow hidden. Each row's child views are found once, when the
 * row is inflated, and cached in an ItemHolder tag for recycled rows.
 */
package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.clause.ConditionClause;
import com.aldelio.cc.client.ui.adapter.ViewHolders.ItemHolder;

/**
 * Adapter for condition clause summaries.
 */
public class SummaryAdapter extends ArrayListAdapter<ConditionClause> {

    /**
     * Instantiates a new summary adapter.
     *
     * @param context the context
     */
    public SummaryAdapter(Context context) {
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

        // Only the summary is shown; ConditionAdapter shows the same clause type in two-line rows
        // with the description beneath.
        ConditionClause conditionClause = this.getItem(position);
        // The bound position is kept on the holder so the row's current index can be read from its
        // tag.
        holder.position = position;
        holder.textView.setText(conditionClause.getSummary());
        holder.iconView.setImageResource(conditionClause.getIcon());
        holder.arrowView.setVisibility(View.INVISIBLE);

        return view;
    }

}
