/*
 * Checks that HttpRequest asks for gzip by default and transparently unzips the answer before
 * parsing JSON. It also checks that a caller's own Accept-Encoding header replaces the default.
 * One local HttpServer records the header it received and zips its fixed JSON list only when gzip
 * was accepted. tearDown stops that server.
 */
package com.aldelio.cc.client.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

  private HttpServer server;
  /**
   * Set on the server's handler thread and read by the test thread after each request returns.
   */
  private volatile String acceptEncoding;

  @After
  public void tearDown() {
    server.stop(0);
  }

  /** A server that gzips its JSON list whenever the request accepts gzip. */
  @Test
  public void jsonListIsReadGzippedUnlessCallerAsksForIdentity() throws Exception {
    byte[] list = "[{\"name\":\"Sky Pirates\"},{\"name\":\"Night Watch\"}]".getBytes(StandardCharsets.UTF_8);
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      acceptEncoding = ex.getRequestHeaders().getFirst("Accept-Encoding");
      byte[] body = list;
      // contains() also accepts a list such as "gzip, deflate"; a missing header leaves the body
      // plain.
      if (acceptEncoding != null && acceptEncoding.contains("gzip")) {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (OutputStream out = new GZIPOutputStream(zipped)) {
          out.write(list);
        }
        body = zipped.toByteArray();
        ex.getResponseHeaders().set("Content-Encoding", "gzip");
      }
      // The length is that of the body actually sent, zipped or not.
      ex.sendResponseHeaders(200, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.start();
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/comic-cafe/api/series";

    // The default request sent Accept-Encoding gzip, as checked next, so the two names are read
    // only if the client unzipped the body.
    JSONArray series = HttpRequest.create(url).get().getBody().toJsonArray();
    assertEquals("gzip", acceptEncoding);
    assertEquals(2, series.length());
    assertEquals("Night Watch", series.getJSONObject(1).getString("name"));

    // The caller's "identity" replaces the default, so the server sends the list unzipped and the
    // raw bytes equal it.
    HttpResponse<byte[]> plain = HttpRequest.create(url).addHeader("Accept-Encoding", "identity").requestBytes();
    assertEquals("identity", acceptEncoding);
    assertEquals(new String(list, StandardCharsets.UTF_8), new String(plain.getBody(), StandardCharsets.UTF_8));
  }
}
