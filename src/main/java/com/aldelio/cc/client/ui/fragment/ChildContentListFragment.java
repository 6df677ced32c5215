/*
 * Shows the children of one parent content item in a list, loaded through a loader that uses a
 * parent ID taken from saved state or the fragment arguments. Tapping a row records the scroll
 * position and passes the item to a weakly held selection listener. Long-pressing a category or
 * series opens a context menu, and onItemSelected dispatches on the numeric action code of the
 * chosen entry. Each action either opens a dialog that calls back into this fragment with the
 * chosen publisher, authors or tags, or starts a background task through
 * AsyncTaskUtils.executeWithRetry using a factory that creates the task. A completion change
 * updates the adapter row in place, while a read change only shows a toast.
 */
package com.aldelio.cc.client.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.api.SeriesApi;
import com.aldelio.cc.client.model.Author;
import com.aldelio.cc.client.model.Category;
import com.aldelio.cc.client.model.CategoryID;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.ContentType;
import com.aldelio.cc.client.model.ID;
import com.aldelio.cc.client.model.Pair;
import com.aldelio.cc.client.model.Publisher;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.model.SeriesID;
import com.aldelio.cc.client.model.Tag;
import com.aldelio.cc.client.ui.adapter.ContentListAdapter;
import com.aldelio.cc.client.ui.adapter.ScrollStateListener;
import com.aldelio.cc.client.ui.dialog.AuthorDialog;
import com.aldelio.cc.client.ui.dialog.PublisherSelectedListener;
import com.aldelio.cc.client.ui.dialog.TagsSelectedListener;
import com.aldelio.cc.client.ui.dialog.DownloadDialog;
import com.aldelio.cc.client.ui.dialog.PublisherSearchDialog;
import com.aldelio.cc.client.ui.dialog.SelectListDialog;
import com.aldelio.cc.client.ui.dialog.SeriesTagDialog;
import com.aldelio.cc.client.ui.dialog.AuthorsSelectedListener;
import com.aldelio.cc.client.ui.dialog.TagSelectionDialogFragment;
import com.aldelio.cc.client.ui.loader.ChildContentListLoader;
import com.aldelio.cc.client.ui.loader.SeriesCoverLoader;
import com.aldelio.cc.client.util.AsyncTaskUtils;
import com.aldelio.cc.client.util.BookIconResolver;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChildContentListFragment extends ListFragment
  implements LoaderManager.LoaderCallbacks<List<Content>>, AdapterView.OnItemLongClickListener, PublisherSelectedListener, TagsSelectedListener, AuthorsSelectedListener, SelectListDialog.SelectListener
{
  /**
   * Stores the parent ID under parentIdKey so onActivityCreated can read it back; the listener is
   * not put in the bundle, so it exists only on this instance.
   */
  public static ChildContentListFragment newInstance(ID id, ContentSelectListener listener)
  {
    ChildContentListFragment fragment = new ChildContentListFragment();
    Bundle args = new Bundle();
    args.putSerializable(parentIdKey, id);
    fragment.setListener(listener);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * No parent ID is stored, so parentId stays null and the loader is created with a null parent.
   */
  public static ChildContentListFragment newInstance(ContentSelectListener listener) {
    ChildContentListFragment fragment = new ChildContentListFragment();
    Bundle args = new Bundle();
    fragment.setListener(listener);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The arguments bundle and the saved-state bundle both use this key for the parent ID; the
   * class-name prefix keeps it apart from other keys in the same bundle.
   */
  private static final String parentIdKey = ChildContentListFragment.class.getName() + ".ParentID";
  private ContentListAdapter adapter;
  private SeriesCoverLoader coverLoader;
  private ID parentId;
  /**
   * Held weakly so this fragment does not keep the listener alive; onListItemClick skips the
   * callback once the listener has been collected.
   */
  private WeakReference<ContentSelectListener> listener;
  /**
   * Holds the first visible position and the pixel offset of that row's top edge. It is captured
   * on each item click and reapplied in onResume, and stays null until the first click.
   */
  private Pair<Integer, Integer> scrollPosition;

  public ChildContentListFragment setListener(ContentSelectListener listener)
  {
    this.listener = new WeakReference<ContentSelectListener>(listener);
    return this;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Created here because the adapter built in onActivityCreated takes it; the placeholder is
    // shown until a cover arrives.
    this.coverLoader = new SeriesCoverLoader(getActivity());
    this.coverLoader.setPlaceholder(BookIconResolver.getSeriesIconRes());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // There is nothing to restore before any item has been clicked.
    if (this.scrollPosition == null) {
      return;
    }

    // A pair of (12, -40) puts row 12 at the top, shifted 40 pixels up, so the list returns to
    // where it was when the user left it.
    getListView().setSelectionFromTop(this.scrollPosition.getValue1(), this.scrollPosition.getValue2());
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // Saved state takes precedence over the original arguments; both use parentIdKey, so after
    // recreation the ID comes from onSaveInstanceState.
    Bundle args = savedInstanceState;
    if (args == null)
      args = getArguments();

    if (args != null) {
      this.parentId = ((ID)args.getSerializable(parentIdKey));
    }

    setEmptyText(ComicCafeApplication.getResourceString(R.string.ui_common_empty_list));
    // getListView needs the fragment's view to exist, so the adapter is built here rather than in
    // onCreate.
    this.adapter = new ContentListAdapter(getActivity(), new ScrollStateListener(getListView()), this.coverLoader);
    setListAdapter(this.adapter);
    // Keeps the list hidden behind the progress indicator until onLoadFinished delivers the first
    // result.
    setListShown(false);
    getListView().setOnItemLongClickListener(this);
    // Loader ID 0 is the only loader. initLoader reuses an existing loader after recreation
    // instead of starting a new load.
    getLoaderManager().initLoader(0, args, this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The ID is saved only when present, so a fragment created without one is also restored
    // without one.
    if (this.parentId != null) {
      if (outState == null)
        return;

      outState.putSerializable(parentIdKey, this.parentId);
    }
  }

  @Override
  public void onListItemClick(ListView listView, View view, int position, long id)
  {
    super.onListItemClick(listView, view, position, id);
    // getChildAt(0) is the first visible row view; its top is negative when that row is partly
    // scrolled off screen.
    this.scrollPosition = new Pair<Integer, Integer>(listView.getFirstVisiblePosition(), listView.getChildAt(0).getTop());
    Content content = (Content)listView.getItemAtPosition(position);
    // The reference is null when setListener never ran, and its referent may already have been
    // collected.
    if (this.listener != null) {
      ContentSelectListener selectListener = this.listener.get();
      if (selectListener != null)
        selectListener.onContentSelected(this, content);
    }
  }

  @Override
  public void onPublisherSelected(Fragment dialog, ID id, Publisher publisher)
  {
    // The ID comes back from the dialog and is the one onItemSelected passed to it, identifying
    // the item being changed.
    AsyncTaskUtils.executeWithRetry(new FragmentPublisherTaskFactory(this, id), publisher);
  }

  @Override
  public void onAuthorsSelected(Fragment dialog, ID id, List<Author> authors)
  {
    AsyncTaskUtils.executeWithRetry(new FragmentAuthorTaskFactory(this, id), authors);
  }

  @Override
  public void onTagsSelected(Fragment dialog, ID id, List<Tag> tags)
  {
    // The list becomes an array because the tag task takes its tags as varargs parameters.
    AsyncTaskUtils.executeWithRetry(new FragmentTagTaskFactory(this, id), tags.toArray(new Tag[tags.size()]));
  }

  @Override
  public Loader<List<Content>> onCreateLoader(int id, Bundle args) {
    // Reads the parentId field set in onActivityCreated; the loader ID and args are not used.
    return new ChildContentListLoader(getActivity(), this.parentId);
  }

  @Override
  public void onLoadFinished(Loader<List<Content>> loader, List<Content> contents)
  {
    this.adapter.replaceItems(contents);
    // The list animates in only while the fragment is resumed; otherwise it appears without
    // animation.
    if (isResumed())
      setListShown(true);
    else
      setListShownNoAnimation(true);
  }

  @Override
  public void onLoaderReset(Loader<List<Content>> loader)
  {
    // The adapter is null if the loader resets before onActivityCreated has built it.
    if (this.adapter == null) {
      return;
    }

    this.adapter.clear();
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    // Items of other content types get no menu but still return true, which consumes the long
    // press.
    Content content = (Content)getListView().getItemAtPosition(position);
    ArrayList<SelectListDialog.ListItem> items;

    if (content.getContentType() == ContentType.CATEGORY) {
      Category category = (Category)getListView().getItemAtPosition(position);
      items = new ArrayList<SelectListDialog.ListItem>();
      // The third argument of each entry is the action code that onItemSelected switches on;
      // categories are offered codes 1 to 3 only.
      items.add(new SelectListDialog.ListItem(R.string.context_menu_set_author, R.drawable.context_menu_set_author, 1, category));
      items.add(new SelectListDialog.ListItem(R.string.context_menu_set_publisher, R.drawable.context_menu_set_publisher, 2, category));
      items.add(new SelectListDialog.ListItem(R.string.context_menu_set_tag, R.drawable.context_menu_set_tag, 3, category));
      SelectListDialog.newInstance(items, this).show(getFragmentManager(), "contextMenu");
      return true; }
    if (content.getContentType() == ContentType.SERIES) {
      Series series = (Series)getListView().getItemAtPosition(position);
      items = new ArrayList<SelectListDialog.ListItem>();
      items.add(new SelectListDialog.ListItem(R.string.context_menu_set_author, R.drawable.context_menu_set_author, 1, series));
      items.add(new SelectListDialog.ListItem(R.string.context_menu_set_publisher, R.drawable.context_menu_set_publisher, 2, series));
      items.add(new SelectListDialog.ListItem(R.string.context_menu_set_tag, R.drawable.context_menu_set_tag, 3, series));
      // Only one of code 5 (set uncompleted) or code 4 (set completed) is offered: the opposite of
      // the series' current state.
      if (series.isCompletion())
        items.add(new SelectListDialog.ListItem(R.string.context_menu_set_uncompleted, R.drawable.context_menu_set_uncompleted, 5, series));
      else {
        items.add(new SelectListDialog.ListItem(R.string.context_menu_set_completed, R.drawable.context_menu_set_completed, 4, series));
      }

      items.add(new SelectListDialog.ListItem(R.string.context_menu_set_read, R.drawable.context_menu_set_read, 6, series));
      items.add(new SelectListDialog.ListItem(R.string.context_menu_set_unread, R.drawable.context_menu_set_unread, 7, series));

      items.add(new SelectListDialog.ListItem(R.string.context_menu_download, R.drawable.context_menu_download, 8, series));

      SelectListDialog.newInstance(items, this).show(getFragmentManager(), "contextMenu");
      return true;
    }
    return true;
  }

  @Override
  public void onItemSelected(int action, Object data)
  {
    // data is the content object attached to the chosen menu entry.
    Content content = (Content)data;
    switch (action) {
    case 1:
      AuthorDialog.newInstance(content.getId(), this).show(getFragmentManager(), "author");
      break;
    case 2:
      PublisherSearchDialog.newInstance(content.getId(), this).show(getFragmentManager(), "publisher");
      break;
    case 3:
      // Each tag dialog needs a typed ID, so the cast follows the content type; other types open
      // no tag dialog.
      if (content.getContentType() == ContentType.CATEGORY) {
        TagSelectionDialogFragment.newInstance((CategoryID)content.getId(), this).show(getFragmentManager(), "tag");
        break;
      }

      if ((content.getContentType() == ContentType.SERIES) || (content.getContentType() == ContentType.SERIES_CONTAINER))
        SeriesTagDialog.newInstance((SeriesID)content.getId(), this).show(getFragmentManager(), "tag");
      break;
    case 4:
      // Codes 4 to 8 appear only in the series menu, so the casts to SeriesID here and in the
      // factories hold.
      AsyncTaskUtils.executeWithRetry(new MarkSeriesCompletedTaskFactory(this, content));
      break;
    case 5:
      AsyncTaskUtils.executeWithRetry(new MarkSeriesUncompletedTaskFactory(this, content));
      break;
    case 6:
      AsyncTaskUtils.executeWithRetry(new MarkSeriesReadTaskFactory(this, content));

      break;
    case 7:
      AsyncTaskUtils.executeWithRetry(new MarkSeriesUnreadTaskFactory(this, content));

      break;
    case 8:
      DownloadDialog.newInstance((SeriesID)content.getId(), null).show(getFragmentManager(), "download");

      break;
    }
  }


  /**
   * Declared as an inner class so its result handler can reach the fragment's adapter and
   * activity.
   */
  class SetCompletionTask extends AsyncTask<Void, Void, Series>
  {
    private final boolean completed;
    private final SeriesID seriesId;

    SetCompletionTask(SeriesID seriesId, boolean completed)
    {
      this.seriesId = seriesId;
      this.completed = completed;
    }

    @Override
    protected Series doInBackground(Void[] params) // Wrapper method for updateCompletion using array parameter
    {
      return updateCompletion(params);
    }

    @Override
    protected void onPostExecute(Series result) // Wrapper method for showResult using Series parameter
    {
      showResult(result);
    }

    /**
     * Returns null when setCompletion reports false or any call throws. On success the series is
     * fetched again, so the adapter receives the server's current state rather than a locally
     * edited copy.
     */
    protected Series updateCompletion(Void[] params)
    {
      Series series = null;
      try {
        if (SeriesApi.setCompletion(this.seriesId, this.completed))
          series = SeriesApi.getSeries(this.seriesId);
      }
      catch (Exception e)
      {
        DebugLog.error("error occurred while executing AsyncTask.", e);
      }

      return series;
    }

    protected void showResult(Series series) {
      // A null result means failure; the requested direction chooses which success or error toast
      // is shown.
      if (series != null) {
        if (this.completed)
          ToastHelper.showDoneToast(ChildContentListFragment.this.getActivity(), R.string.series_list_toast_set_completed);
        else
          ToastHelper.showDoneToast(ChildContentListFragment.this.getActivity(), R.string.series_list_toast_set_uncompleted);

        // Replaces the matching series in the adapter and redraws the list, without reloading the
        // whole list.
        ChildContentListFragment.this.adapter.updateSeries(series);
        ChildContentListFragment.this.adapter.notifyDataSetChanged();
      } else if (this.completed) {
        ToastHelper.showErrorToast(ChildContentListFragment.this.getActivity(), R.string.series_list_toast_failed_to_set_completed);
      } else {
        ToastHelper.showErrorToast(ChildContentListFragment.this.getActivity(), R.string.series_list_toast_failed_to_set_uncompleted);
      }
    }
  }

  /**
   * Follows the same flow as SetCompletionTask for the read flag, but the result only chooses a
   * toast and the adapter is left unchanged.
   */
  class SetReadTask extends AsyncTask<Void, Void, Series>
  {
    private final boolean read;
    private final SeriesID seriesId;

    SetReadTask(SeriesID seriesId, boolean read)
    {
      this.seriesId = seriesId;
      this.read = read;
    }

    @Override
    protected Series doInBackground(Void[] params) // Wrapper method for updateRead using array parameter
    {
      return updateRead(params);
    }

    @Override
    protected void onPostExecute(Series result) // Wrapper method for showResult using Series parameter
    {
      showResult(result);
    }

    /**
     * Returns null when setRead reports false or any call throws; the series is fetched again only
     * after a successful update.
     */
    protected Series updateRead(Void[] params)
    {
      Series series = null;
      try {
        if (SeriesApi.setRead(this.seriesId, this.read))
          series = SeriesApi.getSeries(this.seriesId);
      }
      catch (Exception e)
      {
        DebugLog.error("error occurred while executing AsyncTask.", e);
      }

      return series;
    }

    protected void showResult(Series series) {
       if (series != null) {
               if (this.read)
                 ToastHelper.showDoneToast(ChildContentListFragment.this.getActivity(), R.string.series_list_toast_set_read);
               else
                 ToastHelper.showDoneToast(ChildContentListFragment.this.getActivity(), R.string.series_list_toast_set_unread);
             } else if (this.read) {
               ToastHelper.showErrorToast(ChildContentListFragment.this.getActivity(), R.string.series_list_toast_failed_to_set_read);
             } else {
               ToastHelper.showErrorToast(ChildContentListFragment.this.getActivity(), R.string.series_list_toast_failed_to_set_unread);
             }
    }
  }
}
