package com.aldelio.cc.client.ui.activity;

import android.os.AsyncTask;

import com.aldelio.cc.client.util.AsyncTaskUtils;

/**
 * Builds a fresh HistoryLoadTask for the viewer on each request.
 */
class ViewerOpenTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, byte[]> {
    final ViewerActivity activity;

    ViewerOpenTaskFactory(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public AsyncTask<Void, Void, byte[]> create() {
        return activity.new HistoryLoadTask(activity);
    }
}
