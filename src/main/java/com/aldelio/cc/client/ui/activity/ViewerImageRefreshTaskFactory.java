package com.aldelio.cc.client.ui.activity;

import android.os.AsyncTask;

import com.aldelio.cc.client.util.AsyncTaskUtils;

/**
 * Refreshes the image with a fresh PageRefreshTask, built on each call.
 */
class ViewerImageRefreshTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, byte[]> {
    final ViewerActivity activity;

    ViewerImageRefreshTaskFactory(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public AsyncTask<Void, Void, byte[]> create() {
        return activity.new PageRefreshTask();
    }
}
