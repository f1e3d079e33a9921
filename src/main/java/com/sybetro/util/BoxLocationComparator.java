package com.sybetro.util;

import com.sybetro.dao.Box;

import java.util.Comparator;

/**
 * Orders boxes by location, ignoring case; boxes without a location come last.
 */
public class BoxLocationComparator implements Comparator<Box> {
	@Override
	public int compare(Box a, Box b) {
		return BoxLabelComparator.compareText(a.location, b.location);
	}
}
