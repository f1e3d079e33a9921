/*
 * Tests Dropbox photo sync from the settings screen against a local DropboxServer, which the SDK
 * reaches through LocalDropboxRequestor. photo() stores one BoxPhoto per box. A sync click is
 * refused until the account is linked. After that, DropboxSignIn.handBack and a pause/resume stand
 * in for returning from sign-in, and one folder per box and one file per photo are expected. A
 * second sync, run after one photo's file is deleted, must report the failure and still upload the
 * other photo.
 */
package com.sybetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;

import com.dropbox.core.android.AuthActivity;
import com.sybetro.controllers.DropboxClientFactory;
import com.sybetro.controllers.IndexController;
import com.sybetro.controllers.SettingsController;
import com.sybetro.dao.BoxPhoto;
import com.sybetro.dao.DAO;
import com.sybetro.stubs.DropboxServer;
import com.sybetro.stubs.DropboxSignIn;
import com.sybetro.stubs.LocalDropboxRequestor;
import com.sybetro.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class DropboxTest extends AppTest {

	/**
	 * Creates the box with no label or location and writes a temp file whose content is its own
	 * name, so later byte checks can compare against name.getBytes(); the file path is passed as
	 * both of BoxPhoto's first two arguments.
	 */
	static File photo(String boxId, String name) throws Exception {
		ListsTest.box(boxId, null, null);
		File file = new File(Files.createTempDirectory("photos").toFile(), name);
		Files.write(file.toPath(), name.getBytes());
		DAO.upsert(new BoxPhoto(file.getPath(), file.getPath(), boxId));
		return file;
	}

	@Test
	public void signInThenUploadEveryPhotoIntoItsBoxFolder() throws Exception {
		DropboxServer dropbox = new DropboxServer();
		DropboxClientFactory.httpRequestor = new LocalDropboxRequestor(dropbox.url());
		dropbox.addAccount("token-1", "Ann", "ann@dropbox.example");
		// Clears any token left in AuthActivity.result, so nothing is handed back before
		// DropboxSignIn.handBack below.
		AuthActivity.result = null;
		start(IndexController.class, null);
		photo("0001-A", "p1.jpg");
		File second = photo("0002-B", "p2.jpg");

		ActivityController<SettingsController> controller = Robolectric.buildActivity(SettingsController.class).setup();
		SettingsController screen = controller.get();
		SettingsTest.click(screen, "dropbox_sync");
		assertTrue(sweet().getContentText().startsWith("Dropbox Sync only works"));

		Util.settings.isLinkedAccount = true;
		SettingsTest.click(screen, "dropbox_sync");
		assertEquals(AuthActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		DropboxSignIn.handBack("token-1");
		// The pause/resume cycle stands in for coming back from the sign-in screen; the linked
		// title, the account name and the uploads are asserted only after it.
		controller.pause().resume();
		idle();
		Preference pref = screen.findPreference("dropbox_sync");
		assertEquals("Sync your Photos (linked)", pref.getTitle());
		assertEquals("You are logged into Dropbox as Ann", pref.getSummary());
		assertEquals("ann@dropbox.example", Util.getDropboxEmail(screen));
		assertEquals(Arrays.asList("/0001-a", "/0002-b"), Arrays.asList(dropbox.folders.toArray()));
		assertArrayEquals("p2.jpg".getBytes(), dropbox.files.get("/0002-b---p2.jpg"));

		// Only the stored files are cleared, not the folders, so this sync's create_folder calls
		// meet existing folders and the folder count stays 2; p2.jpg is gone, so only p1.jpg can
		// be uploaded again.
		second.delete();
		dropbox.files.clear();
		SettingsTest.click(screen, "dropbox_sync");
		assertEquals("Photo Sync has finished.", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast("A photo could not be uploaded."));
		assertEquals(Arrays.asList("/0001-a---p1.jpg"), Arrays.asList(dropbox.files.keySet().toArray()));
		assertEquals(2, dropbox.folders.size());
		dropbox.stop();
	}
}
