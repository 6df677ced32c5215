/*
 * Shows the recently used books and series in one mixed list and lets the user act on each entry.
 * RecentContentLoader supplies a list of Content, which goes into a BookAndSeriesListAdapter
 * before the list is shown. A tap records the scroll position, which onResume restores, and passes
 * the item to a weakly held ContentSelectListener. A long press builds a book or series menu from
 * BookListFragment's tag constants. onItemSelected splits on the content type and either opens a
 * dialog or starts a background task through a factory. The inner tasks call BookApi or SeriesApi,
 * fetch the entry again on success and replace it in the adapter, and show a toast for either
 * outcome.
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
import com.aldelio.cc.client.api.BookApi;
import com.aldelio.cc.client.api.SeriesApi;
import com.aldelio.cc.client.model.Author;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.model.BookID;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.ContentType;
import com.aldelio.cc.client.model.ID;
import com.aldelio.cc.client.model.Pair;
import com.aldelio.cc.client.model.Publisher;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.model.SeriesID;
import com.aldelio.cc.client.model.Tag;
import com.aldelio.cc.client.ui.adapter.BookAndSeriesListAdapter;
import com.aldelio.cc.client.ui.adapter.ScrollStateListener;
import com.aldelio.cc.client.ui.dialog.AuthorDialog;
import com.aldelio.cc.client.ui.dialog.PublisherSelectedListener;
import com.aldelio.cc.client.ui.dialog.TagsSelectedListener;
import com.aldelio.cc.client.ui.dialog.BookInfoDialog;
import com.aldelio.cc.client.ui.dialog.BookTagsDialogFragment;
import com.aldelio.cc.client.ui.dialog.DownloadDialog;
import com.aldelio.cc.client.ui.dialog.PublisherSearchDialog;
import com.aldelio.cc.client.ui.dialog.SelectListDialog;
import com.aldelio.cc.client.ui.dialog.SeriesTagDialog;
import com.aldelio.cc.client.ui.dialog.AuthorsSelectedListener;
import com.aldelio.cc.client.ui.loader.ContentCoverLoader;
import com.aldelio.cc.client.ui.loader.RecentContentLoader;
import com.aldelio.cc.client.util.AsyncTaskUtils;
import com.aldelio.cc.client.util.BookIconResolver;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ContentListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<Content>>, AdapterView.OnItemLongClickListener, PublisherSelectedListener, TagsSelectedListener, AuthorsSelectedListener, SelectListDialog.SelectListener {

  /**
   * Holds both books and series; the long-press menu and onItemSelected split its items again by
   * ContentType.
   */
  private BookAndSeriesListAdapter contentAdapter;

  private ContentCoverLoader coverLoader;

  private WeakReference<ContentSelectListener> listener;

  /**
   * First visible position and top offset of the first visible child, recorded when an item is
   * tapped and null until then.
   */
  private Pair<Integer, Integer> scrollPosition;

  /*
   * (non-Javadoc)
   * 
   * @see
   * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android
   * .support.v4.content.Loader, java.lang.Object)
   */
  @Override
  public void onLoadFinished(Loader<List<Content>> loader, List<Content> data) {
    // Delegates so the result handling lives in the public onContentLoaded.
    this.onContentLoaded(loader, data);
  }

  /**
   * fragmentにlistenerをセットします。.
   * 
   * @param listener
   *          リスナー
   * @return this
   */
  public ContentListFragment setListener(ContentSelectListener listener) {
    // The listener is held weakly and only through this setter; nothing restores it after the
    // fragment is recreated.
    this.listener = new WeakReference<ContentSelectListener>(listener);
    return this;
  }

  @Override
  public Loader<List<Content>> onCreateLoader(int id, Bundle args) {
    // Always the recent-content loader; the ID and bundle are not used.
    return new RecentContentLoader(getActivity());
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // リストの初期化
    this.setEmptyText(ComicCafeApplication.getResourceString(R.string.ui_common_empty_list));

    // The cover loader must already exist here; onCreate runs before this method and creates it.
    this.contentAdapter = new BookAndSeriesListAdapter(this.getActivity(), new ScrollStateListener(this.getListView()), this.coverLoader);

    this.setListAdapter(this.contentAdapter);
    this.setListShown(false);

    this.getListView().setOnItemLongClickListener(this);

    // Loader ID 0 is the only loader this fragment uses.
    getLoaderManager().initLoader(0, savedInstanceState, this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.coverLoader = new ContentCoverLoader(this.getActivity());
    this.coverLoader.setPlaceholder(BookIconResolver.getBookIconRes());
  }

  @Override
  public void onResume() {
    super.onResume();

    // Restores the place recorded by the last tap; for example, a saved pair (12, -40) puts item
    // 12 at the top with 40 pixels scrolled out of view.
    if (this.scrollPosition != null) {
      this.getListView().setSelectionFromTop(this.scrollPosition.getValue1(),
          this.scrollPosition.getValue2());
    }
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    // Recorded before notifying the listener, which may replace this fragment on screen.
    // getChildAt(0) is the first visible row, so its top is the offset that setSelectionFromTop
    // takes.
    this.scrollPosition = new Pair<Integer, Integer>(l.getFirstVisiblePosition(), l.getChildAt(0).getTop());
    Content content = (Content) l.getItemAtPosition(position);
    if (this.listener != null) {
      ContentSelectListener listener = this.listener.get();
      if (listener != null) {
        listener.onContentSelected(this, content);
      }
    }
  }

  /**
   * コンテンツがロードされた際のイベントリスナ.
   * 
   * @param loader
   *          ローダ
   * @param contents
   *          ロードされたコンテンツ
   */
  public void onContentLoaded(Loader<List<Content>> loader, List<Content> contents) {
    // Replaces the whole list; the list is shown with animation only when the fragment is resumed.
    this.contentAdapter.replaceItems(contents);
    if (this.isResumed()) {
      this.setListShown(true);
    } else {
      this.setListShownNoAnimation(true);
    }
  }

  @Override
  public void onLoaderReset(Loader<List<Content>> loader) {
    // A reset can arrive before onActivityCreated has built the adapter, hence the null check.
    if (this.contentAdapter != null) {
      this.contentAdapter.clear();
    }
  }

  @Override
  public void onItemSelected(int tag, Object data) {
    Series series = null;
    Book book = null;
    // data is the Book or Series that onItemLongClick stored in the ListItem; exactly one of book
    // and series is non-null below.
    Content content = (Content) data;
    if (content.getContentType() == ContentType.BOOK) {
      book = (Book) content;
    } else {
      series = (Series) content;
    }

    switch (tag) {
    case BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_AUTHOR:
      // Each action has a book and a series variant; for a series, the ID passed to the dialog is
      // a SeriesID, and it comes back through the same callbacks.
      if (series != null) {
        AuthorDialog.newInstance(series.getId(), ContentListFragment.this).show(this.getFragmentManager(), "author");
      } else {
        AuthorDialog.newInstance(book.getId(), ContentListFragment.this).show(this.getFragmentManager(), "author");
      }
      break;
    case BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_PUBLISHER:
      if (series != null) {
        PublisherSearchDialog.newInstance(series.getId(), this).show(this.getFragmentManager(), "publisher");
      } else {
        PublisherSearchDialog.newInstance(book.getId(), this).show(this.getFragmentManager(), "publisher");
      }
      break;
    case BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_TAG:
      if (series != null) {
        SeriesTagDialog.newInstance(series.getId(), ContentListFragment.this).show(this.getFragmentManager(), "tag");
      } else {
        BookTagsDialogFragment.newInstance(book.getId(), ContentListFragment.this).show(this.getFragmentManager(), "tag");
      }
      break;
    case BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_READ:
      if (series != null) {
        AsyncTaskUtils.executeWithRetry(new MarkContentReadTaskFactory(this, series));
      } else {
        AsyncTaskUtils.executeWithRetry(new MarkContentReadTaskFactory(ContentListFragment.this, book));
      }
      break;
    case BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_UNREAD:
      if (series != null) {
        AsyncTaskUtils.executeWithRetry(new MarkContentUnreadTaskFactory(this, series));
      } else {
        AsyncTaskUtils.executeWithRetry(new MarkContentUnreadTaskFactory(ContentListFragment.this, book));
      }
      break;
    case BookListFragment.USED_FOR_CONTEXT_MENU_TAG_DOWNLOAD:
      if (series != null) {
        // A series is downloaded by ID with a null second argument, while a book is passed whole.
        DownloadDialog.newInstance(series.getId(), null).show(this.getFragmentManager(), "download");
      } else {
        DownloadDialog.newInstance(book).show(this.getFragmentManager(), "download");
      }
      break;
    case BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_COMPLETED:
      // Completion applies only to a series; the menu offers these two tags only for series, and
      // one book would do nothing here.
      if (series != null) {
        AsyncTaskUtils.executeWithRetry(new SetSeriesCompletedTaskFactory(this, series));
      }
      break;
    case BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_UNCOMPLETED:
      if (series != null) {
        AsyncTaskUtils.executeWithRetry(new SetSeriesUncompletedTaskFactory(this, series));
      }
      break;
    case BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SHOW_BOOK_INFO:
      // Book info is offered only for books, so a series entry with this tag does nothing.
      if (book != null) {
        BookInfoDialog.newInstance(book.getId()).show(this.getFragmentManager(), "bookinfo");
      }
      break;
    default:
      break;
    }
  }

  @Override
  public void onAuthorsSelected(Fragment dialog, ID bookId,
      List<Author> authors) {
    // The ID may belong to a book or a series.
    AsyncTaskUtils.executeWithRetry(new FragmentAuthorTaskFactory(this, bookId), authors);
  }

  @Override
  public void onPublisherSelected(Fragment dialog, ID bookId,
      Publisher publisher) {
    // The ID may be a book or a series ID, depending on which menu opened the dialog.
    AsyncTaskUtils.executeWithRetry(new FragmentPublisherTaskFactory(this, bookId), publisher);
  }

  @Override
  public void onTagsSelected(Fragment dialog, ID bookId, List<Tag> tags) {
    // The tag list is turned into an array so it can be passed as the task's varargs parameters.
    AsyncTaskUtils
    .executeWithRetry(new FragmentTagTaskFactory(this, bookId), tags.toArray(new Tag[tags.size()]));
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    Content content = (Content) parent.getItemAtPosition(position);
    java.util.ArrayList<SelectListDialog.ListItem> items = new ArrayList<SelectListDialog.ListItem>();
    // Book entries get the same seven actions as in BookListFragment.
    if (content.getContentType() == ContentType.BOOK) {
      Book book = (Book) content;
      items.add(new SelectListDialog.ListItem(R.string.context_menu_set_author, R.drawable.context_menu_set_author, BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_AUTHOR, book));
      items.add(new SelectListDialog.ListItem(R.string.context_menu_set_publisher, R.drawable.context_menu_set_publisher, BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_PUBLISHER, book));
      items.add(new SelectListDialog.ListItem(R.string.context_menu_set_tag, R.drawable.context_menu_set_tag, BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_TAG, book));
      items.add(new SelectListDialog.ListItem(R.string.context_menu_set_read, R.drawable.context_menu_set_read, BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_READ, book));
      items.add(new SelectListDialog.ListItem(R.string.context_menu_set_unread, R.drawable.context_menu_set_unread, BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_UNREAD, book));
      items.add(new SelectListDialog.ListItem(R.string.context_menu_download, R.drawable.context_menu_download, BookListFragment.USED_FOR_CONTEXT_MENU_TAG_DOWNLOAD, book));
      items.add(new SelectListDialog.ListItem(R.string.context_menu_show_book_info, R.drawable.context_menu_show_book_info, BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SHOW_BOOK_INFO, book));
    } else {
      Series series = (Series) content;
      items.add(new SelectListDialog.ListItem(R.string.context_menu_set_author, R.drawable.context_menu_set_author, BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_AUTHOR, series));
      items.add(new SelectListDialog.ListItem(R.string.context_menu_set_publisher, R.drawable.context_menu_set_publisher, BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_PUBLISHER, series));
      items.add(new SelectListDialog.ListItem(R.string.context_menu_set_tag, R.drawable.context_menu_set_tag, BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_TAG, series));
      // Only one of the two completion actions is offered: a completed series offers uncompleted,
      // and otherwise completed is offered.
      if (series.isCompletion()) {
        items.add(new SelectListDialog.ListItem(R.string.context_menu_set_uncompleted, R.drawable.context_menu_set_uncompleted, BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_UNCOMPLETED, series));
      } else {
        items.add(new SelectListDialog.ListItem(R.string.context_menu_set_completed, R.drawable.context_menu_set_completed, BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_COMPLETED, series));
      }
      items.add(new SelectListDialog.ListItem(R.string.context_menu_set_read, R.drawable.context_menu_set_read, BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_READ, series));
      items.add(new SelectListDialog.ListItem(R.string.context_menu_set_unread, R.drawable.context_menu_set_unread, BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_UNREAD, series));
      items.add(new SelectListDialog.ListItem(R.string.context_menu_download, R.drawable.context_menu_download, BookListFragment.USED_FOR_CONTEXT_MENU_TAG_DOWNLOAD, series));
    }

    // The fragment is the select listener, so the chosen tag and its data come back to
    // onItemSelected.
    SelectListDialog.newInstance(items, ContentListFragment.this).show(this.getFragmentManager(), "contextMenu");
    return true;
  }

  /**
   * An inner task that sets one series' completion flag and then updates that series' row and
   * shows a toast.
   */
  class SetSeriesCompletedTask extends AsyncTask<Void, Void, Series> {

    private final SeriesID seriesId;

    private final boolean completed;

    SetSeriesCompletedTask(SeriesID seriesId, boolean completed) {
      this.seriesId = seriesId;
      this.completed = completed;
    }

    @Override
    protected Series doInBackground(Void... params) {
      return this.loadSeries(params);
    }

    @Override
    protected void onPostExecute(Series result) {
      this.updateSeries(result);
    }

    /**
     * Runs on the worker thread. The series is fetched again only when setCompletion returns true;
     * a false return or an exception leaves the result null.
     */
    protected Series loadSeries(Void... params) {
      Series series = null;
      try {
        if (SeriesApi.setCompletion(this.seriesId, this.completed)) {
          series = SeriesApi.getSeries(this.seriesId);
        }
      } catch (Exception e) {
        DebugLog.error("error occurred while executing AsyncTask.", e);
      }
      return series;
    }

    /**
     * Runs on the UI thread; null means failure, and the completed flag picks which of the four
     * toasts is shown.
     */
    protected void updateSeries(Series result) {
      if (result != null) {
        if (this.completed) {
          ToastHelper.showDoneToast(ContentListFragment.this.getActivity(),
              R.string.series_list_toast_set_completed);
        } else {
          ToastHelper.showDoneToast(ContentListFragment.this.getActivity(),
              R.string.series_list_toast_set_uncompleted);
        }

        // Replaces the matching item with the fetched series so the row shows its new state.
        ContentListFragment.this.contentAdapter.updateItem(result);
        ContentListFragment.this.contentAdapter.notifyDataSetChanged();
      } else {
        if (this.completed) {
          ToastHelper.showErrorToast(ContentListFragment.this.getActivity(),
              R.string.series_list_toast_failed_to_set_completed);
        } else {
          ToastHelper.showErrorToast(ContentListFragment.this.getActivity(),
              R.string.series_list_toast_failed_to_set_uncompleted);
        }
      }
    }
  }

  /**
   * Builds a fresh SetSeriesCompletedTask for each attempt; the uncompleted subclass passes false.
   */
  static class SetSeriesCompletedTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, Series> {

    /**
     * The fragment that each task is bound to as its enclosing instance, so the task can reach its
     * adapter.
     */
    private final ContentListFragment owner;

    private final Series series;

    private final boolean completed;

    SetSeriesCompletedTaskFactory(ContentListFragment owner, Series series) {
      this(owner, series, true);
    }

    SetSeriesCompletedTaskFactory(ContentListFragment owner, Series series, boolean completed) {
      this.owner = owner;
      this.series = series;
      this.completed = completed;
    }

    @Override
    public AsyncTask<Void, Void, Series> create() {
      // The owner.new syntax creates each new task as an inner instance of the owning fragment.
      return this.owner.new SetSeriesCompletedTask(this.series.getId(), this.completed);
    }
  }

  /**
   * Passes false, so each task it builds clears the completion flag.
   */
  static class SetSeriesUncompletedTaskFactory extends SetSeriesCompletedTaskFactory {

    SetSeriesUncompletedTaskFactory(ContentListFragment owner, Series series) {
      super(owner, series, false);
    }
  }

  /**
   * Marks one book or series read or unread; the ID's content type decides which API is called and
   * which toast text is used.
   */
  class SetContentReadTask extends AsyncTask<Void, Void, Content> {

    private final ID contentId;

    private final boolean read;

    /**
     * Accepts a BookID or a SeriesID despite the parameter name; loadContent casts it according to
     * its content type.
     */
    SetContentReadTask(ID bookId, boolean read) {
      this.contentId = bookId;
      this.read = read;
    }

    @Override
    protected Content doInBackground(Void... params) {
      return this.loadContent(params);
    }

    @Override
    protected void onPostExecute(Content result) {
      this.updateContent(result);
    }

    /**
     * Runs on the worker thread. The entry is fetched again only when setRead returns true, and
     * otherwise the result stays null.
     */
    protected Content loadContent(Void... params) {
      Content content = null;
      if (contentId.getContentType() == ContentType.BOOK) {
        if (BookApi.setRead((BookID) this.contentId, this.read)) {
          content = BookApi.getBook((BookID) this.contentId);
        }
      } else {
        if (SeriesApi.setRead((SeriesID) this.contentId, this.read)) {
          content = SeriesApi.getSeries((SeriesID) this.contentId);
        }
      }
      return content;
    }

    protected void updateContent(Content result) {
      if (result != null) {
        // The toast text is picked by content type and by read flag; for example, a successful
        // unread on a series shows series_list_toast_set_unread.
        if (this.contentId.getContentType() == ContentType.BOOK) {
          if (this.read) {
            ToastHelper.showDoneToast(ContentListFragment.this.getActivity(), R.string.book_list_toast_set_read);
          } else {
            ToastHelper.showDoneToast(ContentListFragment.this.getActivity(), R.string.book_list_toast_set_unread);
          }
        } else {
          if (this.read) {
            ToastHelper.showDoneToast(ContentListFragment.this.getActivity(), R.string.series_list_toast_set_read);
          } else {
            ToastHelper.showDoneToast(ContentListFragment.this.getActivity(), R.string.series_list_toast_set_unread);
          }
        }

        // The fetched book or series replaces the matching row, and the following notify redraws
        // the list.
        ContentListFragment.this.contentAdapter.updateItem(result);
        ContentListFragment.this.contentAdapter.notifyDataSetChanged();
      } else {
        // The failure toasts follow the same split as the success toasts.
        if (this.contentId.getContentType() == ContentType.BOOK) {
          if (this.read) {
            ToastHelper.showErrorToast(ContentListFragment.this.getActivity(), R.string.book_list_toast_failed_to_set_read);
          } else {
            ToastHelper.showErrorToast(ContentListFragment.this.getActivity(), R.string.book_list_toast_failed_to_set_unread);
          }
        } else {
          if (this.read) {
            ToastHelper.showErrorToast(ContentListFragment.this.getActivity(), R.string.series_list_toast_failed_to_set_read);
          } else {
            ToastHelper.showErrorToast(ContentListFragment.this.getActivity(), R.string.series_list_toast_failed_to_set_unread);
          }
        }
      }
    }
  }
}
