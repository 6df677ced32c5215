/*
 * A leaf condition on completion that defaults to true; it stores one boolean under the condition
 * key inside the value object and is described with the completed or uncompleted book text.
 */
package com.aldelio.cc.client.model.clause;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.JsonWrapper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IsCompletionClause extends ConditionClause {

	private static final String FIELD_NAME_OF_CONDITION = "condition";

	private boolean condition = true;

	public IsCompletionClause() {
		super();
	}

	public IsCompletionClause(boolean condition) {
		this.condition = condition;
	}

	public boolean getCondition() {
		return condition;
	}

	public void setCondition(boolean condition) {
		this.condition = condition;
	}

	@Override
	public JsonWrapper toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put(FIELD_NAME_OF_CLASS, getClass().getSimpleName());

		// The value sits in its own object, so setValue receives only that object and not the
		// class key.
		JSONObject value = new JSONObject();
		value.put(FIELD_NAME_OF_CONDITION, condition);

		jo.put(FIELD_NAME_OF_VALUE, value);

		return new JsonWrapper(jo);
	}

	@Override
	public void setValue(JsonWrapper jsonWrapper) throws JSONException {
		// Reads from the inner value object; getBoolean throws JSONException when the key is
		// missing or is not a boolean.
		this.condition = jsonWrapper.getJsonObject().getBoolean(FIELD_NAME_OF_CONDITION);
	}

	@Override
	public int getIcon() {
		return R.drawable.bookshelf_condition_completion;
	}

	@Override
	public String getSummary() {
		return ComicCafeApplication.getResourceString(R.string.bookshelf_where_condition_completion);
	}

	@Override
	public String getDescription() {
		if (this.condition) {
			return ComicCafeApplication.getResourceString(R.string.completed_book);
		} else {
			return ComicCafeApplication.getResourceString(R.string.uncompleted_book);
		}
	}

	@Override
	public ConditionType getType() {
		return ConditionType.IS_COMPLETION;
	}

	/**
	 * Any boolean is a valid value, so there is nothing to check.
	 */
	@Override
	public void validate(List<Integer> errorList) {}
}
