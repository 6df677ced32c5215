/*
 * First wizard page, where the user edits the bookshelf's name, display order and icon.
 * onCreateView copies the current Bookshelf values into the inputs, so setBookshelf must be called
 * before the view is created. applyToBookshelf reads the inputs back, rejects an empty name and
 * writes the values into the same Bookshelf. The page replaces the options menu with its own,
 * whose help item opens an alert dialog.
 */
package com.aldelio.cc.client.ui.fragment.bookshelfwizard;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Bookshelf;
import com.aldelio.cc.client.model.BookshelfIcon;
import com.aldelio.cc.client.model.clause.ClauseParser;
import com.aldelio.cc.client.ui.adapter.ArrayListAdapter;

import java.util.Arrays;
import java.util.List;

public class BookshelfMasterDataFragment extends Fragment implements WizardPage {

  public static BookshelfMasterDataFragment newInstance() {
    return new BookshelfMasterDataFragment();
  }

  private Bookshelf bookshelf;
  private EditText nameEdit;
  private EditText displayOrderEdit;
  private Spinner iconSpinner;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this call the fragment never receives onCreateOptionsMenu or onOptionsItemSelected.
    this.setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_bookshelf_wizard_master_data, container, false);
    this.nameEdit = (EditText)view.findViewById(R.id.edit_bookshelf_name);
    this.nameEdit.setText(this.bookshelf.getName());
    this.displayOrderEdit = (EditText)view.findViewById(R.id.edit_bookshelf_display_order);
    this.displayOrderEdit.setText(String.valueOf(this.bookshelf.getDisplayOrder()));
    this.iconSpinner = (Spinner)view.findViewById(R.id.spinner_bookshelf_icon);
    this.iconSpinner.setAdapter(new IconSpinnerAdapter(getActivity(), Arrays.asList(BookshelfIcon.values())));
    // The spinner index is the stored icon minus one, so it counts on ids starting at 1 and
    // following the order of BookshelfIcon.values(); for example, stored icon 3 selects the third
    // constant at index 2.
    this.iconSpinner.setSelection(this.bookshelf.getIcon() - 1);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Keeps this fragment instance, and with it the bookshelf reference, across configuration
    // changes; only the views are built again in onCreateView.
    this.setRetainInstance(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clears the items the activity or other fragments put in the menu, so only this page's menu
    // is shown.
    menu.clear();
    inflater.inflate(R.menu.bookshelf_wizard_master_data_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // Stays true for items this page handles; any other id goes to the superclass, whose answer is
    // returned instead.
    boolean result = true;
    switch(item.getItemId()) {
      case R.id.menu_help: {
        // HelpDialogClickListener does nothing, so the OK button only closes the dialog.
        new AlertDialog.Builder(this.getActivity()).setTitle(R.string.ui_common_help)
            .setMessage(R.string.bookshelf_master_data_help)
            .setNegativeButton(R.string.ui_common_ok, new HelpDialogClickListener(this)).show();
        break;
      }
      default: {
        result = super.onOptionsItemSelected(item);
      }
    }
    return result;
  }

  @Override
  public void onPageShown() {
  }

  @Override
  public int getPreviousTextResId() {
    return R.string.ui_common_cancel;
  }

  @Override
  public int getNextTextResId() {
    return R.string.ui_common_next;
  }

  @Override
  public void setBookshelf(Bookshelf bookshelf) {
    this.bookshelf = bookshelf;
  }

  @Override
  public void applyToBookshelf() throws ClauseParser.InvalidClauseException {
    String name = this.nameEdit.getText().toString();
    // The number is parsed before the name is checked, so non-numeric or empty text makes
    // Integer.valueOf throw NumberFormatException before any name check runs.
    int displayOrder = Integer.valueOf(this.displayOrderEdit.getText().toString());
    int icon = ((BookshelfIcon) this.iconSpinner.getSelectedItem()).getId();

    // The exception carries a string resource id for the message; the bookshelf keeps its old
    // values because all setters run after this check.
    if (TextUtils.isEmpty(name))
      throw new ClauseParser.InvalidClauseException(R.string.bookshelf_error_empty_name);
    this.bookshelf.setName(name);
    this.bookshelf.setDisplayOrder(displayOrder);
    this.bookshelf.setIcon(icon);
  }

  /**
   * Spinner adapter that draws each BookshelfIcon as an image only, using one row layout for the
   * closed spinner and for its drop-down.
   */
  private static class IconSpinnerAdapter extends ArrayListAdapter<BookshelfIcon> {

    private final LayoutInflater inflater;

    public IconSpinnerAdapter(Context context, List<? extends BookshelfIcon> items) {
      super(context, R.layout.image_only_spinner_item, (List<BookshelfIcon>) items);
      this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
      // The drop-down reuses the same image-only row as the closed spinner.
      return this.getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view;
      ImageView icon;
      // A new row stores its ImageView as the view tag, so a recycled row gets the image view back
      // without calling findViewById again.
      if (convertView == null) {
        view = inflater.inflate(R.layout.image_only_spinner_item, parent, false);
        icon = (ImageView)view.findViewById(R.id.row_icon);
        view.setTag(icon);
      } else {
        view = convertView;
        icon = (ImageView) view.getTag();
      }
      BookshelfIcon item = this.getItem(position);
      icon.setImageResource(item.getResourceId());
      return view;
    }
  }
}
