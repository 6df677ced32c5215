/*
 * A reference condition on an author that supplies the author icon, summary text, type and the
 * error id for an invalid author reference; the id and name are passed on to ReferenceClause.
 */
package com.aldelio.cc.client.model.clause;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;

public class AuthorReferenceClause extends ReferenceClause {

	public AuthorReferenceClause() {
		super();
	}

	public AuthorReferenceClause(Long id, String name) {
		super(id, name);
	}

	@Override
	public int getIcon() {
		return R.drawable.bookshelf_condition_author;
	}

	@Override
	public String getSummary() {
		return ComicCafeApplication.getResourceString(R.string.bookshelf_where_condition_author);
	}

	@Override
	public ConditionType getType() {
		return ConditionType.AUTHOR_REFERENCE;
	}

	@Override
	public int getInvalidReferenceErrorId() {
		return R.string.bookshelf_where_condition_error_invalid_author;
	}
}
