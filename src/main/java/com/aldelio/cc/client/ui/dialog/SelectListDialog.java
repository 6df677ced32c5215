/*
 * Shows a list of icon-and-title choices and reports the one picked. newInstance puts the
 * serializable items in the arguments and keeps the listener weakly. onCreateDialog reads the
 * items back into a ListItemAdapter, whose rows show each item's title and icon. A tap hands the
 * item's id and value to the listener before the dialog closes, and the cancel button closes it
 * through CancelClickListener.
 */
package com.aldelio.cc.client.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ui.adapter.ArrayListAdapter;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SelectListDialog extends DialogFragment implements AdapterView.OnItemClickListener {

  private static final String ITEMS_KEY = SelectListDialog.class.getName() + ".Items";

  private ListView listView;

  private ListItemAdapter adapter;

  private WeakReference<SelectListener> listenerRef;

  public static SelectListDialog newInstance(ArrayList<ListItem> items, SelectListener listener) {

    SelectListDialog dialog = new SelectListDialog();

    Bundle bundle = new Bundle();

    bundle.putSerializable(ITEMS_KEY, items);

    dialog.setArguments(bundle);

    dialog.setListener(listener);

    return dialog;
  }

  public void setListener(SelectListener listener) {

    this.listenerRef = new WeakReference<SelectListener>(listener);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // The items are not kept in the saved state, so they always come from the arguments set in
    // newInstance.
    if (savedInstanceState == null || !savedInstanceState.containsKey(ITEMS_KEY)) {
      savedInstanceState = getArguments();
    }

    // With no arguments, no adapter is built and the list is left without one.
    if (savedInstanceState != null) {

      @SuppressWarnings("unchecked")
      List<ListItem> items = (List<ListItem>) savedInstanceState.getSerializable(ITEMS_KEY);

      this.adapter = new ListItemAdapter(this.getActivity());
      this.adapter.replaceItems(items);
    }

    LayoutInflater inflater = this.getActivity().getLayoutInflater();
    View view = inflater.inflate(R.layout.fragment_select_list_dialog, null, false);
    this.listView = (ListView) view.findViewById(R.id.list_view);
    this.listView.setItemsCanFocus(false);
    this.listView.setOnItemClickListener(this);
    this.listView.setAdapter(this.adapter);

    AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
    builder.setNegativeButton(R.string.ui_common_cancel, new CancelClickListener(this));
    builder.setView(view);

    return builder.create();
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    // The outer class can read ListItem's private id and value directly, so no accessors are
    // needed.
    ListItem item = (ListItem) adapterView.getItemAtPosition(position);

    if (this.listenerRef != null) {

      SelectListener listener = this.listenerRef.get();

      if (listener != null) {
        listener.onItemSelected(item.id, item.value);
      }
    }

    this.dismiss();
  }

  /**
   * One selectable row; its id and value are handed back untouched on selection, so callers can
   * tell items apart by either.
   */
  public static class ListItem implements Serializable {

    private final String title;

    private final int iconRes;

    private final int id;

    private final Object value;

    public ListItem(int titleRes, int iconRes, int id, Object value) {
      // The title is resolved to text when the item is built, so the serialized item carries the
      // string rather than the resource id.
      this.title = ComicCafeApplication.getResourceString(titleRes);
      this.iconRes = iconRes;
      this.id = id;
      this.value = value;
    }
  }

  private class ListItemAdapter extends ArrayListAdapter<ListItem> {

    private final LayoutInflater inflater;

    public ListItemAdapter(Context context) {

      super(context, R.layout.context_menu_item);

      this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reuses a recycled row when one is passed and inflates the row layout only when none is. Text
     * and icon are set every time, so a reused row never keeps an earlier item's content.
     */
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

      ListItem item = this.getItem(position);

      if (rowView == null) {

        rowView = inflater.inflate(R.layout.context_menu_item, parent, false);
      }

      TextView textView = (TextView) rowView.findViewById(R.id.row_text);
      textView.setText(item.title);

      ImageView imageView = (ImageView) rowView.findViewById(R.id.row_icon);
      imageView.setImageResource(item.iconRes);

      return rowView;
    }
  }

  /**
   * Receives the chosen item's id and value; it is not called once the listener has been
   * collected.
   */
  public static interface SelectListener {

    void onItemSelected(int id, Object value);
  }

}
