/*
 * Gives a new NEXT-target PageLoadTask on each create call, since an AsyncTask instance runs only
 * once. The constructor fixes isPageMove for every task the factory builds.
 */
package com.aldelio.cc.client.ui.activity;

import android.os.AsyncTask;

import com.aldelio.cc.client.util.AsyncTaskUtils;

/**
 * Builds a PageLoadTask for the next book, passing the flag through unchanged.
 */
class ViewerNextBookTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, byte[]> {
    final ViewerActivity activity;
    /**
     * Fixed for the factory's lifetime, so a caller that needs the other value must build a second
     * factory.
     */
    private final boolean isPageMove;

    ViewerNextBookTaskFactory(ViewerActivity activity, boolean isPageMove) {
        this.activity = activity;
        this.isPageMove = isPageMove;
    }

    @Override
    public AsyncTask<Void, Void, byte[]> create() {
        return activity.new PageLoadTask(activity, ViewerActivity.LoadTarget.NEXT, this.isPageMove);
    }
}
