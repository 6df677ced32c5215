/*
 * Base for conditions that hold an ordered list of child conditions; it writes them as a JSON
 * array under the value key, rebuilds them from such an array, and validates itself by validating
 * each child.
 */
package com.aldelio.cc.client.model.clause;

import com.aldelio.cc.client.util.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ContainerClause extends ConditionClause {

	protected final List<ConditionClause> clauses = new ArrayList<ConditionClause>();

	public void addClause(ConditionClause clause) {
		this.clauses.add(clause);
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	public List<ConditionClause> getClauses() {
		return clauses;
	}

	@Override
	public JsonWrapper toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put(FIELD_NAME_OF_CLASS, getClass().getSimpleName());

		JSONArray jsonArray = new JSONArray();
		for (Clause clause : clauses) {
			jsonArray.put(clause.toJson().getJsonObject());
		}

		jo.put(FIELD_NAME_OF_VALUE, jsonArray);

		return new JsonWrapper(jo);
	}

	@Override
	public void setValue(JsonWrapper jsonWrapper) throws JSONException {
		// Appends to the existing children rather than replacing them, so it expects a fresh
		// instance; each element's class name picks the child type through newInstance.
		JSONArray jsonArray = jsonWrapper.getJsonArray();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jo = jsonArray.getJSONObject(i);
			ConditionClause clause = ConditionClause.newInstance(jo.getString(FIELD_NAME_OF_CLASS));
			clause.setValue(new JsonWrapper(jo.get(FIELD_NAME_OF_VALUE)));
			this.clauses.add(clause);
		}
	}

	@Override
	public void validate(List<Integer> errorList) {
		for (ConditionClause clause : this.clauses) {
			clause.validate(errorList);
		}
	}
}
