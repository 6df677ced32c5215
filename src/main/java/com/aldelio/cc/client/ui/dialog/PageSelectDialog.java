/*
 * Shows a bottom-anchored, untitled page picker for one book: a horizontal strip of page
 * thumbnails above a seek bar with page-number rulers. onCreate picks a thumbnail size from screen
 * density, restores bookId and pageNo, and restarts the book-detail loader; onCreateView sizes the
 * strip by measuring one placeholder item. When the loader delivers, showPages fills the strip,
 * moves both widgets to pageNo and attaches listeners that share pageNo, pageCount, pageList and
 * pageSeekBar. The page direction flips the index mapping so list position and seek progress stay
 * equal.
 */
package com.aldelio.cc.client.ui.dialog;

import android.app.Dialog;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.BookID;
import com.aldelio.cc.client.ui.adapter.BookPageAdapter;
import com.aldelio.cc.client.ui.adapter.ScrollStateListener;
import com.aldelio.cc.client.ui.component.ScrollDetectableSeekBar;
import com.aldelio.cc.client.ui.loader.BookDetailLoader;
import com.aldelio.cc.client.ui.loader.PagePreviewManager;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.viewer.page.PageDirection;
import com.aldelio.cc.client.viewer.page.PageState;

import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.WeakReference;

public class PageSelectDialog extends DialogFragment implements LoaderManager.LoaderCallbacks {

  private static final String BOOK_ID_KEY = PageSelectDialog.class.getName() + ".BookID";

  private static final String PAGE_NO_KEY = PageSelectDialog.class.getName() + ".PageNo";

  /**
   * One Handler shared by all instances, created on the thread that initialises the class; it is
   * used only to defer dismissal.
   */
  private static final Handler handler = new Handler();

  /**
   * Weak, and absent from saved state; the item click listener reads it directly.
   */
  WeakReference<PageSelectedListener> listener;

  ScrollDetectableSeekBar pageSeekBar;

  /**
   * Index of the last page, that is total pages minus one, used as the seek bar maximum; with 20
   * pages it is 19.
   */
  int pageCount;

  /**
   * 1-based page number, seeded from arguments or saved state and then rewritten by the scroll
   * listener as the strip moves.
   */
  int pageNo;

  int thumbWidth = 240;

  int thumbHeight = 345;

  private PagePreviewManager renderer;

  HListView pageList;

  private BookID bookId;

  private TextView leftRulerText;

  private TextView rightRulerText;

  @SuppressWarnings("unchecked")
  @Override
  public void onLoadFinished(final Loader loader, final Object data) {
    // The loader created here is a BookDetailLoader, so the untyped result can be cast to its
    // BookDetail.
    showPages((Loader<BookDetailLoader.BookDetail>)loader, (BookDetailLoader.BookDetail)data);
  }

  public static PageSelectDialog newInstance(final BookID bookId,
      final PageState pageState,
      final PageSelectedListener listener) {
    PageSelectDialog dialog = new PageSelectDialog();
    Bundle arguments = new Bundle();
    arguments.putSerializable(BOOK_ID_KEY, bookId);
    // Only the page number of the PageState is kept; the listener is held weakly and is not put in
    // the arguments.
    arguments.putInt(PAGE_NO_KEY, pageState.getPage());
    dialog.setArguments(arguments);
    dialog.setListener(listener);
    return dialog;
  }

  public void setListener(PageSelectedListener listener) {
    this.listener = new WeakReference<>(listener);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // calculate image size
    DisplayMetrics metrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // Only medium, high and extra-high-or-above densities are matched; any other density keeps the
    // 240 by 345 field defaults.
    switch (metrics.densityDpi) {
      case DisplayMetrics.DENSITY_MEDIUM:
        DebugLog.info("DENSITY_MEDIUM");
        this.thumbWidth = 176;
        this.thumbHeight = 253;
        break;
      case DisplayMetrics.DENSITY_HIGH:
        DebugLog.info("DENSITY_HIGH");
        this.thumbWidth = 240;
        this.thumbHeight = 345;
        break;
      // The extra-high densities and above all share the largest
      // thumbnail size.
      case DisplayMetrics.DENSITY_XHIGH:
      case DisplayMetrics.DENSITY_XXHIGH:
      case DisplayMetrics.DENSITY_XXXHIGH:
        DebugLog.info("DENSITY_XHIGH");
        this.thumbWidth = 272;
        this.thumbHeight = 391;
        break;

      default:
        // pass
        break;
    }

    // Saved state is preferred over the arguments; both use the same keys.
    Bundle arguments = savedInstanceState;
    if (arguments == null) {
      arguments = getArguments();
    }

    if (arguments != null) {
      if (arguments.containsKey(BOOK_ID_KEY)) {
        this.bookId = (BookID) arguments.getSerializable(BOOK_ID_KEY);
      }
      if (arguments.containsKey(PAGE_NO_KEY)) {
        this.pageNo = arguments.getInt(PAGE_NO_KEY);
      }
    }

    // bookId must already be set here, because onCreateLoader builds the loader from that field
    // and ignores the bundle passed in.
    getLoaderManager().restartLoader(0, arguments, this);
    this.renderer = new PagePreviewManager();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCanceledOnTouchOutside(true);
    Window window = dialog.getWindow();
    // Clears FLAG_DIM_BEHIND and paints a translucent black background instead, with the window
    // anchored at the bottom.
    window.setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    window.setBackgroundDrawable(new PaintDrawable(0x40000000));
    window.getAttributes().gravity = Gravity.BOTTOM;
    return dialog;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_select_page_dialog, null, false);
    this.leftRulerText = (TextView) view.findViewById(R.id.text_page_ruler_left);
    this.rightRulerText = (TextView) view.findViewById(R.id.text_page_ruler_right);

    this.pageList = (HListView)view.findViewById(R.id.horizontal_list_view);
    // Placeholder adapter that has only the thumbnail size, used solely to measure one item and
    // then removed.
    BookPageAdapter adapter = new BookPageAdapter(getActivity(), this.thumbWidth, this.thumbHeight);
    this.pageList.setAdapter(adapter);

    // set widget size
    View childView = this.pageList.getAdapter().getView(0, null, this.pageList);
    childView.measure(
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    // Strip height is the measured item height plus the item's and the list's top and bottom
    // padding; e.g. 400 measured, item padding 8 and 8, list padding 4 and 4 gives 424.
    int height = childView.getMeasuredHeight() + childView.getPaddingTop() + this.pageList.getPaddingTop() + this.pageList.getPaddingBottom() + childView.getPaddingBottom();
    this.pageList.setAdapter(null);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    this.pageList.setLayoutParams(params);
    this.pageList.setDividerWidth(0);

    this.pageSeekBar = (ScrollDetectableSeekBar) view.findViewById(R.id.seekbar_page);
    PageDirection pageDirection = (PageDirection) AppSettings.getInstance().getValue(PreferenceKey.PAGE_DIRECTION);
    // Right-to-left reading uses the reversed progress drawable to match the reversed page order.
    if (pageDirection == PageDirection.RIGHT_TO_LEFT) {
      this.pageSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.scrubber_progress_horizontal_holo_light_reverse));
    } else {
      this.pageSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.scrubber_progress_horizontal_holo_light));
    }

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    Window window = getDialog().getWindow();
    // Re-applied on every resume so the window spans the full width and wraps its content height.
    int width = ViewGroup.LayoutParams.FILL_PARENT;
    int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    window.setLayout(width, height);
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    // Kept so a recreated dialog shows the same book at the page last scrolled to.
    outState.putSerializable(BOOK_ID_KEY, this.bookId);
    outState.putInt(PAGE_NO_KEY, this.pageNo);
  }

  @Override
  public Loader<BookDetailLoader.BookDetail> onCreateLoader(final int id, final Bundle bundle) {
    // Ignores id and bundle; the book comes from the bookId field set in onCreate.
    return new BookDetailLoader(getActivity(), this.bookId);
  }

  @Override
  public void onLoaderReset(final Loader loader) {
    // pass
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Detaching the scroll listener stops the discarded list from writing pageNo and seek progress
    // after its view is gone.
    if (this.pageList != null) {
      this.pageList.setOnScrollListener(null);
    }
  }

  public void showPages(final Loader<BookDetailLoader.BookDetail> loader, final BookDetailLoader.BookDetail detail) {

    // A missing book detail closes the dialog, posted to the handler so dismissal runs after this
    // loader callback has returned rather than inside it.
    if (detail == null) {
      handler.post(new PageSelectDismissRunnable(this));
    } else {
      // The real adapter starts from pageNo and reuses the dialog's renderer and thumbnail size.
      BookPageAdapter adapter = new BookPageAdapter(getActivity(), new ScrollStateListener(this.pageList), renderer, detail.getBook(), this.pageNo, this.thumbWidth, this.thumbHeight);

      PageDirection pageDirection = (PageDirection) AppSettings.getInstance().getValue(PreferenceKey.PAGE_DIRECTION);
      this.pageList.setAdapter(adapter);
      // Right-to-left lists the last page first: with 20 pages and pageNo 5 the list selects
      // position 15, while left-to-right selects position 4.
      if (pageDirection == PageDirection.RIGHT_TO_LEFT) {
        pageList.setSelection(detail.getBook().getPageCount().intValue() - this.pageNo);
      } else {
        pageList.setSelection(this.pageNo - 1);
      }
      pageList.setOnItemClickListener(new PageSelectItemClickListener(this, pageDirection, detail));
      pageList.setOnScrollListener(new PageSelectScrollListener(this, pageDirection, detail));

      this.pageSeekBar.setOnSeekBarChangeListener(new PageSelectSeekBarListener(this));
      this.pageSeekBar.setOnStopScrollListener(new PageSelectStopScrollListener(this));
      this.pageCount = detail.getBook().getPageCount().intValue() - 1;
      this.pageSeekBar.setMax(this.pageCount);
      // Progress equals the list position: right-to-left with 20 pages and pageNo 5 gives 19 - 5 +
      // 1 = 15.
      if (pageDirection == PageDirection.RIGHT_TO_LEFT) {
        this.pageSeekBar.setProgress(this.pageCount - this.pageNo + 1);
      } else {
        this.pageSeekBar.setProgress(this.pageNo - 1);
      }

      // The rulers label the two ends with 1 and the page total, swapped for right-to-left, and
      // are hidden when the seek bar is not on screen.
      if (this.pageSeekBar.isShown()) {
        if (pageDirection == PageDirection.RIGHT_TO_LEFT) {
          this.rightRulerText.setText("1");
          this.leftRulerText.setText(String.valueOf(detail.getBook().getPageCount()));
        } else {
          this.leftRulerText.setText("1");
          this.rightRulerText.setText(String.valueOf(detail.getBook().getPageCount()));
        }
      } else {
        this.leftRulerText.setVisibility(View.GONE);
        this.rightRulerText.setVisibility(View.GONE);
      }
    }
  }
}
