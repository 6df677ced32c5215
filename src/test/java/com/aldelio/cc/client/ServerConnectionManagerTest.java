/*
 * Checks that ServerConnectionManager logs in to the home address when the Wi-Fi SSID matches the
 * saved pattern, and to the remote address otherwise. setUp starts a fresh TestLibrary server and
 * tearDown stops it. The test saves a setting whose home address is that server and whose remote
 * address is a port that refuses connections. It then logs in under different SSIDs and Wi-Fi
 * states, comparing each returned ErrorCode and what the listener heard.
 */
package com.aldelio.cc.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.aldelio.cc.client.api.Authenticator.ErrorCode;
import com.aldelio.cc.client.model.ServerSetting;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ServerConnectionManagerTest {

  private TestLibrary library;

  @Before
  public void setUp() throws Exception {
    library = TestLibrary.start();
  }

  @After
  public void tearDown() throws Exception {
    library.stop();
  }

  /** The home address is the library, the remote one a port where nothing listens. */
  @Test
  public void homeSsidSelectsHomeAddressAndOtherNetworksTheRemoteOne() throws Exception {
    // Binding to port 0 yields a free port, and closing the socket straight away leaves a port
    // where nothing listens, so any login sent there gives CONNECTION_REFUSED.
    int closedPort;
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    // set before the reconnects that saving starts read it
    WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(wifi).setConnectionInfo(info);
    ServerSetting setting = new ServerSetting();
    setting.setHostName("127.0.0.1");
    setting.setPortNumber(String.valueOf(library.port));
    // "HomeNet" matches this pattern and "Cafe" does not, as the OK and refused results below
    // show.
    setting.setSsid("Home.*");
    setting.setHostName3G("127.0.0.1");
    setting.setPortNumber3G(String.valueOf(closedPort));
    setting.setUsername(TestLibrary.USER);
    setting.setPassword(TestLibrary.PASSWORD);
    AppSettings.getInstance().saveServerSetting(setting);

    // the listener hears whether each login on this thread connected (saving starts others)
    List<Boolean> connected = new ArrayList<>();
    Thread test = Thread.currentThread();
    ServerConnectionManager.ConnectionStateListener listener = isConnected -> {
      // Saving the setting starts logins on other threads, so only calls on the test thread are
      // recorded; without this filter the list could hold extra entries and the later equality
      // check would fail.
      if (Thread.currentThread() == test) connected.add(isConnected);
    };
    ServerConnectionManager.getInstance().setListener(listener);
    shadowOf(info).setSSID("HomeNet");
    assertEquals(ErrorCode.OK, ServerConnectionManager.getInstance().login());
    shadowOf(info).setSSID("Cafe");
    assertEquals(ErrorCode.CONNECTION_REFUSED, ServerConnectionManager.getInstance().login());
    // The two logins on this thread reported connected, then not connected.
    assertEquals(Arrays.asList(true, false), connected);
    shadowOf(info).setSSID("HomeNet");
    // The SSID still matches, yet with Wi-Fi off the remote address is chosen and the login is
    // refused.
    wifi.setWifiEnabled(false);
    assertEquals(ErrorCode.CONNECTION_REFUSED, ServerConnectionManager.getInstance().login());
    // without a remote address the home one is used anywhere
    setting.setPortNumber3G("");
    AppSettings.getInstance().saveServerSetting(setting);
    assertEquals(ErrorCode.OK, ServerConnectionManager.getInstance().login());
  }
}
