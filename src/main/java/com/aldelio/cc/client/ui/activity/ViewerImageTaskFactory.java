package com.aldelio.cc.client.ui.activity;

import android.os.AsyncTask;

import com.aldelio.cc.client.util.AsyncTaskUtils;

/**
 * Builds a new PageRefreshTask on each call, because an AsyncTask can execute only once.
 */
class ViewerImageTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, byte[]> {
    final ViewerActivity activity;

    ViewerImageTaskFactory(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public AsyncTask<Void, Void, byte[]> create() {
        return activity.new PageRefreshTask();
    }
}
