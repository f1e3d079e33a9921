package com.sybetro.util;

import com.sybetro.dao.Box;

import java.util.Comparator;

/**
 * Orders boxes by label, ignoring case; boxes without a label come last.
 */
public class BoxLabelComparator implements Comparator<Box> {
	@Override
	public int compare(Box a, Box b) {
		return compareText(a.label, b.label);
	}

	static int compareText(String a, String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : 1) : -1;
		}
		return a.compareToIgnoreCase(b);
	}
}
