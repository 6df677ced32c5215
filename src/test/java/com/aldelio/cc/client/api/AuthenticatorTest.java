/*
 * Checks how Authenticator.authenticate turns bad input and server answers into ErrorCode values
 * carried by AuthException. Empty-field checks need no server. A TestLibrary gives the real
 * success and failed-login answers. A bare HttpServer answers with a settable status for codes the
 * replacement server never sends, and a closed port gives a refused connection. tearDown stops
 * whichever of the two servers a test started.
 */
package com.aldelio.cc.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.aldelio.cc.client.TestLibrary;
import com.aldelio.cc.client.api.Authenticator.AuthResult;
import com.aldelio.cc.client.api.Authenticator.ErrorCode;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorTest {

  private TestLibrary library;
  private HttpServer server;
  /**
   * Written by the test thread and read by the HttpServer handler thread, so it is volatile for
   * the handler to see the latest status.
   */
  private volatile int status;

  @After
  public void tearDown() throws Exception {
    if (library != null) {
      library.stop();
    }
    if (server != null) {
      server.stop(0);
    }
  }

  @Test
  public void missingServerIsReportedBeforeMissingAccount() {
    // Both server and account are empty here, yet the server error wins, so server fields are
    // checked first.
    assertFails(ErrorCode.EMPTY_SERVER_INFO, "", "8080", "", "");
    // A null port counts as empty, just as an empty host does.
    assertFails(ErrorCode.EMPTY_SERVER_INFO, "127.0.0.1", null, "guest", "guest");
    assertFails(ErrorCode.EMPTY_ACCOUNT_INFO, "127.0.0.1", "8080", "", "guest");
    assertFails(ErrorCode.EMPTY_ACCOUNT_INFO, "127.0.0.1", "8080", "guest", null);
  }

  @Test
  public void serverAnswersBecomeErrorCodes() throws Exception {
    // the app logs in with the saved account, which also signs the request
    library = TestLibrary.start().useAsServer(TestLibrary.PASSWORD);
    String port = String.valueOf(library.port);
    AuthResult result = Authenticator.authenticate("127.0.0.1", port, TestLibrary.USER, TestLibrary.PASSWORD);
    assertEquals(200, result.getStatusCode());
    assertNotNull(result.getDatabaseId());
    // The wrong password is saved as well, because the saved account signs the request, so the
    // given and the saved passwords agree.
    library.useAsServer("wrong");
    assertFails(ErrorCode.LOGIN_FAILD, "127.0.0.1", port, TestLibrary.USER, "wrong");

    // answers the replacement server never gives
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      // A length of -1 sends headers with no body, so only the status code reaches the client.
      ex.sendResponseHeaders(status, -1);
      ex.close();
    });
    server.start();
    port = String.valueOf(server.getAddress().getPort());
    status = 406;
    assertFails(ErrorCode.CLIENT_VERSION_TOO_OLD, "127.0.0.1", port, "guest", "guest");
    status = 503;
    assertFails(ErrorCode.SERVER_TEMPORARILY_UNAVAILABLE, "127.0.0.1", port, "guest", "guest");

    // The socket is bound on loopback with a backlog of 1 and closed at once, so its port refuses
    // the connection.
    ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    closed.close();
    assertFails(ErrorCode.CONNECTION_REFUSED, "127.0.0.1", String.valueOf(closed.getLocalPort()), "guest", "guest");
  }

  /**
   * fail() throws an AssertionError, which this catch does not take, so a call that succeeds fails
   * the test.
   */
  private static void assertFails(ErrorCode expected, String host, String port, String user, String password) {
    try {
      Authenticator.authenticate(host, port, user, password);
      fail("no error, expected " + expected);
    } catch (Authenticator.AuthException e) {
      assertEquals(expected, e.getErrorCode());
    }
  }
}
