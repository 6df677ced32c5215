/*
 * Tracks whether a vertical grid or list, or a horizontal HListView, is being scrolled, and
 * registers itself as that view's scroll listener in the constructor. Adapters read isScrolling
 * while binding rows in order to pause their image loaders. Only scroll state changes matter:
 * flings and touch scrolls set the flag and idle clears it. Touch scrolls and idle also tell the
 * view's adapter to rebind its rows.
 */
package com.aldelio.cc.client.ui.adapter;

import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

/**
 * スクロールの状態を監視します
 */
public class ScrollStateListener implements AbsListView.OnScrollListener, AbsHListView.OnScrollListener
{
  /**
   * Volatile, so a value written by the scroll callbacks is seen by any thread that reads
   * isScrolling.
   */
  private volatile boolean scrolling = false;

  /**
   * コンストラクタ
   */
  public ScrollStateListener(GridView gridView)
  {
    // Each constructor replaces any scroll listener the view already had, since a view keeps only
    // one.
    gridView.setOnScrollListener(this);
  }

  /**
   * コンストラクタ
   */
  public ScrollStateListener(ListView listView)
  {
    listView.setOnScrollListener(this);
  }
  
  /**
   * コンストラクタ
   */
  public ScrollStateListener(HListView listView)
  {
    listView.setOnScrollListener(this);
  }
  
  /**
   * スクロール中かどうかをあらわす値を返します
   */
  public boolean isScrolling()
  {
    return this.scrolling;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    // 何もしない
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
    switch (scrollState)
    {
      case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
      {
        // A fling sets the flag without refreshing any rows.
        this.scrolling = true;
        break;
      }
      // Touch scrolling refreshes the rows, and the view's adapter must be a BaseAdapter or the
      // cast throws.
      case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
      {
        ((BaseAdapter) view.getAdapter()).notifyDataSetChanged();
        this.scrolling = true;
        break;
      }
      // On idle, the refresh reruns getView for the visible rows, where the adapters resume their
      // loaders.
      case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
      {
        ((BaseAdapter) view.getAdapter()).notifyDataSetChanged();
        this.scrolling = false;
        break;
      }
      default:
      {
        break;
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    // 何もしない
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void onScrollStateChanged(AbsHListView view, int scrollState)
  {
    switch (scrollState)
    {
      // Same handling as the vertical case, applied to the horizontal list; its states are
      // compared against the AbsListView constants.
      case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
      {
        this.scrolling = true;
        break;
      }
      case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
      {
        ((BaseAdapter) view.getAdapter()).notifyDataSetChanged();
        this.scrolling = true;
        break;
      }
      case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
      {
        ((BaseAdapter) view.getAdapter()).notifyDataSetChanged();
        this.scrolling = false;
        break;
      }
      default:
      {
        break;
      }
    }
    
  }
}
