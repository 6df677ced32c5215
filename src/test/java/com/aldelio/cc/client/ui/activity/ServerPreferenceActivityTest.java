/*
 * Robolectric tests of ServerPreferenceActivity's server list, against a TestLibrary started
 * before each test and stopped after it. setUp fakes the Wi-Fi state with one scanned network,
 * HomeNet, and one configured one, Office, before building the activity. Settings are added
 * through menu item 1's editor dialog, whose fields editor reads by position. Menu item 2 runs
 * server discovery, using the address and port stored in the default shared preferences. Results
 * that arrive later are awaited by polling.
 */
package com.aldelio.cc.client.ui.activity;

import static com.aldelio.cc.client.TestLibrary.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.TestLibrary;
import com.aldelio.cc.client.viewer.ServerDiscovery;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
public class ServerPreferenceActivityTest {

  private TestLibrary library;
  private ServerPreferenceActivity activity;

  @Before
  public void setUp() throws Exception {
    library = TestLibrary.start();
    WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    shadowOf(wifi).setScanResults(Collections.<ScanResult>singletonList(ShadowScanResult.newInstance("HomeNet", "", "", 0, 0)));
    WifiConfiguration office = new WifiConfiguration();
    // WifiConfiguration keeps the SSID in double quotes; the editor's list offers it without them.
    office.SSID = "\"Office\"";
    wifi.addNetwork(office);
    activity = Robolectric.buildActivity(ServerPreferenceActivity.class).setup().get();
  }

  @After
  public void tearDown() throws Exception {
    library.stop();
  }

  /** The editor's fields, in the order name, host, port, SSID, remote host, remote port, user, password. */
  private static EditText[] editor() {
    // The inputs are the first child of the latest dialog's view; each child is cast to EditText.
    ViewGroup fields = (ViewGroup) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
    EditText[] inputs = new EditText[fields.getChildCount()];
    for (int i = 0; i < inputs.length; i++) {
      inputs[i] = (EditText) fields.getChildAt(i);
    }
    return inputs;
  }

  private void add(String host, String port, String user, String password) {
    assertTrue(shadowOf(activity).clickMenuItem(1));
    EditText[] inputs = editor();
    // Eight values in editor order; the SSID and the remote host and port are left empty.
    String[] values = { "library", host, port, "", "", "", user, password };
    for (int i = 0; i < values.length; i++) {
      inputs[i].setText(values[i]);
    }
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Runs the posted tasks, so the save or the refusal toast has happened before the caller
    // checks.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void addedSettingMadeCurrentLogsIn() {
    add("127.0.0.1", String.valueOf(library.port), TestLibrary.USER, TestLibrary.PASSWORD);
    // the SSID field offers the networks seen and the configured ones
    ListAdapter networks = ((AutoCompleteTextView) editor()[3]).getAdapter();
    // The suggestions fill in later, scanned networks first and configured ones after.
    await(() -> networks.getCount() == 2);
    assertEquals("HomeNet", networks.getItem(0));
    assertEquals("Office", networks.getItem(1));

    ListView servers = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(1, servers.getCount());
    // Adding a setting does not connect; tapping it makes it current and logs in.
    assertFalse(ServerConnectionManager.getInstance().isConnected());
    shadowOf(servers).performItemClick(0);
    await(() -> ServerConnectionManager.getInstance().isConnected());
    assertTrue(AppSettings.getInstance().getServerSettings().get(0).isCurrent());
  }

  @Test
  public void inSecureModeAChosenSettingAsksForItsPassword() {
    // Secure mode is on before the setting is added.
    AppSettings.getInstance().setBoolean(PreferenceKey.SECURE_MODE_ENABLED, true);
    // the start screen's handler, which shows the login-failed toast
    ServerConnectionManager.getInstance().setHandler(new Handler(Looper.getMainLooper()));
    add("127.0.0.1", String.valueOf(library.port), TestLibrary.USER, TestLibrary.PASSWORD);
    ListView servers = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    shadowOf(servers).performItemClick(0);
    // In secure mode the password field opens empty, though a password was typed when the setting
    // was added.
    assertEquals("", editor()[7].getText().toString());
    editor()[7].setText("wrong");
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The wrong password fails to log in; the handler set above shows the failure toast.
    await(() -> activity.getString(R.string.server_connection_login_faild).equals(TestLibrary.toastText()));

    shadowOf(servers).performItemClick(0);
    editor()[7].setText(TestLibrary.PASSWORD);
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    await(() -> ServerConnectionManager.getInstance().isConnected());
    // After a successful login, the stored password is still empty.
    assertEquals("", AppSettings.getInstance().getServerSettings().get(0).getPassword());
  }

  @Test
  public void settingWithoutServerOrAccountIsRefused() {
    // An empty host is refused with the server info toast, and an empty user with the account
    // toast; neither is saved.
    add("", String.valueOf(library.port), TestLibrary.USER, TestLibrary.PASSWORD);
    assertEquals(activity.getString(R.string.server_connection_empty_server_info), TestLibrary.toastText());
    add("127.0.0.1", String.valueOf(library.port), "", TestLibrary.PASSWORD);
    assertEquals(activity.getString(R.string.server_connection_empty_account_info), TestLibrary.toastText());
    assertTrue(AppSettings.getInstance().getServerSettings().isEmpty());
  }

  @Test
  public void findServerFillsHostAndPort() throws Exception {
    // The library answers discovery on port 55556 with this name, and the stored preferences point
    // discovery there.
    library.server.answerDiscovery("127.0.0.1", 55556, "sample library");
    PreferenceManager.getDefaultSharedPreferences(activity).edit()
        .putString("discovery_address", "127.0.0.1").putInt("discovery_port", 55556).commit();
    // Kept so the wait below can tell when a new dialog is shown.
    AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(shadowOf(activity).clickMenuItem(2));
    await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
    EditText[] inputs = editor();
    assertEquals("sample library", inputs[0].getText().toString());
    assertEquals("127.0.0.1", inputs[1].getText().toString());
    // The port field holds the library's port, not the discovery port 55556.
    assertEquals(String.valueOf(library.port), inputs[2].getText().toString());
  }

  @Test
  public void findServerWithNoAnswerSaysNotFoundAndStopsListening() {
    // Nothing answers on port 55557.
    PreferenceManager.getDefaultSharedPreferences(activity).edit()
        .putString("discovery_address", "127.0.0.1").putInt("discovery_port", 55557).commit();
    assertTrue(shadowOf(activity).clickMenuItem(2));
    await(() -> activity.getString(R.string.server_setting_toast_server_notfound).equals(TestLibrary.toastText()));
    // No live thread may have a frame whose class name starts with ServerDiscovery's name, which
    // also covers its nested classes.
    await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
        .anyMatch(frame -> frame.getClassName().startsWith(ServerDiscovery.class.getName()))));
  }
}
