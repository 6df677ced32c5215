/*
 * Holds a reading-progress condition as a comparison operation and a percentage criterion, less
 * than 90 by default. toJson writes the simple class name plus a nested value object with the
 * operation name and criterion, and setValue reads back that nested object alone, so the two key
 * sets must stay in step. validate adds no errors, so every operation and criterion pass.
 */
package com.aldelio.cc.client.model.clause;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.JsonWrapper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadProgressClause extends ConditionClause
{

  private static final String FIELD_NAME_OF_OPERATION = "operation";

  private static final String FIELD_NAME_OF_CRITERION = "criterion";

  private ClauseOperation operation;

  private Integer criterion;

  public ReadProgressClause()
  {
    super();
    this.operation = ClauseOperation.LESS_THAN;
    this.criterion = 90;
  }

  public ReadProgressClause(ClauseOperation operation, Integer criterion)
  {
    super();
    this.operation = operation;
    this.criterion = criterion;
  }

  public ClauseOperation getOperation()
  {
    return operation;
  }

  public void setOperation(ClauseOperation operation)
  {
    this.operation = operation;
  }

  public Integer getCriterion()
  {
    return criterion;
  }

  public void setCriterion(Integer criterion)
  {
    this.criterion = criterion;
  }

  @Override
  public JsonWrapper toJson() throws JSONException
  {
    final JSONObject jsonObject = new JSONObject();
    // The simple class name is the type tag in JSON, so renaming the class changes what is
    // written.
    jsonObject.put(FIELD_NAME_OF_CLASS, getClass().getSimpleName());
    final JSONObject valueObject = new JSONObject();
    valueObject.put(FIELD_NAME_OF_OPERATION, this.operation.name());
    valueObject.put(FIELD_NAME_OF_CRITERION, this.criterion);
    jsonObject.put(FIELD_NAME_OF_VALUE, valueObject);
    return new JsonWrapper(jsonObject);
  }

  @Override
  public void setValue(JsonWrapper jsonWrapper) throws JSONException
  {
    // Expects the inner value object, not the outer one; the operation is matched by constant
    // name, and an unknown name throws IllegalArgumentException.
    this.operation = ClauseOperation.valueOf(jsonWrapper.getJsonObject().getString(FIELD_NAME_OF_OPERATION));
    this.criterion = jsonWrapper.getJsonObject().getInt(FIELD_NAME_OF_CRITERION);
  }

  @Override
  public int getIcon()
  {
    return R.drawable.bookshelf_condition_reading_progress;
  }

  @Override
  public String getSummary()
  {
    return ComicCafeApplication.getResourceString(R.string.bookshelf_where_condition_reading_progress);
  }

  @Override
  public String getDescription()
  {
    StringBuilder buf = new StringBuilder();
    // Uses the operation's toString; with criterion 90 the text is that string followed by " 90%".
    buf.append(this.operation.toString());
    buf.append(" ");
    buf.append(this.criterion);
    buf.append("%");
    return buf.toString();
  }

  @Override
  public ConditionType getType()
  {
    return ConditionType.READ_PROGRESS;
  }

  /**
   * No range check, so criteria below 0 or above 100 are accepted.
   */
  @Override
  public void validate(List<Integer> validationErrors)
  {
  }

}
