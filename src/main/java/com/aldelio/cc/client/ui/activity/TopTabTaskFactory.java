/*
 * Builds a new TopTabActivity.ServerInfoTask on each create call, because an AsyncTask instance
 * can execute only once.
 */
package com.aldelio.cc.client.ui.activity;

import android.os.AsyncTask;

import com.aldelio.cc.client.model.ServerInfo;
import com.aldelio.cc.client.util.AsyncTaskUtils;

class TopTabTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, ServerInfo>
{
   final TopTabActivity activity;

    TopTabTaskFactory(TopTabActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public AsyncTask<Void, Void, ServerInfo> create()
    {
      return activity.new ServerInfoTask();
    }
}
