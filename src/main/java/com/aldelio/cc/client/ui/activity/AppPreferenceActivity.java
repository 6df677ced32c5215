/*
 * Builds the app's settings screen from a preference XML resource, attaches click and change
 * listeners to individual preferences, and keeps preference summaries in step with stored values.
 * The static block resolves the keys of numeric and list preferences from string resources.
 * onCreate fills their summaries once, onResume registers the activity as a shared-preference
 * listener so each later change re-runs updateSummary, and onPause removes it again.
 * onActivityResult refreshes the download directory summary or imports server or client settings
 * from a chosen document. Two handlers hold the activity only through a weak reference, so a
 * message that arrives after the activity is gone does nothing.
 */
package com.aldelio.cc.client.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.ServerSetting;
import com.aldelio.cc.client.ui.component.GooglePlusPreference;
import com.aldelio.cc.client.ui.component.numberpicker.NumberPickerPreference;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.StringUtils;
import com.aldelio.cc.client.util.ToastHelper;
import com.google.gson.Gson;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Keys whose summary shows a stored integer, usually followed by a unit. The list is filled once
   * in the static block and only read afterwards.
   */
  private static final List<String> numericPreferenceKeys;

  /**
   * Keys of ListPreferences whose summary shows the selected entry. updateSummary checks
   * membership in this list before changing a list summary.
   */
  private static final List<String> listPreferenceKeys;

  static final Handler handler = new Handler();

  /**
   * updateSummary compares these six keys with equals to choose the unit appended to the number.
   */
  private static final String slideshowIntervalKey;

  private static final String moveFastIntervalKey;

  private static final String discCacheSizeKey;

  private static final String readHistoryCountKey;

  private static final String recentlyCountKey;

  private static final String downloadRetryCountKey;

  /**
   * These six keys only matter through listPreferenceKeys, where they decide which list
   * preferences get their entry as summary.
   */
  private static final String viewerInitialPositionKey;

  private static final String showVolumeNoLocationKey;

  private static final String showPageNoLocationKey;

  private static final String showClockLocationKey;

  private static final String showWaveLevelLocationKey;

  private static final String coverImageSizeKey;

  static {
    // Each key is read from string resources through the application class, so those resources
    // must be reachable when this class is first initialized.
    numericPreferenceKeys = new ArrayList<String>();
    slideshowIntervalKey = ComicCafeApplication.getResourceString(R.string.preference_key_slideshow_interval);
    moveFastIntervalKey = ComicCafeApplication.getResourceString(R.string.preference_key_move_fast_interval);
    discCacheSizeKey = ComicCafeApplication.getResourceString(R.string.preference_key_disc_cache_size);
    readHistoryCountKey = ComicCafeApplication.getResourceString(R.string.preference_key_read_history_count);
    recentlyCountKey = ComicCafeApplication.getResourceString(R.string.preference_key_recently_count);
    downloadRetryCountKey = ComicCafeApplication.getResourceString(R.string.preference_key_download_retry_count);
    numericPreferenceKeys.add(slideshowIntervalKey);
    numericPreferenceKeys.add(moveFastIntervalKey);
    numericPreferenceKeys.add(discCacheSizeKey);
    numericPreferenceKeys.add(readHistoryCountKey);
    numericPreferenceKeys.add(recentlyCountKey);
    numericPreferenceKeys.add(downloadRetryCountKey);
    listPreferenceKeys = new ArrayList<String>();
    viewerInitialPositionKey = ComicCafeApplication.getResourceString(R.string.preference_key_viewer_initial_position);
    showVolumeNoLocationKey = ComicCafeApplication.getResourceString(R.string.preference_key_show_volume_no_location);
    showPageNoLocationKey = ComicCafeApplication.getResourceString(R.string.preference_key_show_page_no_location);
    showClockLocationKey = ComicCafeApplication.getResourceString(R.string.preference_key_show_clock_location);
    showWaveLevelLocationKey = ComicCafeApplication.getResourceString(R.string.preference_key_show_wave_level_location);
    coverImageSizeKey = ComicCafeApplication.getResourceString(R.string.preference_key_cover_image_size);
    listPreferenceKeys.add(viewerInitialPositionKey);
    listPreferenceKeys.add(showVolumeNoLocationKey);
    listPreferenceKeys.add(showPageNoLocationKey);
    listPreferenceKeys.add(showClockLocationKey);
    listPreferenceKeys.add(showWaveLevelLocationKey);
    listPreferenceKeys.add(coverImageSizeKey);
  }

  private Preference serverRestartPref;

  private Preference clearServerCachePref;

  private Preference serverImportBookPref;

  private Preference readHelpPref;

  private Preference writeReviewPref;

  private Preference discCacheClearPref;

  private CheckBoxPreference wifiPref;

  CheckBoxPreference secureModePref;

  private GooglePlusPreference googlePlusPref;

  private Preference touchFunctionPref;

  private Preference hardFunctionPref;

  private Preference viewerMenuOrderPref;

  private Preference serverSettingsPref;

  private Preference serverSettingsImportPref;

  private Preference serverSettingsExportPref;

  private Preference clientSettingsImportPref;

  private Preference clientSettingsExportPref;

  private Preference downloadDirectoryPref;

  private Preference openConsolePref;

  private Preference deleteBrokenLinkPref;

  private Preference reanalyzeAuthorPref;

  /**
   * Both handlers receive this activity during instance initialization, so they exist before
   * onCreate runs.
   */
  final AdminPasswordHandler adminPasswordHandler = new AdminPasswordHandler(this);

  final WifiStatusHandler wifiStatusHandler = new WifiStatusHandler(this);

  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before any findPreference call, because every lookup below searches the hierarchy
    // this inflates.
    addPreferencesFromResource(R.xml.preference);

    // Sets the summaries once from stored values. Later changes only reach updateSummary while the
    // activity is resumed and registered as a listener.
    for (String prefKey : numericPreferenceKeys) {
      updateSummary(prefKey);
    }

    for (String prefKey : listPreferenceKeys) {
      updateSummary(prefKey);
    }

    // Each lookup expects the key to exist in the XML. If the preference were missing,
    // findPreference would return null and the next setter call would throw.
    this.serverSettingsPref = findPreference(getText(R.string.preference_key_server_settings));
    this.serverSettingsPref.setOnPreferenceClickListener(new ServerPreferenceClickListener(this));
    this.serverSettingsImportPref =
        findPreference(getText(R.string.preference_key_server_settings_import));
    this.serverSettingsImportPref
        .setOnPreferenceClickListener(new ImportServerSettingsListener(this));
    this.serverSettingsExportPref =
        findPreference(getText(R.string.preference_key_server_settings_export));
    this.serverSettingsExportPref
        .setOnPreferenceClickListener(new ExportServerSettingsListener(this));
    this.clientSettingsImportPref =
        findPreference(getText(R.string.preference_key_client_settings_import));
    this.clientSettingsImportPref.setOnPreferenceClickListener(new ImportClientSettingsListener(this));
    this.clientSettingsExportPref =
        findPreference(getText(R.string.preference_key_client_settings_export));
    this.clientSettingsExportPref
        .setOnPreferenceClickListener(new ExportClientSettingsListener(this));
    this.touchFunctionPref = findPreference(getText(R.string.preference_key_touch_function));
    this.touchFunctionPref.setOnPreferenceClickListener(new TouchPreferenceClickListener(this));

    this.viewerMenuOrderPref = findPreference(getText(R.string.preference_key_viewer_menu_order));
    this.viewerMenuOrderPref
        .setOnPreferenceClickListener(new ViewerMenuPreferenceClickListener(this));

    this.hardFunctionPref = findPreference(getText(R.string.preference_key_hard_function));
    this.hardFunctionPref.setOnPreferenceClickListener(new HardKeyPreferenceClickListener(this));

    // The cast requires the XML to declare this key as a check box preference.
    this.secureModePref =
        (CheckBoxPreference) findPreference(getText(R.string.preference_key_secure_mode_enabled));
    this.secureModePref.setOnPreferenceChangeListener(new SecureModeChangeListener(this));

    final WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
    this.wifiPref = (CheckBoxPreference) findPreference(getText(R.string.preference_key_wifi));
    // The Wi-Fi check box mirrors the current radio state, not a stored value. Its summary shows
    // the connected SSID, or an "off" text when Wi-Fi is disabled.
    this.wifiPref.setChecked(wifiManager.isWifiEnabled());
    if (wifiManager.isWifiEnabled()) {
      WifiInfo info = wifiManager.getConnectionInfo();
      // getSSID can return null, and the summary is then left empty.
      wifiPref.setSummary(info.getSSID() == null ? "" : info.getSSID());
    } else {
      wifiPref.setSummary(R.string.configuration_wifi_summary_off);
    }
    wifiPref.setOnPreferenceChangeListener(new WifiToggleListener(this, wifiManager));

    this.downloadDirectoryPref =
        findPreference(getText(R.string.preference_key_download_directory));
    this.downloadDirectoryPref
        .setOnPreferenceClickListener(new OpenDownloadDirectoryListener(this));


    this.openConsolePref = findPreference(getText(R.string.preference_key_open_console));
    this.openConsolePref.setOnPreferenceClickListener(new ServerInfoCheckListener(this));

    this.deleteBrokenLinkPref =
        findPreference(getText(R.string.preference_key_delete_broken_link));
    this.deleteBrokenLinkPref
        .setOnPreferenceClickListener(new BrokenLinkCleanupListener(this));

    this.reanalyzeAuthorPref =
        findPreference(getText(R.string.preference_key_reanalyze_author_name));
    this.reanalyzeAuthorPref
        .setOnPreferenceClickListener(new ReanalyzeAuthorClickListener(this));



    this.serverRestartPref =
        this.findPreference(getText(R.string.preference_key_server_restart));
    this.serverRestartPref
        .setOnPreferenceClickListener(new PostMessageClickListener(this));

    this.clearServerCachePref =
        this.findPreference(getText(R.string.preference_key_clear_server_cache));
    this.clearServerCachePref
        .setOnPreferenceClickListener(new ClearServerCacheClickListener(this));

    this.serverImportBookPref =
        this.findPreference(getText(R.string.preference_key_server_import_book));
    this.serverImportBookPref
        .setOnPreferenceClickListener(new ImportBookClickListener(this));

    this.readHelpPref = findPreference(getText(R.string.preference_key_read_help));
    this.readHelpPref.setOnPreferenceClickListener(new OnlineHelpClickListener(this));

    // Only looked up here. onResume calls refresh on it each time the screen comes back.
    this.googlePlusPref =
        (GooglePlusPreference) findPreference(getText(R.string.preference_key_google_plus));

    this.writeReviewPref = findPreference(getText(R.string.preference_key_write_review));
    this.writeReviewPref.setOnPreferenceClickListener(new RateAppClickListener(this));

    this.discCacheClearPref =
        findPreference(getText(R.string.preference_key_disc_cache_clear));
    this.discCacheClearPref.setOnPreferenceClickListener(new ClearCacheClickListener(this));

    // Shows the stored directory. onActivityResult refreshes it after the chooser returns with
    // request code 1.
    this.downloadDirectoryPref.setSummary(AppSettings.getInstance().getString(
        PreferenceKey.DOWNLOAD_DIRECTORY));
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Paired with the unregister call in onPause, so summaries only follow changes while the
    // screen is in front.
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    googlePlusPref.refresh();
  }

  @Override
  protected void onPause() {
    super.onPause();
    getPreferenceScreen().getSharedPreferences()
        .unregisterOnSharedPreferenceChangeListener(this);
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Called for any changed key. If no preference has that key, findPreference returns null, no
    // instanceof test in updateSummary matches, and nothing changes.
    updateSummary(key);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1: download directory chosen, 2: server settings import, 3: client settings import
    if (requestCode == 1) {
      if (resultCode == RESULT_OK) {
        // Reads the directory back from AppSettings, so the chooser must already have stored it
        // before returning RESULT_OK.
        downloadDirectoryPref.setSummary(AppSettings.getInstance().getString(
            PreferenceKey.DOWNLOAD_DIRECTORY));
      }
    } else if (requestCode == 2) {
      if (resultCode == RESULT_OK) {
        InputStream is = null;
        try {
          is = this.getContentResolver().openInputStream(data.getData());
          String serverSettingsString = IOUtils.toString(is);
          // The backup is parsed as a list of ServerSetting, using the same type token as the
          // stored settings.
          List<ServerSetting> serverSettingsBackup = new Gson().fromJson(serverSettingsString,
              new ServerSettingImportTypeToken(this).getType());
          String currentServerSettingsString =
              AppSettings.getInstance().getString(PreferenceKey.SERVER_SETTINGS);
          List<ServerSetting> currentServerSettings = null;
          // With nothing stored yet, the merge starts from an empty list.
          if (!StringUtils.isEmpty(currentServerSettingsString)) {
            currentServerSettings =
                new Gson().fromJson(currentServerSettingsString,
                    new ServerSettingImportTypeToken(this).getType());
          } else {
            currentServerSettings = new ArrayList<ServerSetting>();
          }

          final boolean isSecureMode = AppSettings.getInstance().getBoolean(PreferenceKey.SECURE_MODE_ENABLED);
          // Merges the backup into the current list. A backup entry is added only when no current
          // entry isSame to it, and existing entries are never replaced. Example: current [A, B]
          // and backup [B, C] give [A, B, C].
          for (ServerSetting setting : serverSettingsBackup) {
            boolean hasSetting = false;
            for (ServerSetting each : currentServerSettings) {
              if (each.isSame(setting)) {
                hasSetting = true;
                break;
              }
            }
            if (!hasSetting) {
              // セキュアモード有効時はパスワードクリア
              if (isSecureMode) {
                setting.setPassword("");
              }
              currentServerSettings.add(setting);
            }
          }
          // The merged list replaces the stored server settings as a whole. Nothing is written
          // before this point, so a failure earlier leaves the stored settings unchanged.
          String newSettingString = new Gson().toJson(currentServerSettings);
          if (!StringUtils.isEmpty(newSettingString)) {
            AppSettings.getInstance().setString(PreferenceKey.SERVER_SETTINGS,
                newSettingString);
            ToastHelper.showDoneToastLong(this,
                R.string.configuration_toast_imported_server_settings);
          }

        } catch (Exception ex) {
          DebugLog.error("Failed to import server settings.", ex);
          ToastHelper.showErrorToastLong(this,
              R.string.configuration_toast_failed_to_import_server_settings);
        } finally {
          // closeQuietly also accepts the null stream left when opening failed.
          IOUtils.closeQuietly(is);
        }
      }
    } else if (requestCode == 3) {
      if (resultCode == RESULT_OK) {
        InputStream is = null;
        try {
          is = this.getContentResolver().openInputStream(data.getData());
          String clientSettingsBackup = IOUtils.toString(is);
          // Loads the whole client settings backup, then restarts the screen so every preference
          // is rebuilt from the new values.
          AppSettings.getInstance().loadFromJsonString(clientSettingsBackup);
          this.restartActivity();
          // Still runs after restartActivity, because finish and startActivity only schedule the
          // switch of activities.
          ToastHelper.showDoneToastLong(this, R.string.configuration_toast_imported_client_settings);
        } catch (Exception ex) {
          DebugLog.error("Failed to import client settings.", ex);
          ToastHelper.showErrorToastLong(this,
              R.string.configuration_toast_failed_to_import_client_settings);
        } finally {
          IOUtils.closeQuietly(is);
        }
      }
    }
  }

  /**
   * Relaunches this screen with its original intent. overridePendingTransition(0, 0) is called
   * around finish, together with FLAG_ACTIVITY_NO_ANIMATION, so the relaunch shows no transition.
   */
  private void restartActivity() {
    final Intent intent = getIntent();
    overridePendingTransition(0, 0);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    finish();
    overridePendingTransition(0, 0);
    startActivity(intent);
  }




  @SuppressWarnings("deprecation")
  private void updateSummary(String key) {
    Preference pref = findPreference(key);
    if (pref instanceof EditTextPreference) {
      // PreferenceKey.fromKey maps the resource key string to the key type that AppSettings
      // expects.
      String text = AppSettings.getInstance().getString(PreferenceKey.fromKey(key));
      pref.setSummary(text);
    } else if (pref instanceof NumberPickerPreference) {
      NumberPickerPreference numPref = (NumberPickerPreference) pref;
      int number = AppSettings.getInstance().getInt(PreferenceKey.fromKey(key));
      if (slideshowIntervalKey.equals(key)) {
        numPref.setSummary(number + " " + ComicCafeApplication.getResourceString(R.string.ui_common_unit_second));
      } else if (moveFastIntervalKey.equals(key)) {
        numPref.setSummary(number + " " + ComicCafeApplication.getResourceString(R.string.ui_common_unit_milli_second));
      } else if (discCacheSizeKey.equals(key)) {
        numPref.setSummary(number + "MB");
      } else if (readHistoryCountKey.equals(key)) {
        numPref.setSummary(number + " " + ComicCafeApplication.getResourceString(R.string.ui_common_unit_items));
      } else if (recentlyCountKey.equals(key)) {
        numPref.setSummary(number + " " + ComicCafeApplication.getResourceString(R.string.ui_common_unit_items));
      } else if (downloadRetryCountKey.equals(key)) {
        numPref.setSummary(number + " " + ComicCafeApplication.getResourceString(R.string.ui_common_unit_times));
      } else {
        // Number pickers whose key is not among the six above show the bare number.
        numPref.setSummary(String.valueOf(number));
      }
    } else if (pref instanceof ListPreference) {
      ListPreference listPref = (ListPreference) pref;
      if (listPreferenceKeys.contains(listPref.getKey())) {
        // getEntry returns the label that belongs to the currently selected value, not the stored
        // value itself.
        pref.setSummary(listPref.getEntry());
      }
    }
  }

  /**
   * On any message, builds a dialog that asks for the admin password through a single EditText. OK
   * passes the typed text to VerifyTextDialogListener, and Cancel goes to
   * FinishActivityClickListener. The message content is not read.
   */
  static class AdminPasswordHandler extends Handler {

    private final WeakReference<AppPreferenceActivity> activityRef;

    private AdminPasswordHandler(AppPreferenceActivity activity) {
      this.activityRef = new WeakReference<AppPreferenceActivity>(activity);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void handleMessage(Message msg) {
      final AppPreferenceActivity activity = this.activityRef.get();
      // The activity has already been collected, so there is nowhere to show the dialog.
      if (activity == null) {
        return;
      }

      final LinearLayout layout = new LinearLayout(activity);
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.setLayoutParams(params);
      layout.setGravity(Gravity.CLIP_VERTICAL);
      layout.setPadding(2, 2, 2, 2);

      final EditText adminPasswordEdit = new EditText(activity);
      final LinearLayout.LayoutParams editTextParams =
          new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      editTextParams.setMargins(15, 40, 15, 25);
      layout.addView(adminPasswordEdit, editTextParams);

      new AlertDialog.Builder(activity)
          .setTitle(ComicCafeApplication.getResourceString(R.string.configuration_dialog_title_enter_admin_password))
          .setView(layout)
          .setPositiveButton(ComicCafeApplication.getResourceString(R.string.ui_common_ok),
              new VerifyTextDialogListener(this, adminPasswordEdit, activity))
          .setNegativeButton(ComicCafeApplication.getResourceString(R.string.ui_common_cancel),
              new FinishActivityClickListener(this, activity)).show();
    }
  }

  /**
   * On any message, recomputes the Wi-Fi summary the same way onCreate does. It does not change
   * the check box state.
   */
  static class WifiStatusHandler extends Handler {

    private final WeakReference<AppPreferenceActivity> activityRef;

    private WifiStatusHandler(AppPreferenceActivity activity) {
      this.activityRef = new WeakReference<AppPreferenceActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      final AppPreferenceActivity activity = this.activityRef.get();
      if (activity == null) {
        return;
      }

      final WifiManager wifiManager = (WifiManager) activity.getSystemService(WIFI_SERVICE);
      if (wifiManager.isWifiEnabled()) {
        WifiInfo info = wifiManager.getConnectionInfo();
        // Depends on wifiPref having been assigned in onCreate before a message arrives.
        activity.wifiPref.setSummary(info.getSSID() == null ? "" : info.getSSID());
      } else {
        activity.wifiPref.setSummary(R.string.configuration_wifi_summary_off);
      }
    }
  }

}
