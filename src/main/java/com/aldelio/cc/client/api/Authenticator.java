/*
 * Checks the server and account fields, posts the credentials as JSON to the server's user auth
 * endpoint, and turns the reply into an AuthResult. The AuthResult holds the HTTP status, the user
 * id read from the JSON body and a database id read from a response header. Every failure leaves
 * authenticate as an AuthException carrying an ErrorCode: an empty field, a listed or unlisted
 * error status, a malformed body, a network exception or any other exception. Each ErrorCode holds
 * a string resource id, so callers handle one exception type and can show getMessageId() to the
 * user.
 */
package com.aldelio.cc.client.api;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.http.HttpResponse;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.JsonWrapper;
import com.aldelio.cc.client.util.StringUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class Authenticator extends ApiBase {

  /**
   * Both emptiness checks run before any network call, so an empty host or port reports
   * EMPTY_SERVER_INFO even when the credentials are also empty.
   */
  public static AuthResult authenticate(String host, String port, String username,
    String password) throws AuthException {
    try {
      if (StringUtils.isEmpty(host) || StringUtils.isEmpty(port)) { throw new AuthException(
        ErrorCode.EMPTY_SERVER_INFO); }

      if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) { throw new AuthException(
        ErrorCode.EMPTY_ACCOUNT_INFO); }

      JSONObject json = new JSONObject();
      json.put("username", username);
      json.put("password", password);

      final HttpResponse response = createRequest(
        buildUrl(host, port) + "/user/" + "auth").jsonBody(json).post();
      // Only these four statuses get their own code; any other status that isError reports, such
      // as 500, falls to the default branch and becomes SERVER_RETURNS_ERROR.
      if (response.isError()) {
        switch (response.getStatusCode()) {
        case 401: {
          throw new AuthException(ErrorCode.LOGIN_FAILD);
        }
        case 406: {
          throw new AuthException(ErrorCode.CLIENT_VERSION_TOO_OLD);
        }
        case 502: {
          throw new AuthException(ErrorCode.BAD_GATEWAY);
        }
        case 503: {
          throw new AuthException(ErrorCode.SERVER_TEMPORARILY_UNAVAILABLE);
        }
        default: {
          throw new AuthException(ErrorCode.SERVER_RETURNS_ERROR);
        }
        }
      }

      // The body is cast to JsonWrapper; if that cast fails, the final Exception handler reports
      // SERVER_RETURNS_ERROR.
      final JSONObject entry = ((JsonWrapper) response.getBody()).getJsonObject();
      if (entry == null) { throw new AuthException(
        ErrorCode.SERVER_RETURNS_UNEXPECTED_RESPONSE); }

      int statusCode = response.getStatusCode();
      // getLong throws JSONException when userId is missing or not numeric, which ends as
      // SERVER_RETURNS_UNEXPECTED_RESPONSE. The database id comes from the header, not from the
      // body.
      return new AuthResult(statusCode, entry.getLong("userId"), (String) response.getHeaders().get("cc-database-unique-id"));
    }
    catch (Authenticator.AuthException ex) {
      throw ex;
    }
    catch (SocketTimeoutException ex) {
      throw new AuthException(ErrorCode.CONNECTION_TIMEOUT, ex);
    }
    catch (JSONException ex) {
      throw new AuthException(ErrorCode.SERVER_RETURNS_UNEXPECTED_RESPONSE, ex);
    }
    catch (UnknownHostException ex) {
      throw new AuthException(ErrorCode.UNKNOWN_HOST, ex);
    }
    catch (ConnectException ex) {
      throw new AuthException(ErrorCode.CONNECTION_REFUSED, ex);
    }
    catch (IOException ex) {
      // Of all the failure paths, only the generic I/O one is logged here.
      DebugLog.error("failed authenticate", ex);
      throw new AuthException(ErrorCode.SERVER_RETURNS_ERROR, ex);
    }
    catch (IllegalArgumentException ex) {
      // No cause is attached here, unlike the I/O and JSON handlers above.
      throw new AuthException(ErrorCode.UNKNOWN_HOST);
    }
    catch (Exception ex) {
      throw new AuthException(ErrorCode.SERVER_RETURNS_ERROR);
    }
  }

  /**
   * The cause is present only when authenticate built the exception from a caught network or JSON
   * exception.
   */
  public static class AuthException extends Exception {

    private final ErrorCode errorCode;

    public AuthException(ErrorCode code) {
      this.errorCode = code;
    }

    public AuthException(ErrorCode code, Throwable ex) {
      super(ex);
      this.errorCode = code;
    }

    public ErrorCode getErrorCode() {
      return errorCode;
    }

  }

  /**
   * Each constant holds an Android string resource id for the message shown to the user. OK holds
   * 0 instead of a resource.
   */
  public enum ErrorCode {
    OK(0),
    LOGIN_FAILD(R.string.server_connection_login_faild),
    CLIENT_VERSION_TOO_OLD(R.string.server_connection_client_version_too_old),
    EMPTY_ACCOUNT_INFO(R.string.server_connection_empty_account_info),
    CONNECTION_REFUSED(R.string.server_connection_failed_to_connect_server),
    CONNECTION_TIMEOUT(R.string.server_connection_timeout),
    UNKNOWN_HOST(R.string.server_connection_unknown_host),
    SERVER_RETURNS_UNEXPECTED_RESPONSE(R.string.server_connection_server_returns_unexpected_response),
    SERVER_TEMPORARILY_UNAVAILABLE(R.string.server_connection_temporarily_unavailable),
    BAD_GATEWAY(R.string.server_connection_bad_gateway),
    SERVER_RETURNS_ERROR(R.string.server_connection_server_returns_error),
    EMPTY_SERVER_INFO(R.string.server_connection_empty_server_info);

    private final int messageId;

    private ErrorCode(int messageId) {
      this.messageId = messageId;
    }

    public int getMessageId() {
      return messageId;
    }

  }

  /**
   * Only authenticate creates these, since the constructor is private to the enclosing class.
   */
  public static class AuthResult {
    private final int statusCode;
    private final long userId;
    private final String databaseId;
    private AuthResult(int statusCode, long userId, String databaseId) {
      this.statusCode = statusCode;
      this.userId = userId;
      this.databaseId = databaseId;
    }

    public int getStatusCode() {
      return statusCode;
    }

    public long getUserId() {
      return userId;
    }

    public String getDatabaseId() {
      return databaseId;
    }

  }

}
