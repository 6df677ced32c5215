/*
 * Shows ConditionClause items in two-line rows: the clause summary on top, a description
 * underneath and the clause's own icon. For a ReferenceClause whose description is the
 * ${INVALID_REFERENCE} marker, the bottom line shows the clause's error string resource in place
 * of the marker. getItems copies the current entries out in list order for callers that need them
 * as a list.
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
import com.aldelio.cc.client.model.clause.ReferenceClause;
import com.aldelio.cc.client.ui.adapter.ViewHolders.MultiLineHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for condition clauses.
 */
public class ConditionAdapter extends ArrayListAdapter<ConditionClause> {

    /**
     * Instantiates a new condition adapter.
     *
     * @param context the context
     */
    public ConditionAdapter(Context context) {
        super(context, R.layout.multi_line_list_item);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /** The inflater */
    private final LayoutInflater inflater;

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        MultiLineHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.multi_line_list_item, parent, false);
            holder = new MultiLineHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.row_icon);
            holder.topText = (TextView) view.findViewById(R.id.row_text_top);
            holder.bottomText = (TextView) view.findViewById(R.id.row_text_bottom);
            view.setTag(holder);
        } else
            holder = (MultiLineHolder) view.getTag();

        ConditionClause conditionClause = getItem(position);
        holder.topText.setText(conditionClause.getSummary());
        // Only a ReferenceClause can supply an error resource, so the marker is tested only after
        // the type check; on any other clause a marker description is shown as is.
        if (conditionClause instanceof ReferenceClause) {
            if ("${INVALID_REFERENCE}".equals(conditionClause.getDescription())) {
                int messageId = ((ReferenceClause) conditionClause).getInvalidReferenceErrorId();
                // setText with an int loads the string resource with that id, not the number as
                // text.
                holder.bottomText.setText(messageId);
            } else {
                holder.bottomText.setText(conditionClause.getDescription());
            }
        } else {
            holder.bottomText.setText(conditionClause.getDescription());
        }

        holder.iconView.setImageResource(conditionClause.getIcon());

        return view;
    }

    /**
     * Gets the items
     *
     * @return the items.
     */
    public List<ConditionClause> getItems() {
        // A new list is built on each call, so changing it does not alter the adapter, though it
        // holds the same clause objects.
        List<ConditionClause> items = new ArrayList<ConditionClause>();
        for (int i = 0; i < this.getCount(); i++) {
            items.add(this.getItem(i));
        }
        return items;
    }

}
