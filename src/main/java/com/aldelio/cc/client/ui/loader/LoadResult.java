/*
 * Holds either a loaded value or the exception that stopped the load, and turns that exception
 * into a user-facing message taken from string resources.
 */
package com.aldelio.cc.client.ui.loader;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class LoadResult<T> {

  private final T value;

  private final Exception error;

  /**
   * A success may still carry a null value, because isSuccess looks only at error.
   */
  public LoadResult(T value) {
    this.value = value;
    this.error = null;
  }

  /**
   * Passing a null exception here also makes isSuccess return true.
   */
  public LoadResult(Exception error) {
    this.value = null;
    this.error = error;
  }

  public boolean isSuccess() {
    return this.error == null;
  }

  public T getValue() {
    return value;
  }

  /**
   * Checks run from top to bottom and the first matching type picks the message. Both timeout
   * types share one text, a JSONException gets the unexpected-response text, anything unmatched
   * gets the generic server-error text, and no error gives an empty string.
   */
  public String getErrorMessage() {
    if(this.error == null) {
      return "";
    } else if(this.error instanceof SocketTimeoutException) {
      return ComicCafeApplication.getResourceString(R.string.server_connection_timeout);
    } else if(this.error instanceof ConnectTimeoutException) {
      return ComicCafeApplication.getResourceString(R.string.server_connection_timeout);
    } else if(this.error instanceof UnknownHostException) {
      return ComicCafeApplication.getResourceString(R.string.server_connection_unknown_host);
    } else if(this.error instanceof JSONException) {
      return ComicCafeApplication.getResourceString(R.string.server_connection_server_returns_unexpected_response);
    } else if(this.error instanceof SocketException) {
      return ComicCafeApplication.getResourceString(R.string.server_connection_failed_to_connect_server);
    } else {
      return ComicCafeApplication.getResourceString(R.string.server_connection_server_returns_error);
    }
  }
}
