/*
 * Supplies a new SetCompletedTask with completed set to true for the stored series' ID on each
 * create() call, bound to the owner fragment through owner.new, because an AsyncTask runs only
 * once.
 */
package com.aldelio.cc.client.ui.fragment;

import android.os.AsyncTask;

import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.util.AsyncTaskUtils.TaskFactory;

class SetCompletedTaskFactory implements TaskFactory<Void, Void, Series>
{
    private final Series series;
    final BookshelfFragment owner;

    SetCompletedTaskFactory(BookshelfFragment owner, Series series)
    {
        this.owner = owner;
        this.series = series;
    }

    @Override
    public AsyncTask<Void, Void, Series> create()
    {
        return owner.new SetCompletedTask(series.getId(), true);
    }
};
