/*
 * Shows viewer menu actions as compact rows, reusing recycled views through a view holder. Each
 * row has a title, an optional bracketed value on the right, an icon, and an arrow that is visible
 * only for selectable actions. CONTRAST and COMPRESSION_QUALITY show their current setting as the
 * value. Other actions that belong to a group show the group title, with the action's own title as
 * the value.
 */
package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ui.ViewerMenuAction;

import java.util.List;

public class SmallMenuAdapter extends ArrayListAdapter<ViewerMenuAction>
{
  private final LayoutInflater inflater;

  public SmallMenuAdapter(Context context, List<? extends ViewerMenuAction> items)
  {
    // The wildcard list is cast so callers can pass a list of any ViewerMenuAction subtype.
    super(context, R.layout.small_menu_list_item, (List<ViewerMenuAction>) items);
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View rowView = convertView;

    // reuse views
    final ViewHolders.ShelfHolder holder;
    if (rowView == null)
    {
      rowView = this.inflater.inflate(R.layout.small_menu_list_item, parent, false);

      holder = new ViewHolders.ShelfHolder();

      holder.titleView = (TextView) rowView.findViewById(R.id.row_text_left);
      holder.subtitleView = (TextView) rowView.findViewById(R.id.row_text_right);
      holder.container = (LinearLayout) rowView.findViewById(R.id.row_container_text_right);
      holder.iconView = (ImageView) rowView.findViewById(R.id.row_icon);
      holder.secondIconView = (ImageView) rowView.findViewById(R.id.row_arrow);

      rowView.setTag(holder);
    }
    else
    {
      holder = (ViewHolders.ShelfHolder) rowView.getTag();
    }

    ViewerMenuAction item = this.getItem(position);

    holder.position = position;
    // For example, a stored contrast of 50 is shown as "[50]". Compression quality is read through
    // getIntAtMost with 75.
    if (item == ViewerMenuAction.CONTRAST)
    {
      holder.titleView.setText(item.getTitleRes());
      holder.container.setVisibility(View.VISIBLE);
      holder.subtitleView.setText("[" + AppSettings.getInstance().getInt(PreferenceKey.IMAGE_CONTRAST) + "]");
    }
    else if (item == ViewerMenuAction.COMPRESSION_QUALITY)
    {
      holder.titleView.setText(item.getTitleRes());
      holder.container.setVisibility(View.VISIBLE);
      holder.subtitleView.setText("[" + AppSettings.getInstance().getIntAtMost(PreferenceKey.COMPRESSION_QUALITY, 75) + "]");
    }
    else
    {
      // A group title resource of 0 means the action belongs to no group. Such a row shows only
      // its own title, and the value container is GONE so the title can take its width.
      if (item.getGroupTitleRes() == 0)
      {
        holder.titleView.setText(item.getTitleRes());
        holder.container.setVisibility(View.GONE);
      }
      else
      {
        // A grouped action shows the group name as its title and its own title text in brackets,
        // resolved from the resource id.
        holder.titleView.setText(item.getGroupTitleRes());
        holder.container.setVisibility(View.VISIBLE);
        holder.subtitleView.setText("[" + ComicCafeApplication.getResourceString(item.getTitleRes()) + "]");
      }
    }

    holder.iconView.setImageResource(item.getIconRes());

    // The arrow is set in both branches because recycled rows carry over the previous visibility.
    // INVISIBLE keeps the arrow's space, so rows stay aligned.
    if (item.isSelectable() == true)
    {
      holder.secondIconView.setVisibility(View.VISIBLE);
    }
    else
    {
      holder.secondIconView.setVisibility(View.INVISIBLE);
    }

    return rowView;
  }

}
