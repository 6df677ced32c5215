/*
 * Builds a new SetTagTask for the owner fragment's activity and the given ID on every create()
 * call, because an AsyncTask instance executes only once; the selected tags are passed afterwards
 * as varargs execute parameters.
 */
package com.aldelio.cc.client.ui.fragment;

import android.os.AsyncTask;

import com.aldelio.cc.client.model.ID;
import com.aldelio.cc.client.model.Tag;
import com.aldelio.cc.client.ui.task.SetTagTask;
import com.aldelio.cc.client.util.AsyncTaskUtils.TaskFactory;

class TagTaskFactory implements TaskFactory<Tag, Void, Boolean>
{
    private final ID id;
    final BookshelfFragment owner;

    TagTaskFactory(BookshelfFragment owner, ID id)
    {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public AsyncTask<Tag, Void, Boolean> create()
    {
        return new SetTagTask(owner.getActivity(), id);
    }
};
