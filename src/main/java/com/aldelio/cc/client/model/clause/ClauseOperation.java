/*
 * Comparison operators a condition can use, each tied to a text resource and an icon resource for
 * selection lists.
 */
package com.aldelio.cc.client.model.clause;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.SelectableEnum;

public enum ClauseOperation implements SelectableEnum {
	MORE_THAN(R.string.operation_more, R.drawable.bookshelf_condition_operation_more),
	MORE_THAN_OR_EQUAL(R.string.operation_more_eq, R.drawable.bookshelf_condition_operation_more_eq),
	LESS_THAN(R.string.operation_less, R.drawable.bookshelf_condition_operation_less),
	LESS_THAN_OR_EQUAL(R.string.operation_less_eq, R.drawable.bookshelf_condition_operation_less_eq);

	private final int textId;
	private final int iconId;

	private ClauseOperation(int textId, int iconId) {
		this.textId = textId;
		this.iconId = iconId;
	}

	@Override
	public int getTextId() {
		return this.textId;
	}

	@Override
	public int getIconId() {
		return this.iconId;
	}

	@Override
	public EnumType getEnumType() {
		return EnumType.ClauseOperation;
	}

	@Override
	public String toString() {
		// Returns the localized label rather than the enum name; LastModifiedClause writes name()
		// to JSON instead.
		return ComicCafeApplication.getResourceString(this.textId);
	}

	/**
	 * Matches against the localized label from toString, not the enum name, so the result depends
	 * on the current resource strings; returns null when no label matches.
	 */
	public static ClauseOperation fromSymbol(String symbol) {
		for (ClauseOperation operation : ClauseOperation.values()) {
			if (operation.toString().equals(symbol)) {
				return operation;
			}
		}
		return null;
	}
}
