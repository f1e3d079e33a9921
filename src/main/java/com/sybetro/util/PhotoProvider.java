/*
 * A content provider through which another app, here the camera, opens files in this app's
 * external pictures folder by name. Only openFile does real work; getType reports every file as a
 * JPEG and the other calls do nothing.
 */
package com.sybetro.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the camera app write a photo into the app's own picture folder:
 * content://com.sybetro.photos/NAME is the file NAME there.
 */
public class PhotoProvider extends ContentProvider {

	public static Uri uriFor(File photo) {
		// Only the file name goes into the URI, so the file must lie in the pictures folder that
		// openFile looks in.
		return Uri.parse("content://com.sybetro.photos/" + photo.getName());
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// Only the last segment of the URI's path is kept, so ".../a/b.jpg" opens b.jpg in the
		// pictures folder; the mode string, e.g. "w", is passed on.
		return ParcelFileDescriptor.open(new File(dir, new File(uri.getPath()).getName()), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
