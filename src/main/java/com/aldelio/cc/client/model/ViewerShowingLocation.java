/*
 * Screen positions as single-bit flags that combine into one int mask.
 */
package com.aldelio.cc.client.model;

public enum ViewerShowingLocation {
	INVISIBLE(0),
	TOP_LEFT(1),
	TOP_CENTER(2),
	TOP_RIGHT(4),
	BOTTOM_LEFT(8),
	BOTTOM_CENTER(16),
	BOTTOM_RIGHT(32);

	private final int bitField;

	private ViewerShowingLocation(int bitField) {
		this.bitField = bitField;
	}

	public int getBitField() {
		return this.bitField;
	}

	public boolean contains(int bitField) {
		// True when this location's bit is set in the mask; INVISIBLE (0) always matches.
		return (this.bitField & bitField) == this.bitField;
	}
}
