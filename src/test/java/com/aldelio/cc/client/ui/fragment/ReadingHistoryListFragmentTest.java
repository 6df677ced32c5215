/*
 * Drives the reading-history tab of TopTabActivity against a running TestLibrary server. setUp
 * connects and records two history entries for the session's user. It then opens the HISTORY
 * browse list and waits for both rows, since the list loads asynchronously. Tests check rows
 * through the ListView's adapter items and check the server through ReadingHistoryApi directly,
 * and menu actions go through BookmarkListFragmentTest.choose. tearDown stops the server after
 * every test.
 */
package com.aldelio.cc.client.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.TestLibrary;
import com.aldelio.cc.client.api.ReadingHistoryApi;
import com.aldelio.cc.client.model.BookID;
import com.aldelio.cc.client.model.ReadingHistory;
import com.aldelio.cc.client.ui.activity.TopTabActivity;
import com.aldelio.cc.client.ui.activity.ViewerActivity;
import com.aldelio.cc.client.ui.fragment.SearchTypeFragment.SearchType;
import com.aldelio.cc.client.viewer.page.PageState;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadingHistoryListFragmentTest {

  private TestLibrary library;
  private long user;
  private BookID older;
  private BookID newer;
  private TopTabActivity activity;
  private ListView list;

  @Before
  public void setUp() throws Exception {
    library = TestLibrary.start().connect();
    user = ServerConnectionManager.getInstance().getSessionId();
    // Read time 1000 ms at page 2 against 2000 ms at page 3 for the next entry, so this book is
    // expected in row 1, below the newer one.
    older = record("Short Stories 01", 2, 1000);
    newer = record("[Aki Mori] Sky Pirates 02", 3, 2000);
    activity = Robolectric.buildActivity(TopTabActivity.class).setup().get();
    list = BookmarkListFragmentTest.browse(activity, SearchType.HISTORY);
    // Blocks until the asynchronous load has filled both rows; the tests assume this count at
    // their start.
    TestLibrary.await(() -> list.getCount() == 2);
  }

  @After
  public void tearDown() throws Exception {
    library.stop();
  }

  @Test
  public void listsNewestFirstAndReopensABookAtItsPage() {
    assertEquals(newer, entry(0).getBookId());
    assertEquals(older, entry(1).getBookId());
    TextView row = list.getAdapter().getView(1, null, list).findViewById(R.id.row_text);
    // The row text ends with the book title and the recorded page, here 2; the assertion message
    // shows the actual text on failure.
    assertTrue(row.getText().toString(), row.getText().toString().endsWith("Short Stories 01 (page 2)"));

    // Clicking position 1 should start the viewer on the older book at its saved page, carried as
    // the two intent extras checked below.
    list.performItemClick(null, 1, 0);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(older, intent.getSerializableExtra(ViewerActivity.EXTRA_BOOK_ID));
    assertEquals(2, intent.getIntExtra(ViewerActivity.EXTRA_PAGE_NO, 0));
  }

  @Test
  public void deletesOneEntryThenClearsAll() {
    choose(0, "Delete");
    TestLibrary.await(() -> list.getCount() == 1);
    assertEquals(older, entry(0).getBookId());
    // The delete reached the server too, not just the adapter.
    assertEquals(older, ReadingHistoryApi.listHistory(user).get(0).getBookId());

    // an entry the server no longer has: failure toast, the row stays
    assertTrue(ReadingHistoryApi.deleteHistory(user, entry(0).getId()));
    // The server no longer has this row's entry, so the deletion fails and the stale row must
    // survive.
    choose(0, "Delete");
    TestLibrary.await(() -> ShadowToast.getLatestToast() != null);
    assertEquals(activity.getString(R.string.history_list_toast_failed_to_delete),
        ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
    assertEquals(1, list.getCount());

    // Gives the server an entry to clear while the list still shows the stale row; after Clear
    // both list and server must be empty.
    record("Short Stories 01", 2, 3000);
    choose(0, "Clear");
    TestLibrary.await(() -> list.getCount() == 0);
    assertNull(ReadingHistoryApi.getNewestHistory(user));
  }

  private BookID record(String title, int page, long time) {
    BookID book = TestLibrary.book(title).getId();
    // The page state string is the book id and page joined by underscores, followed by fixed
    // fields.
    ReadingHistory history = new ReadingHistory(book, PageState.parse(book.getValue() + "_" + page + "_n_n_r2l"));
    history.setReadTime(new Date(time));
    // Fails setUp at once if the server rejects the entry, rather than later as a missing row.
    assertTrue(ReadingHistoryApi.createHistory(user, history));
    return book;
  }

  private ReadingHistory entry(int position) {
    // Adapter items are ReadingHistory objects, so the cast gives access to their book and entry
    // ids.
    return (ReadingHistory) list.getItemAtPosition(position);
  }

  private void choose(int position, String item) {
    BookmarkListFragmentTest.choose(activity, list, position, item);
  }
}
