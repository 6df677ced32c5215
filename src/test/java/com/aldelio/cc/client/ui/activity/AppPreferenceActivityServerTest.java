/*
 * Robolectric tests that drive AppPreferenceActivity by tapping its list rows, then check what
 * AppSettings stores and what the screen shows. Each test starts from two saved server settings,
 * home with pw1 and office with pw2, written before the activity is built so the screen starts
 * with both. The export-import test takes the shared text, writes it to a temp file and returns
 * that file as the picker's result. The secure mode test answers a confirmation dialog. The Wi-Fi
 * test moves the main looper clock forward to see the summary change.
 */
package com.aldelio.cc.client.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListView;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.TestLibrary;
import com.aldelio.cc.client.model.ServerSetting;

import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The server entries of the preference screen: export and import, secure mode, Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferenceActivityServerTest {

  /**
   * Built again in setUp for each test, after the server list has been saved.
   */
  private AppPreferenceActivity activity;

  @Before
  public void setUp() {
    // Saved before the activity is built, so the screen reads both entries when it is created.
    AppSettings.getInstance().saveServerSettings(Arrays.asList(setting("home", "pw1"), setting("office", "pw2")));
    activity = Robolectric.buildActivity(AppPreferenceActivity.class).setup().get();
  }

  /**
   * The id is the host's String hashCode, so two calls with the same host and password give equal
   * Gson JSON, which the export test compares.
   */
  private static ServerSetting setting(String host, String password) {
    ServerSetting setting = new ServerSetting();
    setting.setId(host.hashCode());
    setting.setHostName(host);
    setting.setUsername(TestLibrary.USER);
    setting.setPassword(password);
    return setting;
  }

  /** Taps the preference's row in the screen's list. */
  private void click(int keyRes) {
    // Row positions depend on categories and other entries, so the row is found by comparing each
    // list item with the Preference object by reference.
    Preference preference = activity.findPreference(activity.getString(keyRes));
    ListView list = activity.getListView();
    for (int i = 0; i < list.getCount(); i++) {
      if (list.getItemAtPosition(i) == preference) {
        shadowOf(list).performItemClick(i);
        // Runs the tasks posted by the click, so handlers, dialogs and toasts exist before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return;
      }
    }
    // Reached when no list item is this preference, for example when its key string matches no
    // shown entry.
    fail("no row for " + preference.getKey());
  }

  /**
   * Reads the settings again on each call, in their saved order, so assertions see what
   * AppSettings holds at that moment.
   */
  private static List<String> passwords() {
    List<String> passwords = new ArrayList<>();
    for (ServerSetting each : AppSettings.getInstance().getServerSettings()) {
      passwords.add(each.getPassword());
    }
    return passwords;
  }

  @Test
  public void exportThenImportRestoresTheList() throws Exception {
    click(R.string.preference_key_server_settings_export);
    // The export starts a chooser whose wrapped EXTRA_INTENT carries the exported list as
    // EXTRA_TEXT.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    File file = File.createTempFile("servers", ".txt");
    file.deleteOnExit();
    Files.write(file.toPath(), share.getStringExtra(Intent.EXTRA_TEXT).getBytes(StandardCharsets.UTF_8));

    // Leaves only office, so the import has to add home back after it without a second office.
    AppSettings.getInstance().saveServerSettings(Arrays.asList(setting("office", "pw2")));
    Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("text/plain");
    // Registers a resolver for the text picker intent, so the package manager reports an app that
    // can handle it.
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(pick, new ResolveInfo());
    click(R.string.preference_key_server_settings_import);
    Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
    // Hands back the temp file's URI as the picker's result, which the activity then imports.
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

    // office was kept, home came back after it
    assertEquals(new Gson().toJson(Arrays.asList(setting("office", "pw2"), setting("home", "pw1"))),
        AppSettings.getInstance().getString(PreferenceKey.SERVER_SETTINGS));
    assertEquals(activity.getString(R.string.configuration_toast_imported_server_settings), TestLibrary.toastText());
  }

  @Test
  public void secureModeAfterConfirmClearsStoredPasswords() {
    CheckBoxPreference secureMode = (CheckBoxPreference) activity.findPreference(activity.getString(R.string.preference_key_secure_mode_enabled));
    // A login password stored apart from the per-server ones, which secure mode is expected to
    // clear as well.
    AppSettings.getInstance().setString(PreferenceKey.PASSWORD, "pw1");
    click(R.string.preference_key_secure_mode_enabled);
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    // Until the dialog is confirmed, the box stays unchecked and no password is cleared.
    assertFalse(secureMode.isChecked());
    assertEquals(Arrays.asList("pw1", "pw2"), passwords());

    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Runs the tasks posted by the confirm click before the stored values are checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(AppSettings.getInstance().getBoolean(PreferenceKey.SECURE_MODE_ENABLED));
    assertTrue(secureMode.isChecked());
    // Both entries remain, each with its password replaced by an empty string.
    assertEquals(Arrays.asList("", ""), passwords());
    assertEquals("", AppSettings.getInstance().getString(PreferenceKey.PASSWORD));
  }

  @Test
  public void wifiToggleTurnsTheRadioOff() {
    WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
    // The radio starts on; the tap turns it off at once, but the summary changes only after time
    // passes, so the clock is moved three seconds.
    assertTrue(wifi.isWifiEnabled());
    click(R.string.preference_key_wifi);
    assertFalse(wifi.isWifiEnabled());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals(activity.getString(R.string.configuration_wifi_summary_off),
        activity.findPreference(activity.getString(R.string.preference_key_wifi)).getSummary());
  }
}
