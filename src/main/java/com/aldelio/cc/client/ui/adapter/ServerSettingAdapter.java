/*
 * Shows server settings from the list given to the constructor as two-line rows, reusing recycled
 * views through a view holder. The top line shows the setting's toString and the bottom line its
 * description. The icon marks the setting whose isCurrent is true as active.
 */
package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.ServerSetting;

import java.util.List;

public class ServerSettingAdapter extends ArrayAdapter<ServerSetting>
{
  private final LayoutInflater inflater;

  public ServerSettingAdapter(Context context, List<ServerSetting> items)
  {
    super(context, R.layout.hard_key_list_item, items);
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View rowView = convertView;

    // reuse views
    final ViewHolders.MultiLineHolder holder;
    // The row is inflated from multi_line_list_item only when no recycled view is available. The
    // holder tag saves the findViewById lookups on reuse.
    if (rowView == null)
    {
      rowView = this.inflater.inflate(R.layout.multi_line_list_item, parent, false);

      holder = new ViewHolders.MultiLineHolder();

      holder.iconView = (ImageView) rowView.findViewById(R.id.row_icon);
      holder.topText = (TextView) rowView.findViewById(R.id.row_text_top);
      holder.bottomText = (TextView) rowView.findViewById(R.id.row_text_bottom);

      rowView.setTag(holder);
    }
    else
    {
      holder = (ViewHolders.MultiLineHolder) rowView.getTag();
    }

    ServerSetting setting = this.getItem(position);
    // The top line comes from ServerSetting.toString, so changing that method changes what the
    // list shows.
    holder.topText.setText(setting.toString());
    holder.bottomText.setText(setting.getDescription());

    // The icon is set in both branches, so a recycled row never keeps the active icon of a setting
    // it showed before.
    if (setting.isCurrent())
    {
      holder.iconView.setImageResource(R.drawable.list_server_and_account_active);
    }
    else
    {
      holder.iconView.setImageResource(R.drawable.list_server_and_account);
    }

    return rowView;
  }
}
