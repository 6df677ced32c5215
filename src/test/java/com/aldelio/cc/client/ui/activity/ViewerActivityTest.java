/*
 * Exercises ViewerActivity under Robolectric with native graphics, against a TestLibrary server
 * that setUp connects. Each test opens a book through open, which builds the activity from an
 * intent holding the book id and an optional page. It then checks which page is shown by colour:
 * waitForPage reads the centre pixel of the page image inside the library's zip and waits until
 * the image view's bitmap has a centre within a small tolerance of it. Menu entries, dialogs and
 * touches go through helpers that find rows by identity or caption and idle the main looper after
 * each click. tearDown takes the controller through pause, stop and destroy, so every test must
 * call open.
 */
package com.aldelio.cc.client.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.TestLibrary;
import com.aldelio.cc.client.api.BookApi;
import com.aldelio.cc.client.api.BookmarkApi;
import com.aldelio.cc.client.api.ReadingHistoryApi;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.model.Bookmark;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.ContentType;
import com.aldelio.cc.client.model.Function;
import com.aldelio.cc.client.model.PageRotation;
import com.aldelio.cc.client.model.ReadingHistory;
import com.aldelio.cc.client.model.ViewMode;
import com.aldelio.cc.client.model.ViewerShowingLocation;
import com.aldelio.cc.client.ui.ViewerMenuAction;
import com.aldelio.cc.client.ui.component.imageview.ImageViewTouch;
import com.aldelio.cc.client.ui.dialog.PageSelectDialog;
import com.aldelio.cc.client.viewer.page.PageOperation;

import it.sephiroth.android.library.widget.HListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The viewer against the replacement server, started with the extras the book, bookmark and
 * history lists give it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerActivityTest {

  /**
   * Title prefix of the series' volumes: adding "1" gives "[Aki Mori] Sky Pirates 01".
   */
  private static final String SKY_PIRATES = "[Aki Mori] Sky Pirates 0";
  /**
   * Zip of volume 01 under the library dir; the tests reach volumes 02 and 03 by replacing
   * "01.zip".
   */
  private static final String SKY_PIRATES_ZIP = "Manga/[Aki Mori] Sky Pirates/" + SKY_PIRATES + "1.zip";

  private TestLibrary library;
  /**
   * Set by open; tearDown needs it, and one test replaces its activity by recreating it.
   */
  private ActivityController<ViewerActivity> controller;
  /**
   * Has to be read again from the controller after recreate, because the rebuilt activity is a new
   * instance.
   */
  private ViewerActivity activity;

  @Before
  public void setUp() throws Exception {
    // The tests read bookmarks, history and tags from the server with the session of this
    // connection.
    library = TestLibrary.start().connect();
  }

  @After
  public void tearDown() throws Exception {
    // stops its settings listener and its controller's thread
    controller.pause().stop().destroy();
    // The server stops only after the viewer is torn down, so the viewer cannot be left waiting on
    // a stopped server.
    library.stop();
  }

  @Test
  public void opensTheGivenPageAndShowsItsNumber() throws Exception {
    // Set before open so that the viewer fills text_bottom_right with the page number when it
    // starts.
    AppSettings.getInstance().setValue(PreferenceKey.SHOW_PAGE_NO_LOCATION, ViewerShowingLocation.BOTTOM_RIGHT);
    open(TestLibrary.book(SKY_PIRATES + "1"), 2);
    waitForPage(SKY_PIRATES_ZIP, 2);
    // Current page over page count: page 2 of the 3-page volume.
    assertEquals("2/3", ((TextView) activity.findViewById(R.id.text_bottom_right)).getText().toString());
  }

  @Test
  public void nextPageAndNextBookMoveOnAndRecordTheHistory() throws Exception {
    Book first = TestLibrary.book(SKY_PIRATES + "1");
    open(first, null);
    waitForPage(SKY_PIRATES_ZIP, 1);
    // default areas: middle left turns the page, bottom left opens the next book
    tap(0.1f, 0.5f);
    waitForPage(SKY_PIRATES_ZIP, 2);
    // A page turn is saved on the server as reading history, so the first book's history moves to
    // page 2.
    TestLibrary.await(() -> historyPage(first) == 2);
    // the default hardware keys, without a visit to their screen: volume down turns back
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
    // Down and up are both dispatched, as a real key press sends them.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
    waitForPage(SKY_PIRATES_ZIP, 1);
    tap(0.1f, 0.9f);
    waitForPage(SKY_PIRATES_ZIP.replace("01.zip", "02.zip"), 1);
    // The history of volume 02 starts at page 1.
    TestLibrary.await(() -> historyPage(TestLibrary.book(SKY_PIRATES + "2")) == 1);
  }

  @Test
  public void rotationAndViewModeChangeTheNextPageRequest() throws Exception {
    open(TestLibrary.book(SKY_PIRATES + "1"), null);
    waitForPage(SKY_PIRATES_ZIP, 1);
    // The page file is taller than it is wide, so the unrotated bitmap is portrait.
    assertTrue("portrait page", shown().getHeight() > shown().getWidth());

    // choose opens the dialog from the menu entry named by the current value (ROTATE_0 at first)
    // and picks ROTATE_90, so the next bitmap comes back landscape.
    choose(ViewerMenuAction.ROTATE_0, "pageRotation", PageRotation.ROTATE_90);
    TestLibrary.await(() -> shown().getWidth() > shown().getHeight());
    // the page file is 60x90; full size sends no size, so the server gives it unscaled
    choose(ViewerMenuAction.VM_FIT_SCREEN, "viewMode", ViewMode.FULL_SIZE);
    // The 60x90 page, rotated by 90, comes back 90 wide by 60 high.
    TestLibrary.await(() -> shown().getWidth() == 90 && shown().getHeight() == 60);
  }

  @Test
  public void menuBookmarksThePageAndMakesItTheCover() throws Exception {
    Book book = TestLibrary.book(SKY_PIRATES + "1");
    open(book, 2);
    waitForPage(SKY_PIRATES_ZIP, 2);

    // A toast confirms the bookmark; the server then lists exactly one, for this book at page 2.
    clickMenu(ViewerMenuAction.ADD_BOOKMARK);
    String added = activity.getString(R.string.viewer_list_menu_add_bookmark);
    TestLibrary.await(() -> added.equals(TestLibrary.toastText()));
    List<Bookmark> marks = BookmarkApi.listBookmarks(ServerConnectionManager.getInstance().getSessionId());
    assertEquals(1, marks.size());
    assertEquals(book.getId(), marks.get(0).getBookId());
    assertEquals(2, marks.get(0).getPageNo().getPage());

    clickMenu(ViewerMenuAction.SET_COVER_IMAGE);
    String cover = activity.getString(R.string.viewer_list_menu_set_cover_image);
    TestLibrary.await(() -> cover.equals(TestLibrary.toastText()));
    // The bytes of the fetched cover decode to an image whose centre has the colour of page 2's
    // centre.
    byte[] image = BookApi.fetchCover(book.getId(), ContentType.BOOK, null, null, null).getValue2();
    assertTrue(near(centre(BitmapFactory.decodeByteArray(image, 0, image.length)), pageColour(SKY_PIRATES_ZIP, 2)));
  }

  @Test
  public void lockedBookAsksForThePasswordUntilItIsRight() throws Exception {
    // This book is locked; after a wrong entry the password dialog comes back, and enterPassword
    // waits for it before answering.
    open(TestLibrary.book("Extras 01"), null);
    enterPassword("wrong");
    enterPassword(TestLibrary.BOOK_PASSWORD);
    waitForPage("Extras/Extras 01.zip", 1);
  }

  @Test
  public void touchAreaRunsItsFunctionOnTheRotatedPage() throws Exception {
    // Remapped before open, so the viewer starts with the new function for the top right area.
    AppSettings.getInstance().setValue(PreferenceKey.TOUCH_TOP_RIGHT, Function.MOVE_TO_FIRST_PAGE);
    open(TestLibrary.book(SKY_PIRATES + "1"), 3);
    waitForPage(SKY_PIRATES_ZIP, 3);
    // From page 3, the top right area now jumps to page 1.
    tap(0.9f, 0.1f);
    waitForPage(SKY_PIRATES_ZIP, 1);

    // upside down, the page's middle left (next page) is at the middle right of the screen and its
    // top right at the bottom left
    AppSettings.getInstance().setValue(PreferenceKey.PAGE_ROTATION, PageRotation.ROTATE_180);
    // The rotation is changed on the open viewer, and the touch areas follow it without a reopen.
    tap(0.9f, 0.5f);
    waitForPage(SKY_PIRATES_ZIP, 2);
    tap(0.1f, 0.9f);
    waitForPage(SKY_PIRATES_ZIP, 1);
  }

  @Test
  public void pageSelectorAndMoveDialogShowThePickedPage() throws Exception {
    open(TestLibrary.book(SKY_PIRATES + "1"), null);
    waitForPage(SKY_PIRATES_ZIP, 1);
    // the default top centre area opens the thumbnail strip; right to left, page 3 of 3 is first
    tap(0.5f, 0.1f);
    // Idling lets the dialog fragment be added, so it can be found by its tag.
    ShadowLooper.idleMainLooper();
    PageSelectDialog selector = (PageSelectDialog) activity.getSupportFragmentManager().findFragmentByTag("pageSelector");
    HListView strip = (HListView) selector.getDialog().findViewById(R.id.horizontal_list_view);
    // Waits until the strip has laid out a child and its adapter holds all 3 pages.
    TestLibrary.await(() -> strip.getChildCount() > 0 && strip.getAdapter().getCount() == 3);
    // it starts scrolled to page 1 at its right end: drag it back to its start, then tap page 3
    stroke(strip, 20, 300);
    ShadowLooper.idleMainLooper();
    // Every thumbnail is taken to be as wide as this first child.
    int width = strip.getChildAt(0).getWidth();
    // Page 3 is adapter index count - 3 = 0, so its middle on screen is 0 * width - scrollX +
    // width / 2; with scroll 0 and width 100 that gives x = 50. A single x makes stroke send only
    // a down and an up, which is a tap.
    stroke(strip, (strip.getAdapter().getCount() - 3) * width - strip.getScrollX() + width / 2f);
    waitForPage(SKY_PIRATES_ZIP, 3);

    clickMenu(ViewerMenuAction.MOVE_TO_PAGE);
    AlertDialog move = dialog("movePage");
    // The hint of the move dialog is the current page, 3.
    assertEquals("3", ((EditText) move.findViewById(R.id.edit_page_mumber)).getHint().toString());
    ((EditText) move.findViewById(R.id.edit_page_mumber)).setText("2");
    // Confirming page 2 moves the viewer straight there.
    move.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitForPage(SKY_PIRATES_ZIP, 2);
  }

  @Test
  public void numberPickersRunFromTheirMinimumToTheirMaximum() throws Exception {
    // the split offset entry shows in split mode
    AppSettings.getInstance().setValue(PreferenceKey.PAGE_OPERATION, PageOperation.SPLIT);
    // The split offset entry shows only in split mode, so the setting goes in before open.
    open(TestLibrary.book(SKY_PIRATES + "1"), null);
    waitForPage(SKY_PIRATES_ZIP, 1);
    // Seek bar maxima: 255 for contrast and 200 for the split offset.
    assertEquals(255, seekBar(ViewerMenuAction.CONTRAST, "contrast").getMax());
    assertEquals(200, seekBar(ViewerMenuAction.SPLIT_OFFSET, "splitOffset").getMax());
    // 5..75: the slider's end reads and stores 75
    SeekBar quality = seekBar(ViewerMenuAction.COMPRESSION_QUALITY, "compressionQuality");
    // At the bar's end the dialog shows 75; after OK, 75 is stored in the settings.
    quality.setProgress(quality.getMax());
    assertEquals("75", ((TextView) dialog("compressionQuality").findViewById(R.id.text_current_value)).getText().toString());
    dialog("compressionQuality").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(75, AppSettings.getInstance().getInt(PreferenceKey.COMPRESSION_QUALITY));
  }

  @Test
  public void openDialogsKeepTheirBookPageAndValuesWhenTheViewerIsRecreated() throws Exception {
    // Volume 02, which has 4 pages.
    String zip = SKY_PIRATES_ZIP.replace("01.zip", "02.zip");
    Book book = TestLibrary.book(SKY_PIRATES + "2");
    open(book, 2);
    waitForPage(zip, 2);
    // The top centre tap opens the page strip; with contrast at 200 and the tag and same-series
    // dialogs open as well, four dialogs are open when the activity is rebuilt.
    tap(0.5f, 0.1f);
    seekBar(ViewerMenuAction.CONTRAST, "contrast").setProgress(200);
    clickMenu(ViewerMenuAction.SET_TAG);
    clickMenu(ViewerMenuAction.SHOW_SAME_SERIES);
    ShadowLooper.idleMainLooper();
    // recreate destroys the activity and builds a new one; the dialog fragments come back under
    // their tags from the saved state.
    controller.recreate();
    activity = controller.get();

    // the strip of this book's 4 pages, the contrast picker as it was left, the tags to set, and
    // the series' books to open
    HListView strip = (HListView) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("pageSelector"))
        .getDialog().findViewById(R.id.horizontal_list_view);
    // The restored strip gets its adapter back, holding this book's 4 pages.
    TestLibrary.await(() -> strip.getAdapter() != null && strip.getAdapter().getCount() == 4);
    assertEquals(255, ((SeekBar) dialog("contrast").findViewById(R.id.seek_bar)).getMax());
    assertEquals("200", ((TextView) dialog("contrast").findViewById(R.id.text_current_value)).getText().toString());
    pick("tag", "Mystery");
    dialog("tag").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The picked tag joins the two this book already has from its series, which makes 3.
    TestLibrary.await(() -> BookApi.getTags(book.getId()).size() == 3);
    pick("sameSeries", SKY_PIRATES + "3");
    // Picking volume 03 in the restored same-series list opens it at page 1.
    waitForPage(SKY_PIRATES_ZIP.replace("01.zip", "03.zip"), 1);
  }

  @Test
  public void sameAuthorSeriesAndCategoryListsOpenThePickedBook() throws Exception {
    // Path prefix of the Night Watch volumes: adding "2.zip" gives volume 02's file.
    String nightWatch = "Comics/Classic/[Aki Mori] Night Watch/[Aki Mori] Night Watch 0";
    open(TestLibrary.book(SKY_PIRATES + "1"), null);
    waitForPage(SKY_PIRATES_ZIP, 1);
    clickMenu(ViewerMenuAction.SHOW_SAME_AUTHOR);
    pick("sameAuthor", "[Aki Mori] Night Watch 02");
    waitForPage(nightWatch + "2.zip", 1);
    clickMenu(ViewerMenuAction.SHOW_SAME_SERIES);
    pick("sameSeries", "[Aki Mori] Night Watch 01");
    waitForPage(nightWatch + "1.zip", 1);
    // the category's series first, then the picked series' books
    clickMenu(ViewerMenuAction.SHOW_SAME_CATEGORY);
    // The first pick chooses the series; the same dialog then lists that series' books, so the
    // second pick uses the same tag.
    pick("sameCategory", "Night Watch");
    pick("sameCategory", "[Aki Mori] Night Watch 02");
    waitForPage(nightWatch + "2.zip", 1);
  }

  @Test
  public void menuTagsTheBookAndOffersItsSeriesForDownloadFromThisVolume() throws Exception {
    Book book = TestLibrary.book(SKY_PIRATES + "2");
    open(book, null);
    waitForPage(SKY_PIRATES_ZIP.replace("01.zip", "02.zip"), 1);
    clickMenu(ViewerMenuAction.SET_TAG);
    pick("tag", "Mystery");
    dialog("tag").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    String set = activity.getString(R.string.viewer_list_menu_set_tag);
    TestLibrary.await(() -> set.equals(TestLibrary.toastText()));
    // the book's own tag, then its series' tags
    List<String> tags = new ArrayList<>();
    BookApi.getTags(book.getId()).forEach(tag -> tags.add(tag.getCaption()));
    // Order as the server returns it: the book's own tag first, then Action and Adventure from its
    // series.
    assertEquals(Arrays.asList("Mystery", "Action", "Adventure"), tags);

    // the series' books from this volume on are checked
    clickMenu(ViewerMenuAction.DOWNLOAD);
    ListView list = (ListView) dialog("download").findViewById(R.id.list_view);
    // The series has 3 books. Volume 02 is open, so rows 1 and 2 (volumes 02 and 03) are checked
    // and row 0 is not.
    TestLibrary.await(() -> list.getCount() == 3);
    for (int i = 0; i < 3; i++) {
      assertEquals(SKY_PIRATES + (i + 1), ((Book) list.getItemAtPosition(i)).getTitle());
      assertEquals(i > 0, list.isItemChecked(i));
    }
  }

  @Test
  public void slideshowAndAHeldPageAreaTurnThePagesUntilTheEnd() throws Exception {
    // An interval of 1, which the comment below reads as one page a second.
    AppSettings.getInstance().setValue(PreferenceKey.SLIDESHOW_INTERVAL, 1);
    open(TestLibrary.book(SKY_PIRATES + "1"), null);
    waitForPage(SKY_PIRATES_ZIP, 1);
    // java.util.Timer keeps the real clock: a page a second, and no more ticks after the last page
    clickMenu(ViewerMenuAction.START_SLIDESHOW);
    waitForPage(SKY_PIRATES_ZIP, 2);
    waitForPage(SKY_PIRATES_ZIP, 3);
    // The slideshow clears its timer once the last page is reached.
    TestLibrary.await(() -> ReflectionHelpers.getField(activity, "slideshowTimer") == null);

    // holding the middle right (previous page) turns back at once; releasing stops the repeat
    AppSettings.getInstance().setValue(PreferenceKey.MOVE_FAST_INTERVAL, 60000);
    // touch presses at the middle right of this view.
    ImageViewTouch view = (ImageViewTouch) activity.findViewById(R.id.imageView);
    touch(view, MotionEvent.ACTION_DOWN);
    // Moves the looper on by a second; with a 60000 interval no repeat falls due, so the only turn
    // is the one made at once, from page 3 to 2.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    waitForPage(SKY_PIRATES_ZIP, 2);
    touch(view, MotionEvent.ACTION_UP);
    // Releasing clears the repeat timer.
    assertNull(ReflectionHelpers.getField(activity, "moveRepeatTimer"));
    // held on, it repeats to the first page and stops there
    AppSettings.getInstance().setValue(PreferenceKey.MOVE_FAST_INTERVAL, 100);
    touch(view, MotionEvent.ACTION_DOWN);
    // At 100 ms, a second of idling is enough for the repeats to go from page 2 to 1; the timer
    // then clears while the press is still held.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    waitForPage(SKY_PIRATES_ZIP, 1);
    TestLibrary.await(() -> ReflectionHelpers.getField(activity, "moveRepeatTimer") == null);
    touch(view, MotionEvent.ACTION_UP);
  }

  /**
   * A null page leaves EXTRA_PAGE_NO out, and the tests then find the viewer on page 1.
   */
  private void open(Book book, Integer page) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class);
    intent.putExtra(ViewerActivity.EXTRA_BOOK_ID, book.getId());
    if (page != null) {
      intent.putExtra(ViewerActivity.EXTRA_PAGE_NO, page);
    }
    // setup runs create, start and resume; each call replaces both fields.
    controller = Robolectric.buildActivity(ViewerActivity.class, intent).setup();
    activity = controller.get();
  }

  private Bitmap shown() {
    // Throws ClassCastException until a page bitmap is set; waitForPage checks the drawable's type
    // first.
    return ((BitmapDrawable) ((ImageViewTouch) activity.findViewById(R.id.imageView)).getDrawable()).getBitmap();
  }

  private void waitForPage(String zip, int page) throws Exception {
    int colour = pageColour(zip, page);
    // The instanceof test guards shown() until the first page bitmap arrives.
    TestLibrary.await(() -> ((ImageViewTouch) activity.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable
        && near(centre(shown()), colour));
  }

  /** The colour in the middle of a page file of the library. */
  private int pageColour(String zip, int page) throws Exception {
    // Each page is an entry named by its zero-padded number: page 2 is "002.png".
    try (ZipFile file = new ZipFile(new File(library.dir, zip))) {
      BufferedImage image = ImageIO.read(file.getInputStream(file.getEntry(String.format("%03d.png", page))));
      // The centre of the source image, as an ARGB int like the one Bitmap.getPixel returns.
      return image.getRGB(image.getWidth() / 2, image.getHeight() / 2);
    }
  }

  private static int centre(Bitmap bitmap) {
    // For a 60x90 bitmap the centre is (30, 45).
    return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
  }

  // JPEG pages come back a little off their colour
  private static boolean near(int a, int b) {
    // Shifts 0, 8 and 16 compare blue, green and red; alpha is not compared. Each channel may
    // differ by up to 24, so 0x80 against 0x96 (a difference of 22) passes.
    for (int shift = 0; shift < 24; shift += 8) {
      if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > 24) {
        return false;
      }
    }
    return true;
  }

  private static int historyPage(Book book) {
    ReadingHistory history = ReadingHistoryApi.getHistory(ServerConnectionManager.getInstance().getSessionId(), book.getId());
    // With no history yet the result is 0, which never matches the page a test waits for.
    return history == null ? 0 : history.getPageNo().getPage();
  }

  private void tap(float x, float y) {
    ImageViewTouch view = (ImageViewTouch) activity.findViewById(R.id.imageView);
    // Down and up share one down time, with the up 50 ms later, which reads as a short tap.
    long time = SystemClock.uptimeMillis();
    // Fractions become pixels: 0.1 on a view 400 wide gives x = 40.
    x *= view.getWidth();
    y *= view.getHeight();
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
  }

  /** A touch stroke across the view at mid height: down at the first x, moves, up at the last. */
  private static void stroke(View view, float... xs) {
    long time = SystemClock.uptimeMillis();
    // Events are 500 ms apart; with one x only the down and the up are sent.
    float y = view.getHeight() / 2f;
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, xs[0], y, 0));
    for (int i = 1; i < xs.length; i++) {
      view.dispatchTouchEvent(MotionEvent.obtain(time, time + 500 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
    }
    view.dispatchTouchEvent(MotionEvent.obtain(time, time + 500 * xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
  }

  /** Clicks the side menu's entry. */
  private void clickMenu(ViewerMenuAction action) {
    // android.R.id.list is the viewer's side menu.
    click((ListView) activity.findViewById(android.R.id.list), action);
  }

  /** Picks a value in the dialog that the menu entry of the current value opens. */
  private void choose(ViewerMenuAction entry, String tag, Object value) {
    clickMenu(entry);
    DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    // Rows are matched by identity, so value must be the very enum constant that the dialog lists.
    click((ListView) dialog.getDialog().findViewById(R.id.list_view), value);
  }

  private static void click(ListView list, Object item) {
    for (int i = 0; i < list.getCount(); i++) {
      // == is used rather than equals; this holds because the listed items are the enum constants
      // themselves.
      if (list.getItemAtPosition(i) == item) {
        // A null view with position i and id i runs the list's item click listener.
        list.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
        return;
      }
    }
    // A missing item fails the test instead of silently clicking nothing.
    throw new AssertionError(item + " not in the list");
  }

  /** The seek bar of the number picker that the menu entry opens. */
  private SeekBar seekBar(ViewerMenuAction entry, String tag) {
    clickMenu(entry);
    return (SeekBar) dialog(tag).findViewById(R.id.seek_bar);
  }

  private AlertDialog dialog(String tag) {
    // Throws if no fragment is under the tag; callers open the dialog first.
    return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
  }

  /** Clicks the row with this caption in the list of the dialog, once it is loaded. */
  private void pick(String tag, String caption) {
    ListView list = (ListView) dialog(tag).findViewById(R.id.list_view);
    // Retried until the list has loaded a row with this caption; it clicks only once, because
    // returning true ends the wait.
    TestLibrary.await(() -> {
      for (int i = 0; i < list.getCount(); i++) {
        // Rows are Content items and are matched by caption equality.
        if (((Content) list.getItemAtPosition(i)).getCaption().equals(caption)) {
          list.performItemClick(null, i, i);
          ShadowLooper.idleMainLooper();
          return true;
        }
      }
      return false;
    });
  }

  /** A touch event at the view's middle right. */
  private static void touch(View view, int action) {
    long time = SystemClock.uptimeMillis();
    // 0.9 of the width at half the height: the middle right area.
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, view.getWidth() * 0.9f, view.getHeight() / 2f, 0));
  }

  private void enterPassword(String password) throws Exception {
    // a password dialog answered before was dismissed by its button
    TestLibrary.await(() -> {
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      // isShowing leaves out the prompt answered before, which its button dismissed, so this waits
      // for a new prompt.
      return dialog != null && dialog.isShowing() && Shadows.shadowOf(dialog).getView() instanceof EditText;
    });
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) Shadows.shadowOf(dialog).getView()).setText(password);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  }
}
