/*
 * When the progress dialog is dismissed, its PageLoadTask is cancelled with cancel(true), which
 * may interrupt a running doInBackground, so closing the dialog stops the load.
 */
package com.aldelio.cc.client.ui.activity;

import com.aldelio.cc.client.util.ProgressDialogFragment;

class ViewerTaskCancelCallback implements ProgressDialogFragment.DismissListener {
    final ViewerActivity.PageLoadTask task;

    ViewerTaskCancelCallback(ViewerActivity.PageLoadTask task) {
        this.task = task;
    }

    @Override
    public void onDismissed() {
        this.task.cancel(true);
    }
}
