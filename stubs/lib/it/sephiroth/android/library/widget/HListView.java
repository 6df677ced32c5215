/*
 * Items sit in fixed slots of position × itemWidth. The library's HListView, like ListView, lays
 * out each child at its own measured width, so items of differing widths overlap or leave gaps
 * here but not there.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * Stand-in for the HListView library's it.sephiroth.android.library.widget.HListView (the library
 * is not served here): a horizontal list that shows the adapter's views for the visible positions
 * only, recycling the others, scrolls and flings by touch, and reports scroll state, scroll
 * position and item clicks. Every item takes the width of the first one plus the divider.
 */
public class HListView extends AbsHListView {

  private final SparseArray<View> shown = new SparseArray<>();
  private final ArrayList<View> recycled = new ArrayList<>();
  private final OverScroller scroller;
  private final GestureDetector gestures;
  private final DataSetObserver observer = new DataSetObserver() {
    @Override
    public void onChanged() {
      dataChanged = true;
      requestLayout();
    }
  };
  private final Runnable flinger = new Runnable() {
    @Override
    public void run() {
      if (scroller.computeScrollOffset()) {
        scrollTo(scroller.getCurrX(), 0);
        postOnAnimation(this);
      } else {
        setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
      }
    }
  };
  private ListAdapter adapter;
  private OnScrollListener scrollListener;
  private OnItemClickListener itemClickListener;
  private int dividerWidth;
  private int itemWidth;
  private int selection = -1;
  private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
  private boolean dataChanged;

  public HListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    scroller = new OverScroller(context);
    gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        scroller.forceFinished(true);
        return true;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        scrollBy((int) distanceX, 0);
        return true;
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
        setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        postOnAnimation(flinger);
        return true;
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        int position = itemWidth == 0 ? -1 : ((int) e.getX() + getScrollX()) / itemWidth;
        View view = shown.get(position);
        if (view != null && itemClickListener != null) {
          itemClickListener.onItemClick(HListView.this, view, position, adapter.getItemId(position));
        }
        return true;
      }
    });
  }

  @Override
  public ListAdapter getAdapter() {
    return adapter;
  }

  public void setAdapter(ListAdapter adapter) {
    if (this.adapter != null) {
      this.adapter.unregisterDataSetObserver(observer);
    }
    this.adapter = adapter;
    if (adapter != null) {
      adapter.registerDataSetObserver(observer);
    }
    removeAllViews();
    shown.clear();
    recycled.clear();
    itemWidth = 0;
    scrollTo(0, 0);
  }

  public void setDividerWidth(int width) {
    dividerWidth = width;
    requestLayout();
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    itemClickListener = listener;
  }

  public void setOnScrollListener(OnScrollListener listener) {
    scrollListener = listener;
  }

  /** Scrolls the item to the left edge, at the next layout when the item width is known. */
  public void setSelection(int position) {
    selection = position;
    requestLayout();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    fill(true);
    // Clamps the scroll too, in case the data shrank.
    scrollTo(selection >= 0 ? selection * itemWidth : getScrollX(), 0);
    selection = -1;
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    fill(false);
  }

  @Override
  public void scrollTo(int x, int y) {
    super.scrollTo(Math.max(0, Math.min(x, maxScroll())), 0);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean handled = gestures.onTouchEvent(event);
    int action = event.getActionMasked();
    if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
      setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
    return handled;
  }

  private int maxScroll() {
    return adapter == null ? 0 : Math.max(0, adapter.getCount() * itemWidth - dividerWidth - getWidth());
  }

  private void setScrollState(int state) {
    if (state != scrollState) {
      scrollState = state;
      if (scrollListener != null) {
        scrollListener.onScrollStateChanged(this, state);
      }
    }
  }

  /**
   * Shows the views of the visible positions and recycles the others. In a layout pass every
   * shown view is measured and placed again, and rebound if the data changed.
   */
  private void fill(boolean layout) {
    int count = adapter == null || getWidth() == 0 ? 0 : adapter.getCount();
    boolean rebind = layout && dataChanged;
    if (layout) {
      dataChanged = false;
    }
    if (itemWidth == 0 && count > 0) {
      itemWidth = Math.max(1, show(0, false).getMeasuredWidth() + dividerWidth);
    }
    int first = count == 0 ? 0 : getScrollX() / itemWidth;
    int last = count == 0 ? -1 : Math.min(count - 1, (getScrollX() + getWidth() - 1) / itemWidth);
    for (int i = shown.size() - 1; i >= 0; i--) {
      int position = shown.keyAt(i);
      if (position < first || position > last) {
        recycled.add(shown.valueAt(i));
        removeViewInLayout(shown.valueAt(i));
        shown.removeAt(i);
      }
    }
    for (int position = first; position <= last; position++) {
      if (layout || shown.get(position) == null) {
        show(position, rebind);
      }
    }
    invalidate();
    if (scrollListener != null && count > 0) {
      scrollListener.onScroll(this, first, last - first + 1, count);
    }
  }

  /** Gets the position's view from the adapter unless it is shown and current, then places it. */
  private View show(int position, boolean rebind) {
    View old = shown.get(position);
    View view = old;
    if (old == null || rebind) {
      view = adapter.getView(position, old != null ? old : recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1), this);
      if (view != old) {
        if (old != null) {
          removeViewInLayout(old);
        }
        addViewInLayout(view, -1, view.getLayoutParams() != null ? view.getLayoutParams() : generateDefaultLayoutParams(), true);
        shown.put(position, view);
      }
    }
    int top = getPaddingTop();
    int height = getHeight() - top - getPaddingBottom();
    view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    int left = position * itemWidth;
    view.layout(left, top, left + view.getMeasuredWidth(), top + height);
    return view;
  }
}
