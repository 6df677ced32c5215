/*
 * Registers the app's default SharedPreferences file (package name plus "_preferences") with the
 * Android backup service under helper key "prefs", so stored settings are backed up and restored.
 */
package com.aldelio.cc.client;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * 設定データのバックアップ用クラス
 */
public class ComicCafeBackupAgent extends BackupAgentHelper {

	@Override
	public void onCreate() {
		String defaultPreferencesName = this.getApplicationContext().getPackageName() + "_preferences";

		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(ComicCafeBackupAgent.this, defaultPreferencesName);
		addHelper("prefs", helper);
	}
}
