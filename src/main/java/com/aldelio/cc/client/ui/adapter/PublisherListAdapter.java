package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Publisher;

/**
 * @see android.widget.ArrayAdapter
 */
public class PublisherListAdapter extends ArrayListAdapter<Publisher>
{
  /**
   * Protected so subclasses can inflate their own rows.
   */
  protected final LayoutInflater inflater;

  /**
   * Constructor
   */
  public PublisherListAdapter(Context context)
  {
    super(context, R.layout.image_list_item);

    // get the layout inflater service
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * get the view for target row
   * @return view for target row
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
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
      
      view.setTag(holder);
    }
    else
    {
      // Acquire holder from view
      view = convertView;
      holder = (ViewHolders.ItemHolder) view.getTag();
    }

    // get data from data list
    Publisher data = this.getItem(position);

    // set data to holder
    holder.position = position;
    holder.textView.setText(data.getCaption());
    // Every publisher row uses the same icon.
    holder.iconView.setImageResource(R.drawable.list_publisher);
    // The arrow column is kept but hidden so row layout matches other image lists.
    holder.arrowView.setVisibility(View.INVISIBLE); 
    
    return view;
  }
}
