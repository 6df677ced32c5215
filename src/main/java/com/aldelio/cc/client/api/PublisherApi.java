/*
 * Reads publishers from the server: a full list, a keyword search, and the series of one
 * publisher. Each method sends one GET built from buildBaseUrl() plus a "/publisher/" path and
 * parses each element of the JSON array reply with a model fromJson. On an error reply, or on any
 * exception (which is logged through DebugLog), it returns a fresh empty list.
 */
package com.aldelio.cc.client.api;

import com.aldelio.cc.client.http.HttpResponse;
import com.aldelio.cc.client.model.Publisher;
import com.aldelio.cc.client.model.PublisherID;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PublisherApi extends ApiBase {

  /**
   * List publishers
   * @return list of publishers
   */
  public static List<Publisher> listPublishers() {
    try {
      // The path ends in a slash, giving buildBaseUrl() + "/publisher/" with nothing after it.
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/publisher/").get();
      if (response.isError())
        return new ArrayList<Publisher>();
      else {
        JSONArray jsonArray = response.getBody().toJsonArray();
        // The list is built only after a non-error reply. If parsing fails part-way, the failure
        // is caught and the items read so far are dropped.
        List<Publisher> result = new ArrayList<Publisher>();
        for (int i=0; i < jsonArray.length(); i++) {
          result.add(Publisher.fromJson(jsonArray.getJSONObject(i)));
        }
        return result;
      }
    } catch (Exception e) {
      DebugLog.error("failed to list publishers", e);
      return new ArrayList<Publisher>();
    }
  }

  /**
   * Search publishers
   * @param keyword Search keyword
   * @return list of publishers
   */
  public static List<Publisher> searchPublishers(String keyword) {
    try {
      // The keyword goes as a query parameter, not in the path, to buildBaseUrl() +
      // "/publisher/search".
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/publisher/" + "search")
      .addParameter("keyword", keyword).get();
      if (response.isError())
        return new ArrayList<Publisher>();
      else {
        JSONArray jsonArray = response.getBody().toJsonArray();
        List<Publisher> result = new ArrayList<Publisher>();
        for (int i=0; i < jsonArray.length(); i++) {
          result.add(Publisher.fromJson(jsonArray.getJSONObject(i)));
        }
        return result;
      }
    } catch (Exception e) {
      DebugLog.error("failed to search publishers", e);
      return new ArrayList<Publisher>();
    }
  }

  /**
   * List Series by publisher
   * @param publisherId publisher id
   * @return list of series
   */
  public static List<Series> listSeriesByPublisher(PublisherID publisherId) {
    try {
      HttpResponse<JsonWrapper> response = createRequest(
          buildBaseUrl() + "/publisher/" + publisherId.getValue() + "/serieses").get();
      if (response.isError())
        return new ArrayList<Series>();
      else {
        JSONArray jsonArray = response.getBody().toJsonArray();
        List<Series> result = new ArrayList<Series>();
        for (int i=0; i < jsonArray.length(); i++) {
          result.add(Series.fromJson(jsonArray.getJSONObject(i)));
        }
        return result;
      }
    } catch (Exception e) {
      DebugLog.error("failed to list serieses by publisher", e);
      return new ArrayList<Series>();
    }
  }
}
