/*
 * Full-screen reader that shows one page image of a book at a time and turns hardware keys, taps
 * on screen areas, long presses and drawer menu picks into page moves, book changes, dialogs and
 * settings writes. Pages are fetched by the inner AsyncTask classes, which resolve the book in
 * doInBackground, build or reuse a DefaultViewerController, and hand the page bytes to displayPage
 * on the main thread. displayPage draws the image, asks for a password when the cache returns its
 * null marker, and refreshes the corner status labels. The UI callbacks and these tasks share the
 * fields book, bookId, pageNo and viewerController. onResume reads the intent extras and picks a
 * loader, and onPause releases the receiver, the signal listener, the slideshow and the page
 * cache. The slideshow and held-key repeat run on Timers that post to weakly held Handlers, so
 * each page move runs on the main thread and stops once the controller can no longer move.
 */
package com.aldelio.cc.client.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.api.Authenticator;
import com.aldelio.cc.client.api.BookApi;
import com.aldelio.cc.client.api.ReadingHistoryApi;
import com.aldelio.cc.client.cache.PageCache;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.model.BookID;
import com.aldelio.cc.client.model.FileSortingMode;
import com.aldelio.cc.client.model.Function;
import com.aldelio.cc.client.model.HardwareKeyMap;
import com.aldelio.cc.client.model.ID;
import com.aldelio.cc.client.model.InterpolationType;
import com.aldelio.cc.client.model.PageRotation;
import com.aldelio.cc.client.model.PdfEngine;
import com.aldelio.cc.client.model.ReadingHistory;
import com.aldelio.cc.client.model.SelectableEnum;
import com.aldelio.cc.client.model.SharpenMatrix;
import com.aldelio.cc.client.model.Tag;
import com.aldelio.cc.client.model.TrimmingLevel;
import com.aldelio.cc.client.model.ViewMode;
import com.aldelio.cc.client.model.ViewerShowingLocation;
import com.aldelio.cc.client.ui.ViewerMenuAction;
import com.aldelio.cc.client.ui.component.imageview.ImageViewTouch;
import com.aldelio.cc.client.ui.dialog.TagsSelectedListener;
import com.aldelio.cc.client.ui.dialog.BookInfoDialog;
import com.aldelio.cc.client.ui.dialog.BookListDialogFragment;
import com.aldelio.cc.client.ui.dialog.BookTagsDialogFragment;
import com.aldelio.cc.client.ui.dialog.DownloadDialog;
import com.aldelio.cc.client.ui.dialog.NumericPickerDialog;
import com.aldelio.cc.client.ui.dialog.PageMoveDialog;
import com.aldelio.cc.client.ui.dialog.PageSelectDialog;
import com.aldelio.cc.client.ui.dialog.PageSelectedListener;
import com.aldelio.cc.client.ui.dialog.SameAuthorDialog;
import com.aldelio.cc.client.ui.dialog.SameCategoryDialog;
import com.aldelio.cc.client.ui.dialog.SameSeriesDialog;
import com.aldelio.cc.client.ui.dialog.SelectEnumDialog;
import com.aldelio.cc.client.ui.fragment.ViewerMenuFragment;
import com.aldelio.cc.client.util.AsyncTaskUtils;
import com.aldelio.cc.client.util.CanvasTextUtils;
import com.aldelio.cc.client.util.DateFormatUtil;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.DisplayUtils;
import com.aldelio.cc.client.util.ProgressDialogFragment;
import com.aldelio.cc.client.util.ToastHelper;
import com.aldelio.cc.client.viewer.DefaultViewerController;
import com.aldelio.cc.client.viewer.ViewerController;
import com.aldelio.cc.client.viewer.page.PageDirection;
import com.aldelio.cc.client.viewer.page.PageOperation;
import com.aldelio.cc.client.viewer.page.PageState;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the callback for the drawer menu list, settings changes, the book-list,
 * enum, numeric-picker and page dialogs, tag selection, and the touch areas of the image view, so
 * every user choice comes back into this class.
 */
public class ViewerActivity extends FragmentActivity
  implements AdapterView.OnItemClickListener, AppSettings.SettingChangeListener, BookListDialogFragment.BookSelectionListener, SelectEnumDialog.OnEnumSelectedListener, NumericPickerDialog.OnValueSetListener, PageSelectedListener, TagsSelectedListener, ImageViewTouch.OnAreaTouchListener
{
  /**
   * Both extras are prefixed with the class name. EXTRA_BOOK_ID carries a serialized BookID and
   * EXTRA_PAGE_NO an int. onResume removes each one after reading it.
   */
  public static final String EXTRA_BOOK_ID = ViewerActivity.class.getName() + ".BookID";
  public static final String EXTRA_PAGE_NO = ViewerActivity.class.getName() + ".PageNo";
  /**
   * Long.MIN_VALUE acts as a marker id. Passing it in EXTRA_BOOK_ID makes onResume run the random book
   * task instead of loading a real book.
   */
  public static final BookID SENTINEL_BOOK_ID = new BookID(Long.MIN_VALUE);

  /**
   * Keys for onSaveInstanceState. The page key holds the controller's whole PageState rather than
   * a bare int, and onRestoreInstanceState takes the page number back out of it.
   */
  private static final String KEY_CURRENT_BOOK_ID = ViewerActivity.class.getName() + ".CurrentBookID";
  private static final String KEY_CURRENT_PAGE_NO = ViewerActivity.class.getName() + ".CurrentPageNo";

  /**
   * Created while the activity is constructed on the main thread, so its messages run there. It is
   * given to ServerConnectionManager only while the activity is resumed, and to every
   * DefaultViewerController built here.
   */
  private final Handler handler = new Handler();
  /**
   * Receives a message from displayPage when a page needs a password, and opens the password
   * prompt.
   */
  private final PasswordHandler passwordHandler = new PasswordHandler(this);

  // widgets
  private FrameLayout rootLayout;
  private ImageViewTouch imageView;
  private DrawerLayout drawerLayout;
  private ProgressBar loadingProgressBar;
  private TextView topLeftText, topCenterText, topRightText, bottomLeftText, bottomCenterText, bottomRightText;
  private ViewerMenuFragment menuFragment;

  /**
   * Null until one of the load tasks builds it, and null again after onDestroy. Package-private,
   * and it is replaced from background threads in the load tasks, so most callers check it for
   * null first.
   */
  ViewerController viewerController;
  /**
   * book and bookId can disagree for a while. onRestoreInstanceState and the extras set only
   * bookId, and PageLoadTask fetches the book again whenever its id differs from bookId.
   */
  private Book book;
  private BookID bookId;
  /**
   * Display size in pixels, refreshed on each configuration change. It sets the blank bitmap size
   * in displayPage and is passed to the controller.
   */
  private Point screenSize;

  /**
   * The page a newly built controller opens at. It comes from the intent, the saved state or the
   * reading history, and defaults to 1.
   */
  private int pageNo = 1;
  // a page the list gave (a bookmark's) is opened instead of the page in the reading history
  private boolean pageGiven = false;
  /**
   * -1 means "not read yet". getBatteryLevel and getWifiLevel read the device only while the value
   * is negative and otherwise return the stored value. A battery value of 200 marks a charging
   * device.
   */
  int batteryLevel = -1, signalLevel = -1;
  /**
   * Each timer is null while its feature is stopped. The handlers below cancel a timer and set it
   * to null as soon as a move fails.
   */
  private Timer slideshowTimer = null, moveRepeatTimer = null;
  private SlideshowTask slideshowTask = null;
  private MoveRepeatTask moveRepeatTask = null;
  private SlideshowHandler slideshowHandler = new SlideshowHandler(this);
  private MoveRepeatHandler moveRepeatHandler = new MoveRepeatHandler(this);
  private TelephonyManager telephonyManager = null;
  private WifiManager wifiManager = null;
  private HardwareKeyMap hardwareKeyMap = null;
  private final BroadcastReceiver batteryWifiReceiver = new BatteryWifiReceiver(this);
  private PhoneStateListener signalStrengthListener = new SignalStrengthListener(this);
  /**
   * Public so the controller can read the password entered for a protected book.
   */
  public final PasswordStore passwordStore = new PasswordStore();

  /**
   * Runs on the main thread, so each slideshow tick can touch views and the controller. It holds
   * the activity only through a WeakReference, so a queued message does not keep a finished
   * activity reachable.
   */
  private static class SlideshowHandler extends Handler
  {
    private final WeakReference<ViewerActivity> activityRef;

    private SlideshowHandler(ViewerActivity activity)
    {
      this.activityRef = new WeakReference<ViewerActivity>(activity);
    }

    @Override
    public void handleMessage(Message message)
    {
      ViewerActivity activity = activityRef.get();
      if (activity != null)
      {
        // advanceSlideshow returns false once the controller cannot move forward. For example, on
        // the last page the timer is cancelled and the slideshow ends without a message to the
        // user.
        if (!activity.advanceSlideshow())
        {
          if (activity.slideshowTimer != null)
          {
            activity.slideshowTimer.cancel();
            activity.slideshowTimer = null;
          }
        }
      }
    }
  }

  /**
   * Main-thread side of the held-tap repeat. It uses the same weak-reference pattern as
   * SlideshowHandler and stops its timer on the first failed move.
   */
  private static class MoveRepeatHandler extends Handler
  {
    private final WeakReference<ViewerActivity> activityRef;

    private MoveRepeatHandler(ViewerActivity activity)
    {
      this.activityRef = new WeakReference<ViewerActivity>(activity);
    }

    @Override
    public void handleMessage(Message message)
    {
      ViewerActivity activity = activityRef.get();
      if (activity != null)
      {
        // The direction was boxed into message.obj by MoveRepeatTask and is unboxed here. true
        // moves backward.
        boolean backward = (Boolean) message.obj;
        if (!activity.moveRepeat(backward))
        {
          if (activity.moveRepeatTimer != null)
          {
            activity.moveRepeatTimer.cancel();
            activity.moveRepeatTimer = null;
          }
        }
      }
    }
  }

  /**
   * Runs on the Timer's background thread, so it does no page work itself and only posts an empty
   * message to the main-thread handler.
   */
  private class SlideshowTask extends TimerTask
  {
    @Override
    public void run()
    {
      slideshowHandler.sendEmptyMessage(0);
    }
  }

  /**
   * Carries the fixed direction chosen by onLongPress. Each run posts one message holding that
   * direction.
   */
  private class MoveRepeatTask extends TimerTask
  {
    private final boolean backward;

    private MoveRepeatTask(boolean backward)
    {
      this.backward = backward;
    }

    @Override
    public void run()
    {
      // Message.obtain takes a message from the platform pool instead of allocating a new one on
      // every tick.
      Message message = Message.obtain();
      message.obj = backward;
      moveRepeatHandler.sendMessage(message);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The title feature must be requested before setContentView, or the window throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_viewer);

    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

    // Window flags are also applied again in onResume, so changes made in the preferences screen
    // take effect when the viewer comes back.
    AppSettings.getInstance().applyWindowFlags(this);

    screenSize = DisplayUtils.getDisplaySize(getWindowManager().getDefaultDisplay());
    rootLayout = (FrameLayout) findViewById(R.id.viewer_root);

    loadingProgressBar = (ProgressBar) findViewById(R.id.progressBarLoading);
    // Tints the spinner gray by multiplying its drawable colours. The spinner stays hidden until
    // PageRefreshTask loads a page that is not cached.
    loadingProgressBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
    loadingProgressBar.setVisibility(View.GONE);

    topLeftText = (TextView) findViewById(R.id.text_top_left);
    topCenterText = (TextView) findViewById(R.id.text_top_center);
    topRightText = (TextView) findViewById(R.id.text_top_right);

    bottomLeftText = (TextView) findViewById(R.id.text_bottom_left);
    bottomCenterText = (TextView) findViewById(R.id.text_bottom_center);
    bottomRightText = (TextView) findViewById(R.id.text_bottom_right);

    // Must run after the six labels are looked up, because it sets visibility, drawables and text
    // on each of them.
    updateTextVisibility();

    imageView = (ImageViewTouch) findViewById(R.id.imageView);
    // Routes onSingleTap, onLongPress and onTouchEnd from the image view to this activity.
    imageView.setListener(this);
    imageView.setDoubleTapEnabled(AppSettings.getInstance().getBoolean(PreferenceKey.VIEWER_ENABLE_DOUBLE_TAP));

    menuFragment = (ViewerMenuFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_viewer_menu);
    // The menu fragment is declared in the layout, so it exists right after setContentView. Its
    // list items reach onItemClick as ViewerMenuAction values.
    menuFragment.getListView().setOnItemClickListener(this);
  }

  @Override
  protected void onStart()
  {
    super.onStart();
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    // Server callbacks are delivered on this activity's main-thread handler only while it is in
    // the foreground. onPause sets it back to null.
    ServerConnectionManager.getInstance().setHandler(handler);

    // From here on, settings changes reach onSettingChanged. The listener is removed in onDestroy.
    AppSettings.getInstance().addListener(this);
    AppSettings.getInstance().applyWindowFlags(this);

    // ACTION_BATTERY_CHANGED and the Wi-Fi RSSI change go to one receiver. It is unregistered in
    // onPause, so register and unregister stay paired across each resume/pause cycle.
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_BATTERY_CHANGED);
    filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
    registerReceiver(batteryWifiReceiver, filter);

    // Signal-strength updates are switched off again with LISTEN_NONE in onPause.
    this.getTelephonyManager().listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

    if (getIntent().hasExtra(EXTRA_BOOK_ID))
    {
      this.bookId = (BookID) getIntent().getSerializableExtra(EXTRA_BOOK_ID);
      // Removing the extra means a later onResume on the same intent, for example after returning
      // from preferences, keeps the book now on screen instead of applying the launch value again.
      getIntent().removeExtra(EXTRA_BOOK_ID);
    }

    if (getIntent().hasExtra(EXTRA_PAGE_NO))
    {
      // pageGiven tells PageLoadTask to keep this page instead of the reading-history page, once.
      // The task clears the flag after using it.
      this.pageNo = getIntent().getIntExtra(EXTRA_PAGE_NO, 1);
      this.pageGiven = true;
      getIntent().removeExtra(EXTRA_PAGE_NO);
    }

    // Choice of loader. With no book id, the open task runs. The sentinel id runs the random book
    // task. Any other id refreshes the controller if one exists, then loads the current page.
    if (bookId == null)
    {
      AsyncTaskUtils.executeWithRetry(new ViewerOpenTaskFactory(this), new Void[0]);
    }
    else if (SENTINEL_BOOK_ID.equals(bookId))
    {
      AsyncTaskUtils.executeWithRetry(new ViewerRandomBookTaskFactory(this), new Void[0]);
    }
    else
    {
      if (viewerController != null)
      {
        // The controller is refreshed before the current-page task runs, so the reload works on
        // the controller's refreshed state.
        viewerController.refresh();
      }
      AsyncTaskUtils.executeWithRetry(new ViewerCurrentPageTaskFactory(this), new Void[0]);
    }
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // Cleared so the server manager does not post to a paused activity.
    ServerConnectionManager.getInstance().setHandler(null);

    unregisterReceiver(batteryWifiReceiver);
    this.getTelephonyManager().listen(signalStrengthListener, PhoneStateListener.LISTEN_NONE);

    // A slideshow never survives a pause. The user has to start it again from the menu.
    stopSlideshow();
    if (viewerController != null)
    {
      // The controller's cached pages are dropped while the viewer is in the background.
      viewerController.clearCache();
    }
  }

  @Override
  protected void onStop()
  {
    super.onStop();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();

    AppSettings.getInstance().removeListener(this);
    if (viewerController != null)
    {
      viewerController.dispose();
      this.viewerController = null;
    }

    // imageView is set to null here, and displayPage checks it, so a load task that finishes after
    // destruction draws nothing.
    imageView.dispose();
    imageView = null;
    slideshowHandler = null;

    if (slideshowTimer != null)
    {
      slideshowTimer.cancel();
      slideshowTimer = null;
    }

    if (moveRepeatTimer != null)
    {
      moveRepeatTimer.cancel();
      moveRepeatTimer = null;
    }

    if (AppSettings.getInstance() != null)
    {
      AppSettings.getInstance().removeListener(this);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    // Nothing is saved before the first controller exists. A restart in that window falls back to
    // the intent or the open task.
    if (viewerController != null)
    {
      outState.putSerializable(KEY_CURRENT_BOOK_ID, viewerController.getBook().getId());
      outState.putSerializable(KEY_CURRENT_PAGE_NO, viewerController.getPageState());
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);

    if (savedInstanceState != null)
    {
      BookID bookId = (BookID) savedInstanceState.getSerializable(KEY_CURRENT_BOOK_ID);
      PageState pageState = (PageState) savedInstanceState.getSerializable(KEY_CURRENT_PAGE_NO);

      // onRestoreInstanceState runs before onResume. Setting bookId here makes onResume take the
      // current-page branch. book is set to null so the book is fetched again by id. A live
      // controller is left alone.
      if (viewerController == null && bookId != null)
      {
        this.book = null;
        this.bookId = bookId;
        if (pageState != null)
        {
          this.pageNo = pageState.getPage();
        }
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);

    // A progress dialog left by an earlier load task is closed before the page is laid out again.
    ProgressDialogFragment.dismissProgress(getSupportFragmentManager());

    this.screenSize = DisplayUtils.getDisplaySize(getWindowManager().getDefaultDisplay());

    if (viewerController != null)
    {
      viewerController.setScreenSize(screenSize);
      // Reloads without forcing a refetch, so the controller can render its pages for the new
      // screen size.
      this.reloadViewer(false);
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    // true means the event is consumed. It changes only where super.dispatchKeyEvent is asked.
    boolean result = true;

    Function function = Function.NONE;
    int keyCode = event.getKeyCode();

    if (event.getAction() == KeyEvent.ACTION_DOWN)
    {
      // The key map is parsed from HARD_KEY_MAPPING on the first key down and then kept for this
      // activity instance.
      function = getHardwareKeyMap().getFunction(keyCode);
      if (function == Function.NONE)
      {
        // call super method if action down and function is NONE
        result = super.dispatchKeyEvent(event);
      }
      else
      {
        // A mapped key is consumed and never reaches super, so the key's normal system action does
        // not happen on key down.
        executeFunction(function);
      }
    }
    else if (event.getAction() == KeyEvent.ACTION_UP)
    {
      switch (keyCode)
      {
        // Volume-key releases are always consumed, whether or not the key is mapped, so they never
        // reach super.
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
          break;
        default:
          result = super.dispatchKeyEvent(event);
      }
    }
    else
    {
      // Any other action, such as ACTION_MULTIPLE, is passed to the default handling.
      result = super.dispatchKeyEvent(event);
    }
    return result;
  }

  @Override
  public void onSettingChanged(PreferenceKey key, Object value)
  {
    // Keys that change how a page is rendered drop the controller's cached pages, so the next load
    // renders them again. Direction and operation go to the controller directly. Label location
    // keys reset the six corner labels.
    switch (key)
    {
      case IMAGE_TRIMMING_LEVEL:
      case VIEW_MODE:
      case SPLIT_PAGE_OFFSET:
      case INTERPOLATION_TYPE:
      case IMAGE_CONTRAST:
      case COMPRESSION_QUALITY:
      case IMAGE_SHARPNESS:
      case FULL_SCREEN_ENABLED:
      case PAGE_ROTATION:
      case PDF_ENGINE:
        if (viewerController != null)
        {
          viewerController.discardCachedPages();
        }
        break;
      case PAGE_OPERATION:
      case PAGE_DIRECTION:
        if (viewerController != null)
        {
          // The new values are read back from AppSettings rather than cast from value, so the
          // controller always gets both the current operation and the current direction together.
          viewerController.setOperationAndDirection((PageOperation) AppSettings.getInstance().getValue(PreferenceKey.PAGE_OPERATION), (PageDirection) AppSettings.getInstance().getValue(PreferenceKey.PAGE_DIRECTION));
        }
        break;
      case VIEWER_ENABLE_DOUBLE_TAP:
        imageView.setDoubleTapEnabled(AppSettings.getInstance().getBoolean(PreferenceKey.VIEWER_ENABLE_DOUBLE_TAP));
        break;

      case SHOW_VOLUME_NO_LOCATION:
      case SHOW_PAGE_NO_LOCATION:
      case SHOW_CLOCK_LOCATION:
      case SHOW_WAVE_LEVEL_LOCATION:
        updateTextVisibility();
        break;
      default:
        break;
    }
    // Runs for every key, including ones the switch ignores, so the drawer menu always reflects
    // the stored settings.
    menuFragment.buildMenuItems();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Each list item is a ViewerMenuAction. Several items that belong to one setting open the same
    // dialog, preset to the stored value.
    ViewerMenuAction action = (ViewerMenuAction) parent.getItemAtPosition(position);
    switch (action)
    {
      case TRIMMING_LV1:
      case TRIMMING_LV2:
      case TRIMMING_LV3:
      case TRIMMING_LV4:
      case TRIMMING_LV5:
      case TRIMMING_OFF:
        showTrimmingDialog();
        break;
      case PO_SPLIT_PAGE:
      case PO_MERGE_PAGE:
      case PO_NORMAL_PAGE:
        showPageOperationDialog();
        break;
      case SPLIT_OFFSET:
        showSplitOffsetDialog();
        break;
      case CONTRAST:
        showContrastDialog();
        break;
      case COMPRESSION_QUALITY:
        showCompressionQualityDialog();
        break;
      case FORWARD_TO_ONE_PAGE:
        // The controller reports whether the merged-page shift changed. The page is reloaded only
        // then.
        if (viewerController.incrementMergedPage())
        {
          this.reloadViewer(false);
        }
        break;
      case BACK_TO_ONE_PAGE:
        if (viewerController.decrementMergedPage())
        {
          this.reloadViewer(false);
        }
        break;
      case RELOAD:
        this.reloadViewer(true);
        break;
      case PREFERENCES:
        startActivity(new Intent(this, AppPreferenceActivity.class));
        break;
      case VM_FIT_SCREEN:
      case VM_FIT_WIDTH:
      case VM_FIT_HEIGHT:
      case VM_FULL_SIZE:
      case VM_FULL_SCREEN:
        showViewModeDialog();
        break;
      case SHARPNESS_ON:
        AppSettings.getInstance().setValue(PreferenceKey.IMAGE_SHARPNESS, SharpenMatrix.DISUSE);
        this.reloadViewer(false);
        break;
      case SHARPNESS_OFF:
        AppSettings.getInstance().setValue(PreferenceKey.IMAGE_SHARPNESS, SharpenMatrix.SHARPNESS_TYPE1);
        this.reloadViewer(false);
        break;
      case IT_BILINEAR:
      case IT_BICUBIC:
      case IT_AREA_AVERAGING:
      case IT_NEAREST_NEIGHBOR:
      case IT_LANCZOS3:
        showInterpolationDialog();
        break;
      case ROTATE_90:
      case ROTATE_180:
      case ROTATE_270:
      case ROTATE_0:
        showPageRotationDialog();
        break;
      case RIGHT_TO_LEFT:
        AppSettings.getInstance().setValue(PreferenceKey.PAGE_DIRECTION, PageDirection.LEFT_TO_RIGHT);
        this.reloadViewer(false);
        break;
      case LEFT_TO_RIGHT:
        AppSettings.getInstance().setValue(PreferenceKey.PAGE_DIRECTION, PageDirection.RIGHT_TO_LEFT);
        this.reloadViewer(false);
        break;
      case FILE_SORTING_PAD:
      case FILE_SORTING_NUM:
        showFileSortingDialog();
        break;
      case PDF_BOX:
      case PDF_RENDERER:
        showPdfEngineDialog();
        break;
      case MOVE_TO_FIRST_PAGE:
        moveToPage(1);
        break;
      case MOVE_TO_PAGE:
        showMovePageDialog();
        break;
      case ADD_BOOKMARK:
        viewerController.addBookmark();
        break;
      case SET_COVER_IMAGE:
        viewerController.setCoverImage();
        break;
      case SET_TAG:
        showTagDialog();
        break;
      case START_SLIDESHOW:
        startSlideshow();
        break;
      case STOP_SLIDESHOW:
        stopSlideshow();
        break;
      case SHOW_BOOK_INFO:
        showBookInfoDialog();
        break;
      case SHOW_SAME_AUTHOR:
        showSameAuthorDialog();
        break;
      case SHOW_SAME_SERIES:
        showSameSeriesDialog();
        break;
      case SHOW_SAME_CATEGORY:
        showSameCategoryDialog();
        break;
      case DOWNLOAD:
        showDownloadDialog();
        break;
      default:
        break;
    }
    // The drawer closes after every item, including ones that only open a dialog.
    drawerLayout.closeDrawer(Gravity.LEFT);
  }

  @Override
  public void onSingleTap(ImageViewTouch.AnchorPosition pos)
  {
    if (viewerController != null)
    {
      // The touched area is first mapped through the page rotation, then looked up in the per-area
      // settings. For an unmapped area getTouchFunction returns null and nothing happens.
      Function function = getTouchFunction(mapTouchPosition(pos));
      if (function != null)
      {
        executeFunction(function);
      }
    }
  }

  @Override
  public void onLongPress(ImageViewTouch.AnchorPosition pos)
  {
    // Holding an area mapped to next page repeats with backward=false, and previous page with
    // backward=true. The flag is passed to moveRepeat as-is.
    if (viewerController != null)
    {
      Function function = getTouchFunction(mapTouchPosition(pos));
      // Only the next-page and previous-page areas start a repeat. A long press on any other area
      // does nothing.
      if (function == Function.NEXT_PAGE)
      {
        this.startMoveRepeat(false);
      }
      else if (function == Function.PREV_PAGE)
      {
        this.startMoveRepeat(true);
      }
    }
  }

  @Override
  public void onTouchEnd()
  {
    // Lifting the finger always stops the repeat, even if none was started.
    this.stopMoveRepeat();
  }

  /**
   * Returns the function configured for a touch area, or null for positions outside the table. A
   * null result makes onSingleTap do nothing.
   */
  private Function getTouchFunction(ImageViewTouch.AnchorPosition pos)
  {
    Function function = null;
    switch (pos)
    {
      case TOP_LEFT:
        function = (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_TOP_LEFT);
        break;
      case TOP_CENTER:
        function = (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_TOP_CENTER);
        break;
      case TOP_RIGHT:
        function = (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_TOP_RIGHT);
        break;
      case MIDDLE_LEFT:
        function = (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_MIDDLE_LEFT);
        break;
      case MIDDLE_CENTER:
        function = (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_MIDDLE_CENTER);
        break;
      case MIDDLE_CENTER_TOP:
        function = (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_MIDDLE_CENTER_TOP);
        break;
      case MIDDLE_CENTER_BOTTOM:
        function = (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_MIDDLE_CENTER_BOTTOM);
        break;
      case MIDDLE_RIGHT:
        function = (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_MIDDLE_RIGHT);
        break;
      case BOTTOM_LEFT:
        function = (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_BOTTOM_LEFT);
        break;
      case BOTTOM_CENTER:
        function = (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_BOTTOM_CENTER);
        break;
      case BOTTOM_RIGHT:
        function = (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_BOTTOM_RIGHT);
        break;
      default:
        break;
    }
    return function;
  }

  /**
   * Shared by hardware keys and single taps. NONE and any value without a case fall to default and
   * do nothing.
   */
  private void executeFunction(Function function)
  {
    switch (function)
    {
      // The same function opens the drawer when it is closed and closes it when it is open.
      case SHOW_SIDE_MENU:
        if (this.drawerLayout.isDrawerOpen(Gravity.LEFT))
        {
          this.drawerLayout.closeDrawer(Gravity.LEFT);
        }
        else
        {
          this.drawerLayout.openDrawer(Gravity.LEFT);
        }
        break;
      case NEXT_BOOK:
        // false marks a book change asked for directly. PageLoadTask then starts from the reading
        // history and shows the "book not found" toast instead of the "page not found" one.
        loadNext(false);
        break;
      case NEXT_PAGE:
        moveNextPage();
        break;
      case PREV_PAGE:
        movePreviousPage();
        break;
      case PREV_BOOK:
        loadPrevious(false);
        break;
      case RELOAD:
        this.reloadViewer(true);
        break;
      case PREFERENCES:
        startActivity(new Intent(this, AppPreferenceActivity.class));
        break;
      case SHOW_PAGE_NO:
        showPageToast();
        break;
      case SHOW_BOOK_INFO:
        showBookInfoDialog();
        break;
      case ADD_BOOKMARK:
        viewerController.addBookmark();
        break;
      case SET_COVER_IMAGE:
        viewerController.setCoverImage();
        break;
      case MOVE_TO_PAGE:
        showMovePageDialog();
        break;
      case MOVE_TO_FIRST_PAGE:
        moveToPage(1);
        break;
      case SET_TAG:
        showTagDialog();
        break;
      case SHOW_SAME_AUTHOR_BOOKS:
        showSameAuthorDialog();
        break;
      case SHOW_SAME_SERIES_BOOKS:
        showSameSeriesDialog();
        break;
      case SHOW_SAME_CATEGORY_BOOKS:
        showSameCategoryDialog();
        break;
      case SHOW_PAGE_SELECTOR:
        showPageSelector();
        break;
      case CHANGE_PAGE_OPERATION:
        showPageOperationDialog();
        break;
      case DOWNLOAD:
        showDownloadDialog();
        break;
      case FORWARD_TO_ONE_PAGE:
        if (viewerController.incrementMergedPage())
        {
          this.reloadViewer(false);
        }
        break;
      case BACK_TO_ONE_PAGE:
        if (viewerController.decrementMergedPage())
        {
          this.reloadViewer(false);
        }
        break;
      default:
        break;
    }
  }

  private void showDownloadDialog()
  {
    // The download dialog is keyed by the current book's series id and volume.
    DialogFragment dialogFragment = DownloadDialog.newInstance(book.getSeriesId(), book.getVolume());
    dialogFragment.show(getSupportFragmentManager(), "download");
  }

  private void showTagDialog()
  {
    DialogFragment dialogFragment = BookTagsDialogFragment.newInstance(bookId, this);
    dialogFragment.show(getSupportFragmentManager(), "tag");
  }

  private void showBookInfoDialog()
  {
    DialogFragment dialogFragment = BookInfoDialog.newInstance(bookId);
    dialogFragment.show(getSupportFragmentManager(), "bookInfo");
  }

  private void showPageSelector()
  {
    // The selector starts from the controller's current PageState, and the chosen page comes back
    // through onPageSelected.
    DialogFragment dialogFragment = PageSelectDialog.newInstance(bookId, this.viewerController.getPageState(), this);
    dialogFragment.show(getSupportFragmentManager(), "pageSelector");
  }

  private void showMovePageDialog()
  {
    // The dialog range runs from 1 to the book's page count, starting at the page on screen.
    DialogFragment dialogFragment = PageMoveDialog.newInstance(book.getPageCount(), viewerController.getPageState().getPage(), this);
    dialogFragment.show(getSupportFragmentManager(), "movePage");
  }

  private void showPageOperationDialog()
  {
    // Every enum dialog passes the enum class, the stored value and event id 0. The answer comes
    // back to onEnumSelected, which tells dialogs apart by enum type, not by event id.
    SelectEnumDialog dialog = SelectEnumDialog.newInstance(PageOperation.class, (PageOperation) AppSettings.getInstance().getValue(PreferenceKey.PAGE_OPERATION), 0, this);
    dialog.show(getSupportFragmentManager(), "pageOperation");
  }

  private void showContrastDialog()
  {
    int contrast = AppSettings.getInstance().getInt(PreferenceKey.IMAGE_CONTRAST);
    // The menu action's ordinal is the event id, so onValueSet can tell which picker answered.
    // Contrast ranges from 0 to 255.
    DialogFragment dialogFragment = NumericPickerDialog.newInstance(R.string.viewer_dialog_title_image_contrast, ViewerMenuAction.CONTRAST.ordinal(), 0, 255, contrast, this);
    dialogFragment.show(getSupportFragmentManager(), "contrast");
  }

  private void showCompressionQualityDialog()
  {
    // The stored quality is read through getIntAtMost with 75, the picker's upper bound. The
    // picker ranges from 5 to 75.
    int compressionQuality = AppSettings.getInstance().getIntAtMost(PreferenceKey.COMPRESSION_QUALITY, 75);
    DialogFragment dialogFragment = NumericPickerDialog.newInstance(R.string.viewer_dialog_title_compression_quality, ViewerMenuAction.COMPRESSION_QUALITY.ordinal(), 5, 75, compressionQuality, this);
    dialogFragment.show(getSupportFragmentManager(), "compressionQuality");
  }

  private void showPageRotationDialog()
  {
    SelectEnumDialog dialog = SelectEnumDialog.newInstance(PageRotation.class, (PageRotation) AppSettings.getInstance().getValue(PreferenceKey.PAGE_ROTATION), 0, this);
    dialog.show(getSupportFragmentManager(), "pageRotation");
  }

  private void showFileSortingDialog()
  {
    SelectEnumDialog dialog = SelectEnumDialog.newInstance(FileSortingMode.class, (FileSortingMode) AppSettings.getInstance().getValue(PreferenceKey.FILE_SORTING_MODE), 0, this);
    dialog.show(getSupportFragmentManager(), "fileSorting");
  }

  private void showTrimmingDialog()
  {
    SelectEnumDialog dialog = SelectEnumDialog.newInstance(TrimmingLevel.class, (TrimmingLevel) AppSettings.getInstance().getValue(PreferenceKey.IMAGE_TRIMMING_LEVEL), 0, this);
    dialog.show(getSupportFragmentManager(), "trimmingLevel");
  }

  private void showPdfEngineDialog()
  {
    SelectEnumDialog dialog = SelectEnumDialog.newInstance(PdfEngine.class, (PdfEngine) AppSettings.getInstance().getValue(PreferenceKey.PDF_ENGINE), 0, this);
    dialog.show(getSupportFragmentManager(), "pdfEngine");
  }

  private void showSplitOffsetDialog()
  {
    int splitPageOffset = AppSettings.getInstance().getInt(PreferenceKey.SPLIT_PAGE_OFFSET);
    // The split offset picker runs from -100 to 100 and starts at the stored value.
    DialogFragment dialogFragment = NumericPickerDialog.newInstance(R.string.viewer_dialog_title_split_page_offset, ViewerMenuAction.SPLIT_OFFSET.ordinal(), -100, 100, splitPageOffset, this);
    dialogFragment.show(getSupportFragmentManager(), "splitOffset");
  }

  private void showInterpolationDialog()
  {
    SelectEnumDialog dialog = SelectEnumDialog.newInstance(InterpolationType.class, (InterpolationType) AppSettings.getInstance().getValue(PreferenceKey.INTERPOLATION_TYPE), 0, this);
    dialog.show(getSupportFragmentManager(), "interpolationType");
  }

  private void showViewModeDialog()
  {
    SelectEnumDialog dialog = SelectEnumDialog.newInstance(ViewMode.class, (ViewMode) AppSettings.getInstance().getValue(PreferenceKey.VIEW_MODE), 0, this);
    dialog.show(getSupportFragmentManager(), "viewMode");
  }

  private void showSameSeriesDialog()
  {
    // No dialog opens before a book is loaded.
    if (book != null)
    {
      DialogFragment dialogFragment = SameSeriesDialog.newInstance(book, this);
      dialogFragment.show(getSupportFragmentManager(), "sameSeries");
    }
  }

  private void showSameCategoryDialog()
  {
    if (book != null)
    {
      DialogFragment dialogFragment = SameCategoryDialog.newInstance(book.getSeriesId(), this);
      dialogFragment.show(getSupportFragmentManager(), "sameCategory");
    }
  }

  private void showSameAuthorDialog()
  {
    if (book != null)
    {
      DialogFragment dialogFragment = SameAuthorDialog.newInstance(book, this);
      dialogFragment.show(getSupportFragmentManager(), "sameAuthor");
    }
  }

  @Override
  public void onBookSelected(Fragment dialogFragment, Book book)
  {
    // The selected book's id becomes bookId too, so the refresh task sees book and bookId agree
    // and does not fetch the book again by id.
    this.book = book;
    this.bookId = book.getId();

    AsyncTaskUtils.executeWithRetry(new ViewerCurrentRefreshTaskFactory(this), new Void[0]);
  }

  @Override
  public void onTagsSelected(Fragment dialogFragment, ID targetId, List<Tag> tags) {
    // Tags are stored for the current book through the controller. The target id from the dialog
    // is not used.
    viewerController.setTags(tags);
  }

  @Override
  public void onPageSelected(Fragment dialogFragment, int targetPageNo)
  {
    moveToPage(targetPageNo);
  }

  @Override
  public void onEnumSelected(int eventId, SelectableEnum selectedEnum)
  {
    // The dispatch goes by the value's enum type. The ImageRotation type carries a PageRotation.
    switch (selectedEnum.getEnumType())
    {
      case ImageRotation:
        setPageRotation((PageRotation) selectedEnum);
        break;
      case PageOperation:
        setPageOperation((PageOperation) selectedEnum);
        break;
      case PdfEngine:
        setPdfEngine((PdfEngine) selectedEnum);
        break;
      case FileSorting:
        setFileSorting((FileSortingMode)selectedEnum);
        break;
      case InterpolationType:
        setInterpolationType((InterpolationType) selectedEnum);
        break;
      case TrimmingLevel:
        setTrimmingLevel((TrimmingLevel) selectedEnum);
        break;
      case ViewMode:
        setViewMode((ViewMode) selectedEnum);
        break;
      default:
        break;
    }
  }

  /**
   * Each setter stores the choice and then reloads the current page without forcing a refetch.
   * This reload is needed in addition to any cache discard done by onSettingChanged.
   */
  private void setInterpolationType(InterpolationType interpolationType)
  {
    AppSettings.getInstance().setValue(PreferenceKey.INTERPOLATION_TYPE, interpolationType);
    this.reloadViewer(false);
  }

  private void setPageOperation(PageOperation pageOperation)
  {
    AppSettings.getInstance().setValue(PreferenceKey.PAGE_OPERATION, pageOperation);
    this.reloadViewer(false);
  }

  private void setViewMode(ViewMode viewMode)
  {
    AppSettings.getInstance().setValue(PreferenceKey.VIEW_MODE, viewMode);
    this.reloadViewer(false);
  }

  private void setPdfEngine(PdfEngine pdfEngine)
  {
    AppSettings.getInstance().setValue(PreferenceKey.PDF_ENGINE, pdfEngine);
    this.reloadViewer(false);
  }

  private void setPageRotation(PageRotation pageRotation)
  {
    AppSettings.getInstance().setValue(PreferenceKey.PAGE_ROTATION, pageRotation);
    this.reloadViewer(false);
  }

  private void setFileSorting(FileSortingMode mode)
  {
    AppSettings.getInstance().setValue(PreferenceKey.FILE_SORTING_MODE, mode);
    this.reloadViewer(false);
  }

  private void setTrimmingLevel(TrimmingLevel level)
  {
    AppSettings.getInstance().setValue(PreferenceKey.IMAGE_TRIMMING_LEVEL, level);
    this.reloadViewer(false);
  }

  @Override
  public void onValueSet(int eventId, int value)
  {
    // Enum ordinals are distinct, so at most one of the three branches matches one event id. Any
    // other id is ignored.
    if (eventId == ViewerMenuAction.SPLIT_OFFSET.ordinal())
    {
      AppSettings.getInstance().setInt(PreferenceKey.SPLIT_PAGE_OFFSET, value);
      this.reloadViewer(false);
    }
    if (eventId == ViewerMenuAction.CONTRAST.ordinal())
    {
      AppSettings.getInstance().setInt(PreferenceKey.IMAGE_CONTRAST, value);
      this.reloadViewer(false);
    }
    if (eventId == ViewerMenuAction.COMPRESSION_QUALITY.ordinal())
    {
      AppSettings.getInstance().setInt(PreferenceKey.COMPRESSION_QUALITY, value);
      this.reloadViewer(false);
    }
  }

  /**
   * Every page reload goes through executeWithRetry with a factory rather than a task instance.
   * forceRefresh is handed on to the task.
   */
  private void reloadViewer(boolean forceRefresh)
  {
    AsyncTaskUtils.executeWithRetry(new ViewerPageReloadTaskFactory(this, forceRefresh), new Void[0]);
  }

  /**
   * Loads the page again once a password was stored. The controller fetches a page that needed a
   * password anew even without forceRefresh.
   */
  void openBook(boolean forceRefresh)
  {
    this.reloadViewer(forceRefresh);
  }

  private void moveNextPage()
  {
    // At the last page the next book is requested as a page move. If there is none, PageLoadTask
    // shows the "next page not found" toast.
    if (!viewerController.moveForward())
    {
      this.loadNext(true);
    }
    AsyncTaskUtils.executeWithRetry(new ViewerImageTaskFactory(this), new Void[0]);
  }

  /**
   * Called on every slideshow tick. A true result keeps the timer running and false ends it.
   */
  private boolean advanceSlideshow()
  {
    boolean result = false;
    if (viewerController.moveForward())
    {
      AsyncTaskUtils.executeWithRetry(new ViewerImageRefreshTaskFactory(this), new Void[0]);
      result = true;
    }
    return result;
  }

  private void movePreviousPage()
  {
    // Before the first page, the previous book is requested as a page move. When connected,
    // PageLoadTask then opens that book on its last page.
    if (!viewerController.moveBackward())
    {
      this.loadPrevious(true);
    }
    AsyncTaskUtils.executeWithRetry(new ViewerReloadTaskFactory(this), new Void[0]);
  }

  private void moveToPage(int pageNo)
  {
    // The page is reloaded only when the controller accepts the number. An out-of-range number
    // leaves the screen as it is.
    if (viewerController.moveToPage(pageNo))
    {
      this.reloadViewer(false);
    }
  }

  private boolean moveRepeat(boolean backward)
  {
    boolean result = false;
    // The direction picks which controller move is tried. A failed move returns false, and
    // MoveRepeatHandler then cancels the timer, so the repeat stops at the first or last page.
    if (backward ? viewerController.moveBackward() : viewerController.moveForward())
    {
      AsyncTaskUtils.executeWithRetry(new ViewerMoveRepeatTaskFactory(this), new Void[0]);
      result = true;
    }
    return result;
  }

  /**
   * isPageMove separates stepping past the end of a book (true) from an explicit book change
   * (false). PageLoadTask uses it for the start page and the toast wording.
   */
  private void loadNext(boolean isPageMove)
  {
    AsyncTaskUtils.executeWithRetry(new ViewerNextBookTaskFactory(this, isPageMove), new Void[0]);
  }

  private void loadPrevious(boolean isPageMove)
  {
    AsyncTaskUtils.executeWithRetry(new ViewerPreviousBookTaskFactory(this, isPageMove), new Void[0]);
  }

  private void showPageToast()
  {
    // The toast shows the title, the current page and the page count taken from the controller's
    // book.
    String text =
      ComicCafeApplication.getFormattedString(
        R.string.viewer_toast_show_page,
        viewerController.getBook().getTitle(),
        viewerController.getPageState().getPage(),
        viewerController.getBook().getPageCount());
    ToastHelper.showAlignedText(this, text, Toast.LENGTH_LONG, ToastHelper.ToastGravity.CENTER);
  }

  /**
   * Builds the corner labels from four settings: clock with battery, volume number, page number
   * and signal icon. Items that share one location are joined into one label. Labels at locations
   * with nothing to show keep whatever updateTextVisibility left, which is empty text and no
   * icons.
   */
  private void updateStatusBar()
  {
    Map<ViewerShowingLocation, StringBuilder> labelMap = new HashMap<ViewerShowingLocation, StringBuilder>();
    StringBuilder sb = null;

    // Local copy that hides the field. It stays 0 when the clock is hidden. The battery icon below
    // is chosen only when the clock is shown, so the value is always set by then.
    int batteryLevel = 0;
    ViewerShowingLocation showClockLocation = (ViewerShowingLocation) AppSettings.getInstance().getValue(PreferenceKey.SHOW_CLOCK_LOCATION);
    if (showClockLocation != ViewerShowingLocation.INVISIBLE)
    {
      sb = labelMap.get(showClockLocation);
      if (sb == null)
      {
        sb = new StringBuilder();
        labelMap.put(showClockLocation, sb);
      }
      else
      {
        // A separator goes in only when the label already has text. Two spaces follow the clock,
        // three spaces go before the volume and page items.
        if (sb.length() > 0)
        {
          sb.append("  ");
        }
      }
      batteryLevel = this.getBatteryLevel();

      // 200 is the charging marker from getBatteryLevel. While charging only the time is shown.
      // Otherwise a level of 80 gives "80%  " followed by the time.
      if (batteryLevel == 200)
      {
        sb.append(DateFormatUtil.formatTime(new Date()));
      }
      else
      {
        sb.append(batteryLevel + "%  ").append(DateFormatUtil.formatTime(new Date()));
      }
    }

    ViewerShowingLocation showVolumeNoLocation = (ViewerShowingLocation) AppSettings.getInstance().getValue(PreferenceKey.SHOW_VOLUME_NO_LOCATION);
    // The volume item needs a loaded book with both a volume and a volume count, for example "V
    // 3/12".
    if (showVolumeNoLocation != ViewerShowingLocation.INVISIBLE && book != null && book.getVolume() != null && book.getVolumeCount() != null)
    {
      sb = labelMap.get(showVolumeNoLocation);
      if (sb == null)
      {
        sb = new StringBuilder();
        labelMap.put(showVolumeNoLocation, sb);
      }
      else
      {
        if (sb.length() > 0)
        {
          sb.append("   ");
        }
      }
      sb.append("V " + book.getVolume() + "/" + book.getVolumeCount());
    }

    ViewerShowingLocation showPageNoLocation = (ViewerShowingLocation) AppSettings.getInstance().getValue(PreferenceKey.SHOW_PAGE_NO_LOCATION);
    if (showPageNoLocation != ViewerShowingLocation.INVISIBLE)
    {
      sb = labelMap.get(showPageNoLocation);
      if (sb == null)
      {
        sb = new StringBuilder();
        labelMap.put(showPageNoLocation, sb);
      }
      else
      {
        if (sb.length() > 0)
        {
          sb.append("   ");
        }
      }
      // The page text comes from the controller's PageState, formatted against the book's page
      // count.
      sb.append(viewerController.getPageState().toPageKey(book.getPageCount()));
    }

    // Only locations that got an item are written. getTextViewForLocation returns null for a
    // location without a label, and that entry is skipped.
    for (Map.Entry<ViewerShowingLocation, StringBuilder> e : labelMap.entrySet())
    {
      TextView targetText = this.getTextViewForLocation(e.getKey());
      if (targetText != null)
      {
        targetText.setText(e.getValue().toString());
      }
    }

    int[] iconResIds = null;
    Map<ViewerShowingLocation, int[]> iconMap = new HashMap<ViewerShowingLocation, int[]>();

    if(showClockLocation != ViewerShowingLocation.INVISIBLE)
    {
      iconResIds = iconMap.get(showClockLocation);
      if (iconResIds == null)
      {
        // Slots follow setCompoundDrawablesWithIntrinsicBounds: left, top, right, bottom. The
        // battery icon goes on the left and the signal icon on the right. 0 means no drawable, so
        // clock and signal at one location share one array.
        iconResIds = new int[4];
        iconMap.put(showClockLocation, iconResIds);
      }
      if(batteryLevel == 200)
      {
        iconResIds[0] = R.drawable.viewer_battery_lv4;
      }
      else
      {
       // Battery buckets: above 70 gives lv3, 41 to 70 gives lv2, 11 to 40 gives lv1, and 10 or
       // less gives lv0. For example 55 shows lv2. Charging shows lv4.
       if (batteryLevel > 70)
      {
        iconResIds[0] = R.drawable.viewer_battery_lv3;
      }
      else if (batteryLevel > 40)
      {
        iconResIds[0] = R.drawable.viewer_battery_lv2;
      }
      else if (batteryLevel > 10)
      {
        iconResIds[0] = R.drawable.viewer_battery_lv1;
      }
      else
      {
        iconResIds[0] = R.drawable.viewer_battery_lv0;
      }
      }
    }

    ViewerShowingLocation showWaveLevelLocation = (ViewerShowingLocation) AppSettings.getInstance().getValue(PreferenceKey.SHOW_WAVE_LEVEL_LOCATION);
    if(showWaveLevelLocation != ViewerShowingLocation.INVISIBLE)
    {
      iconResIds = iconMap.get(showWaveLevelLocation);
      if (iconResIds == null)
      {
        iconResIds = new int[4];
        iconMap.put(showWaveLevelLocation, iconResIds);
      }
      // The same level value picks a Wi-Fi icon when Wi-Fi is on and a mobile-signal icon when it
      // is off.
      int level = this.getWifiLevel();
      if (this.getWifiManager().isWifiEnabled())
      {
        // With Wi-Fi on, levels 0 to 2 map to wifi lv1 to lv3 and levels 3 and 4 both map to lv4.
        switch (level)
        {
          case 0:
            iconResIds[2] = R.drawable.viewer_wifi_lv1;
            break;
          case 1:
            iconResIds[2] = R.drawable.viewer_wifi_lv2;
            break;
          case 2:
            iconResIds[2] = R.drawable.viewer_wifi_lv3;
            break;
          case 3:
          case 4:
            iconResIds[2] = R.drawable.viewer_wifi_lv4;
            break;
          default:
            break;
        }
      }
      else
      {
        // With Wi-Fi off, levels 0 to 4 map one to one to wave lv1 to lv5. A level outside that
        // range leaves the right slot at 0, so no icon is drawn.
        switch (level)
        {
          case 0:
            iconResIds[2] = R.drawable.viewer_wave_lv1;
            break;
          case 1:
            iconResIds[2] = R.drawable.viewer_wave_lv2;
            break;
          case 2:
            iconResIds[2] = R.drawable.viewer_wave_lv3;
            break;
          case 3:
            iconResIds[2] = R.drawable.viewer_wave_lv4;
            break;
          case 4:
            iconResIds[2] = R.drawable.viewer_wave_lv5;
            break;
          default:
            break;
        }
      }
    }

    for (Map.Entry<ViewerShowingLocation, int[]> e : iconMap.entrySet())
    {
      TextView targetText = this.getTextViewForLocation(e.getKey());
      if (targetText != null)
      {
        targetText.setCompoundDrawablesWithIntrinsicBounds(e.getValue()[0],e.getValue()[1], e.getValue()[2], e.getValue()[3]);
      }
    }
  }

  /**
   * Maps a location to its label. INVISIBLE or any location without a case returns null, and
   * callers skip it.
   */
  private TextView getTextViewForLocation(ViewerShowingLocation location)
  {
    TextView result = null;
    switch(location)
    {
      case TOP_LEFT:
        result = topLeftText;
        break;
      case TOP_CENTER:
        result = topCenterText;
        break;
      case TOP_RIGHT:
        result = topRightText;
        break;
      case BOTTOM_LEFT:
        result = bottomLeftText;
        break;
      case BOTTOM_CENTER:
        result = bottomCenterText;
        break;
      case BOTTOM_RIGHT:
        result = bottomRightText;
        break;
      default:
        break;
    }
    return result;
  }

  /**
   * Runs on the main thread after every load task. It does nothing when the controller or the
   * image view is gone, so a task finishing after onDestroy changes nothing.
   */
  private void displayPage(byte[] pageImage)
  {
    if (viewerController != null && imageView != null)
    {
      // The markers are compared by reference, so only those exact cache instances match. A null
      // result from a failed load also shows a blank page of screen size.
      if (pageImage == PageCache.EMPTY_MARKER || pageImage == null)
      {
        imageView.setImage(CanvasTextUtils.createBlankBitmap(screenSize.x, screenSize.y, 25f), 0, true);
      }
      else if (pageImage == PageCache.NULL_MARKER)
      {
        // the page is protected, ask for its password
        passwordHandler.sendEmptyMessage(0);
      }
      else
      {
        imageView.setImage(pageImage, 0, true);
      }

      // Full screen is entered again after each page, because a dialog or system UI shown in
      // between can leave it.
      if (AppSettings.getInstance().getBoolean(PreferenceKey.FULL_SCREEN_ENABLED))
      {
        DisplayUtils.enterFullScreen(rootLayout);
      }

      // Every displayed page refreshes the labels, so clock, battery and page number change
      // together with the page.
      this.updateStatusBar();
    }
  }

  /**
   * A non-negative field value is returned as is. Only a negative value makes this method read the
   * battery state.
   */
  private int getBatteryLevel()
  {
    if (batteryLevel < 0)
    {
      IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
      // Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
      // intent without subscribing to anything. It can be null.
      Intent batteryStatus = getApplicationContext().registerReceiver(null, ifilter);

      int level = 99;
      int scale = 100;
      if (batteryStatus != null)
      {
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        // While charging, 200 is stored and returned in place of a percentage.
        if (isCharging)
        {
          batteryLevel = 200;
          return batteryLevel;
        }
        level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
      }

      // The level is scaled to a percentage and truncated. For example level 45 with scale 50
      // gives 90. Without an intent the defaults of 99 out of 100 are used.
      batteryLevel = (int) (level / (double) scale * 100);
    }
    return batteryLevel;
  }

  /**
   * A negative field value triggers a read. With Wi-Fi on the level comes from the RSSI, and
   * otherwise a fixed 3 is stored.
   */
  private int getWifiLevel()
  {
    if (signalLevel < 0)
    {
      if (this.getWifiManager().isWifiEnabled())
      {
        signalLevel = calculateWifiLevel();
      }
      else
      {
        signalLevel = 3;
      }
    }
    return signalLevel;
  }

  final int calculateWifiLevel()
  {
    int rssi = this.getWifiManager().getConnectionInfo().getRssi();
    // calculateSignalLevel with 4 levels returns a value from 0 to 3 for the connection's RSSI.
    return WifiManager.calculateSignalLevel(rssi, 4);
  }

  private void startSlideshow()
  {
    // The setting is in seconds. An interval of 5 gives 5000 ms, and the first advance comes one
    // interval after the start.
    long interval = AppSettings.getInstance().getInt(PreferenceKey.SLIDESHOW_INTERVAL) * 1000;
    // A daemon Timer thread does not keep the process alive on its own.
    slideshowTimer = new Timer(true);
    slideshowTask = new SlideshowTask();
    slideshowTimer.schedule(slideshowTask, interval, interval);
    // The menu fragment is told about the slideshow state, and its items are rebuilt so the start
    // and stop entries follow it.
    menuFragment.startSlideshow();
    menuFragment.buildMenuItems();
  }

  /**
   * Safe to call when no slideshow runs. onPause calls it every time, and it always rebuilds the
   * menu.
   */
  private void stopSlideshow()
  {
    if (slideshowTimer != null)
    {
      slideshowTimer.cancel();
      slideshowTimer = null;
    }
    if (slideshowTask != null)
    {
      slideshowTask.cancel();
      slideshowTask = null;
    }
    menuFragment.stopSlideshow();
    menuFragment.buildMenuItems();
  }

  private void startMoveRepeat(boolean backward)
  {
    moveRepeatTimer = new Timer(true);
    moveRepeatTask = new MoveRepeatTask(backward);
    int interval = AppSettings.getInstance().getInt(PreferenceKey.MOVE_FAST_INTERVAL);
    // A delay of 0 makes the first move happen right at the long press, then one move every
    // MOVE_FAST_INTERVAL milliseconds until onTouchEnd or a failed move.
    moveRepeatTimer.schedule(moveRepeatTask, 0, interval);
  }

  /**
   * Cancels both the timer and the task. It does nothing when no repeat is running.
   */
  private void stopMoveRepeat()
  {
    if (moveRepeatTimer != null)
    {
      moveRepeatTimer.cancel();
      moveRepeatTimer = null;
    }
    if (moveRepeatTask != null)
    {
      moveRepeatTask.cancel();
      moveRepeatTask = null;
    }
  }

  /**
   * ORs the bit fields of the four chosen locations into one mask. A label is visible when its
   * location's bit is in the mask. For example, clock at TOP_RIGHT and page number at
   * BOTTOM_CENTER leave only those two labels shown.
   */
  private void updateTextVisibility()
  {
    ViewerShowingLocation volumeNoLocation = (ViewerShowingLocation) AppSettings.getInstance().getValue(PreferenceKey.SHOW_VOLUME_NO_LOCATION);
    ViewerShowingLocation pageNoLocation = (ViewerShowingLocation) AppSettings.getInstance().getValue(PreferenceKey.SHOW_PAGE_NO_LOCATION);
    ViewerShowingLocation clock = (ViewerShowingLocation) AppSettings.getInstance().getValue(PreferenceKey.SHOW_CLOCK_LOCATION);
    ViewerShowingLocation wave = (ViewerShowingLocation) AppSettings.getInstance().getValue(PreferenceKey.SHOW_WAVE_LEVEL_LOCATION);

    int bitfield = volumeNoLocation.getBitField() | pageNoLocation.getBitField() | clock.getBitField() | wave.getBitField();

    setTextViewVisible(topLeftText, ViewerShowingLocation.TOP_LEFT.contains(bitfield));
    setTextViewVisible(topCenterText, ViewerShowingLocation.TOP_CENTER.contains(bitfield));
    setTextViewVisible(topRightText, ViewerShowingLocation.TOP_RIGHT.contains(bitfield));
    setTextViewVisible(bottomLeftText, ViewerShowingLocation.BOTTOM_LEFT.contains(bitfield));
    setTextViewVisible(bottomCenterText, ViewerShowingLocation.BOTTOM_CENTER.contains(bitfield));
    setTextViewVisible(bottomRightText, ViewerShowingLocation.BOTTOM_RIGHT.contains(bitfield));
  }

  /**
   * Besides visibility, every call clears the label's text and icons, so labels start empty until
   * the next updateStatusBar.
   */
  private void setTextViewVisible(TextView textView, boolean visible)
  {
    if (visible)
    {
      textView.setVisibility(View.VISIBLE);
    }
    else
    {
      textView.setVisibility(View.GONE);
    }
    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    textView.setText("");
  }

  /**
   * Looked up once and then reused by onResume and onPause.
   */
  private TelephonyManager getTelephonyManager()
  {
    if (telephonyManager == null)
    {
      telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
    }
    return telephonyManager;
  }

  /**
   * Looked up once. It is package-private and final, so other code in the package shares the same
   * instance.
   */
  final WifiManager getWifiManager()
  {
    if(wifiManager == null)
    {
      wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
    }
    return wifiManager;
  }

  /**
   * Built from the serialized mapping string only on first use.
   */
  private HardwareKeyMap getHardwareKeyMap()
  {
    if (hardwareKeyMap == null)
    {
      String serialized = AppSettings.getInstance().getString(PreferenceKey.HARD_KEY_MAPPING);
      hardwareKeyMap = new HardwareKeyMap(serialized);
    }
    return hardwareKeyMap;
  }

  // maps the touched area to the area of the page as it is rotated on screen
  private ImageViewTouch.AnchorPosition mapTouchPosition(ImageViewTouch.AnchorPosition pos)
  {
    PageRotation rot = (PageRotation) AppSettings.getInstance().getValue(PreferenceKey.PAGE_ROTATION);

    switch (rot)
    {
      // Under ROTATE_90 the eight outer areas each shift one step, for example a tap at TOP_LEFT
      // is treated as TOP_RIGHT. The three center areas stay as they are.
      case ROTATE_90:
        switch (pos)
        {
          case TOP_LEFT:
            return ImageViewTouch.AnchorPosition.TOP_RIGHT;
          case TOP_CENTER:
            return ImageViewTouch.AnchorPosition.MIDDLE_RIGHT;
          case TOP_RIGHT:
            return ImageViewTouch.AnchorPosition.BOTTOM_RIGHT;
          case MIDDLE_RIGHT:
            return ImageViewTouch.AnchorPosition.BOTTOM_CENTER;
          case BOTTOM_RIGHT:
            return ImageViewTouch.AnchorPosition.BOTTOM_LEFT;
          case BOTTOM_CENTER:
            return ImageViewTouch.AnchorPosition.MIDDLE_LEFT;
          case BOTTOM_LEFT:
            return ImageViewTouch.AnchorPosition.TOP_LEFT;
          case MIDDLE_LEFT:
            return ImageViewTouch.AnchorPosition.TOP_CENTER;
          case MIDDLE_CENTER_TOP:
          case MIDDLE_CENTER_BOTTOM:
          case MIDDLE_CENTER:
            return pos;
        }
      // Under ROTATE_180 each area maps to the opposite one, for example TOP_LEFT to BOTTOM_RIGHT,
      // and the two middle-center halves swap.
      case ROTATE_180:
        switch (pos)
        {
          case TOP_LEFT:
            return ImageViewTouch.AnchorPosition.BOTTOM_RIGHT;
          case TOP_CENTER:
            return ImageViewTouch.AnchorPosition.BOTTOM_CENTER;
          case TOP_RIGHT:
            return ImageViewTouch.AnchorPosition.BOTTOM_LEFT;
          case MIDDLE_RIGHT:
            return ImageViewTouch.AnchorPosition.MIDDLE_LEFT;
          case BOTTOM_RIGHT:
            return ImageViewTouch.AnchorPosition.TOP_LEFT;
          case BOTTOM_CENTER:
            return ImageViewTouch.AnchorPosition.TOP_CENTER;
          case BOTTOM_LEFT:
            return ImageViewTouch.AnchorPosition.TOP_RIGHT;
          case MIDDLE_LEFT:
            return ImageViewTouch.AnchorPosition.MIDDLE_RIGHT;
          case MIDDLE_CENTER_TOP:
            return ImageViewTouch.AnchorPosition.MIDDLE_CENTER_BOTTOM;
          case MIDDLE_CENTER_BOTTOM:
            return ImageViewTouch.AnchorPosition.MIDDLE_CENTER_TOP;
          case MIDDLE_CENTER:
            return ImageViewTouch.AnchorPosition.MIDDLE_CENTER;
        }
      // Under ROTATE_270 the outer areas shift the other way, for example TOP_LEFT to BOTTOM_LEFT.
      // The center areas have no case here and fall through to default, which returns them
      // unchanged.
      case ROTATE_270:
        switch (pos)
        {
          case TOP_LEFT:
            return ImageViewTouch.AnchorPosition.BOTTOM_LEFT;
          case TOP_CENTER:
            return ImageViewTouch.AnchorPosition.MIDDLE_LEFT;
          case TOP_RIGHT:
            return ImageViewTouch.AnchorPosition.TOP_LEFT;
          case MIDDLE_RIGHT:
            return ImageViewTouch.AnchorPosition.TOP_CENTER;
          case BOTTOM_RIGHT:
            return ImageViewTouch.AnchorPosition.TOP_RIGHT;
          case BOTTOM_CENTER:
            return ImageViewTouch.AnchorPosition.MIDDLE_RIGHT;
          case BOTTOM_LEFT:
            return ImageViewTouch.AnchorPosition.BOTTOM_RIGHT;
          case MIDDLE_LEFT:
            return ImageViewTouch.AnchorPosition.BOTTOM_CENTER;
        }
      default:
        return pos;
    }
  }

  /**
   * Which book a PageLoadTask opens. CURRENT opens bookId, and NEXT and PREVIOUS ask the server
   * for the neighbour of bookId.
   */
  enum LoadTarget
  {
    CURRENT, NEXT, PREVIOUS;
  }

  /**
   * Reloads the current page of the existing controller behind a modal progress dialog.
   * forceRefresh is passed through to getPageImage.
   */
  class PageReloadTask extends AsyncTask<Void, Void, byte[]>
  {
    private final WeakReference<Activity> activityRef;
    private final boolean forceRefresh;

    PageReloadTask(Activity activity, boolean forceRefresh)
    {
      this.activityRef = new WeakReference<Activity>(activity);
      this.forceRefresh = forceRefresh;
    }

    @Override
    protected void onPreExecute()
    {
      Activity activity = activityRef.get();
      if (activity != null)
      {
        // The dialog is shown only while the activity is still reachable. onPageLoaded always
        // dismisses it.
        ProgressDialogFragment.showProgress(getSupportFragmentManager(), R.string.ui_common_loading, R.string.viewer_dialog_loading_page, null);
      }
    }

    protected byte[] loadPage(Void... params)
    {
      byte[] result = null;
      try
      {
        if (viewerController != null)
        {
          // Without a controller, or when getPageImage throws, the result stays null and
          // displayPage shows a blank page.
          result = viewerController.getPageImage(30000, forceRefresh);
        }
      }
      catch (Exception e)
      {
        DebugLog.error("error occurred while executing AsyncTask.", e);
      }

      return result;
    }

    protected void onPageLoaded(byte[] result)
    {
      try
      {
        ViewerActivity.this.displayPage(result);
      }
      finally
      {
        // The finally block closes the progress dialog even if displaying the page throws.
        ProgressDialogFragment.dismissProgress(getSupportFragmentManager());
      }
    }

    @Override
    protected byte[] doInBackground(Void... params)
    {
      return loadPage(params);
    }

    @Override
    protected void onPostExecute(byte[] result)
    {
      onPageLoaded(result);
    }
  }

  /**
   * Light reload without a modal dialog. The spinner appears only when the page is not cached yet.
   * It passes 4000 where the other tasks pass 30000, and it never forces a refresh.
   */
  class PageRefreshTask extends AsyncTask<Void, Void, byte[]>
  {
    @Override
    protected void onPreExecute()
    {
      // This check uses viewerController without a null test, so the task is only useful once a
      // controller exists.
      if (!viewerController.isPageCached())
      {
        loadingProgressBar.setVisibility(View.VISIBLE);
      }
    }

    protected byte[] loadPage(Void... params)
    {
      byte[] result = null;
      try
      {
        if (viewerController != null)
        {
          result = viewerController.getPageImage(4000, false);
        }
      }
      catch (Exception e)
      {
        DebugLog.error("error occurred while executing AsyncTask.", e);
      }

      return result;
    }

    protected void onPageLoaded(byte[] result)
    {
      displayPage(result);
      // The spinner is hidden after every load, whether or not it was shown.
      loadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected byte[] doInBackground(Void... params)
    {
      return loadPage(params);
    }

    @Override
    protected void onPostExecute(byte[] result)
    {
      onPageLoaded(result);
    }
  }

  /**
   * Resolves a book by LoadTarget, picks its start page from the intent, the reading history or
   * the move direction, builds a controller if needed, and loads the first image. Book and page
   * from before the task are captured so a failed lookup or a cancel can put them back.
   */
  class PageLoadTask extends AsyncTask<Void, Void, byte[]>
  {
    private final WeakReference<Activity> activityRef;
    private final LoadTarget target;
    private final boolean isPageMove;
    private final int previousPageNo;
    private final Book previousBook;

    PageLoadTask(Activity activity, LoadTarget target, boolean isPageMove)
    {
      this.activityRef = new WeakReference<Activity>(activity);
      this.target = target;
      this.isPageMove = isPageMove;
      // The constructor runs on the calling thread before any background work, so these values are
      // the state the user saw when the load began.
      this.previousBook = ViewerActivity.this.book;

      if (viewerController != null)
      {
        this.previousPageNo = viewerController.getPageState().getPage();
      }
      else
      {
        this.previousPageNo = 1;
      }
    }

    @Override
    protected void onPreExecute()
    {
      Activity activity = activityRef.get();
      if (activity != null)
      {
        // The dialog is skipped only when the page can appear at once: the controller already
        // holds the current book, that book matches bookId, the page is cached, the server is
        // connected, the target is CURRENT and this is not a page move. Any other case shows a
        // cancellable dialog.
        if(viewerController == null ||
           book == null ||
           !viewerController.containsBook(book) ||
           !book.getId().equals(bookId) ||
           !viewerController.isPageCached() ||
           isPageMove ||
           !ServerConnectionManager.getInstance().isConnected() ||
           target != LoadTarget.CURRENT)
        {
          // The cancel callback gets this task, so the user can cancel it from the dialog. A
          // cancel leads to onCancelled instead of onPostExecute.
          ProgressDialogFragment.showProgress(getSupportFragmentManager(), R.string.ui_common_loading, -1, new ViewerTaskCancelCallback(this));
        }
      }
    }

    protected byte[] loadPage(Void... params)
    {
      byte[] result = null;
      try
      {
        // Cancellation is checked before each server call, so a cancel stops the task at the next
        // step.
        if (this.isCancelled())
        {
          return result;
        }

        if (target == LoadTarget.CURRENT)
        {
          // For CURRENT the book is fetched only when it is missing or belongs to another id. A
          // book just set by onBookSelected is reused.
          if (book == null || !book.getId().equals(bookId))
          {
            book = BookApi.getBook(bookId);
          }
        }
        else if (target == LoadTarget.NEXT)
        {
          book = BookApi.getNextBook(bookId);
        }
        else if (target == LoadTarget.PREVIOUS)
        {
          book = BookApi.getPrevBook(bookId);
        }
        // No book was found. The previous book is put back and null is returned, and onPageLoaded
        // turns that into a "not found" toast for NEXT and PREVIOUS.
        if (book == null)
        {
          book = previousBook;
          return result;
        }
        
        if(this.isCancelled())
        {
          return result;
        }
        else
        {
          // Tells onProgressUpdate to put the new book's caption into the progress dialog.
          publishProgress();
        }

        if (book.isPDF())
        {
          menuFragment.setPdfEngineEnabled(true);
        }
        else
        {
          menuFragment.setPdfEngineEnabled(false);
        }
        // bookId now follows the book that was loaded, so the next NEXT or PREVIOUS step is
        // relative to it.
        bookId = book.getId();

        if (ServerConnectionManager.getInstance().isConnected() && !isPageMove)
        {
          if (this.isCancelled())
          {
            return result;
          }

          ReadingHistory history = ReadingHistoryApi.getHistory(ServerConnectionManager.getInstance().getSessionId(), book.getId());
          // A page passed in the intent wins over the history once. The flag is cleared so later
          // loads use the history again.
          if (pageGiven)
          {
            pageGiven = false;
          }
          else if (history != null)
          {
            pageNo = history.getPageNo().getPage();
            // A history page beyond the book's end restarts at page 1. For example, history page
            // 130 in a 120-page book opens page 1, and a warning is logged.
            if (pageNo > book.getPageCount())
            {
              DebugLog.warn("unexpected reading history -- history page no is " + pageNo + " but number of page is " + book.getPageCount());
              pageNo = 1;
            }
          }
          else
          {
            pageNo = 1;
          }
        }
        else
        {
          if (this.isCancelled())
          {
            return result;
          }

          // On this path login is called every time. The page is 1 except for a PREVIOUS step
          // while connected, which opens the last page. For example, moving back from page 1 lands
          // on page 120 of a 120-page previous book.
          ServerConnectionManager.getInstance().login();
          if (ServerConnectionManager.getInstance().isConnected() && target == LoadTarget.PREVIOUS)
          {
            pageNo = book.getPageCount();
          }
          else
          {
            pageNo = 1;
          }
        }
        if(this.isCancelled())
        {
          return result;
        }

        // A new controller is built only when there is none or it holds another book. The old
        // controller is disposed first.
        if (viewerController == null || !viewerController.containsBook(book))
        {
          if (viewerController != null)
          {
            viewerController.dispose();
          }
          viewerController = new DefaultViewerController(ViewerActivity.this, handler, book, pageNo);
        }

        result = viewerController.getPageImage(30000, false);
      }
      catch (Exception e)
      {
        DebugLog.error("error occurred while executing AsyncTask.", e);
      }

      return result;
    }

    protected void updateProgress(Void... params)
    {
      // Also passes the call to the base onProgressUpdate before writing the caption into the
      // dialog.
      super.onProgressUpdate(params);

      ProgressDialogFragment.updateMessage(getSupportFragmentManager(), book.getCaption());
    }

    @Override
    protected void onCancelled()
    {
      // With no earlier book, for example when the first open is cancelled, nothing is restored.
      if(previousBook != null)
      {
        ViewerActivity.this.book = previousBook;
        ViewerActivity.this.bookId = previousBook.getId();
        ViewerActivity.this.pageNo = previousPageNo;
        // When the controller already moved to another book, it is disposed and a new one is built
        // for the restored book at its earlier page.
        if(viewerController != null && !viewerController.containsBook(book))
        {
          viewerController.dispose();
          viewerController = new DefaultViewerController(ViewerActivity.this, handler, book, pageNo);
        }
      }
    }

    protected void onPageLoaded(byte[] result)
    {
      // Nothing is shown or dismissed for a cancelled task.
      if (this.isCancelled())
      {
        return;
      }
      try
      {
        menuFragment.buildMenuItems();

        // A null result for CURRENT shows no toast. NEXT and PREVIOUS pick the page or book
        // wording by isPageMove.
        if (result == null)
        {
          if (target == LoadTarget.NEXT)
          {
            if (isPageMove)
            {
              ToastHelper.showInfoToast(ViewerActivity.this, R.string.viewer_toast_next_page_notfound);
            }
            else
            {
              ToastHelper.showInfoToast(ViewerActivity.this, R.string.viewer_toast_next_book_notfound);
            }
          }
          else if (target == LoadTarget.PREVIOUS)
          {
            if (isPageMove)
            {
              ToastHelper.showInfoToast(ViewerActivity.this, R.string.viewer_toast_prev_page_notfound);
            }
            else
            {
              ToastHelper.showInfoToast(ViewerActivity.this, R.string.viewer_toast_prev_book_notfound);
            }
          }
        }
        else
        {
          ViewerActivity.this.displayPage(result);
        }
      }
      finally
      {
        ProgressDialogFragment.dismissProgress(getSupportFragmentManager());
        // The reference is dropped after the single use, along with closing the progress dialog.
        activityRef.clear();
      }
    }

    @Override
    protected byte[] doInBackground(Void... params)
    {
      return loadPage(params);
    }

    @Override
    protected void onPostExecute(byte[] result)
    {
      onPageLoaded(result);
    }

    @Override
    protected void onProgressUpdate(Void... params)
    {
      updateProgress(params);
    }
  }

  /**
   * Opens the book from the newest reading-history entry at its stored page. It logs in first when
   * not connected. With no history, book or image it warns the user and finishes the activity.
   */
  class HistoryLoadTask extends AsyncTask<Void, Void, byte[]>
  {
    private final WeakReference<Activity> activityRef;

    HistoryLoadTask(Activity activity)
    {
      this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    protected void onPreExecute()
    {
      Activity activity = activityRef.get();
      if (activity != null)
      {
        ProgressDialogFragment.showProgress(getSupportFragmentManager(), R.string.ui_common_loading, R.string.viewer_dialog_loading_page, null);
      }
    }

    protected byte[] loadPage(Void... params)
    {
      byte[] result = null;
      try
      {
        // Short-circuit: login is tried only when not connected, and the task goes on only when
        // login returns OK.
        if (ServerConnectionManager.getInstance().isConnected() || ServerConnectionManager.getInstance().login() == Authenticator.ErrorCode.OK)
        {
          ReadingHistory history = ReadingHistoryApi.getNewestHistory(ServerConnectionManager.getInstance().getSessionId());
          if (history != null)
          {
            bookId = history.getBookId();
            book = BookApi.getBook(bookId);
            if (book != null)
            {
              publishProgress();

              if (book.isPDF())
              {
                menuFragment.setPdfEngineEnabled(true);
              }
              else
              {
                menuFragment.setPdfEngineEnabled(false);
              }
              // The history page is used as stored. Unlike PageLoadTask, it is not checked against
              // the page count here.
              pageNo = history.getPageNo().getPage();

              if (viewerController == null || !viewerController.containsBook(book))
              {
                if (viewerController != null)
                {
                  viewerController.dispose();
                }

                viewerController = new DefaultViewerController(ViewerActivity.this, handler, book, pageNo);
              }
              else
              {
                // A controller that already holds this book is moved to the history page instead
                // of being rebuilt.
                viewerController.gotoPage(pageNo);
              }
              result = viewerController.getPageImage(30000, false);
            }
          }
        }
      }
      catch (Exception e)
      {
        DebugLog.error("error occurred while executing AsyncTask.", e);
      }
      return result;
    }

    protected void updateProgress(Void... params)
    {
      ProgressDialogFragment.updateMessage(getSupportFragmentManager(), book.getCaption());
    }

    protected void onPageLoaded(byte[] result)
    {
      // A null result shows a warning while the activity can still be reached, and then finishes
      // the viewer.
      if (result == null)
      {
        Activity activity = activityRef.get();
        if (activity != null)
        {
          ToastHelper.showWarnToast(activity, R.string.viewer_toast_read_history_notfound);
        }
        ViewerActivity.this.finish();
      }
      try
      {
        menuFragment.buildMenuItems();
        ViewerActivity.this.displayPage(result);
      }
      finally
      {
        ProgressDialogFragment.dismissProgress(getSupportFragmentManager());
        activityRef.clear();
      }
    }

    @Override
    protected byte[] doInBackground(Void... params)
    {
      return loadPage(params);
    }

    @Override
    protected void onPostExecute(byte[] result)
    {
      onPageLoaded(result);
    }

    @Override
    protected void onProgressUpdate(Void... params)
    {
      updateProgress(params);
    }
  }

  /**
   * Opens a book chosen by the server at page 1. It is run by onResume when the sentinel id is
   * passed, and finishes the viewer when no book or image comes back.
   */
  class RandomBookLoadTask extends AsyncTask<Void, Void, byte[]>
  {
    private final WeakReference<Activity> activityRef;

    RandomBookLoadTask(Activity activity)
    {
      this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    protected void onPreExecute()
    {
      Activity activity = activityRef.get();
      if (activity != null)
      {
        ProgressDialogFragment.showProgress(getSupportFragmentManager(), R.string.ui_common_loading, R.string.viewer_dialog_loading_page, null);
      }
    }

    protected byte[] loadPage(Void... params)
    {
      byte[] result = null;
      try
      {
        if (ServerConnectionManager.getInstance().isConnected() || ServerConnectionManager.getInstance().login() == Authenticator.ErrorCode.OK)
        {
          book = BookApi.getRandomBook();
          if (book != null)
          {
            publishProgress();
            if (book.isPDF())
            {
              menuFragment.setPdfEngineEnabled(true);
            }
            else
            {
              menuFragment.setPdfEngineEnabled(false);
            }
            // A random book always starts at page 1. History and intent pages are not used here.
            pageNo = 1;

            if (viewerController == null || !viewerController.containsBook(book))
            {
              if (viewerController != null)
              {
                viewerController.dispose();
              }

              viewerController = new DefaultViewerController(ViewerActivity.this, handler, book, pageNo);
            }
            result = viewerController.getPageImage(30000, false);
          }
        }
      }
      catch (Exception e)
      {
        DebugLog.error("error occurred while executing AsyncTask.", e);
      }
      return result;
    }

    protected void updateProgress(Void... params)
    {
      ProgressDialogFragment.updateMessage(getSupportFragmentManager(), book.getCaption());
    }

    protected void onPageLoaded(byte[] result)
    {
      // The same failure path as HistoryLoadTask, with the random-book wording.
      if (result == null)
      {
        Activity activity = activityRef.get();
        if (activity != null)
        {
          ToastHelper.showWarnToast(activity, R.string.viewer_toast_random_book_notfound);
        }
        ViewerActivity.this.finish();
      }
      try
      {
        menuFragment.buildMenuItems();
        ViewerActivity.this.displayPage(result);
      }
      finally
      {
        ProgressDialogFragment.dismissProgress(getSupportFragmentManager());
        activityRef.clear();
      }
    }

    @Override
    protected byte[] doInBackground(Void... params)
    {
      return loadPage(params);
    }

    @Override
    protected void onPostExecute(byte[] result)
    {
      onPageLoaded(result);
    }

    @Override
    protected void onProgressUpdate(Void... params)
    {
      updateProgress(params);
    }
  }

  /**
   * The password entered for a protected book. The controller sends it with its page requests.
   */
  public static class PasswordStore
  {
    /**
     * volatile makes a password written on the main thread visible to the threads that load pages.
     */
    private volatile String password;

    public String getPassword()
    {
      return password;
    }

    void setPassword(String password)
    {
      this.password = password;
    }
  }

  /**
   * Runs the prompt on the main thread. It keeps the activity through a WeakReference, so a queued
   * prompt does not keep a finished activity reachable.
   */
  static class PasswordHandler extends Handler
  {
    private final WeakReference<ViewerActivity> activityRef;

    private PasswordHandler(ViewerActivity activity)
    {
      this.activityRef = new WeakReference<ViewerActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg)
    {
      ViewerActivity activity = this.activityRef.get();
      if (activity != null)
      {
        // The text field is handed to the OK listener, which reads the entered password from it.
        // Cancel goes to a separate listener.
        final EditText input = new EditText(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(ComicCafeApplication.getResourceString(R.string.viewer_dialog_title_enter_password))
        .setView(input)
        .setPositiveButton(ComicCafeApplication.getResourceString(R.string.ui_common_ok), new SaveTextListener(this, activity, input))
        .setNegativeButton(ComicCafeApplication.getResourceString(R.string.ui_common_cancel), new CloseViewerListener(this, activity))
        .show();
      }
    }
  }
}
