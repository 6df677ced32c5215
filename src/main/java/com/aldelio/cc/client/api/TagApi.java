/*
 * Reads the tag endpoints under the base URL: all tags, referenced tags, and the series under one
 * tag. Each method parses a JSON array entry by entry through Tag.fromJson or Series.fromJson, and
 * logs and swallows errors. They differ in what they return on failure: listTags returns null on
 * an error status but an empty list on an exception. The other two return an empty list in both
 * cases.
 */
package com.aldelio.cc.client.api;

import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.model.Tag;
import com.aldelio.cc.client.model.TagID;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.JsonWrapper;
import com.aldelio.cc.client.http.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * タグ管理APIクラス
 * 
 */
public class TagApi extends ApiBase {

  public static List<Tag> listTags() {
    List<Tag> outList = null;
    try {
      HttpResponse<JsonWrapper> response =
        TagApi.createRequest(buildBaseUrl() + "/tag/").get();
      // Callers must handle null here as well as the empty list from the exception path.
      if (response.isError()) { return null; }

      final JSONArray json = response.getBody().getJsonArray();
      outList = new ArrayList<Tag>();
      // A single malformed entry throws, and the catch replaces the partly filled list with an
      // empty one, so results are all or nothing.
      for (int i = 0; i < json.length(); i++) {
        final JSONObject entry = json.getJSONObject(i);
        outList.add(Tag.fromJson(entry));
      }
    } catch (Exception ex) {
      DebugLog.error("failed to list tags", ex);
      outList = new ArrayList<Tag>();
    }
    return outList;
  }

  public static List<Tag> listReferencedTags() {
    List<Tag> outList = null;
    try {
      HttpResponse<JsonWrapper> response =
        TagApi.createRequest(buildBaseUrl() + "/tag/" + "referenced").get();

      if (response.isError()) {
        return new ArrayList<Tag>();
      }

      final JSONArray json = response.getBody().getJsonArray();
      outList = new ArrayList<Tag>();
      for (int i = 0; i < json.length(); i++) {
        final JSONObject entry = json.getJSONObject(i);
        outList.add(Tag.fromJson(entry));
      }
    } catch (Exception ex) {
      // This reuses listTags' log message, so the log alone does not show which of the two failed.
      DebugLog.error("failed to list tags", ex);
      outList = new ArrayList<Tag>();
    }
    return outList;
  }

  public static List<Series> listSeriesByTag(TagID tagId) {
    List<Series> outList = new ArrayList<Series>();
    try {
      HttpResponse<JsonWrapper> response =
        TagApi.createRequest(buildBaseUrl() + "/tag/" + tagId.getValue() + "/serieses").get();
      if (response.isError()) { return new ArrayList<Series>(); }

      final JSONArray json = response.getBody().getJsonArray();
      outList = new ArrayList<Series>();
      for (int i = 0; i < json.length(); i++) {
        final JSONObject entry = json.getJSONObject(i);
        outList.add(Series.fromJson(entry));
      }
    } catch (Exception ex) {
      DebugLog.error("failed to list serieses by tag", ex);
      outList = new ArrayList<Series>();
    }
    return outList;
  }

}
