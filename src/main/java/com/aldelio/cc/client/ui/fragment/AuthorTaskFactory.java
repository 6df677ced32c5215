/*
 * Builds a new SetAuthorTask for the owner fragment's activity and the given ID on every create()
 * call, because an AsyncTask instance can execute only once. The chosen authors arrive later as
 * the task's execute parameters.
 */
package com.aldelio.cc.client.ui.fragment;

import android.os.AsyncTask;

import com.aldelio.cc.client.model.Author;
import com.aldelio.cc.client.model.ID;
import com.aldelio.cc.client.ui.task.SetAuthorTask;
import com.aldelio.cc.client.util.AsyncTaskUtils.TaskFactory;

import java.util.List;

class AuthorTaskFactory implements TaskFactory<List<Author>, Void, Boolean>
{
    private final ID id;
    final BookshelfFragment owner;

    AuthorTaskFactory(BookshelfFragment owner, ID id)
    {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public AsyncTask<List<Author>, Void, Boolean> create()
    {
        return new SetAuthorTask(owner.getActivity(), id);
    }
};
