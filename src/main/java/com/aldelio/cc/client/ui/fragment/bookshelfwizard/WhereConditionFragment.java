/*
 * Wizard page where the user builds a bookshelf's where condition as a flat, drag-sortable list of
 * clauses. When the view is created, ClauseParser.clauseToList flattens the bookshelf's
 * WhereClause into a ConditionAdapter. applyToBookshelf parses the adapter's items back with
 * ClauseParser.parseWhere and stores the result. AND, OR and NOT groups appear as linked start and
 * end marker clauses that are added and deleted in pairs. Leaf conditions are created and edited
 * in type-specific dialogs that get this fragment as their listener, and the result comes back
 * through addCondition. setBookshelf must be called before onCreateView, because onCreateView
 * reads the bookshelf's condition.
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
import com.aldelio.cc.client.model.clause.AndClause.AndClauseE;
import com.aldelio.cc.client.model.clause.AndClause.AndClauseS;
import com.aldelio.cc.client.model.clause.AuthorReferenceClause;
import com.aldelio.cc.client.model.clause.CategoryReferenceClause;
import com.aldelio.cc.client.model.clause.ClauseParser;
import com.aldelio.cc.client.model.clause.ClauseParser.InvalidClauseException;
import com.aldelio.cc.client.model.clause.ConditionClause;
import com.aldelio.cc.client.model.clause.ConditionClause.ConditionType;
import com.aldelio.cc.client.model.clause.IsCompletionClause;
import com.aldelio.cc.client.model.clause.LastModifiedClause;
import com.aldelio.cc.client.model.clause.NotClause.NotClauseE;
import com.aldelio.cc.client.model.clause.NotClause.NotClauseS;
import com.aldelio.cc.client.model.clause.OrClause.OrClauseE;
import com.aldelio.cc.client.model.clause.OrClause.OrClauseS;
import com.aldelio.cc.client.model.clause.PublisherReferenceClause;
import com.aldelio.cc.client.model.clause.ReadProgressClause;
import com.aldelio.cc.client.model.clause.RecentLastModifiedClause;
import com.aldelio.cc.client.model.clause.TagReferenceClause;
import com.aldelio.cc.client.model.clause.WhereClause;
import com.aldelio.cc.client.ui.adapter.ConditionAdapter;
import com.aldelio.cc.client.ui.dialog.SelectListDialog;
import com.aldelio.cc.client.ui.dialog.SelectListDialog.ListItem;
import com.aldelio.cc.client.ui.dialog.SelectListDialog.SelectListener;
import com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog.AuthorDialog;
import com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog.CategoryDialog;
import com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog.EditDialogBase.EditDialogListener;
import com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog.IsCompletionDialog;
import com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog.LastModifiedDialog;
import com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog.PublisherDialog;
import com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog.ReadProgressDialog;
import com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog.RecentLastModifiedDialog;
import com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog.TagDialog;
import com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog.WhereConditionSelectDialog;
import com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog.WhereConditionSelectDialog.WhereConditionSelectListener;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class WhereConditionFragment extends ListFragment implements AdapterView.OnItemLongClickListener, SelectListener, EditDialogListener,
  WhereConditionSelectListener, WizardPage
{
  public static WhereConditionFragment newInstance()
  {
    return new WhereConditionFragment();
  }

  /**
   * Package-private so the drop and remove listeners in this package can read and change it; it
   * holds the flattened clauses in display order.
   */
  ConditionAdapter adapter;
  private DragSortListView listView;
  private DragSortController controller;
  /**
   * Set through setBookshelf, read when the view is built, and written by applyToBookshelf.
   */
  private Bookshelf bookshelf;

  /**
   * Both listeners hold this fragment and work on its adapter field when the list reports a drop
   * or a removal.
   */
  private DragSortListView.DropListener onDrop = new ConditionReorderListener(this);

  private DragSortListView.RemoveListener onRemove = new ConditionRemoveListener(this);

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Without this, onCreateOptionsMenu is not called, and the add and help items would not appear
    // for this page.
    this.setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    final View content = inflater.inflate(R.layout.fragment_bookshelf_wizard_where_condition, container, false);

    // A new adapter is filled from the bookshelf's current condition every time the view is
    // created, so the list always starts from what the bookshelf holds.
    this.adapter = new ConditionAdapter(getActivity());
    this.adapter.replaceItems(ClauseParser.clauseToList(this.bookshelf.getWhereCondition()));

    this.listView = (DragSortListView) content.findViewById(android.R.id.list);
    
    // The controller acts as both the float view manager and the touch listener, which lets it
    // start drags from a row's handle.
    this.controller = createDragController(listView);
    this.listView.setFloatViewManager(controller);
    this.listView.setOnTouchListener(controller);
    this.listView.setDragEnabled(true);
    // A long press opens the edit and delete context menu handled in onItemLongClick.
    this.listView.setOnItemLongClickListener(this);
    this.listView.setDropListener(onDrop);
    this.listView.setRemoveListener(onRemove);

    this.listView.setAdapter(adapter);

    return content;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
  {
    // Clearing first leaves only this page's items in the menu.
    menu.clear();
    menuInflater.inflate(R.menu.bookshelf_wizard_condition_menu, menu);
    super.onCreateOptionsMenu(menu, menuInflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch(item.getItemId())
    {
      case R.id.menu_add_condition: // 条件追加
      {
        // The chosen condition type comes back through onConditionTypeSelected.
        WhereConditionSelectDialog.newInstance(this).show(getFragmentManager(), "selectWhereConditionDialog");
        return true;
      }
      case R.id.menu_help: // ヘルプ
      {
        // Help text shown with a single OK button that only closes the dialog.
        new AlertDialog.Builder(getActivity())
          .setTitle(R.string.ui_common_help)
          .setMessage(R.string.bookshelf_where_condition_help)
          .setNegativeButton(R.string.ui_common_ok, new NoOpClickListener(this))
          .show();
        return true;
      }
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Each entry carries the clause itself as its data, and onItemSelected matches the ids: 1
    // edits, 2 deletes.
    final ConditionClause item = (ConditionClause) getListView().getItemAtPosition(position);

    final ArrayList<ListItem> items = new ArrayList<ListItem>();

    // Clauses that report isContainer get only the delete entry, and showEditDialog would throw
    // for the AND, OR and NOT types.
    if (!item.isContainer())
    {
      items.add(new ListItem(R.string.ui_common_edit, R.drawable.context_menu_edit, 1, getListView().getItemAtPosition(position)));
    }
    
    items.add(new ListItem(R.string.ui_common_delete, R.drawable.context_menu_delete, 2, getListView().getItemAtPosition(position)));

    final SelectListDialog dialog = SelectListDialog.newInstance(items, this);
    dialog.show(getFragmentManager(), "contextMenu");

    return true;
  }

  @Override
  public void onConditionTypeSelected(ConditionType conditionType)
  {
    switch (conditionType)
    {
      case AND:
      {
        // Group types have no values to edit, so a start and an end marker are linked to each
        // other and appended together at the end of the list; the link lets onItemSelected delete
        // both markers together.
        final AndClauseS start = new AndClauseS();
        final AndClauseE end = new AndClauseE();
        start.setEnd(end);
        end.setStart(start);
        this.adapter.add(start);
        this.adapter.add(end);
        adapter.notifyDataSetChanged();
        break;
      }
      case OR:
      {
        final OrClauseS start = new OrClauseS();
        final OrClauseE end = new OrClauseE();
        start.setEnd(end);
        end.setStart(start);
        this.adapter.add(start);
        this.adapter.add(end);
        adapter.notifyDataSetChanged();
        break;
      }
      case NOT:
      {
        final NotClauseS start = new NotClauseS();
        final NotClauseE end = new NotClauseE();
        start.setEnd(end);
        end.setStart(start);
        this.adapter.add(start);
        this.adapter.add(end);
        adapter.notifyDataSetChanged();
        break;
      }
      // Leaf types open their edit dialog with a null clause, meaning a new condition; the result
      // arrives through addCondition.
      default:
      {
        this.showEditDialog(conditionType, null);
        break;
      }
    }
  }

  @Override
  public void addCondition(ConditionClause condition)
  {
    // A non-negative position means the clause is already listed, as when an existing row was
    // edited, so it is only redrawn; a new clause is appended at the end.
    if (adapter.getPosition(condition) < 0)
    {
      this.adapter.add(condition);
    }
    this.adapter.notifyDataSetChanged();
  }

  @Override
  public void onItemSelected(int itemNo, Object data)
  {
    // itemNo is the id given to the entries in onItemLongClick; any other value is ignored.
    switch (itemNo)
    {
      case 1:
      {
        this.showEditDialog(((ConditionClause) data).getType(), (ConditionClause) data);
        break;
      }
      case 2:
      {
        // Deleting either marker of a group also deletes its partner, so this path leaves no lone
        // start or end; any conditions between them stay in the list.
        this.adapter.remove((ConditionClause) data);
        if (data instanceof AndClauseS)
        {
          this.adapter.remove(((AndClauseS) data).getEnd());
        }
        else if (data instanceof AndClauseE)
        {
          this.adapter.remove(((AndClauseE) data).getStart());
        }
        else if (data instanceof OrClauseS)
        {
          this.adapter.remove(((OrClauseS) data).getEnd());
        }
        else if (data instanceof OrClauseE)
        {
          this.adapter.remove(((OrClauseE) data).getStart());
        }
        else if (data instanceof NotClauseS)
        {
          this.adapter.remove(((NotClauseS) data).getEnd());
        }
        else if (data instanceof NotClauseE)
        {
          this.adapter.remove(((NotClauseE) data).getStart());
        }
        break;
      }
    }
  }

  /**
   * The page does no work when shown; its list is filled in onCreateView.
   */
  @Override
  public void onPageShown()
  {
  }

  @Override
  public void setBookshelf(Bookshelf bookshelf)
  {
    this.bookshelf = bookshelf;
  }

  @Override
  public void applyToBookshelf() throws InvalidClauseException
  {
    // parseWhere turns the flat list back into a clause tree and may throw InvalidClauseException;
    // in that case the bookshelf keeps its old condition, because it is set only after parsing
    // succeeds.
    final WhereClause clause = ClauseParser.parseWhere(adapter.getItems());
    this.bookshelf.setWhereCondition(clause);
  }

  @Override
  public int getNextTextResId()
  {
    // The forward and back buttons use the common Next and Previous labels.
    return R.string.ui_common_next;
  }

  @Override
  public int getPreviousTextResId()
  {
    return R.string.ui_common_previous;
  }

  /**
   * condition is null when adding and the existing clause when editing; each leaf type opens its
   * own dialog, cast to the matching clause class, and types not listed show nothing.
   */
  private void showEditDialog(ConditionType conditionType, ConditionClause condition)
  {
    switch (conditionType)
    {
      case AND:
      case OR:
      case NOT:
      {
        // onConditionTypeSelected handles the group types itself, and container rows get no edit
        // entry, so reaching this means the list state is inconsistent.
        throw new RuntimeException("unexpected state");
      }
      case IS_COMPLETION:
      {
        IsCompletionDialog.newInstance((IsCompletionClause)condition, this).show(getFragmentManager(), "editIsCompletionDialog");
        break;
      }
      case LAST_MODIFIED:
      {
        LastModifiedDialog.newInstance((LastModifiedClause)condition, this).show(getFragmentManager(), "editLastModifiedDialog");
        break;
      }
      case RECENT_LAST_MODIFIED:
      {
        RecentLastModifiedDialog.newInstance((RecentLastModifiedClause)condition, this).show(getFragmentManager(), "editRecentLastModifiedDialog");
        break;
      }
      case READ_PROGRESS:
      {
        ReadProgressDialog.newInstance((ReadProgressClause)condition, this).show(getFragmentManager(), "editReadProgressDialog");
        break;
      }
      case TAG_REFERENCE:
      {
        TagDialog.newInstance((TagReferenceClause)condition, this).show(getFragmentManager(), "editTagDialog");
        break;
      }
      case CATEGORY_REFERENCE:
      {
        CategoryDialog.newInstance((CategoryReferenceClause)condition, null, this).show(getFragmentManager(), "editCategoryDialog");
        break;
      }
      case AUTHOR_REFERENCE:
      {
        AuthorDialog.newInstance((AuthorReferenceClause)condition, this).show(getFragmentManager(), "editAuthorDialog");
        break;
      }
      case PUBLISHER_REFERENCE:
      {
        PublisherDialog.newInstance((PublisherReferenceClause)condition, this).show(getFragmentManager(), "editPublisherDialog");
        break;
      }
    }
  }

  /**
   * Drags start as soon as the row_icon view is touched, and sorting is enabled; gesture removal
   * is turned off, so the fling remove mode set here takes effect only if removal is enabled.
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
