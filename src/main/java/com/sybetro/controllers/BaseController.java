/*
 * Base activity for the app's screens. On create it sets the page transitions, records the app
 * version once in the shared settings, then makes the window fullscreen with the app theme. It
 * provides navigation handlers that take a View, so layouts can call them, with no-argument
 * overloads that pass null. The scan flow runs from startScan (permission check) to scanQRCode
 * (external scanner) to onActivityResult, which parses the result into a Box, upserts it and opens
 * its contents. Util.settings must already be set by Application before any of this runs.
 */
package com.sybetro.controllers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sybetro.R;
import com.sybetro.dao.Box;
import com.sybetro.dao.DAO;
import com.sybetro.qr.QRParser;
import com.sybetro.util.IconManager;
import com.sybetro.util.MarshMallowPermission;
import com.sybetro.util.Util;
import com.sybetro.web.RemoteSync;

/**
 * This is the base controller that all other controllers extend from
 *
 */
public class BaseController extends Activity {

	/**
	 * RefreshTask dismisses this when it finishes, so it must be built and shown before that task
	 * runs.
	 */
	SweetAlertDialog progressDialog = null;
	IconManager iconManager = new IconManager();

	protected final int REQ_CODE_SCAN = 0;
	/**
	 * Set to SCAN_TYPE_SCAN by startScan and reset to 0 after any result that carries data.
	 */
	protected int LAST_SCAN_TYPE = 0;
	protected final int SCAN_TYPE_SCAN = 1;
	protected final int SCAN_TYPE_PACK = 2;


	protected boolean gotoBuyMoreLabels()
	{
		// The result is always true.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.storelabels.example/"));
		startActivity(intent);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//we are using our own animation for between pages!
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

		// Grab the version of the application for the displays

		try {
			// Judging that the app version is not set, set it for future reference
			if (Util.settings.appVersion.isEmpty()) {
				// Runs only while the stored version is empty, so the lookup and save happen once
				// per settings record. After an upgrade the first version recorded stays.
				PackageInfo pInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				Util.settings.appVersion = pInfo.versionName;
				Util.settings.save();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		//maximize the app
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setTheme(R.style.boxnineTheme);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Util.log("Here in onResume");

		// Not every layout has the voice icon, hence the null check below.
		ImageView voice = findViewById(R.id.voicePromptMode);

		Util.log("Here in onPostCreate");

		if (voice != null)
		{
			if (Util.settings.textOnlyMode) {
				voice.setImageResource(R.drawable.ic_voice_off_white);
			} else {
				voice.setImageResource(R.drawable.ic_voice_on_white);
			}
		}
	}

	protected void playStarterVideo() {
		String VIDEO_ID = "-09gNuK1NVo";
		// try the embed page first
		try
		{
			// If nothing can open the embed address, startActivity throws and the watch address is
			// tried. A failure there is not caught.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/embed/" + VIDEO_ID));
			startActivity(intent);
		}
		catch (Exception ex)
		{ // fall back to the watch page...
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + VIDEO_ID));
			startActivity(intent);
		}
	}

	public void startScan(View v) {

		// Without camera permission only the request is made and no scan starts, so the user taps
		// again after granting it.
		if (!MarshMallowPermission.checkPermissionForCamera(this)) {
			MarshMallowPermission.requestPermissionForCamera(this);
		} else {
			LAST_SCAN_TYPE = SCAN_TYPE_SCAN;
			scanQRCode();
		}
	}

	protected void scanQRCode() {
		// Dims whatever shows behind the scanner to 75%.
		getWindow().getAttributes().dimAmount = .75f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


		try {
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE"); // "PRODUCT_MODE for bar codes
			startActivityForResult(intent, REQ_CODE_SCAN);

		} catch (ActivityNotFoundException e) {
			Log.d("Scanning failed", "Scanning failed");
			Util.showToast(this, "No QR scanner found.");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The reverse of the transition pair set in onCreate.
		overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
	}

	public void goBack(View v) {
			finish();
	}

	public void goHome(View v) {
		Intent go = new Intent(getApplicationContext(), IndexController.class);
		startActivity(go);
	}

	public void changeVoiceMode(View v) {
		// The new mode is saved at once. Unlike onResume there is no null check, so the layout
		// must contain the voice icon.
		Util.settings.textOnlyMode = !Util.settings.textOnlyMode;
		ImageView voice = findViewById(R.id.voicePromptMode);
		if (Util.settings.textOnlyMode) {
			voice.setImageResource(R.drawable.ic_voice_off_white);
		}
		else
		{
			voice.setImageResource(R.drawable.ic_voice_on_white);
		}
		Util.settings.save();
	}

	public void hideHelp() {
		View help = findViewById(R.id.helpText);
		// The layout must contain helpText.
		if (help.getVisibility() != View.GONE) {
			help.setVisibility(View.GONE);
		}
	}


	public void goToMyBoxes() {
		// These overloads pass null because the View-taking handlers never read it.
		goToMyBoxes(null);
	}
	public void goToMyBoxes(View v) {
		Intent go = new Intent(getApplicationContext(), MyBoxesController.class);
		startActivity(go);
	}

	public void goToSettings() {
		goToSettings(null);
	}
	public void goToSettings(View v) {
		Intent i = new Intent(getApplicationContext(), SettingsController.class);
		startActivity(i);
	}

	public void goToHelp() {
		goToHelp(null);
	}
	public void goToHelp(View v) {
		Intent i = new Intent(getApplicationContext(), NewHelpController.class);
		startActivity(i);
	}

	public void goToFAQ() {
		goToFAQ(null);
	}
	public void goToLegal() {
		goToLegal(null);
	}

	public void goToFAQ(View v) {
		Intent i = new Intent(getApplicationContext(), FAQController.class);
		startActivity(i);
	}
	public void goToLegal(View v) {
		Intent i = new Intent(getApplicationContext(), LegalController.class);
		startActivity(i);
	}

	public void goToBoxContents(String uuid) {
		Intent i = new Intent(getApplicationContext(), BoxContentsController.class);
		// The box id travels under the key UUID.
		i.putExtra("UUID", uuid);
		startActivity(i);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Util.log("In onActivityResults " + requestCode + " " + resultCode);
		// When the result carries no data, nothing happens and LAST_SCAN_TYPE keeps its value.
		if (intent != null){
			if (requestCode == REQ_CODE_SCAN) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				// parseBox gives null for text it doesn't recognise as a box code, and then the
				// raw text is shown to the user.
				Box box = QRParser.parseBox(contents);

				if (box == null)
				{
					Util.alert(this, "Oops!  This is not an official Pack and Track Barcode, this is what it says though \n\n" + contents);
				}
				else
				{
					// The box is stored before its contents screen is opened by its boxId.
					DAO.upsert(box);
					goToBoxContents(box.boxId);
				}
			}

			// Reset after any result that carries data, even for other request codes.
			LAST_SCAN_TYPE = 0;
		}
	}

	public int getScreenWidth() {
		// Reads the device display metrics from system resources, in pixels.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}


	/**
	 *  Refreshes the boxes from the web server in the background.
	 *
	 */
	private class RefreshTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... boxIds) {
			// The sync count is turned into the message, e.g. 3 gives "3 boxes synced".
			return RemoteSync.refreshBoxes() + " boxes synced";
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after the sync, closing the dialog that was shown before the
			// task started.
			progressDialog.dismissWithAnimation();

			//TODO we need to look at this ... the user really doesn't need to see this... much, this is more a debugging thing
			Util.showToast(getBaseContext(), result);
			Util.log(result);
		}
	}
}
