/*
 * Base of every where condition, either a leaf or a container of other conditions, with icon,
 * summary and description for display, a type, validation into a list of error string ids, and
 * JSON loading through setValue. newInstance maps a stored class name back to a fresh instance,
 * which setValue then fills, and ALL_CONDITION_CLAUSE holds one default instance of each kind.
 */
package com.aldelio.cc.client.model.clause;

import com.aldelio.cc.client.util.JsonWrapper;

import java.util.List;

import org.json.JSONException;

public abstract class ConditionClause implements Clause {

	/**
	 * One default instance of each condition kind in this order; the bracket marker classes are
	 * not included.
	 */
	public static final ConditionClause[] ALL_CONDITION_CLAUSE = {
		new AndClause(),
		new OrClause(),
		new NotClause(),
		new CategoryReferenceClause(),
		new AuthorReferenceClause(),
		new PublisherReferenceClause(),
		new TagReferenceClause(),
		new IsCompletionClause(),
		new LastModifiedClause(),
		new RecentLastModifiedClause(),
		new ReadProgressClause()
	};

	public static enum ConditionType {
		AND,
		OR,
		NOT,
		IS_COMPLETION,
		LAST_MODIFIED,
		RECENT_LAST_MODIFIED,
		READ_PROGRESS,
		TAG_REFERENCE,
		CATEGORY_REFERENCE,
		AUTHOR_REFERENCE,
		PUBLISHER_REFERENCE
	}

	/**
	 * Matches the simple class name that toJson writes under the class key; an unknown name,
	 * including a marker class name, returns null.
	 */
	public static ConditionClause newInstance(String className) {
		ConditionClause conditionClause = null;
		if (AndClause.class.getSimpleName().equals(className)) {
			conditionClause = new AndClause();
		} else if (OrClause.class.getSimpleName().equals(className)) {
			conditionClause = new OrClause();
		} else if (NotClause.class.getSimpleName().equals(className)) {
			conditionClause =  new NotClause();
		} else if (IsCompletionClause.class.getSimpleName().equals(className)) {
			conditionClause = new IsCompletionClause();
		} else if (LastModifiedClause.class.getSimpleName().equals(className)) {
			conditionClause = new LastModifiedClause();
		} else if (RecentLastModifiedClause.class.getSimpleName().equals(className)) {
			conditionClause = new RecentLastModifiedClause();
		} else if (ReadProgressClause.class.getSimpleName().equals(className)) {
			conditionClause = new ReadProgressClause();
		} else if (TagReferenceClause.class.getSimpleName().equals(className)) {
			conditionClause = new TagReferenceClause();
		} else if (CategoryReferenceClause.class.getSimpleName().equals(className)) {
			conditionClause = new CategoryReferenceClause();
		} else if (AuthorReferenceClause.class.getSimpleName().equals(className)) {
			conditionClause = new AuthorReferenceClause();
		} else if (PublisherReferenceClause.class.getSimpleName().equals(className)) {
			conditionClause = new PublisherReferenceClause();
		}
		return conditionClause;
	}

	public boolean isContainer() {
		return false;
	}

	public abstract int getIcon();

	public abstract String getSummary();

	public abstract String getDescription();

	public abstract ConditionType getType();

	/**
	 * Errors are reported by appending string resource ids to the shared list instead of throwing.
	 */
	public abstract void validate(List<Integer> errorList);

	public abstract void setValue(JsonWrapper jsonWrapper) throws JSONException;
}
