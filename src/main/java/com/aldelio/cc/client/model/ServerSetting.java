/*
 * Describes one server connection profile: host and port, an optional SSID with a separate 3G host
 * and port, credentials, a description and whether it is the current choice. Getters for host,
 * ports and username pass their fields through StringUtils.nullToEmpty. Identity for equals and
 * hashCode is the numeric id alone, while isSame compares the connection fields. clone yields a
 * shallow copy.
 */
package com.aldelio.cc.client.model;

import com.aldelio.cc.client.util.StringUtils;

import java.io.Serializable;

public class ServerSetting implements Serializable, Cloneable {

  private static final long serialVersionUID = 1L;

  /**
   * Starts at 0 until setId assigns one, so two settings still at 0 are equal under equals.
   */
  private long id = 0;
  private String description;
  private String hostName;
  /**
   * New settings default to port 9999 and guest credentials.
   */
  private String portNumber = "9999";
  private String ssid;
  private String hostName3G;
  private String portNumber3G;
  private String username = "guest";
  private String password = "guest";
  private boolean current;

  public ServerSetting() {
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getHostName() {
    return StringUtils.nullToEmpty(this.hostName);
  }

  public void setHostName(String hostName) {
    this.hostName = hostName;
  }

  public String getPortNumber() {
    return StringUtils.nullToEmpty(this.portNumber);
  }

  public void setPortNumber(String portNumber) {
    this.portNumber = portNumber;
  }

  public String getSsid() {
    return ssid;
  }

  public void setSsid(String ssid) {
    this.ssid = ssid;
  }

  public String getHostName3G() {
    return StringUtils.nullToEmpty(hostName3G);
  }

  public void setHostName3G(String hostName3G) {
    this.hostName3G = hostName3G;
  }

  public String getPortNumber3G() {
    return StringUtils.nullToEmpty(this.portNumber3G);
  }

  public void setPortNumber3G(String portNumber3G) {
    this.portNumber3G = portNumber3G;
  }

  public String getUsername() {
    return StringUtils.nullToEmpty(this.username);
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public boolean isCurrent() {
    return this.current;
  }

  public void setCurrent(boolean current) {
    this.current = current;
  }

  /**
   * Compares hostName, portNumber, ssid, username, hostName3G and portNumber3G with
   * StringUtils.equalsIgnoreBlank on the raw fields; id, description, password and current are
   * ignored.
   */
  public boolean isSame(ServerSetting another) {
    return (StringUtils.equalsIgnoreBlank(hostName, another.hostName) &&
            StringUtils.equalsIgnoreBlank(portNumber, another.portNumber) &&
            StringUtils.equalsIgnoreBlank(ssid, another.ssid) &&
            StringUtils.equalsIgnoreBlank(username, another.username)) &&
           (StringUtils.equalsIgnoreBlank(hostName3G, another.hostName3G) &&
            StringUtils.equalsIgnoreBlank(portNumber3G, another.portNumber3G));
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Folds the 64-bit id into an int by XORing its high and low halves, the same result
    // Long.hashCode gives.
    result = prime * result + (int) (id ^ (id >>> 32));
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
    ServerSetting other = (ServerSetting) obj;
    if (id != other.id) {
      return false;
    }
    return true;
  }

  @Override
  public ServerSetting clone() {

    try {
      // Object.clone copies every field; because the class is Cloneable the catch cannot be
      // reached, so it is surfaced as an InternalError.
      return (ServerSetting) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }

  }

  @Override
  public String toString() {
    // Renders as username@host:port from the raw fields, so a null host prints as the text null;
    // the password is not included.
    StringBuilder buf = new StringBuilder();
    buf.append(this.username).append("@").append(this.hostName).append(":").append(this.portNumber);
    return buf.toString();
  }


}
