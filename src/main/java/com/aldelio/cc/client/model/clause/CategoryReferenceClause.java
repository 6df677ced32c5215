/*
 * A reference condition on a category that supplies the category icon, summary text, type and the
 * error id for an invalid category reference; the id and name are passed on to ReferenceClause.
 */
package com.aldelio.cc.client.model.clause;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;

public class CategoryReferenceClause extends ReferenceClause {

	public CategoryReferenceClause() {
		super();
	}

	public CategoryReferenceClause(Long id, String name) {
		super(id, name);
	}

	@Override
	public int getIcon() {
		return R.drawable.bookshelf_condition_category;
	}

	@Override
	public String getSummary() {
		return ComicCafeApplication.getResourceString(R.string.bookshelf_where_condition_category);
	}

	@Override
	public ConditionType getType() {
		return ConditionType.CATEGORY_REFERENCE;
	}

	@Override
	public int getInvalidReferenceErrorId() {
		return R.string.bookshelf_where_condition_error_invalid_category;
	}
}
