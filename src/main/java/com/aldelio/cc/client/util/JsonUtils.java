/*
 * Reads typed values out of org.json objects and arrays. getValue and getList pass raw values
 * through convert, which turns numbers or numeric text into Long or Integer, turns anything into
 * Boolean or String through its text, and casts any other type directly.
 */
package com.aldelio.cc.client.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Typed reads of JSON fields for the models' fromJson methods; a missing or null field gives null.
 */
public final class JsonUtils {

  private JsonUtils() {
  }

  public static <T> T getValue(JSONObject json, String key, Class<T> type) {
    // isNull is true for a missing key and for an explicit JSON null, so both cases give null.
    if (json.isNull(key)) {
      return null;
    }
    return convert(json.opt(key), type);
  }

  /** Returns an empty list when the field is missing. */
  public static <T> List<T> getList(JSONObject json, String key, Class<T> type) {
    List<T> list = new ArrayList<T>();
    JSONArray array = json.optJSONArray(key);
    // A missing or non-array field leaves array null, so the loop never runs and the list stays
    // empty.
    for (int i = 0; array != null && i < array.length(); i++) {
      list.add(convert(array.opt(i), type));
    }
    return list;
  }

  public static JSONArray toJsonArray(Collection<?> values) {
    return new JSONArray(values);
  }

  private static <T> T convert(Object value, Class<T> type) {
    if (type == Long.class) {
      // Numbers are truncated by longValue, so 3.9 becomes 3; text such as "42" is parsed, and
      // text that is not a number throws NumberFormatException.
      return type.cast(value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString()));
    }
    if (type == Integer.class) {
      return type.cast(value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString()));
    }
    if (type == Boolean.class) {
      return type.cast(value instanceof Boolean ? value : Boolean.valueOf(value.toString()));
    }
    if (type == String.class) {
      return type.cast(value.toString());
    }
    return type.cast(value);
  }
}
