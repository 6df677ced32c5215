/*
 * On each call, creates a new PageLoadTask for the viewer's CURRENT target with false as the
 * page-move flag, since an AsyncTask that has run cannot run again.
 */
package com.aldelio.cc.client.ui.activity;

import android.os.AsyncTask;

import com.aldelio.cc.client.util.AsyncTaskUtils;

class ViewerCurrentPageTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, byte[]> {
    final ViewerActivity activity;

    ViewerCurrentPageTaskFactory(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public AsyncTask<Void, Void, byte[]> create() {
        return activity.new PageLoadTask(activity, ViewerActivity.LoadTarget.CURRENT, false);
    }
}
