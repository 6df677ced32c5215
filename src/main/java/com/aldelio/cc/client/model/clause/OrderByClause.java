/*
 * Holds an ordered list of sort clauses, built by addClause calls or from a JSON array, and
 * written back as a JSON array. Adding skips any clause equal to one already held, and OrderClause
 * equality compares the column only, so each column appears at most once and the first direction
 * added wins.
 */
package com.aldelio.cc.client.model.clause;

import com.aldelio.cc.client.util.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * ORDER BY句
 */
public class OrderByClause implements Clause
{

  /**
   * Elements are parsed in array order, so a later entry repeating a column is dropped by
   * addClause.
   */
  public static OrderByClause fromJson(JSONArray jsonObject) throws JSONException
  {
    OrderByClause instance = new OrderByClause();
    for (int i = 0; i < jsonObject.length(); i++)
    {
      instance.addClause(OrderClause.fromJson(jsonObject.getJSONObject(i)));
    }
    return instance;
  }

  private final List<OrderClause> clauses;

  public OrderByClause()
  {
    this.clauses = new ArrayList<OrderClause>();
  }

  public void addClause(OrderClause clause)
  {
    // For example, adding TITLE descending after TITLE ascending leaves only the ascending entry.
    if (!clauses.contains(clause))
    {
      this.clauses.add(clause);
    }
  }

  public List<OrderClause> getClauses()
  {
    return clauses;
  }

  public void addClauses(List<OrderClause> orderClauses)
  {
    for (OrderClause orderClause : orderClauses)
    {
      addClause(orderClause);
    }
  }

  @Override
  public JsonWrapper toJson() throws JSONException
  {
    // An empty list serialises to JsonWrapper.EMPTY rather than to an empty array.
    if (this.clauses.size() != 0)
    {
      JSONArray jsonArray = new JSONArray();
      for (OrderClause clause : this.clauses)
      {
        jsonArray.put(clause.toJson().getJsonObject());
      }
      return new JsonWrapper(jsonArray);
    }
    else
    {
      return JsonWrapper.EMPTY;
    }
  }

}
