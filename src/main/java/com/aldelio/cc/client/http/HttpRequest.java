/*
 * Collects a URL, query parameters, headers and an optional text body, then sends them over
 * HttpURLConnection and hands back the status, headers and body. The verb methods all go through
 * send, which opens a new connection per call, writes a body only for POST and PUT, reads the
 * reply and disconnects. get, post, put and delete pass the raw bytes through toJson, while
 * requestBytes returns them as they are. The builder's fields are only read at send time, so one
 * request can be sent more than once.
 */
package com.aldelio.cc.client.http;

import android.net.Uri;
import android.util.Base64;

import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.JsonWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Fluent HTTP request over HttpURLConnection. Parameters always go in the query string, so they
 * travel the same way with or without a body.
 */
public class HttpRequest {

  /**
   * Connect timeout in milliseconds (10 s); unlike the read timeout, no setter changes it.
   */
  private static final int CONNECT_TIMEOUT = 10000;

  /**
   * Default read timeout in milliseconds (30 s), used unless setReadTimeout replaces it.
   */
  private static final int READ_TIMEOUT = 30000;

  /**
   * Grows with each addParameter call; send turns the final text into the URL.
   */
  private final StringBuilder url;

  /**
   * Keeps insertion order; adding the same name again replaces the value but keeps its first
   * position.
   */
  private final Map<String, String> headers = new LinkedHashMap<String, String>();

  /**
   * Null sends an empty body on POST and PUT; GET and DELETE never send it.
   */
  private String body;

  /**
   * Null leaves Content-Type unset; otherwise send sets it after the caller's headers, so it
   * replaces one added through addHeader.
   */
  private String contentType;

  private int readTimeout = READ_TIMEOUT;

  /**
   * False until the first parameter, so the first one gets '?' and later ones '&'.
   */
  private boolean hasQuery;

  private HttpRequest(String url) {
    this.url = new StringBuilder(url);
  }

  public static HttpRequest create(String url) {
    return new HttpRequest(url);
  }

  public HttpRequest addParameter(String name, Object value) {
    url.append(hasQuery ? '&' : '?').append(Uri.encode(name)).append('=').append(Uri.encode(String.valueOf(value)));
    hasQuery = true;
    return this;
  }

  public HttpRequest addHeader(String name, String value) {
    headers.put(name, value);
    return this;
  }

  /** Preemptive basic authentication. */
  public HttpRequest basicAuth(String userName, String password) {
    // The credentials are turned into bytes with the platform's default charset; NO_WRAP keeps the
    // header on one line, e.g. "u" and "p" give "Basic dTpw".
    return addHeader("Authorization", "Basic " + Base64.encodeToString((userName + ":" + password).getBytes(), Base64.NO_WRAP));
  }

  public HttpRequest setReadTimeout(int millis) {
    // In milliseconds; HttpURLConnection reads 0 as no timeout.
    readTimeout = millis;
    return this;
  }

  /** Plain text body. */
  public HttpRequest body(String text) {
    // body and jsonBody overwrite each other, so the last call decides both the text and the
    // content type.
    body = text;
    contentType = "text/plain; charset=UTF-8";
    return this;
  }

  /** JSONObject or JSONArray body. */
  public HttpRequest jsonBody(Object json) {
    // Only toString is used, so any object whose text is JSON will do.
    body = json.toString();
    contentType = "application/json; charset=UTF-8";
    return this;
  }

  /**
   * An error status does not throw here; send reads the error stream, so the parsed error body
   * comes back in the response.
   */
  public HttpResponse<JsonWrapper> get() throws IOException {
    return toJson(send("GET"));
  }

  public HttpResponse<JsonWrapper> post() throws IOException {
    return toJson(send("POST"));
  }

  public HttpResponse<JsonWrapper> put() throws IOException {
    return toJson(send("PUT"));
  }

  public HttpResponse<JsonWrapper> delete() throws IOException {
    return toJson(send("DELETE"));
  }

  /** GET with the raw response bytes. */
  public HttpResponse<byte[]> requestBytes() throws IOException {
    // Skips toJson, so a non-JSON body is not logged as a warning.
    return send("GET");
  }

  private HttpResponse<byte[]> send(String method) throws IOException {
    HttpURLConnection con = (HttpURLConnection) new URL(url.toString()).openConnection();
    try {
      con.setRequestMethod(method);
      con.setConnectTimeout(CONNECT_TIMEOUT);
      con.setReadTimeout(readTimeout);
      // setRequestProperty replaces any value the connection already had for that name.
      for (Map.Entry<String, String> header : headers.entrySet()) {
        con.setRequestProperty(header.getKey(), header.getValue());
      }
      // gzip unless the caller chose an encoding (as Android's own connection asks)
      if (!headers.containsKey("Accept-Encoding")) {
        // With gzip asked for here, the reply's Content-Encoding is checked below and the stream
        // unwrapped by hand.
        con.setRequestProperty("Accept-Encoding", "gzip");
      }
      // POST and PUT always send a body (maybe empty) so the length is known to the server
      if (method.equals("POST") || method.equals("PUT")) {
        // Must be set before getOutputStream, or the connection refuses to open the stream.
        con.setDoOutput(true);
        if (contentType != null) {
          con.setRequestProperty("Content-Type", contentType);
        }
        OutputStream out = con.getOutputStream();
        try {
          // Encoded as UTF-8 to match the charset named in contentType.
          out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
        } finally {
          out.close();
        }
      }

      // Sends the request if the body write has not already done so, and waits for the status
      // line.
      int statusCode = con.getResponseCode();
      // From 400 up the body is in the error stream; getErrorStream can return null, which leaves
      // the body empty.
      InputStream in = statusCode >= 400 ? con.getErrorStream() : con.getInputStream();
      if (in != null && "gzip".equalsIgnoreCase(con.getContentEncoding())) {
        in = new GZIPInputStream(in);
      }
      // Stays an empty array when there is no stream, so getBody and toJson never see null.
      byte[] data = new byte[0];
      if (in != null) {
        try {
          data = IOUtils.toByteArray(in);
        } finally {
          in.close();
        }
      }

      // Case-insensitive keys; only the first value of a repeated header is kept, and the null key
      // HttpURLConnection uses for the status line is skipped.
      Map<String, String> responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
      for (Map.Entry<String, List<String>> header : con.getHeaderFields().entrySet()) {
        if (header.getKey() != null && !header.getValue().isEmpty()) {
          responseHeaders.put(header.getKey(), header.getValue().get(0));
        }
      }
      return new HttpResponse<byte[]>(statusCode, responseHeaders, data);
    } finally {
      // Runs even when reading fails, so the connection is released on every path out of send.
      con.disconnect();
    }
  }

  /** An empty or unparsable body gives a wrapper of null. */
  private HttpResponse<JsonWrapper> toJson(HttpResponse<byte[]> response) throws IOException {
    // Decoded as UTF-8 and trimmed, so a body of only whitespace counts as empty.
    String text = new String(response.getBody(), "UTF-8").trim();
    Object value = null;
    if (text.length() > 0) {
      try {
        // nextValue reads just the first JSON value, so text after it is not checked.
        value = new JSONTokener(text).nextValue();
      } catch (JSONException e) {
        // The failure is only logged; the status and headers are still returned with a null value.
        DebugLog.warn("response is not json -- url=" + url, e);
      }
    }
    return new HttpResponse<JsonWrapper>(response.getStatusCode(), response.getHeaders(), new JsonWrapper(value));
  }
}
