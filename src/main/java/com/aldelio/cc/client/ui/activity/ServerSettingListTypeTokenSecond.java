package com.aldelio.cc.client.ui.activity;

import com.aldelio.cc.client.model.ServerSetting;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Same captured type as the first token; the two differ only in class.
 */
class ServerSettingListTypeTokenSecond extends TypeToken<List<ServerSetting>> {

  final AppPreferenceActivity activity;

  ServerSettingListTypeTokenSecond(AppPreferenceActivity activity) {
    this.activity = activity;
  }
}
