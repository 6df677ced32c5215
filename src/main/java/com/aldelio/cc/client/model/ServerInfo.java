/*
 * Carries what the server reports about itself: its version, console URL, series and book counts,
 * and three cache size limits kept as strings. fromJson fills the required fields through the
 * constructor and sets each limit only when its key is present, leaving the others null.
 */
package com.aldelio.cc.client.model;

import com.aldelio.cc.client.util.JsonUtils;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.json.JSONObject;

public class ServerInfo {

  /**
   * Null when the reported version string is blank or lacks exactly three dot-separated parts;
   * callers comparing versions must allow for that.
   */
  private final ServerVersion version;
  private final String consoleUrl;
  private final long seriesCount;
  private final long bookCount;
  /**
   * Kept as the raw text sent by the server; no parsing into numbers happens here.
   */
  private String maxBytesLocalHeap;
  private String maxBytesLocalOffHeap;
  private String maxBytesLocalDisk;

  /**
   * A version part that is not an integer makes Integer.parseInt in ServerVersion.fromString throw
   * a NumberFormatException out of this constructor.
   */
  public ServerInfo(String version, String consoleUrl, long seriesCount, long bookCount) {
    this.version = ServerVersion.fromString(version);
    this.consoleUrl = consoleUrl;
    this.seriesCount = seriesCount;
    this.bookCount = bookCount;
  }

  public ServerVersion getVersion() {
    return version;
  }

  public String getConsoleUrl() {
    return consoleUrl;
  }

  public long getSeriesCount() {
    return seriesCount;
  }

  public long getBookCount() {
    return bookCount;
  }

  public String getMaxBytesLocalHeap() {
    return maxBytesLocalHeap;
  }

  public void setMaxBytesLocalHeap(String maxBytesLocalHeap) {
    this.maxBytesLocalHeap = maxBytesLocalHeap;
  }

  public String getMaxBytesLocalOffHeap() {
    return maxBytesLocalOffHeap;
  }

  public void setMaxBytesLocalOffHeap(String maxBytesLocalOffHeap) {
    this.maxBytesLocalOffHeap = maxBytesLocalOffHeap;
  }

  public String getMaxBytesLocalDisk() {
    return maxBytesLocalDisk;
  }

  public void setMaxBytesLocalDisk(String maxBytesLocalDisk) {
    this.maxBytesLocalDisk = maxBytesLocalDisk;
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }

  public static ServerInfo fromJson(JSONObject jsonObj) {
    ServerInfo serverInfo = new ServerInfo(JsonUtils.getValue(jsonObj, "version", String.class),
                                           JsonUtils.getValue(jsonObj, "consoleUrl", String.class),
                                           JsonUtils.getValue(jsonObj, "seriesCount", Long.class),
                                           JsonUtils.getValue(jsonObj, "bookCount", Long.class));
    // Fields are assigned directly rather than through the setters; the effect is the same.
    if (jsonObj.has("maxBytesLocalHeap")) {
      serverInfo.maxBytesLocalHeap = JsonUtils.getValue(jsonObj, "maxBytesLocalHeap", String.class);
    }
    if (jsonObj.has("maxBytesLocalOffHeap")) {
      serverInfo.maxBytesLocalOffHeap = JsonUtils.getValue(jsonObj, "maxBytesLocalOffHeap", String.class);
    }
    if (jsonObj.has("maxBytesLocalDisk")) {
      serverInfo.maxBytesLocalDisk = JsonUtils.getValue(jsonObj, "maxBytesLocalDisk", String.class);
    }
    return serverInfo;
  }

}
