/*
 * Runs DownloadService against a TestLibrary through the real screens. setUp starts and logs in to
 * the library, points the download folder at a temporary one and loads the three Sky Pirates
 * books. It also registers the service's binder so that bindService reaches it. Each test builds
 * TopTabActivity with start(), drives the download dialog or the Downloads tab by clicks while
 * running the main looper, then checks the stored rows through the DAO and the files left in the
 * folder. tearDown interrupts every DownloadThread before stopping the library, so no worker keeps
 * running afterwards.
 */
package com.aldelio.cc.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.TestLibrary;
import com.aldelio.cc.client.api.SeriesApi;
import com.aldelio.cc.client.db.DatabaseHelper;
import com.aldelio.cc.client.db.DownloadStatusDao;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.model.DownloadStatus;
import com.aldelio.cc.client.model.DownloadStatus.DownloadResult;
import com.aldelio.cc.client.ui.activity.TopTabActivity;
import com.aldelio.cc.client.ui.dialog.DownloadDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Downloads asked for from the dialog, run by the service, and handled in the Downloads tab. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  private TestLibrary library;
  private File dir;
  /**
   * The three Sky Pirates volumes in the server's order; indexes 0 to 2 are volumes 1 to 3, as the
   * first test's checked rows and files show.
   */
  private List<Book> books;
  /**
   * Used to store rows before start() and to read the results of this session's downloads.
   */
  private DownloadStatusDao dao;
  private TopTabActivity activity;

  @Before
  public void setUp() throws Exception {
    library = TestLibrary.start().connect();
    dir = temp.newFolder("download");
    // Downloads go to the temporary folder, so the tests can list exactly what was written.
    AppSettings.getInstance().setString(PreferenceKey.DOWNLOAD_DIRECTORY, dir.getPath());
    // Finding the book goes through the app's API and needs the login that connect() made.
    books = SeriesApi.listBooksBySeries(TestLibrary.book("[Aki Mori] Sky Pirates 01").getSeriesId());
    dao = new DownloadStatusDao(new DatabaseHelper());
    // Robolectric binds a service only to a binder the test registers
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
        Robolectric.setupService(DownloadService.class).onBind(null));
  }

  @After
  public void tearDown() throws Exception {
    // Each worker gets up to 5 seconds to end after the interrupt.
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      if (t instanceof DownloadThread) {
        t.interrupt();
        t.join(5000);
      }
    }
    library.stop();
  }

  @Test
  public void checkedBooksAreStoredWithServerHashAndListedDone() throws Exception {
    start();
    // from the viewer on volume 2: volumes 2 and 3 are checked, volume 1 is not
    DialogFragment dialog = DownloadDialog.newInstance(books.get(0).getSeriesId(), 2);
    ListView list = showDialog(dialog);
    // The dialog fills its list in the background, so await keeps running the looper until all
    // three volumes are shown.
    TestLibrary.await(() -> list.getCount() == 3);
    assertEquals("[false, true, true]", Arrays.toString(new boolean[] { list.isItemChecked(0), list.isItemChecked(1), list.isItemChecked(2) }));
    ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Only two rows exist, so the unchecked volume 1 was never queued.
    TestLibrary.await(() -> results().equals("[COMPLETED, COMPLETED]"));

    // Exactly two files remain, so no partial ".zip___" file is left behind.
    assertEquals(2, dir.list().length);
    for (Book book : books.subList(1, 3)) {
      // A finished download is named "___" plus the caption plus ".zip"; the partial name ends in
      // an extra "___".
      File file = new File(dir, "___" + book.getCaption() + ".zip");
      // Size and MD5 must match the values the server listed for the book.
      assertEquals((long) book.getSize(), file.length());
      assertEquals(book.getHash(), md5(file));
    }
    // The first notification's content intent must open TopTabActivity.
    Intent notified = shadowOf(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
        .getAllNotifications().get(0).contentIntent).getSavedIntent();
    assertEquals(TopTabActivity.class.getName(), notified.getComponent().getClassName());

    // The Downloads tab is page 2 of the pager.
    ListFragment tab = openDownloadsTab();
    TestLibrary.await(() -> tab.getListAdapter().getCount() == 2);
    for (int i = 0; i < 2; i++) {
      assertEquals(DownloadResult.COMPLETED, ((DownloadStatus) tab.getListAdapter().getItem(i)).getResult());
    }

    // a done row opens its file in another app
    ComponentName viewer = new ComponentName("org.example.viewer", "Viewer");
    // Registering an activity for file URIs of type application/zip gives the open action
    // something to start.
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addDataScheme("file");
    filter.addDataType("application/zip");
    shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
    shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    // Action 0 in a finished row's menu opens its file.
    chooseRowAction(tab, 0, 0);
    Intent open = shadowOf(activity).getNextStartedActivity();
    assertEquals(((DownloadStatus) tab.getListAdapter().getItem(0)).getFilePath().getPath(), open.getData().getPath());
    assertEquals("application/zip", open.getType());
  }

  @Test
  public void stoppedDownloadResumesFromItsPartCancelDeletesItAndMismatchedHashFails() throws Exception {
    Book stopped = books.get(0);
    Book cancelled = books.get(2);
    // The same file on the server backs books.get(0), which becomes the stopped download.
    File source = new File(library.dir, "Manga/[Aki Mori] Sky Pirates/[Aki Mori] Sky Pirates 01.zip");
    byte[] bytes = Files.readAllBytes(source.toPath());
    int half = bytes.length / 2;
    File partial = new File(dir, "___" + stopped.getCaption() + ".zip___");
    // The partial file holds the first half of the file's original bytes.
    Files.write(partial.toPath(), Arrays.copyOf(bytes, half));
    // the server's first half now differs, so only a resume that asks for the rest gets the listed hash
    try (RandomAccessFile raf = new RandomAccessFile(source, "rw")) {
      // That many zero bytes replace the first half on the server.
      raf.write(new byte[half]);
    }
    // Stored as stopped, with the partial file as its path and half the bytes counted as
    // downloaded.
    insert(stopped, DownloadResult.STOP, partial);
    File cancelledPart = new File(dir, "___" + cancelled.getCaption() + ".zip___");
    // The contents do not matter; cancelling must delete this file.
    Files.write(cancelledPart.toPath(), new byte[] { 1, 2, 3 });
    insert(cancelled, DownloadResult.STOP, cancelledPart);
    // the second book changed on the server after it was listed
    Files.write(new File(library.dir, "Manga/[Aki Mori] Sky Pirates/[Aki Mori] Sky Pirates 02.zip").toPath(), bytes);
    start();

    // A dialog for the single volume 2, whose download must fail the hash check.
    DialogFragment dialog = DownloadDialog.newInstance(books.get(1));
    showDialog(dialog);
    ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TestLibrary.await(() -> results().contains("FAILED"));
    for (DownloadStatus s : dao.findByUserId(ServerConnectionManager.getInstance().getSessionId())) {
      // Only the failed row carries the mismatch reason; the two stopped rows, not yet touched,
      // have none.
      assertEquals(s.getResult() == DownloadResult.FAILED ? "File hash is difference." : null, s.getReason());
    }

    ListFragment tab = openDownloadsTab();
    // Three rows: the two stored ones plus the failed volume 2.
    TestLibrary.await(() -> tab.getListAdapter().getCount() == 3);
    // Action 1 on a stopped row cancels it; action 0 on the other one resumes it.
    chooseRowAction(tab, row(tab, cancelled), 1);
    TestLibrary.await(() -> ((DownloadStatus) tab.getListAdapter().getItem(row(tab, cancelled))).getResult() == DownloadResult.CANCEL);
    chooseRowAction(tab, row(tab, stopped), 0);
    TestLibrary.await(() -> ((DownloadStatus) tab.getListAdapter().getItem(row(tab, stopped))).getResult() == DownloadResult.COMPLETED);
    // Only the resumed file is left: the cancelled part is gone, the failed download kept nothing
    // and the partial name lost its "___" suffix.
    assertEquals(Arrays.asList("___" + stopped.getCaption() + ".zip"), Arrays.asList(dir.list()));
    // The listed hash only comes out if the resume fetched just the untouched second half.
    assertEquals(stopped.getHash(), md5(new File(dir, dir.list()[0])));
  }

  @Test
  public void clearingKeepsUnfinishedRowsAndDeletingRemovesDownloadedFiles() throws Exception {
    // Stores one row for volume 1 for each result other than WAIT and DOWNLOADING, each with no
    // file.
    for (DownloadResult result : DownloadResult.values()) {
      if (result != DownloadResult.WAIT && result != DownloadResult.DOWNLOADING) {
        insert(books.get(0), result, null);
      }
    }
    // A finished name, a partial name, an unrelated file and, next, a folder with the download
    // prefix.
    for (String name : new String[] { "___a.zip", "___b.zip___", "notes.txt" }) {
      new File(dir, name).createNewFile();
    }
    new File(dir, "___folder").mkdir();
    start();
    ListFragment tab = openDownloadsTab();
    // The four stored rows are shown before anything is cleared.
    TestLibrary.await(() -> tab.getListAdapter().getCount() == 4);

    shadowOf(activity).clickMenuItem(R.id.menu_clear_download_status);
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TestLibrary.await(() -> tab.getListAdapter().getCount() == 1);
    // Clearing left only the stopped row.
    assertEquals(DownloadResult.STOP, ((DownloadStatus) tab.getListAdapter().getItem(0)).getResult());

    shadowOf(activity).clickMenuItem(R.id.menu_delete_downloaded_files);
    idle();
    DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("deleteFiles");
    ListView list = (ListView) dialog.getDialog().findViewById(R.id.list_view);
    // Only the two "___" files are offered for deletion; notes.txt and the folder are not.
    TestLibrary.await(() -> list.getCount() == 2);
    list.setItemChecked(0, true);
    list.setItemChecked(1, true);
    ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    List<String> left = new ArrayList<>(Arrays.asList(dir.list()));
    // dir.list() has no fixed order, so the names are sorted before comparing.
    left.sort(null);
    assertEquals(Arrays.asList("___folder", "notes.txt"), left);
  }

  @Test
  public void destroyedServiceEndsItsWorker() throws Exception {
    ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
    // create() has already started the worker thread kept in the "worker" field.
    Thread worker = ReflectionHelpers.getField(service.get(), "worker");
    assertTrue(worker.isAlive());
    service.destroy();
    worker.join(5000);
    assertFalse(worker.isAlive());
  }

  @Test
  public void resumedRowWaitsWithoutTheByteCountsItShowedWhenStopped() throws Exception {
    Book stopped = books.get(0);
    File partial = new File(dir, "___" + stopped.getCaption() + ".zip___");
    Files.write(partial.toPath(), new byte[] { 1, 2, 3 });
    // A failed volume 2 row and a stopped volume 1 row with a 3-byte part.
    insert(books.get(1), DownloadResult.FAILED, null);
    insert(stopped, DownloadResult.STOP, partial);
    start();
    ListFragment tab = openDownloadsTab();
    ListView list = tab.getListView();
    // Waits until both rows have views, since the status text is read from the views below.
    TestLibrary.await(() -> list.getChildCount() == 2);

    // with the service's worker ended, as after its idle time, the resumed download keeps waiting
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      if (t instanceof DownloadThread) {
        t.interrupt();
        t.join(5000);
      }
    }
    // Action 0 resumes the stopped row.
    chooseRowAction(tab, row(tab, stopped), 0);
    String waiting = activity.getString(R.string.download_result_wait);
    TestLibrary.await(() -> waiting.equals(((TextView) list.getChildAt(row(tab, stopped)).findViewById(R.id.row_text_status)).getText().toString()));
    View row = list.getChildAt(row(tab, stopped));
    // The byte counts shown while stopped must be blank once the row waits.
    assertEquals("", ((TextView) row.findViewById(R.id.row_text_bytes_numerator)).getText().toString());
    assertEquals("", ((TextView) row.findViewById(R.id.row_text_bytes_denominator)).getText().toString());
  }

  private void start() {
    // setup() takes the activity through create, start and resume, so its tabs and menus exist.
    activity = Robolectric.buildActivity(TopTabActivity.class).setup().get();
  }

  private ListView showDialog(DialogFragment dialog) {
    dialog.show(activity.getSupportFragmentManager(), "download");
    // Running the looper lets the fragment create its dialog before the list is looked up.
    idle();
    return (ListView) dialog.getDialog().findViewById(R.id.list_view);
  }

  private ListFragment openDownloadsTab() {
    ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
    idle();
    // FragmentPagerAdapter tags its page fragments "android:switcher:" plus the pager id and
    // position, so this finds page 2.
    return (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
  }

  /** Taps a row of the Downloads tab and then the action at the given place in its menu. */
  private void chooseRowAction(ListFragment tab, int row, int action) {
    tab.getListView().performItemClick(null, row, row);
    idle();
    // The row menu is a dialog fragment tagged "contextMenu"; its list items are the actions
    // chosen by position.
    DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("contextMenu");
    assertNotNull(menu);
    ListView items = (ListView) menu.getDialog().findViewById(R.id.list_view);
    items.performItemClick(null, action, action);
    idle();
  }

  /** Stores a download row as the service leaves one in this state. */
  private void insert(Book book, DownloadResult result, File partial) {
    DownloadStatus status = DownloadStatus.newInstance(book);
    status.setUserId(ServerConnectionManager.getInstance().getSessionId());
    status.setResult(result);
    status.setFilePath(partial);
    // The downloaded size is the part's length, or 0 with no part.
    status.setDownloadedSize(partial == null ? 0 : partial.length());
    dao.insert(status);
  }

  private static int row(ListFragment tab, Book book) {
    for (int i = 0; i < tab.getListAdapter().getCount(); i++) {
      if (((DownloadStatus) tab.getListAdapter().getItem(i)).getBookId().equals(book.getId())) {
        return i;
      }
    }
    // Returns -1 when no row shows this book's id.
    return -1;
  }

  /** The stored results of this user's downloads. */
  private String results() {
    // Results come in the order the DAO returns rows, and the tests compare this string as a
    // whole.
    List<String> results = new ArrayList<>();
    for (DownloadStatus status : dao.findByUserId(ServerConnectionManager.getInstance().getSessionId())) {
      results.add(status.getResult().name());
    }
    return results.toString();
  }

  private static String md5(File file) throws Exception {
    // BigInteger with sign 1 reads the digest as positive, and %032x pads it to 32 hex digits, so
    // a digest starting with byte 0x0a still begins with "0a".
    return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))));
  }

  private static void idle() {
    // Runs only the tasks already queued on the main looper, without waiting for background
    // threads; work done elsewhere needs TestLibrary.await.
    ShadowLooper.idleMainLooper();
  }

}
