/*
 * Runs the app's settings screen. On phones, and on builds older than Honeycomb, onPostCreate
 * builds one list from three preference resources and attaches click handlers; on extra-large
 * tablets the header list and nested fragments are used instead. Most handlers ask for input
 * through text prompts or SweetAlert dialogs, then start an AsyncTask whose doInBackground calls
 * RemoteSync off the main thread and whose onPostExecute dismisses the shared progressDialog and
 * reports the result. The tasks update the account flags in Util.settings, and
 * setupLinkedAccountPrefs reads them to retitle the login and Dropbox entries. onResume runs when
 * the Dropbox sign-in returns, then renames the Dropbox entry and starts a photo sync.
 */
package com.sybetro.controllers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.TextUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dropbox.core.android.Auth;
import com.sybetro.JoinFamilyController;
import com.sybetro.R;
import com.sybetro.util.CallbackWithResult;
import com.sybetro.util.DropboxUtil;
import com.sybetro.util.Util;
import com.sybetro.web.GenericRequest;
import com.sybetro.web.RemoteSync;

import java.util.List;

/**
 * Registers itself as a SharedPreferences listener only in the simple single-list mode, because in
 * multi-pane mode onPostCreate returns before that registration.
 */
public class SettingsController extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private static final boolean ALWAYS_SIMPLE_PREFS = false;

	/**
	 * A preference value change listener that updates the preference's summary
	 * to reflect its new value.
	 */
	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			// bindPreferenceSummaryToValue always passes a String, read from SharedPreferences
			// with a default of "", so value is never null on that path.
			if (preference != null) {

				String stringValue = value.toString();
				Util.log(preference.getKey());
				Util.log(stringValue);

				// The summary is chosen by preference type: list entries show their label,
				// ringtones their title, and anything else the raw string.
				if (preference instanceof ListPreference) {
					// For list preferences, look up the correct display value in
					// the preference's 'entries' list.
					ListPreference listPreference = (ListPreference) preference;
					// findIndexOfValue returns -1 when the stored value is not in entryValues, and
					// the summary is then cleared. For example, with entryValues {"15","30"} and
					// entries {"15 minutes","30 minutes"}, the value "30" gives index 1 and the
					// summary "30 minutes".
					int index = listPreference.findIndexOfValue(stringValue);

					// Set the summary to reflect the new value.
					preference
							.setSummary(index >= 0 ? listPreference
									.getEntries()[index] : null);

				} else if (preference instanceof RingtonePreference) {
					// For ringtone preferences, look up the correct display value
					// using RingtoneManager.
					if (TextUtils.isEmpty(stringValue)) {
						// Empty values correspond to 'silent' (no ringtone).
						preference.setSummary(R.string.pref_ringtone_silent);

					} else {
						// The stored value is a ringtone URI string, so it is parsed back into a
						// Uri before RingtoneManager can resolve it.
						Ringtone ringtone = RingtoneManager.getRingtone(
								preference.getContext(), Uri.parse(stringValue));

						if (ringtone == null) {
							// Clear the summary if there was a lookup error.
							preference.setSummary(null);
						} else {
							// Set the summary to reflect the new ringtone display
							// name.
							String name = ringtone.getTitle(preference.getContext());
							preference.setSummary(name);
						}
					}

				} else {

					// For all other preferences, set the summary to the value's
					// simple string representation.
					preference.setSummary(stringValue);

				}
			}
			// Returning true tells the framework to accept and persist the new value; returning
			// false would reject the change.
			return true;
		}
	};

	/**
	 * Shared by every background operation: each click handler assigns a new dialog here before
	 * starting its task, and the task's onPostExecute dismisses whatever dialog the field holds at
	 * that moment.
	 */
	SweetAlertDialog progressDialog = null;
	/**
	 * Lets anonymous listeners reach the activity, because inside them "this" refers to the
	 * listener object.
	 */
	final PreferenceActivity me = this;

	/**
	 * Remembers the last email typed in the login or register prompt so a retried login opens with
	 * it filled in.
	 */
	String lastEmail = "";

	@Override
	protected void onResume()
	{
		super.onResume();
		Util.log("RESUME");


		// Runs on every resume, including the return from the sign-in screen opened at the
		// dropbox_sync click; the callback receives the account name and retitles the Dropbox
		// entry.
		boolean linked = DropboxUtil.initDropbox(getApplicationContext(), new CallbackWithResult() {
			@Override
			public void method(Object accountName)
			{
				renameDropboxPreference(accountName.toString());
			}
		});

		// A photo sync starts only when initDropbox reports a linked account, so an unlinked
		// device resumes with no Dropbox work.
		if( linked )
		{
			Util.showToast(getApplicationContext(), "Now syncing photos.");
			DropboxUtil.syncPhotos(getApplicationContext(), this, new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	/**
	 * Same role as "me", typed as SettingsController for calls that need this class.
	 */
	SettingsController self = this;

	private void renameDropboxPreference(String accountName)
	{
		if( accountName != null ) setupDropboxPref(accountName);
	}

	/**
	 * Once an account name is known, this replaces the dropbox_sync click listener from
	 * onPostCreate, so tapping the entry syncs photos instead of starting sign-in again.
	 */
	private void setupDropboxPref(String accountName) {

		if( accountName == null )
		{
            return;
		}

		// The key comes from the account preferences resource, which is loaded only in the simple
		// single-list mode.
		Preference dropboxPreference = findPreference("dropbox_sync");
		dropboxPreference.setTitle("Sync your Photos (linked)");
		dropboxPreference.setSummary("You are logged into Dropbox as " + accountName);

		dropboxPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {


				// The Runnable runs when syncPhotos finishes, so the toast at the next statement
				// appears first, as soon as the sync is started.
				DropboxUtil.syncPhotos(self.getApplicationContext(), self, new Runnable() {
					@Override
					public void run() {
						Util.showToast(self.getApplicationContext(), "Photo Sync has finished.");
					}
				});
				Util.showToast(self.getApplicationContext(), "Photo Sync is now running in the background.");
				return true;
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// In multi-pane mode the screen comes from onBuildHeaders and the nested fragments, so
		// none of the wiring below runs there.
		if(! isSimplePreferences(this))
			return;

		PreferenceCategory fakeHeader = new PreferenceCategory(this);
		fakeHeader.setTitle("General");
		// Resources and category headers are appended in call order, so each header must be added
		// before its resource for its items to be grouped under it.
		addPreferencesFromResource(R.xml.b9_pref_general);

		// Add 'account' preferences, and a corresponding header.
		fakeHeader = new PreferenceCategory(this);
		fakeHeader.setTitle("Your Account");
		getPreferenceScreen().addPreference(fakeHeader);
		addPreferencesFromResource(R.xml.b9_pref_account);

		fakeHeader = new PreferenceCategory(this);
		fakeHeader.setTitle("Labels");
		getPreferenceScreen().addPreference(fakeHeader);
		addPreferencesFromResource(R.xml.b9_pref_buymore);

		SharedPreferences prefs =
				getPreferenceManager().getSharedPreferences();
		// The listener is registered on the preference manager's own SharedPreferences, the same
		// store the loaded preferences write to.
		prefs.registerOnSharedPreferenceChangeListener(this);

		Preference bp = findPreference("buy_more");

		bp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// ACTION_VIEW hands the web address to whatever app on the device handles it,
				// normally a browser.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.labelshop.example/order"));

				startActivity(intent);
				return true;
			}
		});

		bp = findPreference("reset_password");

		bp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The prompt is anchored to the activity's list view; the empty third argument
				// leaves the field blank.
				Util.startTextPrompt(me.getListView(), "Please enter your email address", "", "Ok", new CallbackWithResult(){
					@Override
					public void method(Object result) {

						String email = result.toString().replaceAll("\\s+","").toLowerCase();

						if( email != null && email.length() > 0 )
						{
							progressDialog = Util.buildProgressDialog(me, "Resetting password ...");
							progressDialog.show();
							new ResetPasswordTask().execute(email);
						}
					}
				});
				return true;
			}
		});

		bp = findPreference("refresh_now");
		bp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference) {

				// The linked flag is read when the entry is tapped, not when the screen is built,
				// so a link made later in this session counts.
				boolean linked = Util.settings.isLinkedAccount;



				if( !linked )
				{
					Util.sweetAlertNormal(me, "Your are not logged in , please register your account below.", new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog dialog) {
							dialog.dismiss();
						}
					});
				}
				else {
					progressDialog = Util.buildProgressDialog(me, "Refreshing boxes ...");
					progressDialog.show();
					new RefreshTask().execute();
				}

				return true;
			}
		});

		bp = findPreference("dropbox_sync");
		bp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference) {


				boolean linked = Util.settings.isLinkedAccount;


				if( !linked )
				{
					Util.alert(self, "Dropbox Sync only works if you have a Pack&Track account, please choose Login or Register below first.");
				}
				else {
					// Starts the Dropbox sign-in flow with the app key from resources; the outcome
					// is picked up in onResume when control comes back here.
					Auth.startOAuth2Authentication(self, getString(R.string.app_key));
				}

				return true;
			}
		});

		bp = findPreference("login");
		bp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				// Any return value from loginOrRegister is passed straight back as the click
				// result.
				return loginOrRegister();
			}
		});

		findPreference("join_family").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				promptForJoinFamily();
				return true;
			}
		});

		findPreference("check_family_request").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				progressDialog = Util.buildProgressDialog(me, "Checking your request ...");
				progressDialog.show();
				// This task checks whether this phone's own join request was approved, as opposed
				// to requests from other phones handled by the next entry.
				new CheckIfApprovedTask().execute();
				return true;
			}
		});

		findPreference("check_pending_requests").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				progressDialog = Util.buildProgressDialog(me, "Checking group requests ...");
				progressDialog.show();
				new CheckPendingApprovals().execute();
				return true;
			}
		});

		// Must run after the listeners above are set, because it replaces the login and Dropbox
		// listeners according to the saved account state.
		setupLinkedAccountPrefs();

		showHelp();
	}

	private boolean loginOrRegister()
	{
		// The first listener runs _register and the second runs _login; each dismisses the dialog
		// first so the following text prompt is not covered.
		Util.sweetAlertConfirm(this, "Login or Register ?", "Register", "Login", new SweetAlertDialog.OnSweetClickListener()
				{
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismissWithAnimation();
				_register();
			}
		}, new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismissWithAnimation();
				_login();
			}
		});

		return false;
	}

	private void _login()
	{
		// Two prompts in a row: email first, then password, with the password prompt opened only
		// after a non-empty email.
		Util.startTextPrompt(me.getListView(), "Please enter your email address", lastEmail, "Ok", new CallbackWithResult(){
			@Override
			public void method(Object result) {

				// Declared final because the nested password callback captures it and passes it to
				// RecoverAccountTask.
				final String email = result.toString().replaceAll("\\s+","").toLowerCase();

				if( email != null && email.length() > 0 )
				{
					lastEmail = email;
					Util.startTextPrompt(me.getListView(), "Please enter password", "", "Login", new CallbackWithResult(){
						@Override
						public void method(Object result) {

							// The password is kept as typed here; RecoverAccountTask trims both
							// values before sending.
							String password = result.toString();

							if( password != null && password.length() > 0 )
							{
								progressDialog = Util.buildProgressDialog(me, "Logging in...");
								progressDialog.show();
								new RecoverAccountTask().execute(email, password);
							}
						}
					}, true );
				}
			}
		});
	}

	private void _register()
	{
		// Prefilled with the saved approved email, so re-registering after a change of account
		// starts from the current address.
		Util.startTextPrompt(me.getListView(), "Please enter your email address", Util.settings.approvedAccountEmail, "Send", new CallbackWithResult(){
			@Override
			public void method(Object result) {
				// Unlike the login and reset prompts, this email is not stripped of spaces or
				// lowercased before being sent.
				String email = result.toString();
				lastEmail = email;

				if( email != null && email.length() > 0 )
				{
					try {
						// execute only queues the task, so the alert below appears before the
						// email request has actually run, and failures inside doInBackground never
						// reach this catch.
						new RequestLinkTask().execute(email);

						Util.alert(me, "Email sent!  Please follow the instructions in the email in we just sent");
					}
					catch( Exception ex )
					{
						Util.log("Failed synching account");
						Util.alert(me, "Oops!  Something went wrong trying to link accounts, please try again.");
						ex.printStackTrace();
					}
				}
				else {

					Util.alert(me, "Oops!  Something went wrong trying to link accounts, please try again.");
				}
			}
		}
		);
	}


	private void promptForJoinFamily( Boolean showIntro) {

		// The explanatory dialog is shown when started from the settings entry; the retry path in
		// CheckIfApprovedTask passes false and opens the scanner straight away.
		if( showIntro ) {
			Util.sweetAlertNormal(me, "Joining a group joins your phone with a set of phones so that you can all pack the same boxes.  In order to join a group, you must first scan a box that belongs to the group.  \n\nPress OK when you're ready to scan!", new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog dialog) {
					startActivity(new Intent(getApplicationContext(), JoinFamilyController.class));
				}
			});
		}
		else
		{
			startActivity(new Intent(getApplicationContext(), JoinFamilyController.class));
		}
	}

	/**
	 * Default entry point used by the join_family click, which always shows the intro.
	 */
	private void promptForJoinFamily() {
		promptForJoinFamily(true);
	}

	private boolean promptForLinkingAccount(){
		Util.sweetAlertNormal(me, "By linking your account you can recover or transfer your boxes to any phone you like.  Simply enter your email address and follow the on screen instructions!", new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog dialog) {

					}
			}
		);

		return true;
	}

	private void setupLinkedAccountPrefs()
	{
		// Covers three states: linked, pending email approval, and neither. In the last case the
		// login entry keeps its resource title and the loginOrRegister listener from onPostCreate.
		boolean linked = Util.settings.isLinkedAccount;

		final Preference loginPref = findPreference("login");

		if( linked )
		{
			findPreference("refresh_now").setTitle("Sync your Boxes (linked)");
			loginPref.setTitle("Logged in");
			loginPref.setSummary("You are logged in as " + Util.settings.approvedAccountEmail);

			// A linked user is asked to confirm before switching accounts; only the second button
			// goes on to loginOrRegister.
			loginPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

					Util.sweetAlertConfirm(me, String.format("You are already logged in as %s, would you like to login to a different account ?", Util.settings.approvedAccountEmail), "No", "Yes", new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog dialog) {
							dialog.dismissWithAnimation();
						}
					}, new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog dialog) {
							dialog.dismissWithAnimation();
							loginOrRegister();
						}
					});
					return false;
				}
			});

		}
		else {

			// Pending is set by RequestLinkTask after a link email is requested; tapping now polls
			// the server instead of prompting again.
			if (Util.settings.isPendingLinkedAccount) {


				loginPref.setTitle("Check Linked Account status");
				loginPref.setSummary("Waiting on your email approval");

				loginPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						progressDialog = Util.buildProgressDialog(me, "Checking for link status ...");
						progressDialog.show();

						// CheckIfAccountLinked clears the pending flag, sets linked and calls this
						// method again, so the entry moves to the linked state.
						new CheckIfAccountLinked().execute();

						return true;
					}
				});


			}
		}

		// A null Dropbox email leaves the Dropbox entry as loaded, since setupDropboxPref returns
		// early on null.
		setupDropboxPref(Util.getDropboxEmail(getApplicationContext()));
	}

	@Override
	public boolean onIsMultiPane() {
		// Two panes are used only on extra-large screens running Honeycomb or later, which is
		// exactly the negation of isSimplePreferences.
		return isXLargeTablet(this) && !isSimplePreferences(this);
	}

	/**
	 * Helper method to determine if the device has an extra-large screen. For
	 * example, 10" tablets are extra-large.
	 */
	private static boolean isXLargeTablet(Context context) {
		// The mask keeps only the size bits of screenLayout; XLARGE is the largest size value, so
		// >= matches extra-large screens only.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Determines whether the simplified settings UI should be shown. This is
	 * true if we cannot determine whether the device is a phone or tablet (This
	 * happens for devices running Froyo or before), or if running on
	 * a phone.
	 */
	private static boolean isSimplePreferences(Context context) {
		// True on any build older than Honeycomb regardless of screen size, and on any screen
		// smaller than extra-large.
		return  Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
				|| !isXLargeTablet(context);
	}

	/** {@inheritDoc} */
	@Override
	public void onBuildHeaders(List<Header> target) {

		if (!isSimplePreferences(this)) {
			// In simple mode no headers are added, so the activity shows the single list built in
			// onPostCreate.
			loadHeadersFromResource(R.xml.pref_headers, target);
		}
	}

	/**
	 * Binds a preference's summary to its value. More specifically, when the
	 * preference's value is changed, its summary (line of text below the
	 * preference title) is updated to reflect the value. The summary is also
	 * immediately updated upon calling this method. The exact display format is
	 * dependent on the type of preference.
	 *
	 * @see #sBindPreferenceSummaryToValueListener
	 */
	private static void bindPreferenceSummaryToValue(Preference preference) {
		// findPreference returns null when the resource has no preference with that key, and such
		// a call is skipped here.
		if( preference != null  )
		{

			// Set the listener to watch for value changes.
			preference
					.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

			// Trigger the listener immediately with the preference's
			// current value.
			sBindPreferenceSummaryToValueListener.onPreferenceChange(
					preference,
					PreferenceManager
							.getDefaultSharedPreferences(
									preference.getContext()).getString(preference.getKey(), ""));
		}
	}

	private void showHelp()
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Only these three nested fragment classes may be opened from headers; PreferenceActivity
		// refuses any other fragment name on newer Android versions.
		return GeneralPreferenceFragment.class.getName().equals(fragmentName)
				|| DataSyncPreferenceFragment.class.getName().equals(fragmentName)
				|| NotificationPreferenceFragment.class.getName().equals(fragmentName);
	}

	/**
	 * This fragment shows general preferences only. It is used when the
	 * activity is showing a two-pane settings UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class GeneralPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Loads the same general resource the simple mode uses, so both layouts show the same
			// general settings.
			addPreferencesFromResource(R.xml.b9_pref_general);

			// Bind the summaries of EditText/List/Dialog/Ringtone preferences to
			// their values. When their values change, their summaries are
			// updated to reflect the new value, per the Android Design
			// guidelines.
			bindPreferenceSummaryToValue(findPreference("example_text"));
			bindPreferenceSummaryToValue(findPreference("example_list"));
		}
	}

	/**
	 * This fragment shows data and sync preferences only. It is used when the
	 * activity is showing a two-pane settings UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class DataSyncPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_data_sync);

			// Bind the summaries of EditText/List/Dialog/Ringtone preferences to
			// their values. When their values change, their summaries are
			// updated to reflect the new value, per the Android Design
			// guidelines.
			bindPreferenceSummaryToValue(findPreference("sync_frequency"));
		}
	}

	/**
	 * This fragment shows notification preferences only. It is used when the
	 * activity is showing a two-pane settings UI.
	 */
	public static class NotificationPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.b9_pref_interface);

			// Bind the summaries of EditText/List/Dialog/Ringtone preferences to
			// their values. When their values change, their summaries are
			// updated to reflect the new value, per the Android Design
			// guidelines.
			bindPreferenceSummaryToValue(findPreference("notifications_new_message_ringtone"));
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

	}

	/**
	 * Asks the server whether another phone has asked to join this group; the result is that
	 * phone's id, and null or empty means none.
	 */
	private class CheckPendingApprovals extends AsyncTask<String,Void,String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			return RemoteSync.checkPendingApprovals();
		}

		@Override
		protected void onPostExecute(final String pendingPhoneId)
		{
			progressDialog.dismiss();

			// The id is final so the confirm listener can pass it to ConfirmApprovalTask after the
			// user agrees.
			if( pendingPhoneId != null && pendingPhoneId.length() > 0)
			{
				Util.sweetAlertConfirm(me, "You have a pending request!  Should I accept it now ?", "Not now", "Yep!", new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog dialog) {
						dialog.dismiss();
					}
				}, new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog dialog) {
						dialog.dismiss();
						progressDialog = Util.buildProgressDialog(me, "Approving Request...");
						progressDialog.show();
						new ConfirmApprovalTask().execute(pendingPhoneId);
					}
				});
			}
			else {
				Util.sweetAlertNormal(me, "No group requests found", new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog dialog) {
						dialog.dismiss();
					}
				});
			}
		}
	}

	private class ConfirmApprovalTask extends AsyncTask<String,Void,String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			// params[0] is the pending phone id passed from CheckPendingApprovals.
			boolean approved = RemoteSync.approvePendingRequest(params[0]);

			if( approved )
			{
				// Boxes refresh only after a successful approval.
				return RemoteSync.refreshBoxes() + " boxes synced";
			}
			else
			{
				// A failed approval returns this text instead of a box count; onPostExecute shows
				// either message the same way.
				return "Confirmation failed!  Please try again shortly";
			}

		}

		@Override
		protected void onPostExecute(String msg)
		{
			// The base context is used for the toast, so it does not depend on the activity's
			// dialogs.
			Util.showToast(getBaseContext(), msg);
			Util.log(msg);

			progressDialog.dismiss();
		}
	}

	private class CheckIfAccountLinked extends AsyncTask<String,Void,String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			GenericRequest request = RemoteSync.checkAccountLinked();

			// On success the server's msg field carries the approved email, which is saved as the
			// account email and returned to onPostExecute.
			if( request != null && request.succeeded )
			{
				Util.settings.isPendingLinkedAccount = false;
				Util.settings.isLinkedAccount = true;
				Util.settings.approvedAccountEmail = request.msg;
				// Settings are changed and saved on the background thread before onPostExecute
				// runs, so setupLinkedAccountPrefs there already sees the linked state.
				Util.settings.save();

				return request.msg;
			}

			// An empty string signals "not linked yet" to onPostExecute, which then offers to
			// start linking with another account.
			return "";
		}

		@Override
		protected void onPostExecute(String email)
		{
			if( email != null && email.length() > 0)
			{
				Util.sweetAlertSuccess(me, "Success!  Your account has been linked to " + email, new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog dialog) {
						dialog.dismissWithAnimation();
						// Box refresh starts only after the user dismisses the success dialog.
						new RefreshTask().execute();
					}
				}, new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog dialog) {

					}
				});

				setupLinkedAccountPrefs();
			}
			else {
				Util.sweetAlertConfirm(me, "Your account has not yet been linked ( by clicking the link in the email we sent ).  Would you like to try linking to another account ?", "No", "Yes", new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog dialog) {
						dialog.dismissWithAnimation();
					}
				}, new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog dialog) {
						dialog.dismissWithAnimation();
						loginOrRegister();
					}
				});
			}

			progressDialog.dismissWithAnimation();


		}
	}

	private class CheckIfApprovedTask extends AsyncTask<String,Void,String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			// RemoteSync's Boolean is turned into a String here and parsed back in onPostExecute
			// to fit the task's String result type.
			Boolean approved = RemoteSync.checkRequestApproved();

			// Set for both outcomes, before the approval result is checked.
			Util.settings.firstTimeLinkedAccount = true;

			return approved.toString();
		}

		@Override
		protected void onPostExecute(String msg)
		{
			progressDialog.dismiss();

			Boolean approved = Boolean.parseBoolean(msg);

			if( approved ) {

				// Cleared on the main thread and only when the request was approved.
				Util.settings.waitingForApproval = false;


				Util.sweetAlertSuccess(me, "Approved!  You are now apart of the group :).\n\nPress OK to sync your boxes", new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog dialog) {

						dialog.dismiss();
						progressDialog = Util.buildProgressDialog(me, "Refreshing boxes ...");
						progressDialog.show();

						// A new progress dialog is assigned just above because RefreshTask's
						// onPostExecute dismisses whatever progressDialog holds.
						new RefreshTask().execute();


					}
				}, new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog dialog) {

					}
				});
			}
			else {
				Util.sweetAlertQuestion(me, "Your request is not yet approved, would you like to create a new join request?", "No", "Yes", new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog dialog) {
						dialog.dismissWithAnimation();

					}
				}, new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog dialog) {

						dialog.dismissWithAnimation();
						// Skips the intro dialog because the user has already been through the
						// join flow once.
						promptForJoinFamily(false);
					}
				});
			}
		}
	}

	/**
	 * Shows the refresh result as a toast; the caller is expected to have put a progress dialog in
	 * progressDialog, since onPostExecute dismisses it.
	 */
	private class RefreshTask extends AsyncTask<String,Void,String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			return RemoteSync.refreshBoxes() + " total boxes";
		}

		@Override
		protected void onPostExecute(String msg)
		{
			Util.showToast(getBaseContext(), msg);
			Util.log(msg);

			progressDialog.dismiss();
		}
	}

	private class ResetPasswordTask extends AsyncTask<String,Void,String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			boolean reset = RemoteSync.resetPassword(params[0]);

			if( reset )
			{
				// null means success; any other value is the error text to show, which
				// onPostExecute uses to choose between the two alerts.
				return null;
			}
			else
				return "No account with the email " + params[0] + " was found, please try again.";
		}

		@Override
		protected void onPostExecute(String result)
		{
			progressDialog.dismissWithAnimation();
			if( result != null )
				Util.sweetAlertNormal(me, result, new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog dialog) {
						dialog.dismissWithAnimation();
					}
				});
			else Util.sweetAlertSuccess(me, "Reset password sent!  Please check your email for further instructions.", new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog dialog) {
							dialog.dismissWithAnimation();
						}
					},
					new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog dialog) {
							dialog.dismissWithAnimation();
						}
					}
			);

		}
	}

	/**
	 * Requests the link email and then marks the account as pending approval, so the login entry
	 * switches to a status-check action.
	 */
	private class RequestLinkTask extends AsyncTask<String,Void,String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			String email = params[0];

			RemoteSync.sendLinkEmail(email);

			// The flag is set whatever sendLinkEmail did, because its return value is not read.
			Util.settings.isPendingLinkedAccount = true;
			Util.settings.save();

			return "";
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Runs on the main thread after the flag is saved, so the login entry is retitled to
			// the pending state.
			setupLinkedAccountPrefs();
		}
	}

	private class RecoverAccountTask extends AsyncTask<String,Void,String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			// params holds the email then the password; both are trimmed of surrounding whitespace
			// before being sent.
			String userName = params[0].trim();

			GenericRequest result = RemoteSync.recoverAccount(userName, params[1].trim());

			String msg = "";

			if( result != null )
			{
				if( result.succeeded )
				{
					// On success the server's msg is both the success marker returned to
					// onPostExecute and the stored group id; a failed or null result leaves msg
					// empty.
					msg = result.msg;
					Util.settings.isPendingLinkedAccount = false;
					Util.settings.isLinkedAccount = true;
					Util.settings.approvedAccountEmail = userName;
					Util.settings.familyId = result.msg;
					Util.settings.save();
				}

			}

			// Runs whether or not recovery succeeded.
			RemoteSync.pullBoxes();

			return msg;
		}

		@Override
		protected void onPostExecute(String msg)
		{
			// A non-empty msg means recovery succeeded: the entries are retitled and a full
			// refresh starts; otherwise the user sees a wrong-credentials message.
			if( msg != null && msg.length() > 0 )
			{
				Util.sweetAlertSuccess(me, "Success!  Your account has been recovered.", new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog dialog) {
						dialog.dismissWithAnimation();
					}
				}, new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog dialog) {
						dialog.dismissWithAnimation();
					}
				});

				setupLinkedAccountPrefs();
				new RefreshTask().execute();
			}
			else
			{

				Util.sweetAlertNormal(me, "We could not find an account with that user and password combination, please try again.", new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog dialog) {
						dialog.dismissWithAnimation();
					}
				});

			}

			progressDialog.dismissWithAnimation();


		}
	}

	private static class QuietRefreshTask extends AsyncTask<String,Void,String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			String synced = String.valueOf(RemoteSync.refreshBoxes());
			String totalBoxes = synced + " boxes synced";
			return totalBoxes;
		}

		@Override
		protected void onPostExecute(String msg)
		{

		}
	}

}
