package com.aldelio.cc.client.api;

import com.aldelio.cc.client.http.HttpResponse;
import com.aldelio.cc.client.model.Bookshelf;
import com.aldelio.cc.client.model.BookshelfID;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.JsonWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Bookshelf calls report failure as an empty list or false, except listSeriesByBookshelf, which
 * rethrows.
 */
public class BookshelfApi extends ApiBase {

  /**
   * List my bookshelves
   * @param userId user id
   * @return list of bookshelf
   */
  public static List<Bookshelf> listBookshelves(long userId) {
    try {
      List<Bookshelf> result = new ArrayList<Bookshelf>();
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/bookshelf/" + userId).get();
      // Error status returns a fresh empty list instead of the partly built result.
      if (response.isError())
        return new ArrayList<Bookshelf>();
      else {
        JSONArray array = response.getBody().toJsonArray();
        for (int i=0; i < array.length(); i++) {
          result.add(Bookshelf.fromJson(array.getJSONObject(i)));
        }
        return result;
      }
    } catch (Exception e) {
      DebugLog.error("failed to list bookshelf", e);
      return new ArrayList<Bookshelf>();
    }
  }

  /**
   * List Series by bookshelf
   * @param bookshelfId bookshelf id
   * @return list of Series
   * @throws JSONException
   * @throws IOException
   */
  public static List<Series> listSeriesByBookshelf(BookshelfID bookshelfId) throws IOException, JSONException {
    // Unlike the other list methods, this one logs and then rethrows, so callers must handle
    // IOException and JSONException.
    try {
      List<Series> result = new ArrayList<Series>();
      // A null bookshelfId throws NullPointerException here, which is logged and rethrown.
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/bookshelf/" + bookshelfId.toString() + "/serieses").get();
      if (response.isError())
        return new ArrayList<Series>();
      else {
        JSONArray array = response.getBody().toJsonArray();
        for (int i=0; i < array.length(); i++) {
          result.add(Series.fromJson(array.getJSONObject(i)));
        }
        return result;
      }
    } catch (Exception e) {
      DebugLog.error("failed to list series by bookshelf", e);
      throw e;
    }
  }

  /**
   * Create a bookshelf
   * @param userId user id
   * @param bookshelf bookshelf
   * @return success : true, failure : false
   */
  public static boolean createBookshelf(long userId, Bookshelf bookshelf) {
    boolean success = false;
    try {
      HttpResponse<JsonWrapper> response =
          createRequest(buildBaseUrl() + "/bookshelf/" + userId).body(bookshelf.toJson().toString()).post();

      // Success is judged by isError(), not by status 200 as in BookmarkApi, so statuses isError()
      // accepts also count as success.
      if (response.isError())
        DebugLog.error("failed to create bookshelf -- Server returned " + response.getStatusCode());
      else {
        success = true;
      }
    } catch (Exception e) {
      DebugLog.error("failed to create bookshelf", e);
    }

    return success;
  }

  /**
   * Update a bookshelf
   * @param userId user id
   * @param bookshelf bookshelf
   * @return success : true, failure : false
   */
  public static boolean updateBookshelf(long userId, Bookshelf bookshelf) {
    boolean success = false;
    try {
      HttpResponse<JsonWrapper> response =
          createRequest(buildBaseUrl() + "/bookshelf/" + userId + "/" + bookshelf.getId().toString())
          .body(bookshelf.toJson().toString()).put();

      success = !response.isError();
    } catch (Exception e) {
      DebugLog.error("failed to update bookshelf", e);
    }

    return success;
  }

  /**
   * Delete a bookshelf
   * @param userId user id
   * @param bookshelfId bookshelf id
   * @return success : true, failure : false
   */
  public static boolean deleteBookshelf(long userId, BookshelfID bookshelfId) {
    boolean success = false;
    try {
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/bookshelf/" + userId + "/" +
        bookshelfId.toString()).delete();

      // Success is any status that isError() does not flag.
      success = !response.isError();
    } catch (Exception e) {
      DebugLog.error("failed to delete bookshelf", e);
    }

    return success;
  }
}
