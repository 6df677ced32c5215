/*
 * Shows a list of access point names as rows built from one layout, reusing recycled row views
 * through a view holder. A row whose name matches the device's current Wi-Fi SSID gets the active
 * icon, and the others get the plain one. The drop-down list of a spinner uses the same rows.
 */
package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.StringUtils;

public class AccessPointAdapter extends ArrayListAdapter<String>
{
  private final int layoutId;
  private final LayoutInflater inflater;

  public AccessPointAdapter(Context context, int layoutId)
  {
    super(context, layoutId);
    this.layoutId = layoutId;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }
  
  /**
   * Delegating here makes the opened drop-down rows look exactly like the collapsed selection,
   * including the active icon.
   */
  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent)
  {
    return this.getView(position, convertView, parent);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View rowView = convertView;

    // reuse views
    final ViewHolders.ItemHolder holder;
    // A row is inflated only when there is no recycled view to reuse. The holder is stored as the
    // tag, so a reused row skips the findViewById lookups.
    if (rowView == null)
    {
      rowView = this.inflater.inflate(this.layoutId, parent, false);

      holder = new ViewHolders.ItemHolder();

      holder.textView = (TextView) rowView.findViewById(R.id.row_text);
      holder.iconView = (ImageView) rowView.findViewById(R.id.row_icon);
      holder.arrowView = (TextView) rowView.findViewById(R.id.text_row_arrow);

      rowView.setTag(holder);
    }
    else
    {
      holder = (ViewHolders.ItemHolder) rowView.getTag();
    }

    String item = this.getItem(position);
    
    holder.position = position;
    holder.textView.setText(item);
    // The name is compared with ComicCafeApplication.getWifiSsid() through
    // StringUtils.equalsIgnoreBlank. The icon is set on every bind, so a recycled row never keeps
    // the previous row's state.
    if (StringUtils.equalsIgnoreBlank(item, ComicCafeApplication.getWifiSsid()))
    {
      holder.iconView.setImageResource(R.drawable.list_wifi_access_point_active); 
    }
    else
    {
      holder.iconView.setImageResource(R.drawable.list_wifi_access_point); 
    }
    // INVISIBLE hides the arrow but keeps its space in the row, so the text lines up the same in
    // every row.
    holder.arrowView.setVisibility(View.INVISIBLE);

    return rowView;
  }
}
