/*
 * Holds a day count, 14 by default, for the condition shown with the "recently" summary and icon.
 * JSON keeps the simple class name and a nested value object holding only "days", which setValue
 * reads back.
 */
package com.aldelio.cc.client.model.clause;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.JsonWrapper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentLastModifiedClause extends ConditionClause
{

  private static final String FIELD_NAME_OF_DAYS = "days";

  private Integer days;

  public RecentLastModifiedClause()
  {
    super();
    this.days = 14;
  }

  public RecentLastModifiedClause(Integer days)
  {
    super();
    this.days = days;
  }

  public Integer getDays()
  {
    return days;
  }

  public void setDays(Integer days)
  {
    this.days = days;
  }

  @Override
  public JsonWrapper toJson() throws JSONException
  {
    final JSONObject jsonObject = new JSONObject();
    jsonObject.put(FIELD_NAME_OF_CLASS, getClass().getSimpleName());
    final JSONObject valueObject = new JSONObject();
    // Written inside the nested value object, which is the part setValue reads.
    valueObject.put(FIELD_NAME_OF_DAYS, this.days);
    jsonObject.put(FIELD_NAME_OF_VALUE, valueObject);
    return new JsonWrapper(jsonObject);
  }

  @Override
  public void setValue(JsonWrapper jsonWrapper) throws JSONException
  {
    // getInt throws JSONException when "days" is missing or not a number.
    this.days = jsonWrapper.getJsonObject().getInt(FIELD_NAME_OF_DAYS);
  }

  @Override
  public int getIcon()
  {
    return R.drawable.bookshelf_condition_recently;
  }

  @Override
  public String getSummary()
  {
    return ComicCafeApplication.getResourceString(R.string.bookshelf_where_condition_recently);
  }

  @Override
  public String getDescription()
  {
    // The day count fills the resource's format argument, so 14 gives that text with 14 in place.
    return ComicCafeApplication.getFormattedString(R.string.bookshelf_where_condition_detail_recently, this.days);
  }

  @Override
  public ConditionType getType()
  {
    return ConditionType.RECENT_LAST_MODIFIED;
  }

  /**
   * No check, so a zero, negative or null day count passes.
   */
  @Override
  public void validate(List<Integer> validationErrors)
  {
  }

}
