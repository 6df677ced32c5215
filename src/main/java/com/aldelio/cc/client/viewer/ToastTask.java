/*
 * A Runnable that shows a string resource as a toast on the ImageViewer's activity. The success
 * flag chooses the done toast or the error toast.
 */
package com.aldelio.cc.client.viewer;

import com.aldelio.cc.client.util.ToastHelper;

class ToastTask implements Runnable {

  private final int messageId;
  private final boolean success;
  final ViewerManager.ImageViewer owner;
  
  ToastTask(ViewerManager.ImageViewer imageViewer, boolean success, int messageId) {
    this.owner     = imageViewer;
    this.success   = success;
    this.messageId = messageId;
  }
  
  @Override
  public void run() {
    if (success) {
      ToastHelper.showDoneToast(owner.activity, messageId);
    }
    else {
      ToastHelper.showErrorToast(owner.activity, messageId);
    }
  }
}
