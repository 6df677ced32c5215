package com.aldelio.cc.client.api;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.http.HttpResponse;
import com.aldelio.cc.client.model.BookID;
import com.aldelio.cc.client.model.ReadingHistory;
import com.aldelio.cc.client.model.ReadingHistoryID;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Reading-history calls; the two single-item getters retry, the rest try once.
 */
public class ReadingHistoryApi extends ApiBase {

  /**
   * Get newest reading history.
   * @param userId user id
   * @return newest reading history
   */
  public static ReadingHistory getNewestHistory(long userId) {
    // up to 5 attempts
    for (int i=0; i < 5; i++) {
      // Only exceptions lead to a retry; a response that comes back returns at once.
      try {
        HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/history/" + userId + "/newest").get();
        // No content means the user has no history and returns null at once, without a retry.
        if (response.hasNoContent())
          return null;
        else {
          // An error status with a body that is not a history object throws while parsing, which
          // leads to another attempt.
          return ReadingHistory.fromJson(response.getBody().getJsonObject());
        }
      } catch (Exception e) {
        DebugLog.error("failed to get newest history", e);
      }
    }

    // After 5 failed attempts the result is null, the same as "no history", so callers cannot tell
    // the two apart.
    return null;
  }

  /**
   * List histories
   * @param userId user id
   * @return list of histories
   */
  public static List<ReadingHistory> listHistory(long userId) {
    try {
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/history/" + userId)
      .addParameter("count", AppSettings.getInstance().getInt(PreferenceKey.READ_HISTORY_COUNT)).get();

      if (response.isError())
        return new ArrayList<ReadingHistory>();
      else {
        JSONArray jsonArray = response.getBody().toJsonArray();
        List<ReadingHistory> result = new ArrayList<ReadingHistory>();
        for (int i=0; i < jsonArray.length(); i++) {
          result.add(ReadingHistory.fromJson(jsonArray.getJSONObject(i)));
        }
        return result;
      }
    } catch (Exception e) {
      DebugLog.error("failed to list history", e);
      return new ArrayList<ReadingHistory>();
    }
  }

  /**
   * Get reading history
   * @param userId user id
   * @param bookId book id
   * @return reading history, or null
   */
  public static ReadingHistory getHistory(long userId, BookID bookId) {
    // up to 5 attempts
    for (int i=0; i < 5; i++) {
      try {
        HttpResponse<JsonWrapper> response =
            createRequest(buildBaseUrl() + "/history/" + userId + "/" + bookId)
            .addParameter("newerThan", AppSettings.getInstance().getInt(PreferenceKey.READ_HISTORY_COUNT)).get();

        // No content means no history for this book and returns null without a retry; the loop
        // repeats only on exceptions.
        if (response.hasNoContent())
          return null;
        else {
          return ReadingHistory.fromJson(response.getBody().getJsonObject());
        }
      } catch (Exception e) {
        DebugLog.error("failed to get history", e);
      }
    }

    return null;
  }

  /**
   * Create a history
   * @param userId user id
   * @param history history
   * @return success : true, failure : false
   */
  public static boolean createHistory(long userId, ReadingHistory history) {
    boolean success = false;
    try {
      HttpResponse<JsonWrapper> response =
          createRequest(buildBaseUrl() + "/history/" + userId).jsonBody(ReadingHistory.toJson(history)).post();

      success = !response.isError();
    } catch (Exception e) {
      DebugLog.error("failed to create history", e);
    }

    return success;
  }

  /**
   * Delete a reading history
   * @param userId user id
   * @param readingHistoryId reading history id
   * @return success : true, failure : false
   */
  public static boolean deleteHistory(long userId, ReadingHistoryID readingHistoryId) {
    boolean success = false;
    try {
      HttpResponse<JsonWrapper> response =
          createRequest(buildBaseUrl() + "/history/" + userId + "/" + readingHistoryId).delete();

      // Strictly status 200, unlike deleteAllHistory, which accepts any status isError() does not
      // flag.
      success = response.getStatusCode() == 200;
    } catch (Exception e) {
      DebugLog.error("failed to delete history", e);
    }

    return success;
  }

  /**
   * Delete all reading history
   * @param userId user id
   * @return success : true, failure : false
   */
  public static boolean deleteAllHistory(long userId) {
    boolean success = false;
    try {
      // Same path as listing and creating, but DELETE clears the user's whole history.
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/history/" + userId).delete();
      success = !response.isError();
    } catch (Exception e) {
      DebugLog.error("failed to delete history", e);
    }

    return success;
  }

}
