/*
 * Builds a SetTagTask for AsyncTaskUtils whose parameters are individual tags, bound to the
 * fragment's activity and to the ID of the item being tagged.
 */
package com.aldelio.cc.client.ui.fragment;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.aldelio.cc.client.model.ID;
import com.aldelio.cc.client.model.Tag;
import com.aldelio.cc.client.ui.task.SetTagTask;
import com.aldelio.cc.client.util.AsyncTaskUtils;

class FragmentTagTaskFactory implements AsyncTaskUtils.TaskFactory<Tag, Void, Boolean>
{
  final Fragment fragment;
  private final ID id;

  FragmentTagTaskFactory(Fragment fragment, ID id)
  {
    this.fragment = fragment;
    this.id = id;
  }

  @Override
  public AsyncTask<Tag, Void, Boolean> create()
  {
    return new SetTagTask(fragment.getActivity(), this.id);
  }
}
