/*
 * Shows a list of content items loaded through the support LoaderManager and reports a tapped item
 * to a selection listener. onCreate builds a series cover loader with a placeholder icon.
 * onActivityCreated needs the list view, so it runs after the view exists: it wires an adapter
 * over that cover loader, hides the list and starts loader 0, whose concrete loader each subclass
 * supplies in onCreateLoader. When data arrives the adapter's items are replaced and the list is
 * revealed. A tap records the scroll position, which onResume restores when the user comes back.
 */
package com.aldelio.cc.client.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.Pair;
import com.aldelio.cc.client.ui.adapter.ContentListAdapter;
import com.aldelio.cc.client.ui.adapter.ScrollStateListener;
import com.aldelio.cc.client.ui.loader.SeriesCoverLoader;
import com.aldelio.cc.client.util.BookIconResolver;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseContentListFragment<T extends Content> extends ListFragment implements LoaderManager.LoaderCallbacks<List<T>> {

  /**
   * Held weakly so this fragment does not keep the listener reachable; null until setListener is
   * called.
   */
  protected WeakReference<ContentSelectListener> listener;

  protected ContentListAdapter adapter;

  protected SeriesCoverLoader loader;

  /**
   * First visible row index and the pixel offset of that row's top, taken on a tap; null until the
   * first tap, so onResume restores nothing before one.
   */
  private Pair<Integer, Integer> scrollPosition;

  public void setListener(ContentSelectListener selectListener) {
    this.listener = new WeakReference<>(selectListener);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.loader = new SeriesCoverLoader(getActivity());
    this.loader.setPlaceholder(BookIconResolver.getSeriesIconRes());
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setEmptyText(this.getEmptyMessage());
    this.adapter = new ContentListAdapter(getActivity(), new ScrollStateListener(getListView()), this.loader);
    setListAdapter(adapter);
    // Keeps the progress indicator up until onDataLoaded shows the list.
    setListShown(false);
    // Loader id 0; if a loader with that id already exists, LoaderManager reuses it and delivers
    // its data again instead of calling onCreateLoader.
    getLoaderManager().initLoader(0, savedInstanceState, this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (this.scrollPosition != null) {
      // E.g. the pair (12, -30) selects row 12 with its top 30 px above the list's top edge, back
      // where the user left it.
      getListView().setSelectionFromTop(this.scrollPosition.getValue1(), this.scrollPosition.getValue2());
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    // The first child's top is negative when that row is partly scrolled off the top.
    this.scrollPosition = new Pair<>(l.getFirstVisiblePosition(), l.getChildAt(0).getTop());

    T content = (T) l.getItemAtPosition(position);

    // A fragment the system recreated has had no setListener call; the parent fragment that set the
    // listener when it added this one is asked instead.
    ContentSelectListener selectListener = listener != null ? listener.get() : (ContentSelectListener) getParentFragment();
    if (selectListener != null) {
      selectListener.onContentSelected(this, content);
    }
  }

  @Override
  public void onLoadFinished(Loader<List<T>> loader, List<T> data) {
    onDataLoaded(loader, data);
  }

  public void onDataLoaded(Loader<List<T>> loader, List<T> data) {
    adapter.replaceItems(data);
    // The reveal is animated only while resumed; data that arrives at any other time is shown at
    // once.
    if (isResumed()) {
      setListShown(true);
    } else {
      setListShownNoAnimation(true);
    }
  }

  @Override
  public void onLoaderReset(Loader<List<T>> loader) {
    // The adapter is created in onActivityCreated, so it is still null if a reset comes before
    // that.
    if (this.adapter != null) {
      this.adapter.clear();
    }
  }

  /**
   * Default empty-list text; SeriesSearchFragment overrides it to name the searched keyword.
   */
  protected String getEmptyMessage() {
    return ComicCafeApplication.getResourceString(R.string.ui_common_empty_list);
  }
}
