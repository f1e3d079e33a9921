/*
 * Lets a user join a family by scanning a QR sharing token. onCreate launches the scanner at once,
 * and onActivityResult takes the scanned text, shows a progress dialog and hands the text to a
 * background task. That task sends the join request through RemoteSync, then marks the shared
 * settings record as waiting for approval and saves it. Back on the UI thread the task closes the
 * dialog and shows a confirmation whose button goes home. progressDialog is built before the task
 * starts and dismissed when it ends, so the task depends on the scan-result path running first.
 */
package com.sybetro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sybetro.controllers.BaseController;
import com.sybetro.util.Util;
import com.sybetro.web.RemoteSync;

public class JoinFamilyController extends BaseController {
	
	/**
	 * Same value as the base class's request code, and it is the code this class's own
	 * onActivityResult checks.
	 */
	private final int REQ_CODE_SCAN = 0;
	/**
	 * Outer activity reference used inside the task, where this would mean the task itself.
	 */
	private JoinFamilyController me = this;
	private SweetAlertDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_join_family); // Starting layout

		//menu
		findViewById(R.id.backButton).setVisibility(View.GONE); //this shouldn't really be here!

		// Scanning starts straight away, so this screen has no step before the scanner.
		scanQRCode();
	}

	/**
	 * Overrides the base version, which dims the window and keeps the activity open when no
	 * scanner exists.
	 */
	@Override
	protected void scanQRCode() {
		try {
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE"); // "PRODUCT_MODE for bar codes
			startActivityForResult(intent, REQ_CODE_SCAN);

		} catch (ActivityNotFoundException e) {
			// With no scanner app installed, no request is sent; the user is told and taken back.
			Log.d("Scanning failed", "Scanning failed");
			Util.showToast(this, "No QR scanner found.");
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// A scan that comes back without data sends nothing, and the activity stays where it is.
		if (intent != null){
			if (requestCode == REQ_CODE_SCAN) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				
				progressDialog = Util.buildProgressDialog(this, "Sending Request ...");
				progressDialog.show();

				new JoinFamilyTask().execute(contents);

			}
		}

	}


	/**
	 *  Background task that sends the join family request to the web server
	 *
	 */
	private class JoinFamilyTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... sharingTokens) {
			// Once the request call returns, the waiting flag is saved on the settings record that
			// Application loaded at startup, so it persists across restarts.
			RemoteSync.joinFamily(sharingTokens[0]);

			Util.settings.waitingForApproval = true;
			Util.settings.save();
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			Util.sweetAlertNormal(me, "Ok request sent!  When the family owner accepts the request, go back to settings and press 'Check Family Request'.  After it is approved you will be apart of the family!",
					new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							// goHome ignores its View argument, so null is enough here.
							goHome(null);
						}
					});
		}
	}
}
