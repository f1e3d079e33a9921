package com.sybetro.qr;

import com.sybetro.dao.Box;
import com.sybetro.dao.DAO;
import com.sybetro.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the text of an official box label: "SYBETRO:" + vendor + ":" + box id, where the box id is
 * the four-digit box number, a dash and a code of letters and digits, e.g.
 * "SYBETRO:BOXNINE:0042-7F3A9C".
 */
public class QRParser {

	private static final Pattern LABEL = Pattern.compile("SYBETRO:([A-Z]+):((\\d{4})-[A-Za-z0-9]+)");

	/**
	 * Returns the stored box when the label was scanned before, a new unsaved box otherwise, and
	 * null for any text that is not an official label.
	 */
	public static Box parseBox(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = LABEL.matcher(text.trim());
		if (!m.matches()) {
			return null;
		}
		QRVendor vendor;
		try {
			vendor = QRVendor.valueOf(m.group(1));
		} catch (IllegalArgumentException e) {
			return null;
		}
		Box stored = DAO.getBox(m.group(2));
		if (stored != null) {
			return stored;
		}
		Box box = new Box(m.group(2), Integer.parseInt(m.group(3)), Util.settings.phoneId);
		box.vendor = vendor.toString();
		box.familyId = Util.settings.familyId;
		return box;
	}
}
