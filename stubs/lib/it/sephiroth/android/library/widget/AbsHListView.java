package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * Stand-in for the HListView library's it.sephiroth.android.library.widget.AbsHListView (the
 * library is not served here): the base of HListView, with its scroll listener. Scroll states
 * are those of android.widget.AbsListView.OnScrollListener.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

  public interface OnScrollListener {
    void onScrollStateChanged(AbsHListView view, int scrollState);

    void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
  }

  public AbsHListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
