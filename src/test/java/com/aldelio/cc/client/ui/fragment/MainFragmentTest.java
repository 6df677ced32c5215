/*
 * Walks the main screen's browse tab (pager position 0) and search tab (position 1) through the
 * UI, against the TestLibrary server that setUp starts and connects before each test. Private
 * helpers carry the tests. tab and current find the fragment in a tab's root_fragment container,
 * and list and captions wait for laid-out rows and read them as text. open, back and tap move
 * through the browse tab by caption, waiting until the container holds a different fragment. The
 * dialog helpers find a DialogFragment by tag in the browse tab's child manager and wait until it
 * shows; menu, tags and press build on that. toast waits for a toast and then clears the record,
 * so the next check needs a new one.
 */
package com.aldelio.cc.client.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.TestLibrary;
import com.aldelio.cc.client.model.AdditionalSearchCondition;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.CoverImageSize;
import com.aldelio.cc.client.ui.activity.TopTabActivity;
import com.aldelio.cc.client.ui.activity.ViewerActivity;
import com.aldelio.cc.client.ui.adapter.MenuEntry;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The browse and search tabs of the main screen, against the sample library. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

  private TestLibrary library;
  private ActivityController<TopTabActivity> controller;
  private TopTabActivity activity;

  /**
   * Every test gets a fresh server and a freshly set-up TopTabActivity; the restore test later
   * replaces both controller and activity.
   */
  @Before
  public void setUp() throws Exception {
    library = TestLibrary.start().connect();
    controller = Robolectric.buildActivity(TopTabActivity.class).setup();
    activity = controller.get();
  }

  @After
  public void tearDown() throws Exception {
    library.stop();
  }

  @Test
  public void categoryListsItsSeriesAndASeriesItsBooksInOrder() {
    open("Categories");
    assertEquals(List.of("Comics", "Manga", "Extras", "Short Stories"), captions());
    open("Manga");
    assertEquals(List.of("Sky Pirates", "Quiet Garden"), captions());
    open("Sky Pirates");
    assertEquals(List.of("[Aki Mori] Sky Pirates 01", "[Aki Mori] Sky Pirates 02", "[Aki Mori] Sky Pirates 03"), captions());

    // a book opens the viewer; a random book opens it with the sentinel id
    tap("[Aki Mori] Sky Pirates 02");
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(TestLibrary.book("[Aki Mori] Sky Pirates 02").getId(), intent.getSerializableExtra(ViewerActivity.EXTRA_BOOK_ID));
    // The three backs step from the book list to the Manga series, then to the categories, then to
    // the top browse menu that holds the random-book row.
    back();
    back();
    back();
    tap("Open a random book");
    assertEquals(ViewerActivity.SENTINEL_BOOK_ID, shadowOf(activity).getNextStartedActivity().getSerializableExtra(ViewerActivity.EXTRA_BOOK_ID));
  }

  @Test
  @Config(qualifiers = "land")
  public void categoryRowsKeepTheirHeightWhenTheListScrollsPastLargeSeriesRows() {
    // Extra-large covers make the series rows near the end of this list tall, while the first
    // row's height is read before any view is recycled.
    AppSettings.getInstance().setValue(PreferenceKey.COVER_IMAGE_SIZE, CoverImageSize.XLARGE);
    open("Categories");
    ListView list = list(0);
    int height = list.getChildAt(0).getHeight();
    // to the series at the end and back, so the row views are recycled
    list.scrollListBy(list.getHeight());
    list.scrollListBy(-list.getHeight());
    // Back at the top, both of the first two rows must match the first row's original height.
    assertEquals(0, list.getFirstVisiblePosition());
    assertEquals(List.of(height, height), List.of(list.getChildAt(0).getHeight(), list.getChildAt(1).getHeight()));
  }

  @Test
  public void authorPublisherTagAndRecentListsLeadToTheirSeries() {
    open("Authors");
    assertEquals(List.of("Aki Mori", "Rin Sato"), captions());
    open("Aki Mori");
    assertEquals(List.of("Night Watch", "Sky Pirates"), captions());
    back();
    back();
    open("Publishers");
    open("Leaf Books");
    assertEquals(List.of("Quiet Garden"), captions());
    back();
    back();
    open("Tags");
    open("Mystery");
    assertEquals(List.of("Night Watch"), captions());
    back();
    back();
    // recent books and series: a book opens the viewer, a series its books
    open("Recently added");
    tap("Short Stories 01");
    assertEquals(ViewerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    open("Quiet Garden");
    assertEquals(List.of("[Rin Sato] Quiet Garden 01", "[Rin Sato] Quiet Garden 02"), captions());
  }

  @Test
  public void keywordSearchListsMatchingSeriesAndAnEmptySearchWarns() {
    // With no keyword, search presses the button; an empty field must give a toast and keep the
    // keyword fragment in place.
    search(null);
    assertEquals("Enter a keyword to search.", TestLibrary.toastText());
    assertTrue(current(1) instanceof KeywordSearchFragment);

    search("garden");
    // The results fragment replaces the keyword fragment asynchronously.
    TestLibrary.await(() -> current(1) instanceof SeriesSearchFragment);
    assertEquals(List.of("Quiet Garden"), captions(1));

    // a condition alone is enough
    tab(1).getChildFragmentManager().popBackStackImmediate();
    current(1).getView().<TextView>findViewById(R.id.text_keyword).setText("");
    // The spinner is set by the enum ordinal, so its entries are taken to follow
    // AdditionalSearchCondition order.
    current(1).getView().<Spinner>findViewById(R.id.spinner_search_condition)
        .setSelection(AdditionalSearchCondition.NOT_COMPLETED_BOOK.ordinal());
    // Waits until the selection has reached the fragment's searchCondition field, so the search
    // below uses it.
    TestLibrary.await(() -> ((KeywordSearchFragment) current(1)).searchCondition == AdditionalSearchCondition.NOT_COMPLETED_BOOK);
    search(null);
    TestLibrary.await(() -> current(1) instanceof SeriesSearchFragment);
    assertEquals(5, captions(1).size());
  }

  @Test
  public void listRestoredFromTheSavedStateStillOpensTheTappedRow() {
    open("Authors");
    // as when the system ends the app in the background and the user comes back
    Bundle state = new Bundle();
    // The same teardown as a process ending in the background. The activity field is reassigned so
    // that every helper works on the rebuilt screen, where the restored author list must still map
    // a tapped row to its item.
    controller.pause().saveInstanceState(state).stop().destroy();
    controller = Robolectric.buildActivity(TopTabActivity.class).setup(state);
    activity = controller.get();
    open("Aki Mori");
    assertEquals(List.of("Night Watch", "Sky Pirates"), captions());
  }

  @Test
  public void tagsSetOnASeriesAndABookAreSeenOnReloadAndInBookInformation() {
    open("Categories");
    open("Manga");
    // The tag dialog opens with the series' current tags checked.
    menu("Sky Pirates", "Set tags");
    assertEquals(List.of("Action", "Adventure"), tags());
    // Each named tag flips: Action becomes unchecked and Drama checked, leaving Adventure and
    // Drama.
    tags("Action", "Drama");
    press("tag", DialogInterface.BUTTON_POSITIVE);
    // toast also clears the recorded toasts, so the next identical toast check waits for a new
    // one.
    toast("Tags set.");
    menu("Sky Pirates", "Set tags");
    assertEquals(List.of("Adventure", "Drama"), tags());
    press("tag", DialogInterface.BUTTON_NEGATIVE);

    open("Sky Pirates");
    menu("[Aki Mori] Sky Pirates 01", "Set tags");
    tags("Mystery");
    press("tag", DialogInterface.BUTTON_POSITIVE);
    toast("Tags set.");
    menu("[Aki Mori] Sky Pirates 01", "Book information");
    // The message reads "Loading…" until the server's answer replaces it.
    TextView info = dialog("bookinfo").findViewById(android.R.id.message);
    TestLibrary.await(() -> !info.getText().toString().equals("Loading…"));
    // The book's own tag, then its series' tags.
    assertTrue(info.getText().toString(), info.getText().toString().startsWith("Authors: Aki Mori\nPublishers: Kite Press\nTags: Mystery, Adventure, Drama\n"));
  }

  @Test
  public void readMarksAndCompletionAreSeenOnReload() throws Exception {
    open("Categories");
    open("Manga");
    // cover returns null while the placeholder shows, so this waits for the loaded bitmap.
    TestLibrary.await(() -> cover(0) != null);
    Drawable cover = cover(0);
    menu("Sky Pirates", "Mark as completed");
    toast("Marked as completed.");
    // the updated row drops its cached cover and fetches it again
    TestLibrary.await(() -> cover(0) != null && cover(0) != cover);
    menu("Sky Pirates", "Mark as read");
    toast("Marked as read.");
    back();
    open("Manga");
    // After the series list is reloaded, the menu offers "Mark as not completed", so the
    // completion reached the server.
    assertTrue(menuItems("Sky Pirates").contains("Mark as not completed"));
    // Closes the context menu that menuItems left open.
    press("contextMenu", DialogInterface.BUTTON_NEGATIVE);

    // the covers show the reading progress
    open("Sky Pirates");
    assertTrue(progressShown(0));
    menu("[Aki Mori] Sky Pirates 01", "Mark as unread");
    toast("Marked as unread.");
    back();
    open("Sky Pirates");
    // After book 01 is marked unread, its cover loses the progress bar while book 02's keeps it.
    assertFalse(progressShown(0));
    assertTrue(progressShown(1));
  }

  @Test
  public void authorAndPublisherSearchesListMatchesAndSetThePickedOne() {
    open("Categories");
    open("Manga");
    menu("Quiet Garden", "Set author");
    AlertDialog dialog = dialog("author");
    // "nobody" matches no author, so the list is hidden and the empty text shows; search returns
    // as soon as the list hides.
    ListView authors = search(dialog, "nobody");
    assertTrue(dialog.findViewById(R.id.text_empty).isShown());
    search(dialog, "mori");
    // The matching search brings the list back; it is polled until it shows.
    TestLibrary.await(() -> authors.isShown());
    assertEquals(1, authors.getCount());
    // Picking a row sets that author on Quiet Garden, and a toast confirms it.
    authors.performItemClick(null, 0, 0);
    toast("Author set.");

    menu("Quiet Garden", "Set publisher");
    ListView publishers = search(dialog("publisher"), "kite");
    TestLibrary.await(() -> publishers.isShown());
    assertEquals("Kite Press", ((Content) publishers.getItemAtPosition(0)).getCaption());
    publishers.performItemClick(null, 0, 0);
    toast("Publisher set.");

    back();
    back();
    open("Authors");
    open("Aki Mori");
    assertTrue(captions().contains("Quiet Garden"));
    back();
    back();
    open("Publishers");
    open("Kite Press");
    // Quiet Garden now follows Sky Pirates under Kite Press.
    assertEquals(List.of("Sky Pirates", "Quiet Garden"), captions());
  }

  private Fragment tab(int position) {
    // Uses the FragmentPagerAdapter tag form "android:switcher:<pager id>:<position>"; position 0
    // is the browse tab and 1 the search tab.
    return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
  }

  private Fragment current(int tab) {
    return tab(tab).getChildFragmentManager().findFragmentById(R.id.root_fragment);
  }

  private ListView list(int tab) {
    // rows are laid out as a user sees them
    TestLibrary.await(() -> current(tab).getView() != null && ((ListFragment) current(tab)).getListView().getChildCount() > 0);
    return ((ListFragment) current(tab)).getListView();
  }

  private List<String> captions() {
    return captions(0);
  }

  private List<String> captions(int tab) {
    ListView list = list(tab);
    List<String> result = new ArrayList<>();
    for (int i = 0; i < list.getCount(); i++) {
      Object item = list.getItemAtPosition(i);
      // Rows hold either Content items or the top menu's MenuEntry items, whose text comes from a
      // string resource.
      result.add(item instanceof Content ? ((Content) item).getCaption() : activity.getString(((MenuEntry) item).getTextId()));
    }
    return result;
  }

  private int position(String caption) {
    int position = captions().indexOf(caption);
    // A missing caption fails the test and lists the captions that were seen.
    assertTrue(caption + " not in " + captions(), position >= 0);
    return position;
  }

  private void tap(String caption) {
    int position = position(caption);
    ListView list = list(0);
    // Child views are counted from the first visible row, so the adapter position is offset. For
    // example, position 5 with first visible row 3 is child 2.
    list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
  }

  /** Taps the row and waits for the list it opens. */
  private void open(String caption) {
    // The wait compares fragment identity, so it ends only when the tap put a different fragment
    // in the container. Taps that start an activity, such as a book row, go through tap instead.
    Fragment before = current(0);
    tap(caption);
    TestLibrary.await(() -> current(0) != before);
  }

  private void back() {
    Fragment before = current(0);
    activity.onBackPressed();
    TestLibrary.await(() -> current(0) != before);
  }

  /** In the search tab, presses Enter on KEYWORD, or the search button when there is none. */
  private void search(String keyword) {
    View view = current(1).getView();
    TextView text = view.findViewById(R.id.text_keyword);
    if (keyword == null) {
      view.findViewById(R.id.button_search).performClick();
    } else {
      text.setText(keyword);
      // Both key-down and key-up are dispatched, as a real Enter press sends.
      text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
      text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }
  }

  /** Types the filter of a search dialog and waits for its answer. */
  private ListView search(AlertDialog dialog, String filter) {
    ListView list = dialog.findViewById(R.id.list_view);
    dialog.<TextView>findViewById(R.id.text_filter).setText(filter);
    // Ends when the list hides or its first row contains the filter. Captions are lower-cased but
    // the filter is not, so callers pass it in lower case, e.g. "mori" against "Aki Mori".
    TestLibrary.await(() -> !list.isShown() || list.getCount() > 0 && ((Content) list.getItemAtPosition(0)).getCaption().toLowerCase().contains(filter));
    return list;
  }

  /** Long-presses the row and lists the items of the context menu it opens. */
  private List<String> menuItems(String caption) {
    int position = position(caption);
    ListView list = list(0);
    list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
    // dialog waits for the context menu to show before its rows are read.
    ListView menu = dialog("contextMenu").findViewById(R.id.list_view);
    List<String> result = new ArrayList<>();
    for (int i = 0; i < menu.getCount(); i++) {
      result.add(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.row_text)).getText().toString());
    }
    return result;
  }

  /** Long-presses the row and picks ITEM from its context menu. */
  private void menu(String caption, String item) {
    // menuItems leaves the context menu open, so the item is picked from that same dialog.
    int position = menuItems(caption).indexOf(item);
    assertTrue(item + " not in the menu of " + caption, position >= 0);
    dialog("contextMenu").<ListView>findViewById(R.id.list_view).performItemClick(null, position, 0);
  }

  private AlertDialog dialog(String tag) {
    TestLibrary.await(() -> {
      Fragment dialog = tab(0).getChildFragmentManager().findFragmentByTag(tag);
      // Adding the fragment is not enough; its dialog must exist and be showing.
      return dialog != null && ((DialogFragment) dialog).getDialog() != null && ((DialogFragment) dialog).getDialog().isShowing();
    });
    return (AlertDialog) ((DialogFragment) tab(0).getChildFragmentManager().findFragmentByTag(tag)).getDialog();
  }

  /** Toggles the named tags in the open tag dialog and returns the checked ones. */
  private List<String> tags(String... toggle) {
    ListView list = dialog("tag").findViewById(R.id.list_view);
    TestLibrary.await(() -> list.getAdapter() != null && list.getCount() > 0);
    List<String> checked = new ArrayList<>();
    for (int i = 0; i < list.getCount(); i++) {
      String tag = ((Content) list.getItemAtPosition(i)).getCaption();
      // The != flips a row only when its caption is in toggle. Checked Action with Action in
      // toggle becomes unchecked, and checked Adventure not in toggle stays. With no arguments
      // nothing changes, and the currently checked tags are returned.
      list.setItemChecked(i, list.isItemChecked(i) != List.of(toggle).contains(tag));
      if (list.isItemChecked(i)) {
        checked.add(tag);
      }
    }
    return checked;
  }

  private void press(String dialog, int button) {
    dialog(dialog).getButton(button).performClick();
  }

  /** Waits for a toast with TEXT; later calls wait for a new one. */
  private static void toast(String text) {
    TestLibrary.await(() -> text.equals(TestLibrary.toastText()));
    ShadowToast.reset();
  }

  /** The series cover that the row shows, or null while it shows the placeholder. */
  private Drawable cover(int position) {
    Drawable icon = list(0).getChildAt(position).<ImageView>findViewById(R.id.row_icon).getDrawable();
    // Only the project's own BitmapDrawable class counts as a loaded cover; any other drawable is
    // taken as the placeholder.
    return icon instanceof com.aldelio.cc.client.util.BitmapDrawable ? icon : null;
  }

  /** Whether the row's cover, as the list got it from the server, has the reading-progress bar. */
  private boolean progressShown(int position) throws Exception {
    ListView list = list(0);
    ImageView cover = list.getChildAt(position).findViewById(R.id.image_thumbnail);
    // Waits for a bitmap that Robolectric records as decoded from a stream, i.e. one built from
    // server bytes.
    TestLibrary.await(() -> cover.getDrawable() instanceof BitmapDrawable
        && shadowOf(((BitmapDrawable) cover.getDrawable()).getBitmap()).getCreatedFromStream() != null);
    InputStream bytes = shadowOf(((BitmapDrawable) cover.getDrawable()).getBitmap()).getCreatedFromStream();
    // The stream was already read to decode the bitmap, so it is rewound before ImageIO reads it
    // again.
    bytes.reset();
    BufferedImage image = ImageIO.read(bytes);
    // Samples the pixel at x 1 on the image's bottom row.
    int rgb = image.getRGB(1, image.getHeight() - 1);
    // True when the blue channel is above 0xa0 and the red channel below 0x80.
    return (rgb & 0xff) > 0xa0 && (rgb >> 16 & 0xff) < 0x80;
  }
}
