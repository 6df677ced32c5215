/*
 * Robolectric tests of the bookshelf list in the browse tab, checked against the TestLibrary
 * server: a shelf is created with BookshelfWizardActivity, its condition is edited, it is restored
 * from saved state, and it is deleted. Shelves are seeded either through the wizard or directly
 * through BookshelfApi with saveShelf. openList then builds TopTabActivity, opens the list through
 * BookmarkListFragmentTest.browse and polls for the expected row count. Wizard pages are driven by
 * the next, page and pick helpers of BookshelfWizardActivityTest, and the wizard helper builds the
 * wizard from the intent the list activity recorded.
 */
package com.aldelio.cc.client.ui.fragment;

import static com.aldelio.cc.client.ui.activity.BookshelfWizardActivityTest.next;
import static com.aldelio.cc.client.ui.activity.BookshelfWizardActivityTest.page;
import static com.aldelio.cc.client.ui.activity.BookshelfWizardActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.TestLibrary;
import com.aldelio.cc.client.api.BookshelfApi;
import com.aldelio.cc.client.api.SeriesApi;
import com.aldelio.cc.client.api.TagApi;
import com.aldelio.cc.client.model.Bookshelf;
import com.aldelio.cc.client.model.BookshelfID;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.Tag;
import com.aldelio.cc.client.model.clause.OrderColumn;
import com.aldelio.cc.client.model.clause.SortOrder;
import com.aldelio.cc.client.model.clause.TagReferenceClause;
import com.aldelio.cc.client.model.clause.WhereClause;
import com.aldelio.cc.client.ui.activity.BookshelfWizardActivity;
import com.aldelio.cc.client.ui.activity.TopTabActivity;
import com.aldelio.cc.client.ui.fragment.SearchTypeFragment.SearchType;
import com.aldelio.cc.client.ui.fragment.bookshelfwizard.WhereConditionFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BookshelfListFragmentTest {

  private TestLibrary library;
  /**
   * Set by openList and kept, so that a test can pause, resume or recreate that activity.
   */
  private ActivityController<TopTabActivity> controller;
  /**
   * Set by openList to the bookshelf list of the activity it built.
   */
  private AdapterView<?> shelves;

  @After
  public void tearDown() throws Exception {
    library.stop();
  }

  @Test
  public void shelfMadeInTheWizardShowsTheTaggedSeriesInTitleOrder() throws Exception {
    library = TestLibrary.start().connect();
    // Action is on Sky Pirates: two more series get it
    Tag action = tag("Action");
    SeriesApi.setSeriesTags(TestLibrary.book("[Aki Mori] Night Watch 01").getSeriesId(), List.of(action));
    SeriesApi.setSeriesTags(TestLibrary.book("Short Stories 01").getSeriesId(), List.of(action));
    // One shelf row exists before the wizard runs; once the wizard finishes, the count is polled
    // for two, with the new shelf at position 1.
    TopTabActivity activity = openList(1);

    // The menu item only records a started intent; the wizard helper turns that intent into a
    // running wizard.
    shadowOf(activity).clickMenuItem(R.id.menu_add_bookshelf);
    BookshelfWizardActivity wizard = wizard(activity);
    ((EditText) wizard.findViewById(R.id.edit_bookshelf_name)).setText("Action");
    next(wizard);
    shadowOf(wizard).clickMenuItem(R.id.menu_add_condition);
    pick(wizard, "selectWhereConditionDialog", 6); // tag
    pick(wizard, "editTagDialog", "Action");
    next(wizard);
    shadowOf(wizard).clickMenuItem(R.id.menu_add_condition);
    // Sorting by series title in descending order yields the order asserted at the end: Sky
    // Pirates, Short Stories, Night Watch.
    pick(wizard, "selectOrderConditionDialog", OrderColumn.SERIES_TITLE);
    pick(wizard, "sortOrderDialog", SortOrder.DESCENDING);
    next(wizard);
    next(wizard); // OK on the confirm page
    TestLibrary.await(wizard::isFinishing);

    // The new shelf is looked for only after the list activity passes through pause and resume, as
    // when the user returns from the wizard.
    controller.pause().resume();
    TestLibrary.await(() -> shelves.getCount() == 2);
    assertEquals("Action", ((Bookshelf) shelves.getItemAtPosition(1)).getName());
    // Opening a shelf shows a grid of its series, which appears and fills asynchronously.
    shelves.performItemClick(null, 1, 1);
    TestLibrary.await(() -> activity.findViewById(R.id.grid_shelves) != null);
    GridView grid = (GridView) activity.findViewById(R.id.grid_shelves);
    TestLibrary.await(() -> grid.getCount() > 0);
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < grid.getCount(); i++) {
      shown.add(((Content) grid.getItemAtPosition(i)).getCaption());
    }
    // Exactly the three series tagged Action: Sky Pirates, which carries it in the library, and
    // the two series tagged above.
    assertEquals(List.of("Sky Pirates", "Short Stories", "Night Watch"), shown);
  }

  @Test
  public void editingAShelfsConditionChangesItsSeries() throws Exception {
    library = TestLibrary.start().connect();
    Tag action = tag("Action");
    // Seeds the shelf "Picks" with a condition that selects series tagged Action, referenced by
    // the tag's id value and caption.
    saveShelf(new WhereClause(new TagReferenceClause(action.getId().getValue(), action.getCaption())));
    // Two rows: the shelf present from the start, plus the seeded one at position 1.
    TopTabActivity activity = openList(2);
    BookshelfID id = (BookshelfID) ((Bookshelf) shelves.getItemAtPosition(1)).getId();
    // Before the edit, only Sky Pirates carries the Action tag.
    assertEquals(List.of("Sky Pirates"), captions(BookshelfApi.listSeriesByBookshelf(id)));

    longPress(shelves, 1);
    pick(activity, "contextMenu", 0); // edit
    BookshelfWizardActivity wizard = wizard(activity);
    next(wizard);
    // The wizard's second page lists the where conditions, and its first row is the tag condition
    // seeded above.
    longPress(page(wizard, WhereConditionFragment.class).getListView(), 0);
    pick(wizard, "contextMenu", 0); // edit
    pick(wizard, "editTagDialog", "Drama");
    // Moves through the remaining pages; the third press is OK on the confirm page, as in the
    // first test.
    for (int i = 0; i < 3; i++) next(wizard);
    TestLibrary.await(wizard::isFinishing);
    // The shelf keeps its id, and its series now follow the Drama condition.
    assertEquals(List.of("Quiet Garden"), captions(BookshelfApi.listSeriesByBookshelf(id)));
  }

  @Test
  public void shelfRestoredFromTheSavedStateShowsAndOpensItsSeries() throws Exception {
    library = TestLibrary.start().connect();
    Tag action = tag("Action");
    saveShelf(new WhereClause(new TagReferenceClause(action.getId().getValue(), action.getCaption())));
    TopTabActivity activity = openList(2);
    shelves.performItemClick(null, 1, 1);
    TestLibrary.await(() -> activity.findViewById(R.id.grid_shelves) != null);

    // as when the system ends the app in the background and the user comes back
    Bundle state = new Bundle();
    // Runs the full teardown and keeps the bundle the activity wrote, so that setup(state)
    // rebuilds the screen from it.
    controller.pause().saveInstanceState(state).stop().destroy();
    controller = Robolectric.buildActivity(TopTabActivity.class).setup(state);
    // browse is not called here, so the grid must come back from the saved state alone.
    GridView grid = (GridView) controller.get().findViewById(R.id.grid_shelves);
    TestLibrary.await(() -> grid.getCount() == 1);
    assertEquals("Sky Pirates", ((Content) grid.getItemAtPosition(0)).getCaption());
    grid.performItemClick(null, 0, 0);
    Fragment main = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
    // A tapped series in the restored grid must still open its books as a BookListFragment in the
    // browse tab's container.
    TestLibrary.await(() -> main.getChildFragmentManager().findFragmentById(R.id.root_fragment) instanceof BookListFragment);
  }

  @Test
  public void deletedShelfLeavesTheList() throws Exception {
    library = TestLibrary.start().connect();
    // A shelf with no where condition at all.
    saveShelf(null);
    TopTabActivity activity = openList(2);
    longPress(shelves, 1);
    pick(activity, "contextMenu", 1); // delete
    TestLibrary.await(() -> shelves.getCount() == 1);
    // The server is back to one shelf as well, so the delete reached it.
    assertEquals(1, BookshelfApi.listBookshelves(ServerConnectionManager.getInstance().getSessionId()).size());
  }

  /** Starts the app, opens the bookshelf list from the browse menu and waits for its ROWS. */
  private TopTabActivity openList(int rows) {
    controller = Robolectric.buildActivity(TopTabActivity.class).setup();
    shelves = BookmarkListFragmentTest.browse(controller.get(), SearchType.BOOKSHELF);
    TestLibrary.await(() -> shelves.getCount() == rows);
    return controller.get();
  }

  /**
   * Builds the wizard from the intent the list activity started last, because Robolectric records
   * that intent without launching the activity.
   */
  private static BookshelfWizardActivity wizard(TopTabActivity activity) {
    return Robolectric.buildActivity(BookshelfWizardActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
  }

  private static void saveShelf(WhereClause where) {
    Bookshelf shelf = new Bookshelf();
    shelf.setName("Picks");
    shelf.setIcon(1);
    shelf.setWhereCondition(where);
    BookshelfApi.createBookshelf(ServerConnectionManager.getInstance().getSessionId(), shelf);
  }

  private static void longPress(AdapterView<?> list, int position) {
    // The position is passed as the row id too.
    list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
  }

  /**
   * Looks a tag up by caption in the server's tag list; a missing tag fails the test with its
   * name.
   */
  private static Tag tag(String name) {
    for (Tag tag : TagApi.listTags()) {
      if (tag.getCaption().equals(name)) return tag;
    }
    throw new AssertionError(name);
  }

  /**
   * The captions keep the order of the given contents, so the results can be compared with ordered
   * lists.
   */
  private static List<String> captions(List<? extends Content> contents) {
    List<String> captions = new ArrayList<>();
    for (Content content : contents) captions.add(content.getCaption());
    return captions;
  }
}
