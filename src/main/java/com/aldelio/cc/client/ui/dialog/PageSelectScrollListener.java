/*
 * Runs on every scroll of the page strip and writes straight into the dialog's package-private
 * pageNo and seek bar, so the saved page and the bar follow the strip.
 */
package com.aldelio.cc.client.ui.dialog;

import com.aldelio.cc.client.ui.loader.BookDetailLoader;
import com.aldelio.cc.client.viewer.page.PageDirection;

import it.sephiroth.android.library.widget.AbsHListView;

/**
 * Keeps the current page and the seek bar in sync with the middle visible item of the list.
 */
class PageSelectScrollListener implements AbsHListView.OnScrollListener {

  final PageSelectDialog dialog;

  private final PageDirection pageDirection;

  private final BookDetailLoader.BookDetail detail;

  PageSelectScrollListener(final PageSelectDialog dialog,
      final PageDirection pageDirection,
      final BookDetailLoader.BookDetail detail) {
    this.dialog = dialog;
    this.pageDirection = pageDirection;
    this.detail = detail;
  }

  @Override
  public void onScrollStateChanged(final AbsHListView view, final int scrollState) {}

  @Override
  public void onScroll(final AbsHListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
    // The middle item is the first visible index plus half the visible count: first 6 with 5
    // visible gives 8, which is page 9 left-to-right or, with 20 pages, page 12 right-to-left; the
    // bar progress comes out as 8 in both cases.
    int middleCount = firstVisibleItem + (visibleItemCount / 2);
    if (this.pageDirection == PageDirection.RIGHT_TO_LEFT) {
      this.dialog.pageNo = this.detail.getBook().getPageCount().intValue() - middleCount;
    } else {
      this.dialog.pageNo = middleCount + 1;
    }
    if (this.pageDirection == PageDirection.RIGHT_TO_LEFT) {
     // set seekbar pos
      this.dialog.pageSeekBar.setProgress(this.dialog.pageCount - this.dialog.pageNo + 1);
    } else {
      this.dialog.pageSeekBar.setProgress(this.dialog.pageNo - 1);
    }
  }
}
