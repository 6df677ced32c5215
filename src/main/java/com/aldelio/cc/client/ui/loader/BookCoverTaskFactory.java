/*
 * Builds a BookCoverTask for one book and view when AsyncTaskUtils asks for it, and sets that task
 * as the view's tag at creation. loadCover and showCover compare against this tag to tell whether
 * the view has been reused.
 */
package com.aldelio.cc.client.ui.loader;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.aldelio.cc.client.cache.AbstractPageCache.CachedPage;
import com.aldelio.cc.client.model.BookID;
import com.aldelio.cc.client.util.AsyncTaskUtils.TaskFactory;

class BookCoverTaskFactory implements TaskFactory<Void, Void, CachedPage> {

  final BookCoverLoader loader;

  private final BookID bookId;

  private final CachedPage cachedImage;

  private final ImageView view;

  BookCoverTaskFactory(BookCoverLoader loader, BookID bookId, CachedPage cachedImage, ImageView view) {
    this.loader = loader;
    this.bookId = bookId;
    this.cachedImage = cachedImage;
    this.view = view;
  }

  @Override
  public AsyncTask<Void, Void, CachedPage> create() {
    BookCoverLoader.BookCoverTask task = this.loader.new BookCoverTask(this.bookId, this.cachedImage, this.view);
    this.view.setTag(task);
    return task;
  }
}
