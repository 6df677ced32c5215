/*
 * Represents a server version as three integers, major, minor and revision, parsed from dotted
 * text such as 1.2.3. Versions compare field by field in that order, and equals and hashCode use
 * the same three fields, so for a non-null argument compareTo returns 0 exactly when equals is
 * true.
 */
package com.aldelio.cc.client.model;

import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.StringUtils;

/**
 * サーバーバージョン情報
 */
public class ServerVersion implements Comparable<ServerVersion> {

  /**
   * バージョン文字列からServerVersionインスタンスを生成
   * @param versionString バージョン文字列, NULLの場合は null
   */
  public static ServerVersion fromString(String versionString) {

    ServerVersion version = null;

    if (!StringUtils.isBlank(versionString)) {
      // Example: 1.4.10 splits into [1, 4, 10]; 1.4 has two parts and is logged and dropped,
      // returning null; a non-numeric part makes Integer.parseInt throw.
      String[] verArray = versionString.split("\\.");
      if (verArray.length != 3) {
        DebugLog.warn("invalid version --" + versionString);
      } else {
        version = new ServerVersion(Integer.parseInt(verArray[0]), Integer.parseInt(verArray[1]), Integer.parseInt(verArray[2]));
      }
    }

    return version;
  }

  private final int majorVersion;
  private final int minorVersion;
  private final int revision;

  public ServerVersion(int majorVersion, int minorVersion, int revision) {
    this.majorVersion = majorVersion;
    this.minorVersion = minorVersion;
    this.revision = revision;
  }

  public int getMajorVersion() {
    return majorVersion;
  }

  public int getMinorVersion() {
    return minorVersion;
  }

  public int getRevision() {
    return revision;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + majorVersion;
    result = prime * result + minorVersion;
    result = prime * result + revision;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    ServerVersion other = (ServerVersion) obj;
    if (majorVersion != other.majorVersion) {
      return false;
    }
    if (minorVersion != other.minorVersion) {
      return false;
    }
    if (revision != other.revision) {
      return false;
    }
    return true;
  }

  @Override
  public int compareTo(ServerVersion another) {
    // A null argument ranks below any version, so this returns 1.
    if (another == null) {
      return 1;
    }
    // Comparison is numeric per field: 1.10.0 against 1.9.5 ties on major, then 10 beats 9 on
    // minor, giving 1.
    if (this.majorVersion > another.majorVersion) {
      return 1;
    } else if (this.majorVersion < another.majorVersion) {
      return -1;
    }
    if (this.minorVersion > another.minorVersion) {
      return 1;
    } else if (this.minorVersion < another.minorVersion) {
      return -1;
    }
    if (this.revision > another.revision) {
      return 1;
    } else if (this.revision < another.revision) {
      return -1;
    }
    return 0;
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    // Produces the same dotted form that fromString accepts, so a version survives a round trip
    // through text.
    buf.append(majorVersion).append(".").append(minorVersion).append(".").append(revision);
    return buf.toString();
  }

}
