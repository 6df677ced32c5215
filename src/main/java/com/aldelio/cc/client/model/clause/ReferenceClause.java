/*
 * Base for conditions that point at another record by a numeric id and a display name. Subclasses
 * give icon, summary, type and the error message id. This class stores the pair, shows the name as
 * the description, writes it under the class and value keys, and reads it back from the nested
 * value object.
 */
package com.aldelio.cc.client.model.clause;

import com.aldelio.cc.client.util.JsonWrapper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReferenceClause extends ConditionClause
{

  private static final String FIELD_NAME_OF_ID = "id";

  private static final String FIELD_NAME_OF_NAME = "name";

  protected Long id;

  protected String name;

  protected ReferenceClause()
  {
    super();
  }

  protected ReferenceClause(Long id, String name)
  {
    super();
    this.id = id;
    this.name = name;
  }

  public Long getId()
  {
    return id;
  }

  public void setId(Long id)
  {
    this.id = id;
  }

  @Override
  public String getDescription()
  {
    return this.name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  @Override
  public JsonWrapper toJson() throws JSONException
  {
    final JSONObject jsonObject = new JSONObject();
    jsonObject.put(FIELD_NAME_OF_CLASS, getClass().getSimpleName());
    final JSONObject valueObject = new JSONObject();
    valueObject.put(FIELD_NAME_OF_ID, this.id);
    valueObject.put(FIELD_NAME_OF_NAME, this.name);
    jsonObject.put(FIELD_NAME_OF_VALUE, valueObject);
    return new JsonWrapper(jsonObject);
  }

  @Override
  public void setValue(JsonWrapper jsonWrapper) throws JSONException
  {
    this.id = jsonWrapper.getJsonObject().getLong(FIELD_NAME_OF_ID);
    // getLong and getString throw JSONException when a key is missing.
    this.name = jsonWrapper.getJsonObject().getString(FIELD_NAME_OF_NAME);
  }

  @Override
  public void validate(List<Integer> validationErrors)
  {
    // Only a name exactly equal to this marker string is reported, using the subclass's error id;
    // any other name, null included, passes.
    if ("${INVALID_REFERENCE}".equals(this.name))
    {
      validationErrors.add(getInvalidReferenceErrorId());
    }
  }


  /**
   * String resource id of the message that validate adds.
   */
  public abstract int getInvalidReferenceErrorId();
}
