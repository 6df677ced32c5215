package com.aldelio.cc.client.ui.activity;

import android.os.AsyncTask;

import com.aldelio.cc.client.util.AsyncTaskUtils;

/**
 * Supplies a new PageRefreshTask for each run, because an AsyncTask can execute only once.
 */
class ViewerMoveRepeatTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, byte[]> {
    final ViewerActivity activity;

    ViewerMoveRepeatTaskFactory(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public AsyncTask<Void, Void, byte[]> create() {
        // PageRefreshTask is an inner class, so each instance is bound to this activity.
        return activity.new PageRefreshTask();
    }
}
