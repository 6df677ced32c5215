/*
 * Gson type token for List<ServerSetting>. The anonymous-style subclass keeps the generic element
 * type, which Gson needs to deserialize the list.
 */
package com.aldelio.cc.client.ui.activity;

import com.aldelio.cc.client.model.ServerSetting;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class ServerSettingListTypeToken extends TypeToken<List<ServerSetting>>
{
	final ServerPreferenceActivity activity;

	ServerSettingListTypeToken(ServerPreferenceActivity activity)
	{
		this.activity = activity;
	}
}
