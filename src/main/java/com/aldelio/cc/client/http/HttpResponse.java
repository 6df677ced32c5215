package com.aldelio.cc.client.http;

import java.util.Map;

/**
 * Result of an HttpRequest: status code, response headers (names looked up ignoring case) and
 * body.
 */
public class HttpResponse<T> {

  private final int statusCode;

  private final Map<String, String> headers;

  private final T body;

  HttpResponse(int statusCode, Map<String, String> headers, T body) {
    this.statusCode = statusCode;
    this.headers = headers;
    this.body = body;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public Map<String, String> getHeaders() {
    return headers;
  }

  public T getBody() {
    return body;
  }

  /** 2xx */
  public boolean isSuccess() {
    // A 204 reply also counts as success.
    return statusCode >= 200 && statusCode < 300;
  }

  /** 4xx and 5xx */
  public boolean isError() {
    // 1xx to 3xx are not errors, and 3xx is neither success nor error.
    return statusCode >= 400;
  }

  public boolean hasNoContent() {
    return statusCode == 204;
  }
}
