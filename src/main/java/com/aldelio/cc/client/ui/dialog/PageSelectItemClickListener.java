/*
 * Holds the page direction and book detail captured when showPages ran. On a tap it turns the list
 * position into a 1-based page number for the dialog's listener, and it dismisses the dialog
 * whether or not a listener was reached.
 */
package com.aldelio.cc.client.ui.dialog;

import android.view.View;

import com.aldelio.cc.client.ui.loader.BookDetailLoader;
import com.aldelio.cc.client.viewer.page.PageDirection;

import it.sephiroth.android.library.widget.AdapterView;

/**
 * Reports the tapped page (taking the page direction into account) and closes the dialog.
 */
class PageSelectItemClickListener implements AdapterView.OnItemClickListener {

  final PageSelectDialog dialog;

  private final PageDirection pageDirection;

  private final BookDetailLoader.BookDetail detail;

  PageSelectItemClickListener(final PageSelectDialog dialog,
      final PageDirection pageDirection,
      final BookDetailLoader.BookDetail detail) {
    this.dialog = dialog;
    this.pageDirection = pageDirection;
    this.detail = detail;
  }

  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    // call listener
    if (this.dialog.listener != null) {
      PageSelectedListener listener = this.dialog.listener.get();
      if (listener != null) {
        // Right-to-left shows the last page first: with 20 pages, position 0 is page 20 and
        // position 19 is page 1; otherwise position 0 is page 1.
        if (this.pageDirection == PageDirection.RIGHT_TO_LEFT) {
          listener.onPageSelected(this.dialog, (this.detail.getBook().getPageCount().intValue() - position));
        } else {
          listener.onPageSelected(this.dialog, (position + 1));
        }
      }
    }
    this.dialog.dismiss();
  }
}
