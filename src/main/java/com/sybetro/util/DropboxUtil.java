/*
 * Links the app to Dropbox and uploads box photos there. initDropbox must succeed before
 * syncPhotos, since both reach the client through DropboxClientFactory, which throws until init
 * has run. The token and the account email are kept in a private preferences file named "dropbox".
 * syncPhotos first creates one folder per box off the UI thread, then starts one upload task per
 * photo and counts finished uploads, successes and failures alike, to run onDone once.
 */
package com.sybetro.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.users.FullAccount;
import com.sybetro.controllers.DropboxClientFactory;
import com.sybetro.controllers.UploadFileTask;
import com.sybetro.dao.BoxPhoto;
import com.sybetro.dao.DAO;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the Dropbox sign-in and copies the box photos to Dropbox.
 */
public class DropboxUtil {

	static final String EMAIL = "email";
	private static final String TOKEN = "access-token";

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("dropbox", Context.MODE_PRIVATE);
	}

	/**
	 * Takes the token that sign-in handed back, or the one kept from before, and builds the
	 * client. Returns whether Dropbox is linked; the account name then reaches the callback.
	 */
	public static boolean initDropbox(Context context, final CallbackWithResult callback) {
		final SharedPreferences prefs = prefs(context);
		// A token saved earlier wins; only without one is the sign-in result read, and it is then
		// saved so later launches skip sign-in.
		String token = prefs.getString(TOKEN, null);
		if (token == null) {
			token = Auth.getOAuth2Token();
			if (token == null) {
				// With neither a saved token nor a finished sign-in, nothing is built and the
				// caller learns Dropbox is not linked.
				return false;
			}
			prefs.edit().putString(TOKEN, token).apply();
		}
		DropboxClientFactory.init(token);

		new AsyncTask<Void, Void, FullAccount>() {
			@Override
			protected FullAccount doInBackground(Void... params) {
				try {
					return DropboxClientFactory.getClient().users().getCurrentAccount();
				} catch (Exception e) {
					Util.log("Dropbox account not read: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(FullAccount account) {
				if (account != null) {
					// The email is saved for Util.getDropboxEmail; the callback hears nothing when
					// the account can't be read.
					prefs.edit().putString(EMAIL, account.getEmail()).apply();
					callback.method(account.getName().getDisplayName());
				}
			}
		}.execute();
		return true;
	}

	/**
	 * Creates the folder of each box that has photos, then uploads every photo; onDone runs when
	 * all uploads have ended.
	 */
	public static void syncPhotos(final Context context, final Activity activity, final Runnable onDone) {
		final List<BoxPhoto> photos = DAO.getAllPhotos();

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Several photos of one box give one folder; the linked set keeps the boxes in
				// first-seen order.
				Set<String> boxIds = new LinkedHashSet<>();
				for (BoxPhoto photo : photos) {
					boxIds.add(photo.boxId);
				}
				for (String boxId : boxIds) {
					try {
						new UploadFileTask(context, DropboxClientFactory.getClient(), null).createFolder("/" + boxId);
					} catch (Exception e) {
						Util.log(e.toString());
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// With no photos, no upload would ever report back, so onDone runs here.
				if (photos.isEmpty()) {
					onDone.run();
				}
				// A one-element array, because the anonymous callback can only change state held
				// through a final variable; with 3 photos, onDone runs when the third upload ends,
				// whether it succeeded or failed.
				final int[] left = {photos.size()};
				UploadFileTask.Callback done = new UploadFileTask.Callback() {
					@Override
					public void onUploadComplete(FileMetadata result) {
						if (--left[0] == 0) onDone.run();
					}

					@Override
					public void onError(Exception e) {
						Util.showToast(activity, "A photo could not be uploaded.");
						if (--left[0] == 0) onDone.run();
					}
				};
				for (BoxPhoto photo : photos) {
					new UploadFileTask(context, DropboxClientFactory.getClient(), done).execute(photo.path, photo.boxId);
				}
			}
		}.execute();
	}
}
