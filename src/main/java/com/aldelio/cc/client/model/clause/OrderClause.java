/*
 * Pairs one sort column with an ascending or descending flag, renders the pair as a localized
 * label, and converts it to and from a JSON object with "column" and "desc" keys. Equality and
 * hash use the column alone and ignore the direction, which is what lets OrderByClause keep a
 * single entry per column.
 */
package com.aldelio.cc.client.model.clause;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.JsonWrapper;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ORDER BYの句
 */
public class OrderClause implements Clause
{

  private static final String FIELD_NAME_OF_COLUMN = "column";

  private static final String FIELD_NAME_OF_DESC = "desc";

  public static OrderClause fromJson(JSONObject jsonObject) throws JSONException
  {
    // The column is looked up by enum constant name, so an unknown name throws
    // IllegalArgumentException, and a missing key throws JSONException.
    return new OrderClause(OrderColumn.valueOf(jsonObject.getString(FIELD_NAME_OF_COLUMN)), jsonObject.getBoolean(FIELD_NAME_OF_DESC));
  }

  private OrderColumn column;

  private boolean desc;

  public OrderClause(OrderColumn column, boolean desc)
  {
    this.column = column;
    this.desc = desc;
  }

  public int getIcon()
  {
    return this.column.getIcon();
  }

  public String getDescription()
  {
    if (this.desc)
    {
      // The label is the column's string, three spaces, then the direction text in brackets; {0}
      // and {1} are MessageFormat placeholders.
      return MessageFormat.format("{0}   ({1})", ComicCafeApplication.getResourceString(this.column.getDescription()), ComicCafeApplication.getResourceString(R.string.sort_order_descending));
    }
    else
    {
      return MessageFormat.format("{0}   ({1})", ComicCafeApplication.getResourceString(this.column.getDescription()), ComicCafeApplication.getResourceString(R.string.sort_order_ascending));
    }
  }

  public boolean isDesc()
  {
    return desc;
  }

  public void setDesc(boolean desc)
  {
    this.desc = desc;
  }

  @Override
  public JsonWrapper toJson() throws JSONException
  {
    JSONObject jsonObject = new JSONObject();
    // Stored by constant name to match the valueOf lookup in fromJson, so renaming a constant
    // breaks saved JSON.
    jsonObject.put(FIELD_NAME_OF_COLUMN, this.column.name());
    jsonObject.put(FIELD_NAME_OF_DESC, this.desc);
    return new JsonWrapper(jsonObject);
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // Only the column feeds the hash, in line with equals; two clauses that differ only in desc
    // are equal and hash alike.
    result = prime * result + ((column == null) ? 0 : column.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    OrderClause other = (OrderClause) obj;
    if (column != other.column) return false;
    return true;
  }

}
