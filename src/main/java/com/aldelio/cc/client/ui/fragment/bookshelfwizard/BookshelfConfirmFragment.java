/*
 * Read-only final page of the bookshelf wizard: it shows the name, display order, icon and the
 * where and order conditions of the Bookshelf passed to setBookshelf. onCreateView only finds the
 * views and attaches empty list adapters. The values are filled in each time onPageShown runs, so
 * both setBookshelf and view creation must happen before the page is shown. applyToBookshelf
 * writes nothing back, because nothing on this page can be edited.
 */
package com.aldelio.cc.client.ui.fragment.bookshelfwizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Bookshelf;
import com.aldelio.cc.client.model.BookshelfIcon;
import com.aldelio.cc.client.model.clause.ClauseParser;
import com.aldelio.cc.client.ui.adapter.ConditionAdapter;
import com.aldelio.cc.client.ui.adapter.OrderAdapter;

public class BookshelfConfirmFragment extends Fragment implements WizardPage {

  public static BookshelfConfirmFragment newInstance() {
    return new BookshelfConfirmFragment();
  }

  private TextView nameText;
  private TextView displayOrderText;
  private ImageView iconImage;
  private ConditionAdapter whereConditionAdapter;
  private OrderAdapter orderConditionAdapter;
  private ListView whereConditionList;
  private ListView orderConditionList;
  /**
   * Shared with the other wizard pages through setBookshelf; this page only reads it, and a null
   * value makes onPageShown fail.
   */
  private Bookshelf bookshelf;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_bookshelf_wizard_confirm, container, false);
    this.nameText = (TextView)view.findViewById(R.id.text_bookshelf_name);
    this.displayOrderText = (TextView)view.findViewById(R.id.text_bookshelf_display_order);
    this.iconImage = (ImageView)view.findViewById(R.id.bookshelf_icon);

    this.whereConditionAdapter = new ConditionAdapter(getActivity());
    this.whereConditionList = (ListView)view.findViewById(R.id.list_where_condition);
    this.whereConditionList.setAdapter(this.whereConditionAdapter);

    this.orderConditionAdapter = new OrderAdapter(getActivity());
    this.orderConditionList = (ListView)view.findViewById(R.id.list_order_condition);
    this.orderConditionList.setAdapter(this.orderConditionAdapter);
    return view;
  }

  @Override
  public void onPageShown() {
    this.nameText.setText(this.bookshelf.getName());
    this.displayOrderText.setText(String.valueOf(this.bookshelf.getDisplayOrder()));
    // The stored icon is an int id, mapped back to its BookshelfIcon constant through the enum's
    // own int-taking valueOf.
    BookshelfIcon icon = BookshelfIcon.valueOf(this.bookshelf.getIcon());
    this.iconImage.setImageResource(icon.getResourceId());

    // Both lists are replaced whole on every showing, so they match the bookshelf's current
    // conditions after the user goes back and changes them. notifyDataSetChanged is what makes the
    // ListView redraw the new items.
    this.whereConditionAdapter.replaceItems(ClauseParser.clauseToList(this.bookshelf.getWhereCondition()));
    this.whereConditionAdapter.notifyDataSetChanged();
    this.orderConditionAdapter.replaceItems(ClauseParser.clauseToList(this.bookshelf.getOrderCondition()));
    this.orderConditionAdapter.notifyDataSetChanged();
  }

  @Override
  public int getPreviousTextResId() {
    return R.string.ui_common_previous;
  }

  @Override
  public int getNextTextResId() {
    return R.string.ui_common_ok;
  }

  @Override
  public void setBookshelf(Bookshelf bookshelf) {
    this.bookshelf = bookshelf;
  }

  /**
   * Left empty because the confirm page has no inputs.
   */
  @Override
  public void applyToBookshelf() {
  }
}
