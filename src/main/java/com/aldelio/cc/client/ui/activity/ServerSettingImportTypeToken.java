/*
 * Gson TypeToken for List<ServerSetting>; subclassing it captures the generic type, so getType()
 * returns the full list type and not a raw List.
 */
package com.aldelio.cc.client.ui.activity;

import com.aldelio.cc.client.model.ServerSetting;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class ServerSettingImportTypeToken extends TypeToken<List<ServerSetting>> {

  final AppPreferenceActivity activity;

  ServerSettingImportTypeToken(AppPreferenceActivity activity) {
    this.activity = activity;
  }
}
