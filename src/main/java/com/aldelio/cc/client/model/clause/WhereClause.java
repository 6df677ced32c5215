/*
 * Wraps one root condition clause. fromJson rebuilds it by creating the clause named under the
 * class key and handing it the value part, and toJson delegates to that root.
 */
package com.aldelio.cc.client.model.clause;

import com.aldelio.cc.client.util.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class WhereClause implements Clause
{
  public static WhereClause fromJson(JSONObject jsonObject) throws JSONException
  {
    WhereClause instance = new WhereClause();
    // The class name written by toJson picks the clause type; setValue then reads only the nested
    // value part.
    instance.rootClause = ConditionClause.newInstance(jsonObject.getString(FIELD_NAME_OF_CLASS));
    instance.rootClause.setValue(new JsonWrapper(jsonObject.get(FIELD_NAME_OF_VALUE)));
    return instance;
  }

  private ConditionClause rootClause;

  private WhereClause()
  {
    this.rootClause = null;
  }

  public WhereClause(ConditionClause rootClause)
  {
    this.rootClause = rootClause;
  }

  public ConditionClause getRootClause()
  {
    return rootClause;
  }

  @Override
  public JsonWrapper toJson() throws JSONException
  {
    // A null root, possible through the public constructor, yields JsonWrapper.EMPTY.
    return this.rootClause == null ? JsonWrapper.EMPTY : this.rootClause.toJson();
  }
}
