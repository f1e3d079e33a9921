package com.sybetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sybetro.controllers.BoxContentsController;
import com.sybetro.controllers.IndexController;
import com.sybetro.dao.Box;
import com.sybetro.dao.BoxItem;
import com.sybetro.dao.BoxPhoto;
import com.sybetro.dao.DAO;
import com.sybetro.qr.QRParser;
import com.sybetro.util.Util;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BoxTest extends AppTest {

	static final String LABEL = "SYBETRO:BOXNINE:0042-7F3A9C";

	/** Scans text from the home screen as the scanner app would hand it back. */
	static Activity scan(Activity screen, String text) {
		((com.sybetro.controllers.BaseController) screen).startScan(null);
		// startScan must have launched the ZXing scan intent; the result is fed back as that app
		// would send it, with the text in SCAN_RESULT.
		Intent scanner = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
		shadowOf(screen).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
		idle();
		return screen;
	}

	@Test
	public void scanAsksForCameraThenOpensTheScannedBox() {
		IndexController home = start(IndexController.class, null);
		// The first launch starts the starter video; its intent is taken off the queue here so
		// later checks see the scan's.
		shadowOf(home).getNextStartedActivity(); // the starter video
		home.startScan(null);
		// Before the camera permission is granted, startScan asks for it.
		assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Activity contents = follow(scan(home, LABEL));
		assertEquals("0042-7F3A9C", contents.getIntent().getStringExtra("UUID"));
		assertEquals("Unlabeled", ((TextView) contents.findViewById(R.id.boxLabel)).getText().toString());

		// Scanning the same label again opens the stored box instead of adding a second one.
		follow(scan(home, LABEL));
		assertEquals(1, DAO.getBoxes().size());

		// Text that is not a label brings up an alert whose message ends with the scanned text.
		scan(home, "hello");
		assertTrue(sweet().getContentText().endsWith("\n\nhello"));

		// Robolectric now fails intents that no app handles, as on a phone without a scanner.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no scanner app
		home.startScan(null);
		assertEquals("No QR scanner found.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void boxContentsEditsLabelLocationItemsAndPhotos() throws Exception {
		DAO.upsert(QRParser.parseBox(LABEL));
		BoxContentsController contents = start(BoxContentsController.class, new Intent().putExtra("UUID", "0042-7F3A9C"));
		contents.editLabel(contents.findViewById(R.id.boxLabel));
		type("Books");
		contents.editLocation(contents.findViewById(R.id.boxLocation));
		type("Attic");
		assertEquals("Books", DAO.getBox("0042-7F3A9C").label);
		assertEquals("Attic", ((TextView) contents.findViewById(R.id.boxLocation)).getText().toString());

		contents.addItem(null);
		Intent speech = shadowOf(contents).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
		// The speech result adds "lamp"; then text-only mode adds "mug", and " " is dropped after
		// trimming, so two items remain.
		shadowOf(contents).receiveResult(speech, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("lamp"))));
		Util.settings.textOnlyMode = true;
		contents.addItem(contents.findViewById(R.id.items));
		type("mug");
		contents.addItem(contents.findViewById(R.id.items));
		type(" ");
		assertEquals(2, DAO.getBoxItems("0042-7F3A9C").size());

		ListView items = contents.findViewById(R.id.items);
		// Long-pressing position 0 and confirming removes "lamp", leaving "mug" first.
		items.getOnItemLongClickListener().onItemLongClick(items, null, 0, 0);
		press(true);
		assertEquals("mug", ((BoxItem) items.getAdapter().getItem(0)).name);
		assertEquals(1, DAO.getBoxItems("0042-7F3A9C").size());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		for (int i = 0; i < 2; i++) {
			contents.addPhoto(null);
			Intent camera = shadowOf(contents).getNextStartedActivity();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// Writing through the content resolver reaches PhotoProvider.openFile, which puts the
			// bytes in the file addPhoto named, so the result handler finds that file.
			try (OutputStream out = contents.getContentResolver().openOutputStream(photo)) {
				Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			// The camera returns no intent, and the photo branch doesn't read one.
			shadowOf(contents).receiveResult(camera, Activity.RESULT_OK, null);
		}
		ViewGroup photos = contents.findViewById(R.id.photos);
		assertEquals(2, photos.getChildCount());
		// The second photo is remembered; after the first is deleted, it must be the only one
		// left.
		BoxPhoto kept = DAO.getBoxPhotos("0042-7F3A9C").get(1);
		photos.getChildAt(0).performLongClick();
		press(true);
		assertEquals(1, photos.getChildCount());
		assertEquals(kept.path, DAO.getBoxPhotos("0042-7F3A9C").get(0).path);
	}

	@Test
	public void parserReadsOfficialLabelsOnly() {
		Box box = QRParser.parseBox("SYBETRO:CVS:0007-AB12");
		// "0007" becomes box number 7.
		assertEquals(Integer.valueOf(7), box.boxNumber);
		assertEquals("CVS", box.vendor);
		assertEquals(Util.settings.phoneId, box.lastUpdatedBy);
		DAO.upsert(box);
		// Parsing a stored label returns the stored record with the same id.
		assertEquals(box.getId(), QRParser.parseBox("SYBETRO:CVS:0007-AB12").getId());

		// Null, empty text, a URL, an unknown vendor and a two-digit number are all rejected.
		for (String text : new String[]{null, "", "http://example.org", "SYBETRO:ACME:0001-AB", "SYBETRO:CVS:42-AB"}) {
			assertNull(text, QRParser.parseBox(text));
		}
	}
}
