/*
 * Robolectric tests of the bookmark list reached from the browse menu, run against a TestLibrary
 * server whose session comes from ServerConnectionManager. Each test seeds bookmarks through
 * BookmarkApi, builds a TopTabActivity, opens the list with browse and polls for its rows, because
 * the list fills in the background. The static helpers browse and choose are also used by
 * BookshelfListFragmentTest. browse replaces the root fragment of the first tab's MainFragment and
 * returns the new list. choose drives the long-press context menu of such a list.
 */
package com.aldelio.cc.client.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.TestLibrary;
import com.aldelio.cc.client.api.BookmarkApi;
import com.aldelio.cc.client.model.BookID;
import com.aldelio.cc.client.model.Bookmark;
import com.aldelio.cc.client.ui.activity.TopTabActivity;
import com.aldelio.cc.client.ui.activity.ViewerActivity;
import com.aldelio.cc.client.ui.dialog.SelectListDialog;
import com.aldelio.cc.client.ui.fragment.SearchTypeFragment.SearchType;
import com.aldelio.cc.client.viewer.page.PageState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarkListFragmentTest {

  /**
   * Each test starts this itself rather than in a set-up method, and tearDown stops it after every
   * test.
   */
  private TestLibrary library;

  @After
  public void tearDown() throws Exception {
    library.stop();
  }

  @Test
  public void bookmarkOpensTheViewerAtItsPageAndIsDeletedWhenAutoDeleteIsOn() throws Exception {
    library = TestLibrary.start().connect();
    // The session id serves as the user argument of every BookmarkApi call here, so the bookmarks
    // seeded and listed belong to the connected session.
    long user = ServerConnectionManager.getInstance().getSessionId();
    BookID book = TestLibrary.book("[Aki Mori] Sky Pirates 02").getId();
    assertTrue(BookmarkApi.createBookmark(user, new Bookmark(book, PageState.parse(book.getValue() + "_3_n_n_r2l"))));
    // Auto-delete is switched off first so the first tap can show that the bookmark survives; it
    // is switched on again before the second tap.
    AppSettings.getInstance().setBoolean(PreferenceKey.BOOKMARK_AUTO_DELETE, false);

    TopTabActivity activity = Robolectric.buildActivity(TopTabActivity.class).setup().get();
    ListView list = browse(activity, SearchType.BOOKMARK);
    // The adapter is filled from the server asynchronously, so the count is polled instead of read
    // at once.
    TestLibrary.await(() -> list.getCount() == 1);
    // Calling getView with no recycled view inflates a fresh row, so its text can be read without
    // laying out the list.
    TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.row_text);
    assertEquals("[Aki Mori] Sky Pirates 02 (page 3)", row.getText().toString());

    // auto-delete off: the viewer opens at the page and the bookmark stays
    list.performItemClick(null, 0, 0);
    // Robolectric records started intents instead of launching them. getNextStartedActivity
    // removes the oldest one, so the second tap below reads its own intent.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(ViewerActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals(book, intent.getSerializableExtra(ViewerActivity.EXTRA_BOOK_ID));
    assertEquals(3, intent.getIntExtra(ViewerActivity.EXTRA_PAGE_NO, 0));
    assertEquals(1, BookmarkApi.listBookmarks(user).size());

    // auto-delete on (the default): opening it removes it from the server
    AppSettings.getInstance().setBoolean(PreferenceKey.BOOKMARK_AUTO_DELETE, true);
    list.performItemClick(null, 0, 0);
    assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra(ViewerActivity.EXTRA_PAGE_NO, 0));
    // The server-side delete is not checked synchronously; the test polls the server's list until
    // it is empty.
    TestLibrary.await(() -> BookmarkApi.listBookmarks(user).isEmpty());
  }

  @Test
  public void longPressDeletesOneBookmarkOrClearsThemAll() throws Exception {
    library = TestLibrary.start().connect();
    long user = ServerConnectionManager.getInstance().getSessionId();
    mark(user, "[Aki Mori] Sky Pirates 01");
    mark(user, "[Aki Mori] Sky Pirates 02");
    TopTabActivity activity = Robolectric.buildActivity(TopTabActivity.class).setup().get();
    ListView list = browse(activity, SearchType.BOOKMARK);
    TestLibrary.await(() -> list.getCount() == 2);

    // Remembers the row that should survive, so the checks after deleting row 0 can tell that the
    // right bookmark went.
    BookID kept = ((Bookmark) list.getItemAtPosition(1)).getBookId();
    choose(activity, list, 0, "Delete");
    TestLibrary.await(() -> list.getCount() == 1);
    assertEquals(kept, ((Bookmark) list.getItemAtPosition(0)).getBookId());
    assertEquals(kept, BookmarkApi.listBookmarks(user).get(0).getBookId());
    // "Clear" must empty both the list and the user's bookmarks on the server.
    choose(activity, list, 0, "Clear");
    TestLibrary.await(() -> list.getCount() == 0);
    assertTrue(BookmarkApi.listBookmarks(user).isEmpty());

    // with the server stopped: a warning, and the row stays
    mark(user, "[Aki Mori] Sky Pirates 01");
    // Back pops the bookmark list so that browse opens it anew and loads the bookmark just
    // created.
    activity.onBackPressed();
    ListView again = browse(activity, SearchType.BOOKMARK);
    TestLibrary.await(() -> again.getCount() == 1);
    // Only the server stops and the session in ServerConnectionManager stays, so the delete
    // request itself is what fails.
    library.server.stop();
    choose(activity, again, 0, "Delete");
    String failed = activity.getString(R.string.bookmark_list_toast_failed_to_delete);
    TestLibrary.await(() -> failed.equals(TestLibrary.toastText()));
    // A failed delete leaves the row count at one.
    assertEquals(1, again.getCount());
  }

  /**
   * Creates a bookmark for the user on the named book and fails the test if the server refuses it.
   */
  private static void mark(long user, String title) {
    BookID book = TestLibrary.book(title).getId();
    assertTrue(BookmarkApi.createBookmark(user, new Bookmark(book, PageState.parse(book.getValue() + "_2_n_n_r2l"))));
  }

  /** Taps the browse menu's row for TYPE and returns the list it opens. */
  static ListView browse(TopTabActivity activity, SearchType type) {
    // The tag follows the FragmentPagerAdapter form "android:switcher:<pager id>:<position>", so
    // position 0 finds the browse tab's MainFragment.
    MainFragment main = (MainFragment) activity.getSupportFragmentManager()
        .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
    SearchTypeFragment menu = (SearchTypeFragment) main.getChildFragmentManager().findFragmentById(R.id.root_fragment);
    // The menu rows are taken to follow SearchType order, so the enum ordinal is used as the row
    // position.
    menu.getListView().performItemClick(null, type.ordinal(), 0);
    // The fragment replacement is committed asynchronously, so the container is polled until it no
    // longer holds the menu fragment.
    TestLibrary.await(() -> main.getChildFragmentManager().findFragmentById(R.id.root_fragment) != menu);
    return ((ListFragment) main.getChildFragmentManager().findFragmentById(R.id.root_fragment)).getListView();
  }

  /** Long-presses a row of the list that browse opened and picks ITEM from the menu that opens. */
  static void choose(TopTabActivity activity, ListView list, int position, String item) {
    // The listener is called directly with a null view and an id of 0, so only the position
    // carries information.
    list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
    Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")
        .getChildFragmentManager().findFragmentById(R.id.root_fragment);
    // The context menu is a SelectListDialog added under the tag "contextMenu" to the shown
    // fragment's manager, and it appears asynchronously.
    TestLibrary.await(() -> shown.getFragmentManager().findFragmentByTag("contextMenu") != null);
    ListView menu = ((SelectListDialog) shown.getFragmentManager().findFragmentByTag("contextMenu"))
        .getDialog().findViewById(R.id.list_view);
    // Rows are matched by their visible text rather than by position. A label that is not found
    // fails the test with an AssertionError naming it.
    for (int i = 0; i < menu.getCount(); i++) {
      TextView text = menu.getAdapter().getView(i, null, menu).findViewById(R.id.row_text);
      if (text.getText().toString().equals(item)) {
        menu.performItemClick(null, i, 0);
        return;
      }
    }
    throw new AssertionError("no " + item);
  }
}
