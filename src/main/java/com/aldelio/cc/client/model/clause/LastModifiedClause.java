/*
 * A leaf condition that compares a last modified date with a fixed date using one ClauseOperation,
 * defaulting to MORE_THAN and the moment of construction. In JSON it stores the operation by enum
 * name and the date as epoch milliseconds; the description joins the localized operator label and
 * the formatted date.
 */
package com.aldelio.cc.client.model.clause;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.DateFormatUtil;
import com.aldelio.cc.client.util.JsonWrapper;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LastModifiedClause extends ConditionClause {

	private static final String FIELD_NAME_OF_OPERATION = "operation";
	private static final String FIELD_NAME_OF_DATE = "date";

	private ClauseOperation operation;
	private Date date;

	public LastModifiedClause() {
		this(ClauseOperation.MORE_THAN, new Date());
	}

	public LastModifiedClause(ClauseOperation operation, Date date) {
		this.operation = operation;
		this.date = date;
	}

	public ClauseOperation getOperation() {
		return operation;
	}

	public void setOperation(ClauseOperation operation) {
		this.operation = operation;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public JsonWrapper toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put(FIELD_NAME_OF_CLASS, getClass().getSimpleName());

		JSONObject value = new JSONObject();
		// The enum name, not the localized label, so stored data reads back with valueOf in any
		// language.
		value.put(FIELD_NAME_OF_OPERATION, this.operation.name());
		// Milliseconds since the epoch, read back with getLong into a new Date.
		value.put(FIELD_NAME_OF_DATE, this.date.getTime());

		jo.put(FIELD_NAME_OF_VALUE, value);

		return new JsonWrapper(jo);
	}

	@Override
	public void setValue(JsonWrapper jsonWrapper) throws JSONException {
		// valueOf throws IllegalArgumentException for a name that is not an operation.
		this.operation = ClauseOperation.valueOf(jsonWrapper.getJsonObject().getString(FIELD_NAME_OF_OPERATION));
		this.date = new Date(jsonWrapper.getJsonObject().getLong(FIELD_NAME_OF_DATE));
	}

	@Override
	public int getIcon() {
		return R.drawable.bookshelf_condition_last_modified;
	}

	@Override
	public String getSummary() {
		return ComicCafeApplication.getResourceString(R.string.bookshelf_where_condition_last_modified);
	}

	@Override
	public String getDescription() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.operation.toString());
		builder.append(" ");
		builder.append(DateFormatUtil.formatDate(this.date));

		return builder.toString();
	}

	@Override
	public ConditionType getType() {
		return ConditionType.LAST_MODIFIED;
	}

	/**
	 * No rule applies here; any operation and date are accepted.
	 */
	@Override
	public void validate(List<Integer> errorList) {}
}
