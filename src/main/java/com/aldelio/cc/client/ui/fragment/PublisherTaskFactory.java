/*
 * Builds a new SetPublisherTask for the owner fragment's activity and the given ID on every
 * create() call, because an AsyncTask instance can execute only once; the chosen publisher is
 * passed later as its execute parameter.
 */
package com.aldelio.cc.client.ui.fragment;

import android.os.AsyncTask;

import com.aldelio.cc.client.model.ID;
import com.aldelio.cc.client.model.Publisher;
import com.aldelio.cc.client.ui.task.SetPublisherTask;
import com.aldelio.cc.client.util.AsyncTaskUtils.TaskFactory;

class PublisherTaskFactory implements TaskFactory<Publisher, Void, Boolean>
{
    private final ID id;
    final BookshelfFragment owner;

    PublisherTaskFactory(BookshelfFragment owner, ID id)
    {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public AsyncTask<Publisher, Void, Boolean> create()
    {
        return new SetPublisherTask(owner.getActivity(), id);
    }
};
