/*
 * Builds a SetPublisherTask for AsyncTaskUtils, bound to the fragment's activity and to the ID of
 * the item being changed; the activity is looked up each time create runs.
 */
package com.aldelio.cc.client.ui.fragment;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.aldelio.cc.client.model.ID;
import com.aldelio.cc.client.model.Publisher;
import com.aldelio.cc.client.ui.task.SetPublisherTask;
import com.aldelio.cc.client.util.AsyncTaskUtils;

class FragmentPublisherTaskFactory implements AsyncTaskUtils.TaskFactory<Publisher, Void, Boolean>
{
  final Fragment fragment;
  private final ID id;

  FragmentPublisherTaskFactory(Fragment fragment, ID id)
  {
    this.fragment = fragment;
    this.id = id;
  }

  @Override
  public AsyncTask<Publisher, Void, Boolean> create()
  {
    return new SetPublisherTask(fragment.getActivity(), this.id);
  }
}
