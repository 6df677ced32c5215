/*
 * Fetches the server's information from ServerApi on a background thread, with BaseLoader keeping
 * and redelivering the last result.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;

import com.aldelio.cc.client.api.ServerApi;
import com.aldelio.cc.client.model.ServerInfo;

public class ServerInfoLoader extends BaseLoader<ServerInfo> {

  public ServerInfoLoader(Context context) {
    super(context);
  }

  @Override
  public ServerInfo loadInBackground() {
    return this.load();
  }

  public ServerInfo load() {
    return ServerApi.fetchServerInfo();
  }
}
