/*
 * Offers three static calls against the server's base URL: read the server info, request a
 * restart, and request a cache clear. None of them throws: each failure, including an exception,
 * collapses to null or false and is logged. Callers therefore cannot tell a network error from a
 * refusal by the server.
 */
package com.aldelio.cc.client.api;

import com.aldelio.cc.client.model.ServerInfo;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.JsonWrapper;
import com.aldelio.cc.client.http.HttpResponse;

import org.json.JSONObject;

/**
 * サーバー管理のAPIクラス
 *
 */
public class ServerApi extends ApiBase {

  /**
   * Any status other than exactly 200, including other 2xx codes, yields null, as do a missing
   * JSON object and any exception.
   */
  public static ServerInfo fetchServerInfo() {
    try {
      HttpResponse<JsonWrapper> response = ServerApi.createRequest(buildBaseUrl()).get();
      if (response.getStatusCode() != 200) {
        return null;
      }

      final JSONObject json = response.getBody().getJsonObject();
      if (json != null) {
        return ServerInfo.fromJson(json);
      } else {
        return null;
      }
    } catch (Exception ex) {
      DebugLog.error("server did not respond -- url=" + buildBaseUrl());
      return null;
    }
  }

  /**
   * サーバーをリスタートします。
   *
   * @param pass パスワード
   * @return true 成功の場合
   */
  public static boolean restartServer(String pass) {
    try {
      JSONObject json = new JSONObject();
      json.put("password", pass);
      // The password goes in a JSON body; the result is whatever isSuccess reports for the
      // response.
      return ServerApi.createRequest(buildBaseUrl() + "/restart").jsonBody(json).post().isSuccess();
    } catch (Exception ex) {
      DebugLog.error("failed to restart server");
      return false;
    }
  }

  public static boolean clearServerCache() {
    try {
      // Unlike restartServer, this post carries no body.
      return ServerApi.createRequest(buildBaseUrl() + "/clearCache").post().isSuccess();
    } catch (Exception ex) {
      DebugLog.error("failed to clear server cache");
      return false;
    }
  }

}
