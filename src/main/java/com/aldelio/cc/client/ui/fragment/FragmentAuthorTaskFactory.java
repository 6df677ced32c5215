/*
 * Builds a SetAuthorTask for AsyncTaskUtils, bound to the fragment's activity and to the ID of the
 * item whose authors are set; the activity is read inside create, so each task gets the current
 * one.
 */
package com.aldelio.cc.client.ui.fragment;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.aldelio.cc.client.model.Author;
import com.aldelio.cc.client.model.ID;
import com.aldelio.cc.client.ui.task.SetAuthorTask;
import com.aldelio.cc.client.util.AsyncTaskUtils;

import java.util.List;

class FragmentAuthorTaskFactory implements AsyncTaskUtils.TaskFactory<List<Author>, Void, Boolean>
{
  final Fragment fragment;
  private final ID id;

  FragmentAuthorTaskFactory(Fragment fragment, ID id)
  {
    this.fragment = fragment;
    this.id = id;
  }

  @Override
  public AsyncTask<List<Author>, Void, Boolean> create()
  {
    return new SetAuthorTask(fragment.getActivity(), this.id);
  }
}
