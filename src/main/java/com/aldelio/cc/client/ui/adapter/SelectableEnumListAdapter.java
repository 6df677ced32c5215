package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.SelectableEnum;

import java.util.List;

/**
 * @see android.widget.ArrayAdapter
 */
public class SelectableEnumListAdapter extends ArrayListAdapter<SelectableEnum>
{
  private final LayoutInflater inflater;
  /**
   * Compared by identity in getView, so only the same instance is marked as selected.
   */
  private final SelectableEnum selected;
  
  /**
   * Constructor
   */
  public SelectableEnumListAdapter(final Context context, List<? extends SelectableEnum> objects, final SelectableEnum selected)
  {
    // The unchecked cast is needed because the superclass takes a List of the exact element type.
    super(context, R.layout.image_radiobutton_list_item, (List<SelectableEnum>) objects);

    // get the layout inflater service
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    // remember the selected item
    this.selected = selected;
  }

  /**
   * get the view for the target row
   * @return view for the target row
   */
  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent)
  {
    View view;
    ViewHolders.RadioHolder holder;

    if (convertView == null)
    {
      // inflate item layout
      view = inflater.inflate(R.layout.image_radiobutton_list_item, parent, false);
      holder = new ViewHolders.RadioHolder();

      // set view to holder
      holder.textView = (TextView) view.findViewById(R.id.row_text);
      holder.iconView = (ImageView) view.findViewById(R.id.row_icon);
      holder.radioButton = (RadioButton) view.findViewById(R.id.row_radio);
      
      // set holder to view
      view.setTag(holder);
    }
    else
    {
      // acquire holder from view
      view = convertView;
      holder = (ViewHolders.RadioHolder) view.getTag();
    }

    // get data from data list
    SelectableEnum data = this.getItem(position);

    // set data to holder
    holder.position = position;
    holder.textView.setText(data.getTextId());
    
    // A zero icon id means no icon; the view is hidden so the text shifts left.
    if (data.getIconId() == 0)
    {
      holder.iconView.setVisibility(View.GONE);
    }
    else
    {
      // Visibility is restored here, since a recycled row may have been hidden for an icon-less
      // item.
      holder.iconView.setVisibility(View.VISIBLE);
      holder.iconView.setImageResource(data.getIconId());
    }

    // The radio state is set in both branches so a recycled row never keeps a stale check.
    if (data == this.selected)
    {
      holder.radioButton.setChecked(true);
    }
    else
    {
      holder.radioButton.setChecked(false);
    }

    return view;
  }
}
