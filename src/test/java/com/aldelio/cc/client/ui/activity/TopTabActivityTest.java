/*
 * Drives TopTabActivity under Robolectric against a TestLibrary server that each test starts in
 * setUp and stops in tearDown. Every test goes through start, which saves that server as the
 * current one with a given password, builds the activity and waits out its first refresh. The
 * tests then check three things: back handling in the browse tab's drill-down, the info dialog and
 * the read-last-book launch, and the toast shown for a wrong password. Each wait is a condition
 * handed to TestLibrary.await, because the server's answers arrive after the calls that ask for
 * them.
 */
package com.aldelio.cc.client.ui.activity;

import static com.aldelio.cc.client.TestLibrary.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.TestLibrary;
import com.aldelio.cc.client.ui.fragment.SearchTypeFragment.SearchType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TopTabActivityTest {

  /**
   * A fresh server for each test; the info test reads its port to check the host line.
   */
  private TestLibrary library;

  @Before
  public void setUp() throws Exception {
    library = TestLibrary.start();
  }

  @After
  public void tearDown() throws Exception {
    library.stop();
  }

  /**
   * The server and password must be saved before the activity is built, since the activity reads
   * them when it starts.
   */
  private TopTabActivity start(String password) {
    library.useAsServer(password);
    TopTabActivity activity = Robolectric.buildActivity(TopTabActivity.class).setup().get();
    // refreshing going false means the start-up refresh is over, but the tests that need a session
    // still wait for isConnected on their own.
    await(() -> !activity.refreshing);
    return activity;
  }

  /** The fragment shown in the browse tab's container. */
  private static Fragment browsing(TopTabActivity activity) {
    // The tag is the one FragmentPagerAdapter gives page 0 of R.id.pager, so this finds the browse
    // tab; its child in R.id.root_fragment is the fragment now shown, and it changes as the user
    // drills down.
    Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
    return tab.getChildFragmentManager().findFragmentById(R.id.root_fragment);
  }

  private static String dialogText(int id) {
    // Throws if no dialog has been shown yet, so callers test getLatestDialog for null first, as
    // the info test does.
    return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
  }

  @Test
  public void startsConnectedOnBrowseAndBackLeavesDrillDown() {
    TopTabActivity activity = start(TestLibrary.PASSWORD);
    await(() -> ServerConnectionManager.getInstance().isConnected());
    Fragment menu = browsing(activity);
    ListView list = ((ListFragment) menu).getListView();
    // The top-level menu has one row per SearchType value.
    assertEquals(SearchType.values().length, list.getCount());

    // The CATEGORY row replaces the menu with a drill-down; the menu reference is kept so the test
    // can tell when back restores it.
    shadowOf(list).performItemClick(SearchType.CATEGORY.ordinal());
    await(() -> browsing(activity) != menu);

    // The first back only pops the drill-down; the second, with the menu on top, finishes the
    // activity.
    activity.onBackPressed();
    await(() -> browsing(activity) == menu);
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void menuShowsServerCountsAndReadsLastBook() {
    TopTabActivity activity = start(TestLibrary.PASSWORD);
    await(() -> ServerConnectionManager.getInstance().isConnected());

    assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_info));
    // The dialog can show before its counts are filled, so the wait is on the book count text
    // being non-empty.
    await(() -> ShadowDialog.getLatestDialog() != null && !dialogText(R.id.text_number_of_books).isEmpty());
    assertEquals("5", dialogText(R.id.text_number_of_series));
    assertEquals("10", dialogText(R.id.text_number_of_books));
    // The host line starts with the loopback address and this test's own server port.
    assertTrue(dialogText(R.id.text_server_host_and_version).startsWith("127.0.0.1:" + library.port + "   v0.6.37"));

    assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_read_last_book));
    Intent viewer = shadowOf(activity).getNextStartedActivity();
    assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
    // The viewer is started with no extras at all: no book id or page is passed.
    assertNull(viewer.getExtras());
  }

  @Test
  public void wrongPasswordShowsLoginFailed() {
    TopTabActivity activity = start("wrong");
    // A wrong password shows the failed-login string as a toast and leaves the app unconnected.
    await(() -> activity.getString(R.string.server_connection_login_faild).equals(TestLibrary.toastText()));
    assertFalse(ServerConnectionManager.getInstance().isConnected());
  }
}
