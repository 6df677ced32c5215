/*
 * Wraps the server's series endpoints: listing root series, fetching one series and its books,
 * searching, and posting tags, authors, publisher, read and completion settings. Each method sends
 * one request built from buildBaseUrl() plus "/series/". It then parses the JSON reply with a
 * model fromJson or reduces it to a boolean. Every exception is caught and turned into an empty
 * list, null or false.
 */
package com.aldelio.cc.client.api;

import com.aldelio.cc.client.http.HttpRequest;
import com.aldelio.cc.client.http.HttpResponse;
import com.aldelio.cc.client.model.AdditionalSearchCondition;
import com.aldelio.cc.client.model.Author;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.Publisher;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.model.SeriesID;
import com.aldelio.cc.client.model.Tag;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.JsonWrapper;
import com.aldelio.cc.client.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class SeriesApi extends ApiBase {

  /**
   * RootSeries
   * @return list of root serieses
   */
  public static List<Content> listRootSeries() {
    try {
      List<Content> result = new ArrayList<Content>();
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/series/" + "root").get();
      // An error reply or any exception gives a new empty list, so callers cannot tell a failure
      // from having no root series.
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
      DebugLog.error("failed to get root serieses");
      return new ArrayList<Content>();
    }
  }

  /**
   * Get series
   * @param seriesId series id
   * @return series
   */
  public static Series getSeries(SeriesID seriesId) {
    try {
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/series/" + seriesId.getValue()).get();
      // Unlike the list calls, an error reply here gives null, so callers must check for it before
      // use.
      if (response.isError()) {
        return null;
      } else {
        return Series.fromJson(response.getBody().getJsonObject());
      }
    } catch (Exception e) {
      DebugLog.error("failed to get serieses -- SeriesID=" + seriesId);
      return null;
    }
  }

  /**
   * List Books by SeriesID
   * @param seriesId SeriesID
   * @return books
   */
  public static List<Book> listBooksBySeries(SeriesID seriesId) {
    try {
      List<Book> result = new ArrayList<Book>();
      // If seriesId.getValue() returns 9, the path is "/series/9/books". A null seriesId throws
      // and yields an empty list.
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/series/" + seriesId.getValue() + "/books").get();
      if (response.isError())
        return new ArrayList<Book>();
      else {
        JSONArray array = response.getBody().toJsonArray();
        for (int i=0; i < array.length(); i++) {
          result.add(Book.fromJson(array.getJSONObject(i)));
        }
        return result;
      }
    } catch (Exception e) {
      DebugLog.error("failed to get books by series -- SeriesID=" + seriesId, e);
      return new ArrayList<Book>();
    }
  }

  /**
   * Search series
   * @param criteria search criteria
   * @return list of series
   */
  public static List<Series> searchSeries(SearchCriteria criteria){
    try {
      List<Series> result = new ArrayList<Series>();
      HttpRequest request = createRequest(buildBaseUrl() + "/series/" + "search");
      // The keyword is sent only when StringUtils.isBlank reports it as not blank. It is then sent
      // three times, as "keyword", "author" and "title", all with the same value.
      if(!StringUtils.isBlank(criteria.keyword)) {
        request.addParameter("keyword", criteria.keyword).addParameter("author", criteria.keyword).addParameter("title", criteria.keyword);
      }

      // The condition is sent by its alias, and only when it is set and not NONE. With neither
      // field set, the search goes out with no parameters.
      if(criteria.condition != null && criteria.condition != AdditionalSearchCondition.NONE) {
        request.addParameter("condition", criteria.condition.getAlias());
      }

      HttpResponse<JsonWrapper> response = request.get();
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
      // The criteria are logged through SearchCriteria.toString. A null criteria fails on the
      // field access above and lands here, logging "condition=null".
      DebugLog.error("failed to search series -- condition=" + criteria, e);
      return new ArrayList<Series>();
    }
  }

  /**
   * Set series tags
   * @return true if successful
   */
  public static boolean setSeriesTags(SeriesID seriesId, List<Tag> tags) {
    try {
      // Tag id values become the JSON array body. Unlike the category version, no "target"
      // parameter is added.
      JSONArray array = new JSONArray();
      for (Tag tag : tags) {
        array.put(tag.getId().getValue());
      }
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/series/" + seriesId.getValue() + "/tags")
      .jsonBody(array).post();

      return !response.isError();
    } catch(Exception e) {
      DebugLog.error("failed to set SeriesTag", e);
      return false;
    }
  }

  /**
   * Set series authors
   * @return true if successful
   */
  public static boolean setSeriesAuthors(SeriesID seriesId, List<Author> authors) {
    try {
      JSONArray array = new JSONArray();
      for (Author author : authors) {
        array.put(author.getId().getValue());
      }
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/series/" + seriesId.getValue() + "/authors")
      .jsonBody(array).post();

      return !response.isError();
    } catch(Exception e) {
      DebugLog.error("failed to set BookAuthor", e);
      return false;
    }
  }

  /**
   * Set series publisher
   * @return true if successful
   */
  public static boolean setSeriesPublisher(SeriesID seriesId, Publisher publisher) {
    boolean success = false;
    try {
      // The publisher id is sent as plain text from its toString, not as JSON. A null publisher
      // throws and the method returns false.
      HttpResponse<JsonWrapper> response = createRequest(buildBaseUrl() + "/series/" + seriesId.getValue() + "/publisher")
      .body(publisher.getId().toString()).post();

      success = !response.isError();
    } catch(Exception e) {
      DebugLog.error("failed to set Publisher", e);
    }

    return success;
  }

  /**
   * Set "Read" flag
   * @return true if successful
   */
  public static boolean setRead(SeriesID seriesId, boolean read) {
    boolean success = false;
    try {
      // The flag goes as the "value" query parameter on a POST to "/series/{id}/read", without
      // setting a body.
      HttpResponse<JsonWrapper> response =
          createRequest(buildBaseUrl() + "/series/" + seriesId.getValue() + "/read")
          .addParameter("value", read).post();

      success = !response.isError();
    } catch (Exception e) {
      DebugLog.error("failed to set read -- SeriesId=" + seriesId, e);
    }

    return success;
  }

  /**
   * Set "Completion" flag
   * @return true if successful
   */
  public static boolean setCompletion(SeriesID seriesId, boolean completion) {
    boolean success = false;
    try {
      // Unlike setRead, this posts to the series path itself and carries the flag as the
      // "completion" query parameter.
      HttpResponse<JsonWrapper> response =
          createRequest(buildBaseUrl() + "/series/" + seriesId.getValue()).addParameter("completion", completion).post();

      success = !response.isError();
    } catch(Exception e) {
      DebugLog.error("failed to set completion", e);
    }

    return success;
  }

  //
  // Inner classes
  //

  public static class SearchCriteria implements Serializable {

    /**
     * searchSeries reads both fields directly. It adds a parameter only for a non-blank keyword,
     * or for a condition other than null and NONE.
     */
    public String keyword;
    public AdditionalSearchCondition condition;

    @Override
    public String toString() {
      // Builds the text by reflection in commons-lang3's short-prefix style: the short class name,
      // then each field as name=value in brackets. This is what the search failure log shows.
      return org.apache.commons.lang3.builder.ToStringBuilder.reflectionToString(this, org.apache.commons.lang3.builder.ToStringStyle.SHORT_PREFIX_STYLE);
    }
  }
}
