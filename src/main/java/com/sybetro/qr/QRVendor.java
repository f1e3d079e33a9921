package com.sybetro.qr;

/**
 * Who sold a label; named on the label and kept in Box.vendor.
 */
public enum QRVendor {
	BOXNINE, CVS
}
