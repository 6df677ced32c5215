/*
 * Builds the server URL and authenticated requests that the API classes send. buildBaseUrl asks
 * ServerConnectionManager for the host and port on every call and formats them into the API root
 * URL. createRequest wraps HttpRequest with basic auth and the "u" and "aid" query parameters.
 * addBasicAuth and addClientHeaders add the same credentials and client identity to a raw
 * HttpURLConnection. Credentials are read from AppSettings on each call, so a changed user name or
 * password applies to the next request.
 */
package com.aldelio.cc.client.api;

import android.util.Base64;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.http.HttpRequest;
import com.aldelio.cc.client.model.Pair;

import java.net.HttpURLConnection;

public abstract class ApiBase {

  protected static String buildBaseUrl() {
    Pair<String, String> serverAddress = ServerConnectionManager.resolveServerAddress();
    return buildUrl(serverAddress.getValue1(), serverAddress.getValue2());
  }

  protected static String buildUrl(String host, String port) {
    return String.format("http://%s:%s/comic-cafe/api", host, port);
  }

  protected static HttpRequest createRequest(String url) {
    return createRequest(url, true);
  }

  /**
   * When allowGzip is true, no Accept-Encoding header is added here, so HttpRequest's own default
   * applies.
   */
  protected static HttpRequest createRequest(String url, boolean allowGzip) {
    HttpRequest request = applyCredentials(HttpRequest.create(url))
        .addParameter("u", AppSettings.getInstance().getString(PreferenceKey.USER_NAME))
        .addParameter("aid", ComicCafeApplication.getAndroidId());

    // ask the server for an uncompressed response body
    if (allowGzip == false) {
      request.addHeader("Accept-Encoding", "identity");
    }

    return request;
  }

  private static HttpRequest applyCredentials(HttpRequest request) {
    String userName = AppSettings.getInstance().getString(PreferenceKey.USER_NAME);
    String password = AppSettings.getInstance().getString(PreferenceKey.PASSWORD);
    return request.basicAuth(userName, password);
  }

  protected static HttpURLConnection addBasicAuth(HttpURLConnection connection) {
    String userName = AppSettings.getInstance().getString(PreferenceKey.USER_NAME);
    String password = AppSettings.getInstance().getString(PreferenceKey.PASSWORD);

    // NO_WRAP keeps the Base64 output on one line, because a line break would split the header
    // value; getBytes uses the platform default charset.
    connection.addRequestProperty("Authorization", "Basic "
                               + Base64.encodeToString((userName + ":" + password).getBytes(), Base64.NO_WRAP));

    return connection;
  }

  /**
   * Returns the same connection it was given, so it can be chained with addBasicAuth before the
   * connection is opened.
   */
  protected static HttpURLConnection addClientHeaders(HttpURLConnection connection) {
    connection.addRequestProperty("cc-client-version", String.valueOf(ComicCafeApplication.getVersionCode()));
    connection.addRequestProperty("cc-client-android-id", ComicCafeApplication.getAndroidId());

    return connection;
  }

}
