/*
 * Robolectric tests of BookshelfWizardActivity against a running TestLibrary. One checks that a
 * blank name keeps the wizard on its first page. The other builds a where condition of every kind
 * through the dialogs, saves the bookshelf, and reads it back from the server with ClauseParser.
 * The helpers find dialogs by fragment tag across nested fragment managers, wait until the dialog
 * or row exists, tap it, and idle the main looper, so the next dialog is shown before the
 * following call.
 */
package com.aldelio.cc.client.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ListView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.TestLibrary;
import com.aldelio.cc.client.api.BookshelfApi;
import com.aldelio.cc.client.model.Bookshelf;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.clause.ClauseParser;
import com.aldelio.cc.client.model.clause.ConditionClause;
import com.aldelio.cc.client.ui.fragment.bookshelfwizard.WhereConditionFragment;
import com.aldelio.cc.client.util.DateFormatUtil;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BookshelfWizardActivityTest {

  /**
   * Started in each test and stopped in tearDown.
   */
  private TestLibrary library;

  @After
  public void tearDown() throws Exception {
    library.stop();
  }

  @Test
  public void emptyNameKeepsTheWizardOnItsFirstPage() throws Exception {
    library = TestLibrary.start().connect();
    BookshelfWizardActivity wizard = Robolectric.buildActivity(BookshelfWizardActivity.class).setup().get();
    // Pressing next with no name entered should be refused.
    next(wizard);
    assertEquals(0, wizard.pager.getCurrentItem());
    assertEquals(wizard.getString(R.string.bookshelf_error_empty_name), TestLibrary.toastText());
  }

  @Test
  public void clauseParserReadsBackEveryConditionTheDialogsWrite() throws Exception {
    library = TestLibrary.start().connect();
    BookshelfWizardActivity wizard = Robolectric.buildActivity(BookshelfWizardActivity.class).setup().get();
    ((EditText) wizard.findViewById(R.id.edit_bookshelf_name)).setText("Every kind");
    next(wizard);
    // rows of the condition select dialog: AND, OR, NOT, category, author, publisher, tag,
    // completion, last modified, recently modified, read progress
    add(wizard, 0);
    add(wizard, 1);
    // Row 6 adds a tag condition; its dialog closes when Action is picked.
    add(wizard, 6);
    pick(wizard, "editTagDialog", "Action");
    // The category dialog opens one level per pick, Comics then Classic, and OK accepts the last
    // pick.
    add(wizard, 3);
    pick(wizard, "editCategoryDialog", "Comics");
    pick(wizard, "editCategoryDialog", "Classic");
    ok(wizard, "editCategoryDialog");
    add(wizard, 2);
    add(wizard, 7);
    // Row 1 of the completion dialog reads back as "Not completed".
    pick(wizard, "editIsCompletionDialog", 1);
    add(wizard, 8);
    // OK accepts the dialog's preset values, which the assertion reads back as shown.
    ok(wizard, "editLastModifiedDialog");
    add(wizard, 9);
    ok(wizard, "editRecentLastModifiedDialog");
    add(wizard, 10);
    ok(wizard, "editReadProgressDialog");
    add(wizard, 4);
    // The filter text narrows the list, and row 0 is the first match, read back as "Aki Mori".
    search(wizard, "editAuthorDialog", "Aki");
    add(wizard, 5);
    search(wizard, "editPublisherDialog", "Kite");
    // drag the end markers into place: AND(OR(tag, category), NOT(completion), the rest)
    DragSortListView rows = (DragSortListView) page(wizard, WhereConditionFragment.class).getListView();
    // Each move shifts the positions of later rows, so these three moves give the asserted nesting
    // only in this order.
    rows.moveItem(1, 13);
    rows.moveItem(2, 4);
    rows.moveItem(6, 7);
    // Three more pages end in saving, after which the wizard finishes.
    for (int i = 0; i < 3; i++) next(wizard);
    TestLibrary.await(wizard::isFinishing);

    // The second bookshelf of the server's list is taken as the one just saved.
    Bookshelf saved = BookshelfApi.listBookshelves(ServerConnectionManager.getInstance().getSessionId()).get(1);
    List<String> read = new ArrayList<>();
    for (ConditionClause c : ClauseParser.clauseToList(saved.getWhereCondition())) {
      read.add(c.getSummary() + ": " + c.getDescription());
    }
    // Each group appears twice, at its start and its end, with an empty description; the last
    // modified entry depends on today's date.
    assertEquals(List.of("AND: ", "OR: ", "Tag: Action", "Category: Classic", "OR: ", "NOT: ", "Completion: Not completed", "NOT: ",
        "Last modified: More than " + DateFormatUtil.formatDate(new Date()), "Recently modified: Within the last 14 days",
        "Reading progress: Less than 90%", "Author: Aki Mori", "Publisher: Kite Press", "AND: "), read);
  }

  /** Adds a condition through the where page's menu, picking row TYPE of the select dialog. */
  private static void add(Activity wizard, int type) {
    // Opens the condition select dialog, then taps row TYPE in it.
    shadowOf(wizard).clickMenuItem(R.id.menu_add_condition);
    pick((FragmentActivity) wizard, "selectWhereConditionDialog", type);
  }

  private static void search(FragmentActivity activity, String tag, String text) {
    ((EditText) dialog(activity, tag).findViewById(R.id.text_filter)).setText(text);
    // After the filter is set, row 0 is the first matching entry.
    pick(activity, tag, 0);
  }

  /** The wizard page of class TYPE. */
  public static <T extends Fragment> T page(FragmentActivity wizard, Class<T> type) {
    // Throws an AssertionError naming TYPE when no page of that class is attached.
    for (Fragment f : wizard.getSupportFragmentManager().getFragments()) {
      if (type.isInstance(f)) return type.cast(f);
    }
    throw new AssertionError(type);
  }

  public static void next(Activity wizard) {
    wizard.findViewById(R.id.button_next).performClick();
    // Runs the posted tasks so the page change, or the refusal toast, has happened before the
    // caller checks.
    ShadowLooper.idleMainLooper();
  }

  /** The newest shown dialog under TAG (the category dialog opens one a level), in any fragment manager. */
  private static AlertDialog dialog(FragmentActivity activity, String tag) {
    // Waits until the tag is found, then looks it up again to return it.
    TestLibrary.await(() -> find(activity.getSupportFragmentManager(), tag) != null);
    return find(activity.getSupportFragmentManager(), tag);
  }

  private static AlertDialog find(FragmentManager manager, String tag) {
    AlertDialog found = null;
    // A null fragment list is treated as empty; fragments that are null or not added are skipped.
    for (Fragment f : manager.getFragments() == null ? List.<Fragment>of() : manager.getFragments()) {
      if (f != null && f.isAdded()) {
        AlertDialog child = find(f.getChildFragmentManager(), tag);
        // A match in a child manager beats the fragment itself, and a later sibling beats an
        // earlier one; for example, a category level opened under another returns the inner
        // level's dialog.
        found = child != null ? child : tag.equals(f.getTag()) ? (AlertDialog) ((DialogFragment) f).getDialog() : found;
      }
    }
    return found;
  }

  private static void ok(FragmentActivity activity, String tag) {
    dialog(activity, tag).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
  }

  /** Taps a row of the dialog under TAG once it is listed: ROW is a position, the row's item or its caption. */
  public static void pick(FragmentActivity activity, String tag, Object row) {
    AlertDialog dialog = dialog(activity, tag);
    // Uses the dialog's own list_view when its layout has one, otherwise the AlertDialog's
    // built-in list.
    ListView list = dialog.findViewById(R.id.list_view) != null ? (ListView) dialog.findViewById(R.id.list_view) : dialog.getListView();
    // A one-element array, so the lambda can record the position it finds.
    int[] at = { -1 };
    TestLibrary.await(() -> {
      for (int i = 0; i < list.getCount() && at[0] < 0; i++) {
        Object item = list.getItemAtPosition(i);
        // ROW matches as an Integer equal to the position, as an item equal to it, or as the
        // caption of a Content item; the first match stops the loop.
        if (row.equals(i) || row.equals(item) || item instanceof Content && row.equals(((Content) item).getCaption())) at[0] = i;
      }
      return at[0] >= 0;
    });
    // Clicks the row by position with no view, then idles so the dialog's reaction has run.
    list.performItemClick(null, at[0], at[0]);
    ShadowLooper.idleMainLooper();
  }
}
