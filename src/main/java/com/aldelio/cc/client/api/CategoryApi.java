/*
 * Wraps the server's category endpoints. Each method appends a path to buildBaseUrl(), sends one
 * request from createRequest, and then either parses a JSON array reply into model objects or
 * reduces the reply to a boolean. List results are typed as Content but hold Category or Series
 * objects. No state is shared between calls. Every exception is caught, logged via DebugLog and
 * turned into an empty list or false.
 */
package com.aldelio.cc.client.api;

import com.aldelio.cc.client.http.HttpResponse;
import com.aldelio.cc.client.model.Author;
import com.aldelio.cc.client.model.Category;
import com.aldelio.cc.client.model.CategoryID;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.Publisher;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.model.SeriesID;
import com.aldelio.cc.client.model.Tag;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class CategoryApi extends ApiBase {

  /**
   * List root categories
   * @return list of root categories
   */
  public static List<Content> listRootCategories() {
    // Any exception lands in the catch below, whether it comes from the request or from parsing a
    // single element, so a partial result is dropped rather than returned.
    try {
      List<Content> result = new ArrayList<Content>();
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/category/" + "root").get();
      // An error reply gives a fresh empty list, so callers cannot tell a failed call from an
      // empty set of categories.
      if (response.isError())
        return new ArrayList<Content>();
      else {
        JSONArray array = response.getBody().toJsonArray();
        for (int i=0; i < array.length(); i++) {
          // Each element must be a JSON object, because getJSONObject throws on anything else and
          // that ends the loop through the catch.
          result.add(Category.fromJson(array.getJSONObject(i)));
        }
        return result;
      }
    } catch (Exception e) {
      DebugLog.error("failed to get root categories", e);
      return new ArrayList<Content>();
    }
  }

  /**
   * List child categories
   * @param parentCategoryId parent category id
   * @return list of child category
   */
  public static List<Content> listChildCategories(CategoryID parentCategoryId) {
    try {
      List<Content> result = new ArrayList<Content>();
      // If parentCategoryId.getValue() returns 42, the path is buildBaseUrl() +
      // "/category/child/42". A null parentCategoryId throws here and yields an empty list.
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/category/" + "child/" + parentCategoryId.getValue()).get();
      if (response.isError())
        return new ArrayList<Content>();
      else {
        JSONArray array = response.getBody().toJsonArray();
        for (int i=0; i < array.length(); i++) {
          result.add(Category.fromJson(array.getJSONObject(i)));
        }
        return result;
      }
    } catch (Exception e) {
      DebugLog.error("failed to get child categories -- parent category=" + parentCategoryId, e);
      return new ArrayList<Content>();
    }
  }

  /**
   * List Series belongs to specified category
   * @param categoryId category id
   * @return list of Series
   */
  public static List<Content> listSeriesByCategory(CategoryID categoryId) {
    try {
      List<Content> result = new ArrayList<Content>();
      // Elements here are parsed as Series, not Category, though the list type is still Content.
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/category/" + categoryId.getValue() + "/serieses").get();
      if (response.isError())
        return new ArrayList<Content>();
      else {
        JSONArray array = response.getBody().toJsonArray();
        for (int i=0; i < array.length(); i++) {
          result.add(Series.fromJson(array.getJSONObject(i)));
        }
        return result;
      }
    } catch (Exception e) {
      DebugLog.error("failed to get child serieses -- parent category=" + categoryId, e);
      return new ArrayList<Content>();
    }
  }

  /**
   * List same category serieses
   * @param seriesId seriesId
   * @return list of same category serieses
   */
  public static List<Content> listSameCategorySeries(SeriesID seriesId) {
    try {
      List<Content> result = new ArrayList<Content>();
      // The path takes a series id, not a category id, under "/category/serieses/sameCategory/".
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/category/" + "serieses/sameCategory/" + seriesId.getValue()).get();
      if (response.isError())
        return new ArrayList<Content>();
      else {
        JSONArray array = response.getBody().toJsonArray();
        for (int i=0; i < array.length(); i++) {
          result.add(Series.fromJson(array.getJSONObject(i)));
        }
        return result;
      }
    } catch (Exception e) {
      DebugLog.error("failed to get same category serieses -- seriesId=" + seriesId, e);
      return new ArrayList<Content>();
    }
  }

  /**
   * Set category tags
   * @return true if successful
   */
  public static boolean setCategoryTags(CategoryID categoryId, List<Tag> tags) {
    try {
      // Only the tag ids' values go into the array, so two tags with values 3 and 7 give [3,7]. An
      // empty list posts [], and a null list or tag fails into the catch and returns false.
      JSONArray array = new JSONArray();
      for (Tag tag : tags) {
        array.put(tag.getId().getValue());
      }
      // The "target" query parameter, set to "series", is added only here; the author and
      // publisher calls send no parameter.
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/category/" + categoryId.getValue() + "/tags")
      .jsonBody(array).addParameter("target", "series").post();

      return !response.isError();
    } catch(Exception e) {
      DebugLog.error("failed to set SeriesTag", e);
      return false;
    }
  }

  /**
   * Set category authors
   * @return true if successful
   */
  public static boolean setCategoryAuthors(CategoryID categoryId, List<Author> authors) {
    try {
      JSONArray array = new JSONArray();
      for (Author author : authors) {
        array.put(author.getId().getValue());
      }
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/category/" + categoryId.getValue() + "/authors")
      .jsonBody(array).post();

      return !response.isError();
    } catch(Exception e) {
      DebugLog.error("failed to set BookAuthor", e);
      return false;
    }
  }

  /**
   * Set category publisher
   * @return true if successful
   */
  public static boolean setCategoryPublisher(CategoryID categoryId, Publisher publisher) {
    boolean success = false;
    try {
      // The publisher id goes as a plain-text body through its toString, not as JSON, while the
      // path uses categoryId.getValue(). A null publisher throws here and the method returns
      // false.
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/category/" + categoryId.getValue() + "/publisher")
      .body(publisher.getId().toString()).post();

      success = !response.isError();
    } catch(Exception e) {
      DebugLog.error("failed to set Publisher", e);
    }

    return success;
  }



}
