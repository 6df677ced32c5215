/*
 * Shows a list of books, either a fixed set of book IDs or the books of one series, and lets the
 * user act on each book. The source comes from the fragment arguments or saved state, and it must
 * be in place before onCreateLoader runs, because that method builds a BookListLoader from it.
 * Loaded books go into a BookAdapter and then the list is shown; a tap is passed to a weakly held
 * ContentSelectListener. A long press opens a SelectListDialog, and the chosen tag goes to
 * onItemSelected, which opens a dialog or starts a background task. The dialogs report back
 * through the author, publisher and tags callbacks, and each callback starts an update task
 * through a task factory.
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
import com.aldelio.cc.client.model.Author;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.model.BookID;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.ID;
import com.aldelio.cc.client.model.Publisher;
import com.aldelio.cc.client.model.SeriesID;
import com.aldelio.cc.client.model.Tag;
import com.aldelio.cc.client.ui.adapter.BookAdapter;
import com.aldelio.cc.client.ui.adapter.ScrollStateListener;
import com.aldelio.cc.client.ui.dialog.AuthorDialog;
import com.aldelio.cc.client.ui.dialog.PublisherSelectedListener;
import com.aldelio.cc.client.ui.dialog.TagsSelectedListener;
import com.aldelio.cc.client.ui.dialog.BookInfoDialog;
import com.aldelio.cc.client.ui.dialog.BookTagsDialogFragment;
import com.aldelio.cc.client.ui.dialog.DownloadDialog;
import com.aldelio.cc.client.ui.dialog.PublisherSearchDialog;
import com.aldelio.cc.client.ui.dialog.SelectListDialog;
import com.aldelio.cc.client.ui.dialog.AuthorsSelectedListener;
import com.aldelio.cc.client.ui.loader.BookCoverLoader;
import com.aldelio.cc.client.ui.loader.BookListLoader;
import com.aldelio.cc.client.util.AsyncTaskUtils;
import com.aldelio.cc.client.util.BookIconResolver;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BookListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<Book>>,
AdapterView.OnItemLongClickListener, PublisherSelectedListener, TagsSelectedListener,
AuthorsSelectedListener, SelectListDialog.SelectListener {

  /**
   * Menu tags: each SelectListDialog.ListItem carries one, and the dialog hands it back to
   * onItemSelected. ContentListFragment reuses these constants, and it is the only user of
   * COMPLETED (8) and UNCOMPLETED (9).
   */
  public static final int USED_FOR_CONTEXT_MENU_TAG_SET_AUTHOR = 1;
  public static final int USED_FOR_CONTEXT_MENU_TAG_SET_PUBLISHER = 2;
  public static final int USED_FOR_CONTEXT_MENU_TAG_SET_TAG = 3;
  public static final int USED_FOR_CONTEXT_MENU_TAG_SET_READ = 4;
  public static final int USED_FOR_CONTEXT_MENU_TAG_SET_UNREAD = 5;
  public static final int USED_FOR_CONTEXT_MENU_TAG_DOWNLOAD = 6;
  public static final int USED_FOR_CONTEXT_MENU_TAG_SHOW_BOOK_INFO = 7;
  public static final int USED_FOR_CONTEXT_MENU_TAG_SET_COMPLETED = 8;
  public static final int USED_FOR_CONTEXT_MENU_TAG_SET_UNCOMPLETED = 9;

  /**
   * The same key serves the creation arguments and the saved instance state, so onCreate can read
   * it from either bundle.
   */
  private static final String ARG_BOOK_IDS = BookListFragment.class.getName() + ".BookID"; //$NON-NLS-1$

  private static final String ARG_SERIES_ID = BookListFragment.class.getName() + ".SeriesID"; //$NON-NLS-1$

  private BookAdapter bookAdapter;

  /**
   * Only one of bookIds and seriesId is set by newInstance; if both were present, onCreate would
   * take bookIds.
   */
  private ArrayList<BookID> bookIds;

  private SeriesID seriesId;

  private BookCoverLoader coverLoader;

  /**
   * Weak, so this fragment does not keep the listener alive; the listener is not put in the bundle
   * and stays null after recreation until setListener is called again.
   */
  private WeakReference<ContentSelectListener> listener;

  @Override
  public void onLoadFinished(Loader<List<Book>> loader, List<Book> data) {
    // Delegates so the result handling lives in the public onBooksLoaded.
    this.onBooksLoaded(loader, data);
  }

  /**
   * The series ID goes into the arguments so the platform can restore it when it recreates the
   * fragment; the listener can only be set directly.
   */
  public static BookListFragment newInstance(SeriesID seriesId, ContentSelectListener listener) {
    BookListFragment fragment = new BookListFragment();
    Bundle args = new Bundle();
    args.putSerializable(ARG_SERIES_ID, seriesId);
    fragment.setArguments(args);
    fragment.setListener(listener);
    return fragment;
  }

  public static BookListFragment newInstance(ArrayList<BookID> bookIds, ContentSelectListener listener) {
    BookListFragment fragment = new BookListFragment();
    Bundle args = new Bundle();
    args.putSerializable(ARG_BOOK_IDS, bookIds);
    fragment.setArguments(args);
    fragment.setListener(listener);
    return fragment;
  }

  /**
   * fragmentにlistenerをセットします。.
   * 
   * @param listener
   *          リスナー
   * @return this
   */
  public BookListFragment setListener(ContentSelectListener listener) {
    this.listener = new WeakReference<ContentSelectListener>(listener);
    return this;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created in onCreate because onActivityCreated, which runs later, hands this loader to the
    // adapter.
    this.coverLoader = new BookCoverLoader(this.getActivity());
    this.coverLoader.setPlaceholder(BookIconResolver.getBookIconRes());

    // On first creation there is no saved state, so the arguments supply the source; after
    // recreation the keys written by onSaveInstanceState are read instead.
    if (savedInstanceState == null) {
      savedInstanceState = getArguments();
    }
    if (savedInstanceState != null) {
      // The book ID list is checked first, so seriesId is read only when no ID list was stored.
      if (savedInstanceState.containsKey(ARG_BOOK_IDS)) {
        this.bookIds = (ArrayList<BookID>) savedInstanceState.getSerializable(ARG_BOOK_IDS);
      } else if (savedInstanceState.containsKey(ARG_SERIES_ID)) {
        this.seriesId = (SeriesID) savedInstanceState.getSerializable(ARG_SERIES_ID);
      }
    }

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // リストの初期化
    this.setEmptyText(ComicCafeApplication.getResourceString(R.string.ui_common_empty_list));

    this.bookAdapter = new BookAdapter(this.getActivity(), new ScrollStateListener(this.getListView()), this.coverLoader);

    this.setListAdapter(this.bookAdapter);
    // Keeps the list hidden until onBooksLoaded delivers the first result.
    this.setListShown(false);

    this.getListView().setOnItemLongClickListener(this);

    // Loader ID 0 is the only loader here; onCreateLoader ignores the bundle passed in and reads
    // the fields set in onCreate.
    getLoaderManager().initLoader(0, savedInstanceState, this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Both keys are written when set, which lets onCreate restore the same source after the
    // fragment is recreated.
    if (this.bookIds != null) {
      outState.putSerializable(ARG_BOOK_IDS, this.bookIds);
    }
    if (this.seriesId != null) {
      outState.putSerializable(ARG_SERIES_ID, this.seriesId);
    }
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    Content content = (Content) l.getItemAtPosition(position);
    // No callback fires if setListener was never called or the listener has already been
    // collected.
    if (this.listener != null) {
      ContentSelectListener listener = this.listener.get();
      if (listener != null) {
        listener.onContentSelected(this, content);
      }
    }
  }

  @Override
  public Loader<List<Book>> onCreateLoader(int id, Bundle args) {
    BookListLoader result = null;
    // A book ID list takes precedence over a series ID; with neither set, for example when the
    // fragment is created without newInstance, loading fails with the exception below.
    if (this.bookIds != null) {
      result = new BookListLoader(this.getActivity(), this.bookIds);
    } else if (this.seriesId != null) {
      result = new BookListLoader(this.getActivity(), this.seriesId);
    } else {
      throw new RuntimeException("need to specify books or seriesId.");
    }
    return result;
  }

  /**
   * 書籍リストがロードされた際のイベントリスナ.
   * 
   * @param loader
   *          ローダ
   * @param books
   *          ロードされたBookリスト
   */
  public void onBooksLoaded(Loader<List<Book>> loader, List<Book> books) {
    // The adapter's items are replaced as a whole, so every reload overwrites the previous list.
    this.bookAdapter.replaceItems(books);
    // Animates the list in only when the fragment is on screen; a result delivered before resume
    // is shown at once without animation.
    if (this.isResumed()) {
      this.setListShown(true);
    } else {
      this.setListShownNoAnimation(true);
    }
  }

  @Override
  public void onLoaderReset(Loader<List<Book>> loader) {
    // A reset can arrive before onActivityCreated has built the adapter, hence the null check.
    if (this.bookAdapter != null) {
      this.bookAdapter.clear();
    }
  }

  @Override
  public void onItemSelected(int tag, Object data) {
    // data is the Book that onItemLongClick stored in the chosen ListItem.
    Book book = (Book) data;
    switch (tag) {
    case USED_FOR_CONTEXT_MENU_TAG_SET_AUTHOR:
      // The fragment is passed as the callback, so the author choice comes back through
      // onAuthorsSelected; the publisher and tag dialogs below work the same way.
      AuthorDialog.newInstance(book.getId(), BookListFragment.this).show(this.getFragmentManager(), "author");
      break;
    case USED_FOR_CONTEXT_MENU_TAG_SET_PUBLISHER:
      PublisherSearchDialog.newInstance(book.getId(), this).show(this.getFragmentManager(), "publisher");
      break;
    case USED_FOR_CONTEXT_MENU_TAG_SET_TAG:
      BookTagsDialogFragment.newInstance(book.getId(), BookListFragment.this).show(this.getFragmentManager(), "tag");
      break;
    case USED_FOR_CONTEXT_MENU_TAG_SET_READ:
      // A factory is passed rather than a task because an AsyncTask instance can run only once, so
      // the helper needs a way to build new ones.
      AsyncTaskUtils.executeWithRetry(new SetBookReadTaskFactory(this, book));
      break;
    case USED_FOR_CONTEXT_MENU_TAG_SET_UNREAD:
      AsyncTaskUtils.executeWithRetry(new SetBookUnreadTaskFactory(this, book));
      break;
    case USED_FOR_CONTEXT_MENU_TAG_DOWNLOAD:
      DownloadDialog.newInstance(book).show(this.getFragmentManager(), "download");
      break;
    case USED_FOR_CONTEXT_MENU_TAG_SHOW_BOOK_INFO:
      BookInfoDialog.newInstance(book.getId()).show(this.getFragmentManager(), "bookinfo");
      break;
    // The completed and uncompleted tags are never offered in this fragment's menu, so they end up
    // here and do nothing.
    default:
      break;
    }
  }

  @Override
  public void onAuthorsSelected(Fragment dialog, ID bookId,
      List<Author> authors) {
    // The selected authors are passed as the task's execute parameters; bookId is held by the
    // factory.
    AsyncTaskUtils.executeWithRetry(new FragmentAuthorTaskFactory(this, bookId), authors);
  }

  @Override
  public void onPublisherSelected(Fragment dialog, ID bookId,
      Publisher publisher) {
    AsyncTaskUtils.executeWithRetry(new FragmentPublisherTaskFactory(this, bookId), publisher);
  }

  @Override
  public void onTagsSelected(Fragment dialog, ID bookId, List<Tag> tags) {
    // The tag list is turned into an array so it can be passed as the task's varargs parameters.
    AsyncTaskUtils.executeWithRetry(new FragmentTagTaskFactory(this, bookId), tags.toArray(new Tag[tags.size()]));
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    Book book = (Book) parent.getItemAtPosition(position);
    java.util.ArrayList<SelectListDialog.ListItem> items = new ArrayList<SelectListDialog.ListItem>();
    // Seven actions, all carrying the same Book as data so onItemSelected knows which row was
    // pressed.
    items.add(new SelectListDialog.ListItem(R.string.context_menu_set_author, R.drawable.context_menu_set_author, BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_AUTHOR, book));
    items.add(new SelectListDialog.ListItem(R.string.context_menu_set_publisher, R.drawable.context_menu_set_publisher, BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_PUBLISHER, book));
    items.add(new SelectListDialog.ListItem(R.string.context_menu_set_tag, R.drawable.context_menu_set_tag, BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_TAG, book));
    items.add(new SelectListDialog.ListItem(R.string.context_menu_set_read, R.drawable.context_menu_set_read, BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_READ, book));
    items.add(new SelectListDialog.ListItem(R.string.context_menu_set_unread, R.drawable.context_menu_set_unread, BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SET_UNREAD, book));
    items.add(new SelectListDialog.ListItem(R.string.context_menu_download, R.drawable.context_menu_download, BookListFragment.USED_FOR_CONTEXT_MENU_TAG_DOWNLOAD, book));
    items.add(new SelectListDialog.ListItem(R.string.context_menu_show_book_info, R.drawable.context_menu_show_book_info, BookListFragment.USED_FOR_CONTEXT_MENU_TAG_SHOW_BOOK_INFO, book));

    SelectListDialog.newInstance(items, BookListFragment.this).show(this.getFragmentManager(), "contextMenu");
    // Returning true consumes the long press, so the row's ordinary click is not also triggered.
    return true;
  }

  /**
   * An inner class so it can reach this fragment's activity and adapter; it runs one set-read or
   * set-unread call for one book.
   */
  class SetBookReadTask extends AsyncTask<Void, Void, Book> {

    private final BookID bookId;

    private final boolean read;

    SetBookReadTask(BookID bookId, boolean read) {
      this.bookId = bookId;
      this.read = read;
    }

    @Override
    protected Book doInBackground(Void... params) {
      return this.loadBook(params);
    }

    @Override
    protected void onPostExecute(Book result) {
      this.updateBook(result);
    }

    /**
     * Runs on the worker thread. The book is fetched again only when setRead returns true, so the
     * adapter gets the server's current state; a false return or any exception leaves the result
     * null.
     */
    protected Book loadBook(Void... params) {
      Book result = null;
      try {
        if (BookApi.setRead(this.bookId, this.read)) {
          result = BookApi.getBook(this.bookId);
        }
      } catch (Exception e) {
        DebugLog.error("error occurred while executing AsyncTask.", e);
      }
      return result;
    }

    /**
     * Runs on the UI thread. A null result means the call failed, and the error toast is chosen by
     * the read flag; for example, a failed unread request shows
     * book_list_toast_failed_to_set_unread.
     */
    protected void updateBook(Book result) {
      if (result != null) {
        if (this.read) {
          ToastHelper.showDoneToast(BookListFragment.this.getActivity(),
              R.string.book_list_toast_set_read);
        } else {
          ToastHelper.showDoneToast(BookListFragment.this.getActivity(),
              R.string.book_list_toast_set_unread);
        }

        // The fetched book replaces its row in the adapter, and the following notify redraws the
        // list.
        BookListFragment.this.bookAdapter.refresh(result);
        BookListFragment.this.bookAdapter.notifyDataSetChanged();
      } else {
        if (this.read) {
          ToastHelper.showErrorToast(BookListFragment.this.getActivity(),
              R.string.book_list_toast_failed_to_set_read);
        } else {
          ToastHelper.showErrorToast(BookListFragment.this.getActivity(),
              R.string.book_list_toast_failed_to_set_unread);
        }
      }
    }
  }

  /**
   * Builds a fresh SetBookReadTask for each attempt; the unread subclass passes false.
   */
  static class SetBookReadTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, Book> {

    /**
     * The fragment that each new task is bound to as its enclosing instance.
     */
    private final BookListFragment owner;

    private final Book book;

    private final boolean read;

    SetBookReadTaskFactory(BookListFragment owner, Book book) {
      this(owner, book, true);
    }

    SetBookReadTaskFactory(BookListFragment owner, Book book, boolean read) {
      this.owner = owner;
      this.book = book;
      this.read = read;
    }

    @Override
    public AsyncTask<Void, Void, Book> create() {
      // The owner.new syntax binds each new task to the owning fragment so it can update that
      // fragment's adapter.
      return this.owner.new SetBookReadTask(this.book.getId(), this.read);
    }
  }

  /**
   * Differs only in passing false, so every task it builds marks the book as unread.
   */
  static class SetBookUnreadTaskFactory extends SetBookReadTaskFactory {

    SetBookUnreadTaskFactory(BookListFragment owner, Book book) {
      super(owner, book, false);
    }
  }
}
