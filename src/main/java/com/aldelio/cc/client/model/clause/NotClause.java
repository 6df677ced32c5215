/*
 * A NOT group that holds a single child condition, plus its opening and closing bracket marker
 * classes for the flat list form. Unlike the other containers, its JSON value is the child's own
 * object rather than an array, and validation requires exactly one child.
 */
package com.aldelio.cc.client.model.clause;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.JsonWrapper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotClause extends ContainerClause {

	@Override
	public JsonWrapper toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put(FIELD_NAME_OF_CLASS, getClass().getSimpleName());

		// Only the first child is written; an empty NOT gets no value key at all, and any further
		// children are left out.
		if (!this.clauses.isEmpty()) {
			for (Clause clause : this.clauses) {
				jo.put(FIELD_NAME_OF_VALUE, clause.toJson().getJsonObject());
				break;
			}
		}

		return new JsonWrapper(jo);
	}

	@Override
	public void setValue(JsonWrapper jsonWrapper) throws JSONException {
		// Reads the single child object that toJson writes rather than an array, builds the child
		// by its class name and adds it to the existing children.
		JSONObject jo = jsonWrapper.getJsonObject();
		ConditionClause clause = ConditionClause.newInstance(jo.getString(FIELD_NAME_OF_CLASS));
		clause.setValue(new JsonWrapper(jo.get(FIELD_NAME_OF_VALUE)));
		this.addClause(clause);
	}

	@Override
	public int getIcon() {
		return R.drawable.bookshelf_condition_not;
	}

	@Override
	public String getSummary() {
		return ComicCafeApplication.getResourceString(R.string.bookshelf_where_condition_not);
	}

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public ConditionType getType() {
		return ConditionType.NOT;
	}

	/**
	 * Children are validated first, then the count: zero children or more than one child each add
	 * an error.
	 */
	@Override
	public void validate(List<Integer> errorList) {
		super.validate(errorList);
		if (this.clauses.size() == 0) {
			errorList.add(R.string.bookshelf_where_condition_error_invalid_not_empty);
		}
		if (this.clauses.size() > 1) {
			errorList.add(R.string.bookshelf_where_condition_error_invalid_not_too_many);
		}
	}

	/**
	 * Opening bracket marker in the flat list form, linked to its matching end marker.
	 */
	public static class NotClauseS extends ContainerClause {

		private NotClauseE end;

		@Override
		public int getIcon() {
			return R.drawable.bookshelf_condition_not_start;
		}

		@Override
		public String getSummary() {
			return ComicCafeApplication.getResourceString(R.string.bookshelf_where_condition_not);
		}

		@Override
		public String getDescription() {
			return "";
		}

		@Override
		public ConditionType getType() {
			return ConditionType.NOT;
		}

		public NotClauseE getEnd() {
			return end;
		}

		public void setEnd(NotClauseE end) {
			this.end = end;
		}
	}

	/**
	 * Closing bracket marker; when parseWhere meets one, it pops the open group and expects it to
	 * be a NOT.
	 */
	public static class NotClauseE extends ContainerClause {

		private NotClauseS start;

		@Override
		public int getIcon() {
			return R.drawable.bookshelf_condition_not_end;
		}

		@Override
		public String getSummary() {
			return ComicCafeApplication.getResourceString(R.string.bookshelf_where_condition_not);
		}

		@Override
		public String getDescription() {
			return "";
		}

		@Override
		public ConditionType getType() {
			return ConditionType.NOT;
		}


		public NotClauseS getStart() {
			return start;
		}

		public void setStart(NotClauseS start) {
			this.start = start;
		}
	}
}
