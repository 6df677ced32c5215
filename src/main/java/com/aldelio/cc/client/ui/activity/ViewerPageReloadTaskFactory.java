package com.aldelio.cc.client.ui.activity;

import android.os.AsyncTask;

import com.aldelio.cc.client.util.AsyncTaskUtils;

/**
 * Builds a PageReloadTask carrying the flag supplied at construction, new on each call.
 */
class ViewerPageReloadTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, byte[]> {
    final ViewerActivity activity;
    private final boolean forceRefresh;

    /**
     * forceRefresh is fixed for the factory's life; every retry gets the same value.
     */
    ViewerPageReloadTaskFactory(ViewerActivity activity, boolean forceRefresh) {
        this.activity = activity;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public AsyncTask<Void, Void, byte[]> create() {
        return activity.new PageReloadTask(activity, this.forceRefresh);
    }
}
