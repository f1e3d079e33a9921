/*
 * Tests the settings screen against the test sync server. It covers linking an account by email,
 * checking link status, sync counts, password reset and recovering the account on a second phone.
 * It also covers sync without an account, the shop link, headers on extra-large screens, how
 * pulled boxes merge with stored ones, and what the RemoteSync calls return when the server cannot
 * be reached. settings() opens the screen from home, and click() drives a preference through its
 * listener.
 */
package com.sybetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.sybetro.controllers.IndexController;
import com.sybetro.controllers.SettingsController;
import com.sybetro.dao.Box;
import com.sybetro.dao.DAO;
import com.sybetro.util.Util;
import com.sybetro.web.HTTP;
import com.sybetro.web.RemoteSync;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

	static SettingsController settings() {
		IndexController home = start(IndexController.class, null);
		home.goToSettings();
		return (SettingsController) follow(home);
	}

	/**
	 * Calls the preference's click listener directly rather than through a view, so the preference
	 * must have a listener; idle() is called before returning, so assertions follow it.
	 */
	static Preference click(PreferenceActivity screen, String key) {
		Preference preference = screen.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		idle();
		return preference;
	}

	@Test
	public void registerLinkLoginAndResetPassword() {
		ListsTest.box("0001-A", "Books", "Attic", "novels", "atlas");
		ListsTest.box("0002-B", "Dishes", null, "plates", "茶碗");
		SettingsController screen = settings();
		click(screen, "login");
		press(false);
		// An empty email gives the Oops! dialog, and the login title changes only after a real
		// email is entered.
		type("");
		assertTrue(sweet().getContentText().startsWith("Oops!"));
		click(screen, "login");
		press(false);
		type("Ann@example.org");
		assertEquals("Check Linked Account status", screen.findPreference("login").getTitle());

		click(screen, "login");
		assertTrue(sweet().getContentText().startsWith("Your account has not yet been linked"));
		// The account is confirmed directly on the server with its secret; only after that does
		// the next login click report success.
		HTTP.GET(server.url() + "/account/confirm/ann@example.org/secret");
		click(screen, "login");
		assertEquals("Success!  Your account has been linked to ann@example.org", sweet().getContentText());
		assertEquals("You are logged in as ann@example.org", screen.findPreference("login").getSummary());
		click(screen, "refresh_now");
		// The refresh counts the two boxes created at the start of the test.
		assertEquals("2 total boxes", ShadowToast.getTextOfLatestToast());
		click(screen, "login");
		assertTrue(sweet().getContentText().startsWith("You are already logged in as ann@example.org"));

		click(screen, "reset_password");
		// A trailing space and a capital letter still match the account, while an unknown email
		// gets the not-found message.
		type("Ann@example.org ");
		assertTrue(sweet().getContentText().startsWith("Reset password sent!"));
		click(screen, "reset_password");
		type("bob@example.org");
		assertEquals("No account with the email bob@example.org was found, please try again.", sweet().getContentText());

		String familyId = Util.settings.familyId;
		// The second phone starts unlinked; recovering with the email and secret must bring back
		// the first phone's familyId and both boxes with their items, including the non-ASCII item
		// name.
		install("second phone");
		assertFalse(Util.settings.isLinkedAccount);
		screen = settings();
		click(screen, "login");
		press(true);
		type("ann@example.org");
		type("secret");
		assertEquals("Success!  Your account has been recovered.", sweet().getContentText());
		assertEquals(familyId, Util.settings.familyId);
		assertEquals(2, DAO.getBoxes().size());
		assertEquals(2, DAO.getBoxItems("0002-B").size());
		assertEquals(1, DAO.findBoxItemsByItemName("0002-B", "茶碗").size());
	}

	@Test
	public void syncNeedsAnAccountAndBuyMoreOpensTheShop() {
		SettingsController screen = settings();
		click(screen, "refresh_now");
		assertTrue(sweet().getContentText().startsWith("Your are not logged in"));
		click(screen, "buy_more");
		Intent shop = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals("http://www.labelshop.example/order", shop.getDataString());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void extraLargeScreenShowsThreeHeadersWithTheirPreferences() {
		SettingsController screen = start(SettingsController.class, null);
		assertTrue(screen.onIsMultiPane());
		String[] keys = {"refresh_now", "sync_frequency", "notifications_new_message_ringtone"};
		assertEquals(3, screen.getListAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			PreferenceActivity.Header header = (PreferenceActivity.Header) screen.getListAdapter().getItem(i);
			SettingsController pane = start(SettingsController.class, new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, header.fragment));
			List<Fragment> fragments = pane.getFragmentManager().getFragments();
			assertNotNull(((PreferenceFragment) fragments.get(fragments.size() - 1)).findPreference(keys[i]));
		}
	}

	@Test
	public void pullMergesRemoteBoxesIntoStoredOnes() {
		ListsTest.box("0001-A", "Books", "Attic", "novels");
		String family = Util.settings.familyId;
		// Server rows store items joined by ~~~, and empty pieces are dropped: cups~~~~~~plates
		// gives 2 items and atlas~~~maps~~~ gives 2. The 0009-D row belongs to another family.
		HTTP.POST(server.url() + "/boxes/upsert", "[{'boxId':'0001-A','familyId':'" + family + "','label':'','lastUpdatedBy':'x','items':'atlas~~~maps~~~','vendor':'CVS'},"
				+ "{'boxId':'0007-B','familyId':'" + family + "','label':'Kitchen','lastUpdatedBy':'x','items':'cups~~~~~~plates~~~','vendor':'BOXNINE'},"
				+ "{'boxId':'0008-C','familyId':'" + family + "','label':'Shed','lastUpdatedBy':'x','items':'','location':'Yard'},"
				+ "{'boxId':'0009-D','familyId':'other','label':'Hidden','lastUpdatedBy':'x','items':''}]");
		server.refuseUploads = true; // a failed upload must not let the pull replace unsent items
		// refreshBoxes returns 0 here and leaves the local item novels in place.
		assertEquals(Integer.valueOf(0), RemoteSync.refreshBoxes());
		assertEquals(1, DAO.findBoxItemsByItemName("0001-A", "novels").size());
		server.refuseUploads = false;
		// Three rows are pulled: 0001-A, 0007-B and 0008-C, which share this family; 0009-D
		// belongs to another.
		assertEquals(Integer.valueOf(3), RemoteSync.pullBoxes());

		// The remote empty label does not replace the local label or location, but the items are
		// replaced by the remote ones, so novels is gone and 2 remain.
		Box kept = DAO.getBox("0001-A");
		assertEquals("Books", kept.label);
		assertEquals("Attic", kept.location);
		assertEquals(2, DAO.getBoxItems("0001-A").size());
		assertTrue(DAO.findBoxItemsByItemName("0001-A", "novels").isEmpty());

		Box boxnine = DAO.getBox("0007-B");
		// Newly pulled boxes are expected to get the label Box <number> whatever label was sent:
		// 0007-B's sent label Kitchen shows up as its location, and 0008-C keeps its sent location
		// Yard.
		assertEquals("Box 7", boxnine.label);
		assertEquals("Kitchen", boxnine.location);
		assertEquals(2, DAO.getBoxItems("0007-B").size());
		assertEquals("Box 8", DAO.getBox("0008-C").label);
		assertEquals("Yard", DAO.getBox("0008-C").location);
		assertNull(DAO.getBox("0009-D"));

		// Pushing and then pulling again must not duplicate items: 0001-A still has 2, with atlas
		// first.
		RemoteSync.pushChanges();
		RemoteSync.pullBoxes();
		assertEquals("atlas", DAO.getBoxItems("0001-A").get(0).name);
		assertEquals(2, DAO.getBoxItems("0001-A").size());
	}

	@Test
	public void emptyOrBrokenRepliesGiveNothing() {
		// Nothing is expected to listen on port 1, so each call falls back to its empty value: an
		// empty list, false or null. A path with no handler on the test server then gives the same
		// kind of results.
		RemoteSync.BASE_URL = "http://127.0.0.1:1";
		assertTrue(RemoteSync.checkForNewBoxes().isEmpty());
		assertFalse(RemoteSync.resetPassword("ann@example.org"));
		assertNull(RemoteSync.checkAccountLinked());
		assertNull(RemoteSync.recoverAccount("ann@example.org", "secret"));
		RemoteSync.BASE_URL = server.url() + "/nowhere";
		assertTrue(RemoteSync.checkForNewBoxes().isEmpty());
		assertFalse(RemoteSync.checkRequestApproved());
		assertEquals("", RemoteSync.checkPendingApprovals());
	}
}
