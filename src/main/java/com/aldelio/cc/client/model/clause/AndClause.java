/*
 * An AND node of the condition tree and its two bracket markers. AndClause holds child conditions;
 * AndClauseS and AndClauseE stand for the opening and closing bracket of such a node when the tree
 * is flattened into a list, and each marker can point to its partner.
 */
package com.aldelio.cc.client.model.clause;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;

import java.util.List;

public class AndClause extends ContainerClause {

	@Override
	public int getIcon() {
		return R.drawable.bookshelf_condition_and;
	}

	@Override
	public String getSummary() {
		return ComicCafeApplication.getResourceString(R.string.bookshelf_where_condition_and);
	}

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public ConditionType getType() {
		return ConditionType.AND;
	}

	@Override
	public void validate(List<Integer> errorList) {
		super.validate(errorList);
		// The empty check runs after the children are validated, so child errors appear before
		// this one in the list.
		if (this.clauses.size() == 0) {
			errorList.add(R.string.bookshelf_where_condition_error_invalid_and_empty);
		}
	}

	/**
	 * Opening bracket marker in the flat list form, linked to its matching end marker.
	 */
	public static class AndClauseS extends ContainerClause {

		private AndClauseE end;

		@Override
		public int getIcon() {
			return R.drawable.bookshelf_condition_and_start;
		}

		@Override
		public String getSummary() {
			return ComicCafeApplication.getResourceString(R.string.bookshelf_where_condition_and);
		}

		@Override
		public String getDescription() {
			return "";
		}

		@Override
		public ConditionType getType() {
			return ConditionType.AND;
		}

		public AndClauseE getEnd() {
			return end;
		}

		public void setEnd(AndClauseE end) {
			this.end = end;
		}
	}

	/**
	 * Closing bracket marker; when ClauseParser.parseWhere meets one, it pops the open group and
	 * expects it to be an AND.
	 */
	public static class AndClauseE extends ContainerClause {

		private AndClauseS start;

		@Override
		public int getIcon() {
			return R.drawable.bookshelf_condition_and_end;
		}

		@Override
		public String getSummary() {
			return ComicCafeApplication.getResourceString(R.string.bookshelf_where_condition_and);
		}

		@Override
		public String getDescription() {
			return "";
		}

		@Override
		public ConditionType getType() {
			return ConditionType.AND;
		}

		public AndClauseS getStart() {
			return start;
		}

		public void setStart(AndClauseS start) {
			this.start = start;
		}
	}
}
