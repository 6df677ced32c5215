/*
 * Gson TypeToken subclass that captures the generic List<ServerSetting> type getServerSettings
 * passes to Gson.fromJson.
 */
package com.aldelio.cc.client;

import com.aldelio.cc.client.model.ServerSetting;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class ServerSettingListType extends TypeToken<List<ServerSetting>>
{
  final AppSettings settings;

  ServerSettingListType(final AppSettings settings)
  {
    this.settings = settings;
  }
}
