/*
 * Shows the user's reading history, loaded through LoaderManager into a ReadingHistoryAdapter with
 * book covers, and reports a tapped entry to a weakly held ContentSelectListener. A long press
 * opens a select-list dialog offering delete (id 1) and clear (id 2) for the pressed entry; the
 * dialog calls back onItemSelected, which runs a DeleteHistoryTask via a task factory and
 * AsyncTaskUtils.executeWithRetry. The task calls the server on a worker thread and, on success,
 * updates the adapter on the UI thread by removing the one entry or clearing all. Loading and
 * showing the list follow the same steps as BaseContentListFragment, kept as a separate copy here.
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
import com.aldelio.cc.client.api.ReadingHistoryApi;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.ReadingHistory;
import com.aldelio.cc.client.ui.adapter.ReadingHistoryAdapter;
import com.aldelio.cc.client.ui.adapter.ScrollStateListener;
import com.aldelio.cc.client.ui.dialog.SelectListDialog;
import com.aldelio.cc.client.ui.dialog.SelectListDialog.ListItem;
import com.aldelio.cc.client.ui.dialog.SelectListDialog.SelectListener;
import com.aldelio.cc.client.ui.loader.BookCoverLoader;
import com.aldelio.cc.client.ui.loader.ReadingHistoryLoader;
import com.aldelio.cc.client.util.AsyncTaskUtils;
import com.aldelio.cc.client.util.BookIconResolver;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReadingHistoryListFragment extends ListFragment
implements LoaderManager.LoaderCallbacks<List<ReadingHistory>>, AdapterView.OnItemLongClickListener, SelectListener {

  // Deletes the given history entry, or all entries when none is given.
  class DeleteHistoryTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Null means every entry is deleted; ClearHistoryTaskFactory passes null.
     */
    private final ReadingHistory history;

    DeleteHistoryTask(ReadingHistory history) {
      this.history = history;
    }

    /**
     * Runs on the worker thread through doInBackground. It needs a connected session: when offline
     * it calls login and reports false, so nothing is deleted in this run. Any exception, such as
     * a failure inside the API call, is logged and turned into false.
     */
    protected Boolean deleteHistory(Void... args) {
      boolean result = false;
      try {
        if (ServerConnectionManager.getInstance().isConnected()) {
          if (this.history == null) {
            result = ReadingHistoryApi.deleteAllHistory(ServerConnectionManager.getInstance().getSessionId());
          } else {
            result = ReadingHistoryApi.deleteHistory(ServerConnectionManager.getInstance().getSessionId(), this.history.getId());
          }
        } else {
          ServerConnectionManager.getInstance().login();
          result = false;
        }
      } catch (Exception e) {
        DebugLog.error("error occurred while executing AsyncTask.", e);
        result = false;
      }
      return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      // onPostExecute runs on the UI thread, where the adapter may be changed.
      onDeleteResult(result);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      return deleteHistory(params);
    }

    protected void onDeleteResult(Boolean result) {
      // deleteHistory returns only true or false, never null, so unboxing the result here does not
      // throw.
      if (result) {
        ReadingHistoryAdapter adapter = (ReadingHistoryAdapter) ReadingHistoryListFragment.this.getListAdapter();
        if (this.history == null) {
          adapter.clear();
        } else {
          adapter.remove(this.history);
        }
        adapter.notifyDataSetChanged();
      } else {
        // This toast covers a server refusal, an exception and the offline case, so it also
        // appears after a login was merely started.
        ToastHelper.showErrorToast(ReadingHistoryListFragment.this.getActivity(),
            R.string.history_list_toast_failed_to_delete);
      }
    }
  }

  /**
   * With no listener set, taps are ignored; unlike the base list fragment there is no fallback to
   * the parent fragment.
   */
  private WeakReference<ContentSelectListener> listener;

  private ReadingHistoryAdapter adapter;

  private BookCoverLoader loader;

  /**
   * Returns this so the call can be chained right after construction.
   */
  public ReadingHistoryListFragment setListener(ContentSelectListener selectListener) {
    this.listener = new WeakReference<>(selectListener);
    return this;
  }

  @Override
  public void onLoadFinished(Loader<List<ReadingHistory>> loader, List<ReadingHistory> data) {
    onDataLoaded(loader, data);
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
    adapter = new ReadingHistoryAdapter(getActivity(), new ScrollStateListener(getListView()), this.loader);
    setListAdapter(adapter);
    setListShown(false);
    // A long press opens the delete/clear menu; onItemLongClick returns true so the press is not
    // also handled as a click.
    getListView().setOnItemLongClickListener(this);
    // Loader id 0; an existing loader with this id is reused and its data delivered again.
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
  public Loader<List<ReadingHistory>> onCreateLoader(int id, Bundle args) {
    return new ReadingHistoryLoader(getActivity());
  }

  public void onDataLoaded(Loader<List<ReadingHistory>> loader, List<ReadingHistory> data) {
    adapter.replaceItems(data);
    if (isResumed()) {
      setListShown(true);
    } else {
      setListShownNoAnimation(true);
    }
  }

  @Override
  public void onLoaderReset(Loader<List<ReadingHistory>> loader) {
    if (adapter != null) {
      adapter.clear();
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    ArrayList<ListItem> items = new ArrayList<>();
    // Both entries carry the pressed history item as their target, and the numbers 1 and 2 are the
    // ids onItemSelected switches on.
    items.add(new ListItem(R.string.ui_common_delete, R.drawable.context_menu_delete, 1, getListView().getItemAtPosition(position)));
    items.add(new ListItem(R.string.ui_common_clear, R.drawable.context_menu_clear, 2, getListView().getItemAtPosition(position)));

    SelectListDialog dialog = SelectListDialog.newInstance(items, this);
    // The tag "contextMenu" names this dialog in the fragment manager.
    dialog.show(getFragmentManager(), "contextMenu");

    return true;
  }

  @Override
  public void onItemSelected(int id, Object target) {
    // The target is the history item the long press picked, passed back through the dialog.
    ReadingHistory history = (ReadingHistory) target;

    switch (id) {
      case 1:
        DeleteHistoryTaskFactory factory = new DeleteHistoryTaskFactory(this, history);
        // A factory is handed over rather than a task because an AsyncTask instance executes only
        // once, so each attempt needs a new one.
        AsyncTaskUtils.executeWithRetry(factory);
        break;
      case 2:
        ClearHistoryTaskFactory clearFactory = new ClearHistoryTaskFactory(this);
        // Clears all history; the picked item plays no part here. Any id other than 1 or 2 does
        // nothing.
        AsyncTaskUtils.executeWithRetry(clearFactory);
        break;
    }
  }
}
