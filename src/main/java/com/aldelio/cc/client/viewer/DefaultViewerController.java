package com.aldelio.cc.client.viewer;

import android.graphics.Point;
import android.os.Handler;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.api.BookApi;
import com.aldelio.cc.client.api.BookmarkApi;
import com.aldelio.cc.client.api.ReadingHistoryApi;
import com.aldelio.cc.client.cache.PageCache;
import com.aldelio.cc.client.exceptions.ServerException;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.model.Bookmark;
import com.aldelio.cc.client.model.FileSortingMode;
import com.aldelio.cc.client.model.ReadingHistory;
import com.aldelio.cc.client.model.Tag;
import com.aldelio.cc.client.ui.activity.ViewerActivity;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.DisplayUtils;
import com.aldelio.cc.client.util.ToastHelper;
import com.aldelio.cc.client.viewer.page.PageDirection;
import com.aldelio.cc.client.viewer.page.PageNavigator;
import com.aldelio.cc.client.viewer.page.PageOperation;
import com.aldelio.cc.client.viewer.page.PageState;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Page logic for one book: moves with a PageNavigator, fetches page images through the shared
 * PageCache, preloads the next page and registers the reading history.
 */
public class DefaultViewerController extends ViewerManager implements ViewerController {

  /**
   * One cache for all books, so its disk directory is opened once.
   */
  private static PageCache pageCache;

  private final ViewerActivity activity;
  private final Handler handler;
  private final Book book;
  private final PageNavigator navigator;
  private final ImageViewer imageViewer;
  private final PageHistoryCache historyCache;
  // preloads, history records and other server calls run here one after another
  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  // pages shown since the book was opened, sent with each history record
  private final Set<Integer> readPages = new TreeSet<Integer>();

  private volatile PageState pageState;
  private volatile Point screenSize;

  public DefaultViewerController(ViewerActivity activity, Handler handler, Book book, int pageNo) {
    this.activity = activity;
    this.handler = handler;
    this.book = book;
    this.imageViewer = new ImageViewer(activity);
    this.historyCache = new PageHistoryCache(this, 4, 0.75f, false, handler, activity);
    this.navigator = new PageNavigator(book.getId(), book.getPageCount(),
        AppSettings.getInstance().getValue(PreferenceKey.PAGE_OPERATION),
        AppSettings.getInstance().getValue(PreferenceKey.PAGE_DIRECTION));
    this.pageState = this.navigator.createState(pageNo);
    this.screenSize = DisplayUtils.getDisplaySize(activity.getWindowManager().getDefaultDisplay());
    // The first controller creates the cache, so a later change to DISC_CACHE_SIZE does not resize
    // it. The setting is in megabytes, so 100 gives 104857600 bytes.
    if (pageCache == null) {
      pageCache = new PageCache(activity.getApplicationContext(), 0.3f,
          1048576L * AppSettings.getInstance().getInt(PreferenceKey.DISC_CACHE_SIZE));
    }
  }

  /**
   * Called on pause: the pages in memory go to the disk cache.
   */
  @Override
  public void clearCache() {
    pageCache.dispose(false);
  }

  /**
   * Called on resume: the page operation and direction are read again from the settings.
   */
  @Override
  public void refresh() {
    setOperationAndDirection(AppSettings.getInstance().getValue(PreferenceKey.PAGE_OPERATION),
        AppSettings.getInstance().getValue(PreferenceKey.PAGE_DIRECTION));
  }

  @Override
  public void gotoPage(int page) {
    move(this.navigator.createState(page));
  }

  @Override
  public void previousPage() {
    move(this.navigator.retreat(this.pageState));
  }

  /**
   * ADD_BOOKMARK: bookmarks the page shown; a toast tells the result.
   */
  @Override
  public void addBookmark() {
    // The state is taken now, so a page turn before the request runs does not change the
    // bookmarked page.
    final Bookmark bookmark = new Bookmark(this.book.getId(), this.pageState);
    this.executor.execute(new Runnable() {
      @Override
      public void run() {
        boolean success = BookmarkApi.createBookmark(ServerConnectionManager.getInstance().getSessionId(), bookmark);
        // The toast is shown on the handler's thread.
        handler.post(new ToastTask(imageViewer, success, R.string.viewer_list_menu_add_bookmark));
      }
    });
  }

  /**
   * Called when the viewer drops this controller: no more background work is taken.
   */
  @Override
  public void dispose() {
    // Queued work still runs, but execute or submit after this throws RejectedExecutionException.
    this.executor.shutdown();
  }

  @Override
  public boolean hasPreviousPage() {
    // An equal state from retreat means there is no earlier page.
    return !this.navigator.retreat(this.pageState).equals(this.pageState);
  }

  /**
   * Turning forward: moves to the next page, false on the last one.
   */
  @Override
  public boolean moveForward() {
    return move(this.navigator.advance(this.pageState));
  }

  /**
   * Moves to the page, false when it is out of range or shown already.
   */
  @Override
  public boolean moveToPage(int page) {
    return move(this.navigator.createState(page));
  }

  @Override
  public Book getBook() {
    return this.book;
  }

  @Override
  public boolean containsBook(Book book) {
    return this.book.equals(book);
  }

  /**
   * Turning back: moves to the previous page, false on the first one.
   */
  @Override
  public boolean moveBackward() {
    return move(this.navigator.retreat(this.pageState));
  }

  /**
   * FORWARD_TO_ONE_PAGE: shifts a merged view one page on, false when nothing changes.
   */
  @Override
  public boolean incrementMergedPage() {
    return move(this.navigator.incrementMergedPage(this.pageState));
  }

  /**
   * BACK_TO_ONE_PAGE: shifts a merged view one page back, false when nothing changes.
   */
  @Override
  public boolean decrementMergedPage() {
    return move(this.navigator.decrementMergedPage(this.pageState));
  }

  @Override
  public void setOperationAndDirection(PageOperation op, PageDirection direction) {
    // The navigator maps the current state into the new mode, so the page stays where it was.
    this.pageState = this.navigator.changeOperation(op, direction, this.pageState);
  }

  @Override
  public PageState getPageState() {
    return this.pageState;
  }

  @Override
  public void setPageState(PageState pageState) {
    this.pageState = pageState;
  }

  /**
   * SET_COVER_IMAGE: makes the page shown the book's cover; a toast tells the result.
   */
  @Override
  public void setCoverImage() {
    // The state is copied before the task is queued, for the same reason as in addBookmark.
    final PageState pageState = this.pageState;
    this.executor.execute(new Runnable() {
      @Override
      public void run() {
        boolean success = BookApi.setCoverImage(book, pageState, activity.passwordStore.getPassword());
        handler.post(new ToastTask(imageViewer, success, R.string.viewer_list_menu_set_cover_image));
      }
    });
  }

  /**
   * A page being preloaded or known to need a password is fetched again. A shown page is added to
   * the history and the next page is preloaded.
   */
  @Override
  public byte[] getPageImage(int timeout, boolean forceRefresh) {
    // pageState is read once, so a concurrent move cannot mix two pages in one call.
    PageState state = this.pageState;
    byte[] data = forceRefresh ? null : pageCache.getPage(state, this.screenSize, getSortingMode());
    // The markers are compared by identity, because they are sentinel arrays and not page data.
    if (data == null || data == PageCache.EMPTY_MARKER || data == PageCache.NULL_MARKER) {
      data = fetchPage(state, timeout);
    }
    // Failed fetches and password-protected pages are neither recorded nor followed by a preload.
    if (data != null && data != PageCache.NULL_MARKER) {
      this.readPages.add(state.getPage());
      registerHistory(state);
      preload(this.navigator.advance(state));
    }
    return data;
  }

  @Override
  public void setTags(final List<Tag> tags) {
    this.executor.execute(new Runnable() {
      @Override
      public void run() {
        boolean success = BookApi.setTags(book.getId(), tags);
        handler.post(new ToastTask(imageViewer, success, R.string.viewer_list_menu_set_tag));
      }
    });
  }

  /**
   * Called when a setting that changes page images changes: the cached images are dropped.
   */
  @Override
  public void discardCachedPages() {
    pageCache.clear();
  }

  /**
   * Called with the new screen size after a configuration change.
   */
  @Override
  public void setScreenSize(Point point) {
    this.screenSize = point;
  }

  @Override
  public void showMessage(final String message) {
    this.handler.post(new Runnable() {
      @Override
      public void run() {
        ToastHelper.showInfoTextToast(activity, message);
      }
    });
  }

  @Override
  public boolean isPageCached() {
    return pageCache.hasPage(this.pageState, this.screenSize, getSortingMode());
  }

  /**
   * Goes to the state unless it is null or the page shown; true when the page changed.
   */
  private boolean move(PageState state) {
    if (state == null || state.equals(this.pageState)) {
      return false;
    }
    this.pageState = state;
    return true;
  }

  /**
   * Fetches and caches a page. A page that needs a password is marked and gives NULL_MARKER.
   */
  private byte[] fetchPage(PageState state, int timeout) {
    // The size is read once, so the request and the cache key agree even if the screen turns
    // meanwhile.
    Point size = this.screenSize;
    try {
      byte[] data = BookApi.fetchPageWithOptions(this.book, state, size.x, size.y, this.activity.passwordStore.getPassword(), 500, timeout);
      // A failed fetch is not cached, so the next request tries again.
      if (data != null) {
        pageCache.putPage(state, size, getSortingMode(), data);
      }
      return data;
    } catch (Exception e) {
      // BookApi throws ServerException, undeclared, when the server answers 403
      if (!(e instanceof ServerException)) {
        DebugLog.warn("failed to load page -- " + state, e);
        return null;
      }
      // The key is recorded so that later lookups know this page needs a password.
      pageCache.addKeyForBook(state, size, getSortingMode());
      return PageCache.NULL_MARKER;
    }
  }

  /**
   * Fetches the page in the background unless it is cached, pending or needs a password.
   */
  private void preload(final PageState state) {
    // Only null counts as absent, so pages marked pending or needing a password are not queued
    // again.
    if (pageCache.getPage(state, this.screenSize, getSortingMode()) == null) {
      // The page is marked before queueing, so a second call made before the fetch ends does not
      // queue it twice.
      pageCache.markPending(state, this.screenSize, getSortingMode());
      this.executor.execute(new Runnable() {
        @Override
        public void run() {
          // Preloads use a fixed timeout of 30000, independent of the caller's.
          fetchPage(state, 30000);
        }
      });
    }
  }

  /**
   * Sends the page to the reading history; PageHistoryCache keeps only the newest pending record.
   */
  private void registerHistory(PageState state) {
    final ReadingHistory history = new ReadingHistory(this.book.getId(), state);
    history.setReadPages(this.readPages);
    // The record runs on the executor after any work queued before it.
    this.historyCache.put(state, this.executor.submit(new Callable<HistoryResult>() {
      @Override
      public HistoryResult call() {
        return ReadingHistoryApi.createHistory(ServerConnectionManager.getInstance().getSessionId(), history)
            ? HistoryResult.CREATED : HistoryResult.FAILED_TO_CREATE_HISTORY;
      }
    }));
  }

  private FileSortingMode getSortingMode() {
    // The sorting mode is part of every cache key, so a change in it gives different keys.
    return AppSettings.getInstance().getValue(PreferenceKey.FILE_SORTING_MODE);
  }
}
