/*
 * Produces a fresh PageLoadTask aimed at PREVIOUS on every create call, because a task instance
 * cannot execute twice. The constructor sets the isPageMove value that each task receives.
 */
package com.aldelio.cc.client.ui.activity;

import android.os.AsyncTask;

import com.aldelio.cc.client.util.AsyncTaskUtils;

/**
 * Builds a PageLoadTask for the previous book, passing the flag through unchanged.
 */
class ViewerPreviousBookTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, byte[]> {
    final ViewerActivity activity;
    /**
     * Cannot change after construction, so every task from one factory gets the same value.
     */
    private final boolean isPageMove;

    ViewerPreviousBookTaskFactory(ViewerActivity activity, boolean isPageMove) {
        this.activity = activity;
        this.isPageMove = isPageMove;
    }

    @Override
    public AsyncTask<Void, Void, byte[]> create() {
        return activity.new PageLoadTask(activity, ViewerActivity.LoadTarget.PREVIOUS, this.isPageMove);
    }
}
