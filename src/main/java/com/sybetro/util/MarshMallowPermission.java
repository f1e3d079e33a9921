/*
 * Checks and requests the camera permission at run time for an activity.
 */
package com.sybetro.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * The runtime permission checks that Android 6 (Marshmallow) brought.
 */
public class MarshMallowPermission {
	/**
	 * Sent with the request and handed back to the activity's permission result, where it tells
	 * this request apart.
	 */
	public static final int CAMERA_PERMISSION_REQUEST_CODE = 3;

	public static boolean checkPermissionForCamera(Activity activity) {
		return activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermissionForCamera(Activity activity) {
		activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
	}
}
