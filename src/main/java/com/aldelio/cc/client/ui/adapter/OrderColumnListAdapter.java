package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.clause.OrderColumn;

/**
 * @see android.widget.ArrayAdapter
 */
public class OrderColumnListAdapter extends ArrayListAdapter<OrderColumn>
{
  private final LayoutInflater inflater;

  /**
   * Constructor
   */
  public OrderColumnListAdapter(Context context)
  {
    super(context, R.layout.image_list_item);

    // get the layout inflater service
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * get the view for the target row
   * @return view for the target row
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Reuses the generic icon-and-text row layout; its arrow column is hidden below.
    View view;
    ViewHolders.ItemHolder holder;

    if (convertView == null)
    {
      // inflate item layout
      view = inflater.inflate(R.layout.image_list_item, parent, false);
      holder = new ViewHolders.ItemHolder();

      holder.textView = (TextView) view.findViewById(R.id.row_text);
      holder.iconView = (ImageView) view.findViewById(R.id.row_icon);
      holder.arrowView = (TextView) view.findViewById(R.id.text_row_arrow);
      
      // set holder to view
      view.setTag(holder);
    }
    else
    {
      // acquire holder from view
      view = convertView;
      holder = (ViewHolders.ItemHolder) view.getTag();
    }

    // get data from data list
    OrderColumn data = this.getItem(position);

    // set the data to layout
    holder.position = position;
    holder.textView.setText(data.getDescription());
    // Each order column provides its own icon resource.
    holder.iconView.setImageResource(data.getIcon());
    // INVISIBLE keeps the layout aligned with other lists that use the arrow column.
    holder.arrowView.setVisibility(View.INVISIBLE);

    return view;
  }
}
