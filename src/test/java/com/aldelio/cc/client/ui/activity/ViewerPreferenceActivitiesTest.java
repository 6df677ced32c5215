/*
 * Checks that what the touch area, hardware key and viewer menu preference screens save is what
 * ViewerActivity then does. Most tests build a screen, drive it as a user would, then open volume
 * 01 of Sky Pirates with openViewer and check the viewer: the page number at bottom right, or the
 * side menu's first row. The setting reaches the viewer through the shared AppSettings instance.
 * setUp turns on the bottom-right page number that awaitPage reads. Two tests instead check a
 * screen's own state: that a closed touch screen is no longer an AppSettings listener, and that a
 * context menu outlives recreation.
 */
package com.aldelio.cc.client.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.TestLibrary;
import com.aldelio.cc.client.model.Function;
import com.aldelio.cc.client.model.ViewerShowingLocation;
import com.aldelio.cc.client.ui.ViewerMenuAction;
import com.aldelio.cc.client.ui.ViewerMenuItem;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** What the touch area, hardware key and viewer menu screens set is what the viewer then does. */
@RunWith(RobolectricTestRunner.class)
public class ViewerPreferenceActivitiesTest {

  private TestLibrary library;
  /**
   * Set only by openViewer, so it is null in tests that never open the viewer; tearDown checks for
   * that.
   */
  private ActivityController<ViewerActivity> viewer;

  @Before
  public void setUp() throws Exception {
    library = TestLibrary.start().connect();
    // awaitPage reads text_bottom_right, which is filled only with this location.
    AppSettings.getInstance().setValue(PreferenceKey.SHOW_PAGE_NO_LOCATION, ViewerShowingLocation.BOTTOM_RIGHT);
  }

  @After
  public void tearDown() throws Exception {
    if (viewer != null) {
      viewer.pause().stop().destroy();
    }
    library.stop();
  }

  /** Opens the 3-page first Sky Pirates book at PAGE and waits until the page is shown. */
  private ViewerActivity openViewer(int page) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class);
    intent.putExtra(ViewerActivity.EXTRA_BOOK_ID, TestLibrary.book("[Aki Mori] Sky Pirates 01").getId());
    intent.putExtra(ViewerActivity.EXTRA_PAGE_NO, page);
    viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup();
    awaitPage(page);
    return viewer.get();
  }

  private void awaitPage(int page) {
    // Waits for the text "page/3"; for page 2 that is "2/3".
    TestLibrary.await(() -> (page + "/3").equals(((TextView) viewer.get().findViewById(R.id.text_bottom_right)).getText().toString()));
  }

  private static void tap(View view, float x, float y) {
    long time = SystemClock.uptimeMillis();
    // x and y are fractions of the view size, so 0.9 means 90% of the width or height.
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x * view.getWidth(), y * view.getHeight(), 0));
    view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x * view.getWidth(), y * view.getHeight(), 0));
    // Idling lets a dialog that the tap opens be added before the caller looks it up.
    ShadowLooper.idleMainLooper();
  }

  /** Picks the function in the function dialog shown under TAG. */
  private static void chooseFunction(FragmentActivity activity, String tag, Function function) {
    ListView list = (ListView) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(R.id.list_view);
    for (int i = 0; i < list.getCount(); i++) {
      // Matched by identity: the dialog lists the Function constants themselves.
      if (list.getItemAtPosition(i) == function) {
        list.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
        return;
      }
    }
    throw new AssertionError(function + " not in the list");
  }

  @Test
  public void touchAreaAssignedInItsScreenRunsInTheViewer() {
    FragmentActivity screen = Robolectric.buildActivity(TouchPreferenceActivity.class).setup().get();
    // bottom right turns to the previous book by default
    tap(screen.findViewById(R.id.imageView), 0.9f, 0.9f);
    // The tap on the screen's image opens the function dialog under "touchFunction"; the pick
    // saves MOVE_TO_FIRST_PAGE for the bottom right area.
    chooseFunction(screen, "touchFunction", Function.MOVE_TO_FIRST_PAGE);

    ViewerActivity activity = openViewer(3);
    // The same point in the viewer, on page 3, now jumps to page 1.
    tap(activity.findViewById(R.id.imageView), 0.9f, 0.9f);
    awaitPage(1);
  }

  @Test
  public void touchAreaScreenStopsListeningToTheSettingsWhenClosed() {
    ActivityController<TouchPreferenceActivity> screen = Robolectric.buildActivity(TouchPreferenceActivity.class).setup();
    screen.pause().stop().destroy();
    // Reads AppSettings' private listeners list by reflection; after destroy the screen must no
    // longer be in it.
    List<?> listeners = ReflectionHelpers.getField(AppSettings.getInstance(), "listeners");
    assertFalse(listeners.contains(screen.get()));
  }

  @Test
  public void hardwareKeyAddedInItsScreenOnlyWhenCompleteRunsInTheViewer() {
    HardKeyPreferenceActivity screen = Robolectric.buildActivity(HardKeyPreferenceActivity.class).setup().get();
    // Menu item 0 opens the add dialog, found below under "hardwareKey".
    shadowOf(screen).clickMenuItem(0);
    ShadowLooper.idleMainLooper();
    AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("hardwareKey")).getDialog();
    // Children as used below: 0 takes the key, 1 is the description text, 2 opens the function
    // choice.
    LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
    View save = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

    // each part left out is asked for in turn, and the dialog stays open
    save.performClick();
    // Each save with a part missing toasts that part's message and leaves the dialog open.
    assertEquals(screen.getString(R.string.hardware_key_setting_toast_empty_code), TestLibrary.toastText());
    form.getChildAt(0).requestFocus();
    // With focus on the key field, a key down fills in the key code.
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
    save.performClick();
    assertEquals(screen.getString(R.string.hardware_key_setting_toast_empty_description), TestLibrary.toastText());
    ((EditText) form.getChildAt(1)).setText("Button A");
    save.performClick();
    assertEquals(screen.getString(R.string.hardware_key_setting_toast_empty_function), TestLibrary.toastText());
    assertTrue(dialog.isShowing());
    // Opens the function dialog under "function".
    form.getChildAt(2).performClick();
    ShadowLooper.idleMainLooper();
    chooseFunction(screen, "function", Function.NEXT_PAGE);
    save.performClick();
    ShadowLooper.idleMainLooper();
    // With every part filled, save closes the dialog.
    assertFalse(dialog.isShowing());

    ViewerActivity activity = openViewer(1);
    // BUTTON_A is now NEXT_PAGE, so page 1 turns to 2.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
    awaitPage(2);
  }

  @Test
  public void keyMenuStillListsItsItemAfterItsScreenIsRecreated() {
    ActivityController<HardKeyPreferenceActivity> screen = Robolectric.buildActivity(HardKeyPreferenceActivity.class).setup();
    ListView keys = (ListView) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
    // A long click on row 0 opens its context menu under "contextMenu".
    keys.getOnItemLongClickListener().onItemLongClick(keys, null, 0, 0);
    ShadowLooper.idleMainLooper();
    screen.recreate();
    ShadowLooper.idleMainLooper();
    DialogFragment menu = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("contextMenu");
    // The restored menu still lists its one row.
    assertEquals(1, ((ListView) menu.getDialog().findViewById(R.id.list_view)).getCount());
  }

  @Test
  public void viewerMenuReorderedInItsScreenReordersTheSideMenu() {
    ViewerMenuPreferenceActivity screen = Robolectric.buildActivity(ViewerMenuPreferenceActivity.class).setup().get();
    DragSortListView list = (DragSortListView) screen.findViewById(android.R.id.list);
    // The screen's adapter field is read directly to find the last item.
    ViewerMenuItem last = screen.adapter.getItem(screen.adapter.getCount() - 1);
    // what a drag of the last row to the top ends with
    list.moveItem(screen.adapter.getCount() - 1, 0);

    // The item moved to the top comes first in the viewer's side menu. containsAction is used
    // because one item can hold more than one action.
    ListView sideMenu = (ListView) openViewer(1).findViewById(android.R.id.list);
    assertTrue(last.containsAction((ViewerMenuAction) sideMenu.getItemAtPosition(0)));
  }

  @Test
  public void savedMenuOrderSkipsAnIdThatNoItemHasAnyMore() {
    // In the saved order "99,6", 99 matches no item and is skipped, which leaves 6 first; the
    // asserts show 6 is RELOAD's id.
    AppSettings.getInstance().setString(PreferenceKey.VIEWER_MENU_ORDER, "99,6");
    ViewerMenuPreferenceActivity screen = Robolectric.buildActivity(ViewerMenuPreferenceActivity.class).setup().get();
    assertEquals(ViewerMenuItem.RELOAD, screen.adapter.getItem(0));

    ListView sideMenu = (ListView) openViewer(1).findViewById(android.R.id.list);
    // The viewer's side menu follows the same saved order.
    assertEquals(ViewerMenuAction.RELOAD, sideMenu.getItemAtPosition(0));
  }
}
