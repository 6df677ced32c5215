package com.aldelio.cc.client.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one JSON value (object, array, plain value or null) for request/response bodies and
 * clause serialization.
 */
public class JsonWrapper {

  /** Wraps nothing: put into a JSONObject it leaves the key out. */
  public static final JsonWrapper EMPTY = new JsonWrapper(null);

  private final Object value;

  public JsonWrapper(Object value) {
    this.value = value;
  }

  public JSONObject getJsonObject() {
    // A null value gives null, and a value that is not a JSONObject throws ClassCastException.
    return (JSONObject) value;
  }

  public JSONArray getJsonArray() {
    return (JSONArray) value;
  }

  /**
   * This is the same as getJsonArray.
   */
  public JSONArray toJsonArray() {
    return getJsonArray();
  }
}
