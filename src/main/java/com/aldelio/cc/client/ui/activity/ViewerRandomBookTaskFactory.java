package com.aldelio.cc.client.ui.activity;

import android.os.AsyncTask;

import com.aldelio.cc.client.util.AsyncTaskUtils;

/**
 * Builds a fresh RandomBookLoadTask on each request, because a task instance can execute only once.
 */
class ViewerRandomBookTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, byte[]> {
    final ViewerActivity activity;

    ViewerRandomBookTaskFactory(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public AsyncTask<Void, Void, byte[]> create() {
        // Each retry starts a new task bound to the same activity.
        return activity.new RandomBookLoadTask(activity);
    }
}
