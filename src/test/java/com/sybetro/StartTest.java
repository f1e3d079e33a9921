/*
 * Tests the first start of the home screen. It must create the stored settings with a phone id,
 * clear firstTime and set appVersion, and a join request naming this phone's familyId must then
 * succeed on the server. Running the application's onCreate again and reopening home must keep a
 * single Settings row and the same phone id.
 */
package com.sybetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sybetro.controllers.IndexController;
import com.sybetro.dao.Settings;
import com.sybetro.util.Util;
import com.sybetro.web.HTTP;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

	@Test
	public void firstStartCreatesSettingsOnceAndOpensHome() {
		IndexController home = start(IndexController.class, null);
		assertNotNull(home.findViewById(R.id.searchField));
		// On first start, home starts an ACTION_VIEW activity.
		assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
		String phoneId = Util.settings.phoneId;
		assertFalse(Util.settings.firstTime);
		assertEquals("5.5", Util.settings.appVersion);
		assertTrue(HTTP.GET(server.url() + "/family/join/other/" + Util.settings.familyId).contains("\"succeeded\":true"));

		// Re-runs application start-up, to check that stored settings are reused rather than
		// created again.
		RuntimeEnvironment.getApplication().onCreate();
		start(IndexController.class, null);
		assertEquals(1, Settings.count(Settings.class));
		assertEquals(phoneId, Util.settings.phoneId);
	}
}
