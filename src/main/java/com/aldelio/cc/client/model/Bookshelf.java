/*
 * A user-defined bookshelf: a named, ordered view with an icon, defined by an optional where
 * clause and an optional order-by clause, and exposed as Content of type BOOKSHELF. JSON is its
 * only external form. toJson and fromJson convert it, and the Parcelable methods pass that same
 * JSON as a single string. The FIELD_NAME constants are the keys shared by both directions.
 */
package com.aldelio.cc.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldelio.cc.client.model.clause.OrderByClause;
import com.aldelio.cc.client.model.clause.WhereClause;
import com.aldelio.cc.client.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Bookshelf implements Parcelable, Content {

  /**
   * Only fromJson sets this field and there is no setter. A shelf made with the default
   * constructor therefore has a null id, and toJson omits the key.
   */
  private BookshelfID id;

  private String name;

  private int displayOrder;

  private int icon;

  private WhereClause whereCondition;

  private OrderByClause orderCondition;

  public static final String PLACE_HOLDER_INVALID_REFERENCE = "${INVALID_REFERENCE}";

  public static final String PLACE_HOLDER_ALL_BOOK = "${ALL_BOOKS}";

  public static final String FIELD_NAME_OF_BOOKSHELF_ID = "bookshelfId";

  public static final String FIELD_NAME_OF_NAME = "name";

  public static final String FIELD_NAME_OF_DISPLAY_ORDER = "displayOrder";

  public static final String FIELD_NAME_OF_ICON = "icon";

  public static final String FIELD_NAME_OF_WHERE = "where";

  public static final String FIELD_NAME_OF_ORDER = "order";

  public static Bookshelf fromJson(String json) throws JSONException {
    // The text is parsed first, so malformed JSON throws JSONException before any field is read.
    return fromJson(new JSONObject(json));
  }

  /**
   * Missing or null id, name and conditions stay null; displayOrder and icon are required and
   * throw JSONException if absent.
   */
  public static Bookshelf fromJson(JSONObject json) throws JSONException {
    Bookshelf bookshelf = new Bookshelf();
    if (json.has(FIELD_NAME_OF_BOOKSHELF_ID) && !json.isNull(FIELD_NAME_OF_BOOKSHELF_ID)) {
      bookshelf.id = new BookshelfID(json.getLong(FIELD_NAME_OF_BOOKSHELF_ID));
    }
    // isNull is true both for a missing key and for JSON null, so name reads back as null in
    // either case. This matches toJson, where putting a null name removes the key.
    bookshelf.name = json.isNull(FIELD_NAME_OF_NAME) ? null : json.getString(FIELD_NAME_OF_NAME);
    bookshelf.displayOrder = json.getInt(FIELD_NAME_OF_DISPLAY_ORDER);
    bookshelf.icon = json.getInt(FIELD_NAME_OF_ICON);
    if (json.has(FIELD_NAME_OF_WHERE) && !json.isNull(FIELD_NAME_OF_WHERE)) {
      bookshelf.whereCondition = WhereClause.fromJson(json.getJSONObject(FIELD_NAME_OF_WHERE));
    }
    if (json.has(FIELD_NAME_OF_ORDER) && !json.isNull(FIELD_NAME_OF_ORDER)) {
      bookshelf.orderCondition = OrderByClause.fromJson(json.getJSONArray(FIELD_NAME_OF_ORDER));
    }

    return bookshelf;
  }

  public JSONObject toJson() {
    try {
      JSONObject json = new JSONObject();
      if (this.id != null) {
        json.put(FIELD_NAME_OF_BOOKSHELF_ID, this.id.getValue());
      }
      json.put(FIELD_NAME_OF_NAME, this.name);
      json.put(FIELD_NAME_OF_DISPLAY_ORDER, this.displayOrder);
      json.put(FIELD_NAME_OF_ICON, this.icon);
      if (this.whereCondition == null) {
        // Null conditions are written as explicit JSON null, so the keys are always present;
        // fromJson turns them back into null.
        json.put(FIELD_NAME_OF_WHERE, JSONObject.NULL);
      } else {
        // The where clause is stored as an object and the order clause as an array. These are the
        // shapes fromJson reads with getJSONObject and getJSONArray.
        json.put(FIELD_NAME_OF_WHERE, this.whereCondition.toJson().getJsonObject());
      }
      if (this.orderCondition == null) {
        json.put(FIELD_NAME_OF_ORDER, JSONObject.NULL);
      } else {
        json.put(FIELD_NAME_OF_ORDER, this.orderCondition.toJson().getJsonArray());
      }

      return json;
    } catch (JSONException e) {
      // On failure the error is logged and null is returned instead of a partial object.
      DebugLog.error("invalid json", e);
      return null;
    }
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getDisplayOrder() {
    return displayOrder;
  }

  public void setDisplayOrder(int displayOrder) {
    this.displayOrder = displayOrder;
  }

  public int getIcon() {
    return icon;
  }

  public void setIcon(int icon) {
    this.icon = icon;
  }

  public WhereClause getWhereCondition() {
    return whereCondition;
  }

  public void setWhereCondition(WhereClause whereCondition) {
    this.whereCondition = whereCondition;
  }

  public OrderByClause getOrderCondition() {
    return orderCondition;
  }

  public void setOrderCondition(OrderByClause orderCondition) {
    this.orderCondition = orderCondition;
  }

  @Override
  public ID getId() {
    return this.id;
  }

  @Override
  public ContentType getContentType() {
    return ContentType.BOOKSHELF;
  }

  @Override
  public String getCaption() {
    return this.name;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The whole shelf travels as one JSON string, and createFromParcel reads exactly one string
    // back, so the two must stay in step.
    dest.writeString(this.toJson().toString());
  }


  public static final Creator<Bookshelf> CREATOR = new Creator<Bookshelf>() {

    @Override
    public Bookshelf createFromParcel(Parcel source) {
      Bookshelf bookshelf;
      try {
        // Parse errors are logged and produce a null Bookshelf rather than an exception.
        bookshelf = Bookshelf.fromJson(source.readString());
      } catch (JSONException e) {
        DebugLog.error("unable to create Bookshelf", e);
        bookshelf = null;
      }
      return bookshelf;
    }

    @Override
    public Bookshelf[] newArray(int size) {
      // Required by Parcelable.Creator for unmarshalling arrays; the slots start as null.
      return new Bookshelf[size];
    }

  };
}
