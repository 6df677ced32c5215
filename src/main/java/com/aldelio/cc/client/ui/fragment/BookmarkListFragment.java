/*
 * Shows the user's bookmarks in a ListFragment fed by BookmarkLoader under loader id 0 and drawn
 * by a BookmarkAdapter with cover images. A tap passes the bookmark to a weakly held
 * ContentSelectListener. A long press opens a SelectListDialog whose choice comes back through
 * onItemSelected and starts a DeleteBookmarkTask for one bookmark or for all. A successful delete
 * restarts loader 0 so the list is read again; a failure shows a warning toast.
 */
package com.aldelio.cc.client.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.api.BookmarkApi;
import com.aldelio.cc.client.model.Bookmark;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.ui.adapter.BookmarkAdapter;
import com.aldelio.cc.client.ui.adapter.ScrollStateListener;
import com.aldelio.cc.client.ui.dialog.SelectListDialog;
import com.aldelio.cc.client.ui.dialog.SelectListDialog.ListItem;
import com.aldelio.cc.client.ui.dialog.SelectListDialog.SelectListener;
import com.aldelio.cc.client.ui.loader.BookCoverLoader;
import com.aldelio.cc.client.ui.loader.BookmarkLoader;
import com.aldelio.cc.client.util.AsyncTaskUtils;
import com.aldelio.cc.client.util.BookIconResolver;
import com.aldelio.cc.client.util.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's bookmarks; a tap hands the bookmark to the listener, a long press offers delete-one
 * and clear-all.
 */
public class BookmarkListFragment extends ListFragment
implements LoaderManager.LoaderCallbacks<List<Bookmark>>, AdapterView.OnItemLongClickListener, SelectListener {

  // Deletes the given bookmark, or all of the user's bookmarks when none is given.
  class DeleteBookmarkTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Null means every bookmark of the user is deleted.
     */
    private final Bookmark bookmark;

    DeleteBookmarkTask(Bookmark bookmark) {
      this.bookmark = bookmark;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      // The session id is what both bookmark API calls receive as the user id.
      long userId = ServerConnectionManager.getInstance().getSessionId();
      return bookmark == null ? BookmarkApi.deleteBookmarksByUser(userId) : BookmarkApi.deleteBookmark(userId, bookmark.getId());
    }

    @Override
    protected void onPostExecute(Boolean result) {
      // The list is only reloaded after the server reports success.
      if (result) {
        // Restarting id 0 replaces the loader created in onActivityCreated, discarding its earlier
        // list.
        getLoaderManager().restartLoader(0, null, BookmarkListFragment.this);
      } else {
        ToastHelper.showWarnToast(getActivity(), R.string.bookmark_list_toast_failed_to_delete);
      }
    }
  }

  /**
   * Weak, so this fragment does not keep the listener alive; taps are dropped when it was never
   * set or has been collected.
   */
  private WeakReference<ContentSelectListener> listener;

  private BookmarkAdapter adapter;

  /**
   * Created in onCreate, before onActivityCreated hands it to the adapter.
   */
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
    // Shows the progress state until onLoadFinished reveals the list.
    setListShown(false);
    getListView().setOnItemLongClickListener(this);
    // BookmarkLoader is built without the bundle, so passing the saved state does not change what
    // is loaded.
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
    // Animates the reveal only when the fragment is resumed; otherwise the list appears at once.
    if (isResumed()) {
      setListShown(true);
    } else {
      setListShownNoAnimation(true);
    }
  }

  @Override
  public void onLoaderReset(Loader<List<Bookmark>> loader) {
    // Guards against a reset arriving while adapter is still unset.
    if (adapter != null) {
      adapter.clear();
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    ArrayList<ListItem> items = new ArrayList<>();
    // Both items carry the long-pressed bookmark; clear-all ignores it.
    items.add(new ListItem(R.string.ui_common_delete, R.drawable.context_menu_delete, 1, getListView().getItemAtPosition(position)));
    items.add(new ListItem(R.string.ui_common_clear, R.drawable.context_menu_clear, 2, getListView().getItemAtPosition(position)));
    // Ids 1 and 2 on the items are what onItemSelected tells apart.
    SelectListDialog.newInstance(items, this).show(getFragmentManager(), "contextMenu");
    return true;
  }

  /**
   * Id 1 deletes the bookmark carried as target; id 2 passes null, which the task treats as
   * delete-all.
   */
  @Override
  public void onItemSelected(int id, Object target) {
    // A new task for each try, since an AsyncTask can run only once.
    AsyncTaskUtils.executeWithRetry(() -> new DeleteBookmarkTask(id == 1 ? (Bookmark) target : null));
  }
}
