package com.aldelio.cc.client.api;

import com.aldelio.cc.client.http.HttpResponse;
import com.aldelio.cc.client.model.Bookmark;
import com.aldelio.cc.client.model.BookmarkID;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Static REST wrappers for bookmarks; every method catches its own exceptions, so callers see an
 * empty list or false rather than a thrown error.
 */
public class BookmarkApi extends ApiBase {

  /**
   * List bookmarks
   * @param userId user id
   * @return list of bookmarks
   */
  public static List<Bookmark> listBookmarks(long userId) {
    try {
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/bookmark/" + userId).get();
      // An error status yields an empty list, so callers cannot tell "no bookmarks" from a failed
      // request.
      if (response.isError())
        return new ArrayList<Bookmark>();
      else {
        JSONArray jsonArray = response.getBody().toJsonArray();
        List<Bookmark> result = new ArrayList<Bookmark>();
        for (int i=0; i < jsonArray.length(); i++) {
          // One malformed element throws into the catch below, discarding every bookmark already
          // parsed.
          result.add(Bookmark.fromJson(jsonArray.getJSONObject(i)));
        }
        return result;
      }
    } catch (Exception e) {
      DebugLog.error("failed to list bookmark", e);
      return new ArrayList<Bookmark>();
    }
  }

  /**
   * Create a bookmark
   * @param userId user id
   * @param bookmark bookmark
   * @return success : true, failure : false
   */
  public static boolean createBookmark(long userId, Bookmark bookmark) {
    boolean success = false;
    try {
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/bookmark/" + userId)
      .jsonBody(Bookmark.toJson(bookmark)).post();

      // Success means exactly status 200; any other status, including other 2xx codes, counts as
      // failure.
      success = response.getStatusCode() == 200;
    } catch (Exception e) {
      DebugLog.error("failed to create bookmark", e);
    }

    return success;
  }

  /**
   * Delete a bookmark
   * @param userId user id
   * @param bookmarkId bookmark id
   * @return success : true, failure : false
   */
  public static boolean deleteBookmark(long userId, BookmarkID bookmarkId) {
    boolean success = false;
    try {
      // The bookmark id is put into the path through string concatenation, so its toString form is
      // what the server receives.
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/bookmark/" + userId + "/" + bookmarkId).delete();

      success = response.getStatusCode() == 200;
    } catch (Exception e) {
      DebugLog.error("failed to delete bookmark", e);
    }

    return success;
  }

  /**
   * Delete all bookmarks by user id
   * @param userId user id
   * @return success : true, failure : false
   */
  public static boolean deleteBookmarksByUser(long userId) {
    boolean success = false;
    try {
      // Same path as listing, but with DELETE, which removes every bookmark of the user; mixing up
      // the verb changes the effect completely.
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/bookmark/" + userId).delete();
      success = response.getStatusCode() == 200;
    } catch (Exception e) {
      DebugLog.error("failed to delete bookmark by user", e);
    }

    return success;
  }

}
