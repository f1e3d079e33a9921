package com.sybetro.stubs;

import android.content.Intent;

import com.dropbox.core.android.AuthActivity;

/**
 * Stand-in for Dropbox sign-in (a sign-in service is not rebuilt): hands back the token as the
 * SDK's AuthActivity does when the user has signed in, so that Auth.getOAuth2Token() returns it.
 */
public class DropboxSignIn {

	public static void handBack(String token) {
		AuthActivity.result = new Intent()
				.putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:")
				.putExtra(AuthActivity.EXTRA_ACCESS_SECRET, token)
				.putExtra(AuthActivity.EXTRA_UID, "1");
	}
}
