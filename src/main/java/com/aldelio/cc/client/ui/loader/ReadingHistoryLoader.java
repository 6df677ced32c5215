/*
 * Lists the reading history for the current session on a background thread, or returns an empty
 * list when not connected.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;

import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.api.ReadingHistoryApi;
import com.aldelio.cc.client.model.ReadingHistory;

import java.util.ArrayList;
import java.util.List;

public class ReadingHistoryLoader extends BaseLoader<List<ReadingHistory>> {

  public ReadingHistoryLoader(Context context) {
    super(context);
  }

  @Override
  public List<ReadingHistory> loadInBackground() {
    return this.load();
  }

  public List<ReadingHistory> load() {
    List<ReadingHistory> list = null;
    if (ServerConnectionManager.getInstance().isConnected()) {
      list = ReadingHistoryApi.listHistory(ServerConnectionManager.getInstance().getSessionId());
    } else {
      // When offline, login is called on this background thread before the empty list is returned;
      // the history is not fetched again in this call.
      ServerConnectionManager.getInstance().login();
      list = new ArrayList<ReadingHistory>();
    }
    return list;
  }
}
