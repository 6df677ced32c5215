package com.aldelio.cc.client.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Bookmark;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.ui.adapter.BookmarkAdapter;
import com.aldelio.cc.client.ui.adapter.ScrollStateListener;
import com.aldelio.cc.client.ui.loader.BookCoverLoader;
import com.aldelio.cc.client.ui.loader.BookmarkLoader;
import com.aldelio.cc.client.util.BookIconResolver;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The user's bookmarks; a tap hands the bookmark to the listener.
 */
public class BookmarkListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<Bookmark>> {

  private WeakReference<ContentSelectListener> listener;

  private BookmarkAdapter adapter;

  private BookCoverLoader loader;

  public BookmarkListFragment setListener(ContentSelectListener selectListener) {
    this.listener = new WeakReference<>(selectListener);
    return this;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.loader = new BookCoverLoader(getActivity());
    this.loader.setPlaceholder(BookIconResolver.getBookIconRes());
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setEmptyText(ComicCafeApplication.getResourceString(R.string.ui_common_empty_list));
    adapter = new BookmarkAdapter(getActivity(), new ScrollStateListener(getListView()), this.loader);
    setListAdapter(adapter);
    setListShown(false);
    getLoaderManager().initLoader(0, savedInstanceState, this);
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    Content content = (Content) l.getItemAtPosition(position);
    if (this.listener != null) {
      ContentSelectListener selectListener = this.listener.get();
      if (selectListener != null) {
        selectListener.onContentSelected(this, content);
      }
    }
  }

  @Override
  public Loader<List<Bookmark>> onCreateLoader(int id, Bundle args) {
    return new BookmarkLoader(getActivity());
  }

  @Override
  public void onLoadFinished(Loader<List<Bookmark>> loader, List<Bookmark> data) {
    adapter.replaceItems(data);
    if (isResumed()) {
      setListShown(true);
    } else {
      setListShownNoAnimation(true);
    }
  }

  @Override
  public void onLoaderReset(Loader<List<Bookmark>> loader) {
    if (adapter != null) {
      adapter.clear();
    }
  }
}
