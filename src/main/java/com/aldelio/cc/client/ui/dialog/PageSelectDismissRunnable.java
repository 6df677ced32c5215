/*
 * Posted by PageSelectDialog when no book detail loads; running it dismisses that dialog.
 */
package com.aldelio.cc.client.ui.dialog;

class PageSelectDismissRunnable implements Runnable {

  final PageSelectDialog dialog;

  PageSelectDismissRunnable(final PageSelectDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void run() {
    dialog.dismiss();
  }
}
