/*
 * Wizard page that edits the bookshelf's sort order as an ordered list of OrderClause items in a
 * drag-sortable list. onCreateView fills orderAdapter from the bookshelf's order condition, so
 * setBookshelf must come first. Adding (column dialog, then sort-order dialog), editing and
 * deleting through a long-press menu, and drag reordering all change orderAdapter directly; the
 * dialogs call back through the listener interfaces this class implements and name items by
 * adapter position. applyToBookshelf parses the adapter's items, in list order, back into an
 * OrderByClause.
 */
package com.aldelio.cc.client.ui.fragment.bookshelfwizard;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Bookshelf;
import com.aldelio.cc.client.model.SelectableEnum;
import com.aldelio.cc.client.model.clause.ClauseParser;
import com.aldelio.cc.client.model.clause.OrderByClause;
import com.aldelio.cc.client.model.clause.OrderClause;
import com.aldelio.cc.client.model.clause.OrderColumn;
import com.aldelio.cc.client.model.clause.SortOrder;
import com.aldelio.cc.client.ui.adapter.OrderAdapter;
import com.aldelio.cc.client.ui.dialog.SelectEnumDialog;
import com.aldelio.cc.client.ui.dialog.SelectListDialog;
import com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog.SelectOrderColumnDialog;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class BookshelfOrderConditionFragment extends ListFragment
  implements AdapterView.OnItemLongClickListener, SelectEnumDialog.OnSelectionCanceledListener, SelectEnumDialog.OnEnumSelectedListener, SelectListDialog.SelectListener, SelectOrderColumnDialog.SelectOrderColumnListener, WizardPage {

  public static BookshelfOrderConditionFragment newInstance() {
    return new BookshelfOrderConditionFragment();
  }

  private DragSortListView listView;
  private DragSortController dragController;
  /**
   * Both drag listeners are built when the fields are initialised and keep this fragment, so they
   * can reach orderAdapter later.
   */
  private DragSortListView.DropListener moveListener = new DragMoveListener(this);
  private DragSortListView.RemoveListener removeListener = new DragRemoveListener(this);
  /**
   * Package-private so DragMoveListener and DragRemoveListener can change it; it is null until
   * onCreateView runs.
   */
  OrderAdapter orderAdapter;
  private Bookshelf bookshelf;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_bookshelf_wizard_order_condition, container, false);

    this.orderAdapter = new OrderAdapter(getActivity());
    // Rebuilt from the bookshelf's stored order condition every time the view is created.
    this.orderAdapter.replaceItems(ClauseParser.clauseToList(this.bookshelf.getOrderCondition()));

    this.listView = (DragSortListView)view.findViewById(android.R.id.list);
    // One controller acts as both the float view manager and the touch listener; a drag needs both
    // before it can start.
    this.dragController = createDragController(this.listView);
    this.listView.setFloatViewManager(this.dragController);
    this.listView.setOnTouchListener(this.dragController);
    this.listView.setDragEnabled(true);
    this.listView.setOnItemLongClickListener(this);
    this.listView.setDropListener(this.moveListener);
    this.listView.setRemoveListener(this.removeListener);
    this.listView.setAdapter(this.orderAdapter);

    return view;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    menu.clear();
    inflater.inflate(R.menu.bookshelf_wizard_condition_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int position, long id) {
    // actions: 1 = edit, 2 = delete
    final ArrayList<SelectListDialog.ListItem> items = new ArrayList<>();
    // Each entry carries the clause object itself, so onItemSelected acts on that object and not
    // on a position that may have shifted.
    items.add(new SelectListDialog.ListItem(R.string.ui_common_edit, R.drawable.context_menu_edit, 1, this.getListView().getItemAtPosition(position)));
    items.add(new SelectListDialog.ListItem(R.string.ui_common_delete, R.drawable.context_menu_delete, 2, this.getListView().getItemAtPosition(position)));

    SelectListDialog.newInstance(items, this).show(this.getFragmentManager(), "contextMenu");
    // Returning true consumes the long press, so no normal item click follows it.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    switch (item.getItemId()) {
      case R.id.menu_add_condition: {
        // Adding is a two-step flow: this dialog picks the column, and onColumnSelected then asks
        // for the direction.
        SelectOrderColumnDialog.newInstance(this).show(this.getFragmentManager(), "selectOrderConditionDialog");
        break;
      }
      case R.id.menu_help: {
        new AlertDialog.Builder(this.getActivity()).setTitle(R.string.ui_common_help)
            .setMessage(R.string.bookshelf_order_condition_help)
            .setNegativeButton(R.string.ui_common_ok, new OrderHelpDialogClickListener(this)).show();
        break;
      }
      default: {
        result = super.onOptionsItemSelected(item);
      }
    }
    return result;
  }

  @Override
  public void onColumnSelected(OrderColumn column) {
    // A new clause starts ascending, so it already has a direction while the sort dialog is still
    // open.
    OrderClause clause = new OrderClause(column, false);
    // Appended at the end of the list, so a new column gets the lowest sort priority.
    this.orderAdapter.add(clause);
    // Passes the new clause's position so onEnumSelected can find it; both listeners are given, so
    // cancelling with onSelectionCanceled removes the just-added column.
    SelectEnumDialog.newInstanceWithListeners(SortOrder.class, SortOrder.ASCENDING, this.orderAdapter.getPosition(clause), this, this)
        .show(this.getFragmentManager(), "sortOrderDialog");
  }

  @Override
  public void onEnumSelected(int position, SelectableEnum selectedEnum) {
    // The position comes from the dialog, which got it from getPosition when it was opened.
    // setDesc changes the clause in place, so notifyDataSetChanged is needed to redraw the row;
    // any enum other than the two directions leaves the clause as it was.
    OrderClause clause = this.orderAdapter.getItem(position);
    if (selectedEnum == SortOrder.ASCENDING)
      clause.setDesc(false);
    else if (selectedEnum == SortOrder.DESCENDING)
      clause.setDesc(true);
    this.orderAdapter.notifyDataSetChanged();
  }

  @Override
  public void onSelectionCanceled(int position) {
    // In the add flow this is the clause that onColumnSelected just appended, so cancelling undoes
    // the addition.
    OrderClause clause = this.orderAdapter.getItem(position);
    this.orderAdapter.remove(clause);
  }

  @Override
  public void onItemSelected(int action, Object data) {
    // Action ids match those built in onItemLongClick; any other id is ignored.
    switch (action) {
      case 1: {
        // Editing opens the sort-order dialog with ASCENDING preselected, whatever the clause's
        // current direction; the clause is found again by its position in the adapter.
        SelectEnumDialog.newInstance(SortOrder.class, SortOrder.ASCENDING, this.orderAdapter.getPosition((OrderClause)data), this)
            .show(this.getFragmentManager(), "sortOrderDialog");
        break;
      }
      case 2: {
        this.orderAdapter.remove((OrderClause) data);
        break;
      }
    }
  }

  @Override
  public void onPageShown() {
  }

  @Override
  public int getPreviousTextResId() {
    return R.string.ui_common_previous;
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
  public void applyToBookshelf() {
    // The adapter's order becomes the sort priority: the first item in the list is the first ORDER
    // BY column.
    OrderByClause clause = ClauseParser.parseOrderBy(this.orderAdapter.getItems());
    this.bookshelf.setOrderCondition(clause);
  }

  /**
   * Drags start on touch-down on a row's row_icon view. Sorting is on and gesture removal is
   * switched off in the controller, so deleting goes through the long-press menu.
   */
  private DragSortController createDragController(DragSortListView listView) {
    DragSortController controller = new DragSortController(listView);
    controller.setDragHandleId(R.id.row_icon);
    controller.setRemoveEnabled(false);
    controller.setSortEnabled(true);
    controller.setDragInitMode(DragSortController.ON_DOWN);
    controller.setRemoveMode(DragSortController.FLING_REMOVE);
    return controller;
  }
}
