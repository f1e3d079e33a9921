package com.sybetro.util;

/**
 * The orders My Boxes cycles through with Sort.
 */
public enum BoxListSortType {
	LABEL, BOX_NUMBER;

	public BoxListSortType next() {
		return values()[(ordinal() + 1) % values().length];
	}
}
