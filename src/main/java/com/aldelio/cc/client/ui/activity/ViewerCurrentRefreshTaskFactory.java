/*
 * Gives the same kind of task as ViewerCurrentPageTaskFactory: a fresh PageLoadTask with the
 * CURRENT target and false as the page-move flag, one per call.
 */
package com.aldelio.cc.client.ui.activity;

import android.os.AsyncTask;

import com.aldelio.cc.client.util.AsyncTaskUtils;

class ViewerCurrentRefreshTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, byte[]> {
    final ViewerActivity activity;

    ViewerCurrentRefreshTaskFactory(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public AsyncTask<Void, Void, byte[]> create() {
        return activity.new PageLoadTask(activity, ViewerActivity.LoadTarget.CURRENT, false);
    }
}
