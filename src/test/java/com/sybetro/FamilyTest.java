/*
 * Tests one phone joining another's group by scanning one of its box labels. The test calls
 * install() to move between the phones, which share one test server. The first phone creates a box
 * and pushes it. Phone B scans BoxTest.LABEL and is told its request is not yet approved. The
 * first phone approves the pending request, and B then takes over the first phone's familyId and
 * lists its box. The test ends with the join screen finishing when no activity can handle the
 * scanner intent.
 */
package com.sybetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.sybetro.controllers.MyBoxesController;
import com.sybetro.controllers.SettingsController;
import com.sybetro.dao.Settings;
import com.sybetro.util.Util;
import com.sybetro.web.RemoteSync;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FamilyTest extends AppTest {

	@Test
	public void phoneJoinsAGroupByScanningOneOfItsBoxes() {
		ListsTest.box("0042-7F3A9C", "Books", "Attic", "novels");
		SettingsTest.settings();
		// Kept so that later checks can tell the first phone's group from B's.
		String family = Util.settings.familyId;
		RemoteSync.pushChanges();

		install("B");
		SettingsController screen = SettingsTest.settings();
		SettingsTest.click(screen, "join_family");
		press(true);
		Activity join = follow(screen);
		Intent scanner = shadowOf(join).getNextStartedActivity();
		// No scanner runs, so the scanned label is fed back as the scanner's activity result under
		// the SCAN_RESULT extra.
		shadowOf(join).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", BoxTest.LABEL));
		idle();
		assertTrue(Settings.first(Settings.class).waitingForApproval);
		assertTrue(sweet().getContentText().startsWith("Ok request sent!"));

		SettingsTest.click(screen, "check_family_request");
		assertTrue(sweet().getContentText().startsWith("Your request is not yet approved"));
		press(true);
		assertEquals("com.sybetro.JoinFamilyController", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Until the request is approved, B keeps a group id different from the first phone's.
		assertNotEquals(family, Util.settings.familyId);

		install("first");
		screen = SettingsTest.settings();
		SettingsTest.click(screen, "check_pending_requests");
		press(true);
		// Approving is followed by a sync that counts the one box created at the start; a second
		// check then finds no requests left.
		assertEquals("1 boxes synced", ShadowToast.getTextOfLatestToast());
		SettingsTest.click(screen, "check_pending_requests");
		assertEquals("No group requests found", sweet().getContentText());

		install("B");
		screen = SettingsTest.settings();
		SettingsTest.click(screen, "check_family_request");
		assertTrue(sweet().getContentText().startsWith("Approved!"));
		press(true);
		assertEquals(family, Settings.first(Settings.class).familyId);
		ListView boxes = start(MyBoxesController.class, null).findViewById(R.id.list);
		// The box id 0042-7F3A9C was stored with no label, so it shows as Box 42, from its four
		// leading digits.
		assertEquals("Box 42", ListsTest.label(boxes, 0));

		// With checkActivities(true), Robolectric only starts intents that resolve to a known
		// activity, so the scanner intent finds none.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no scanner app
		assertTrue(start(JoinFamilyController.class, null).isFinishing());
		assertEquals("No QR scanner found.", ShadowToast.getTextOfLatestToast());
	}
}
