/*
 * Static calls to the server's author endpoints. Each list method builds a request through
 * ApiBase, sends a GET and turns the JSON array in the body into model objects. An error response
 * and any exception both give an empty list, and exceptions are logged, so a caller cannot tell a
 * failure from an empty result. reanalyzeAuthor sends a POST with gzip disabled and reports
 * success as a boolean.
 */
package com.aldelio.cc.client.api;

import com.aldelio.cc.client.http.HttpResponse;
import com.aldelio.cc.client.model.Author;
import com.aldelio.cc.client.model.AuthorID;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AuthorApi extends ApiBase {

  /**
   * Sends a GET to the API root plus "/author/" and maps each array element through
   * Author.fromJson.
   */
  public static List<Author> listAuthors() {
    List<Author> authors;
    try {
      final HttpResponse<JsonWrapper> response =
          createRequest(buildBaseUrl() + "/author/")
              .get();
      if (response.isError()) {
        authors = new ArrayList<Author>();
      } else {
        JSONArray entries = response.getBody().toJsonArray();
        authors = new ArrayList<Author>();
        for (int i = 0; i < entries.length(); i++) {
          // If any element is not a JSON object, getJSONObject throws and the catch block drops
          // the partly built list.
          authors.add(Author.fromJson(entries.getJSONObject(i)));
        }
      }
    } catch (Exception e) {
      DebugLog.error("failed to list authors", e);
      authors = new ArrayList<Author>();
    }

    return authors;
  }

  public static List<Author> searchAuthors(String keyword) {
    List<Author> authors;
    try {
      // The keyword goes out as a query parameter alongside the "u" and "aid" parameters that
      // createRequest adds.
      final HttpResponse<JsonWrapper> response =
          createRequest(buildBaseUrl() + "/author/" + "search")
              .addParameter("keyword", keyword)
              .get();
      if (response.isError()) {
        authors = new ArrayList<Author>();
      } else {
        JSONArray entries = response.getBody().toJsonArray();
        authors = new ArrayList<Author>();
        for (int i = 0; i < entries.length(); i++) {
          authors.add(Author.fromJson(entries.getJSONObject(i)));
        }
      }
    } catch (Exception e) {
      DebugLog.error("failed to search authors", e);
      authors = new ArrayList<Author>();
    }

    return authors;
  }

  public static List<Series> listSeriesByAuthor(AuthorID authorId) {
    List<Series> serieses;
    try {
      final HttpResponse<JsonWrapper> response =
          createRequest(buildBaseUrl() + "/author/" + authorId.getValue() + "/serieses")
              .get();
      if (response.isError()) {
        serieses = new ArrayList<Series>();
      } else {
        JSONArray entries = response.getBody().toJsonArray();
        serieses = new ArrayList<Series>();
        for (int i = 0; i < entries.length(); i++) {
          serieses.add(Series.fromJson(entries.getJSONObject(i)));
        }
      }
    } catch (Exception e) {
      DebugLog.error("failed to list serieses by author", e);
      serieses = new ArrayList<Series>();
    }
    return serieses;
  }

  public static boolean reanalyzeAuthor() {
    boolean isSuccess = false;

    try {
      // The request disables gzip. The method returns true only when the response reports success;
      // a non-success status or an exception leaves it false.
      if (createRequest(buildBaseUrl() + "/author/" + "reanalyze", false)
              .post()
              .isSuccess()) {
        isSuccess = true;
      }
    } catch (Exception e) {
      DebugLog.error("failed to reanalyze author", e);
    }
    return isSuccess;

  }

}
