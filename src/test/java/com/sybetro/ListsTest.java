/*
 * Tests the home screen's lists and screens through two helpers. box() writes a box and its items
 * through DAO, and label() renders one list row and reads its label text. Some tests depend on
 * static state in Util. lastSort is cleared first so that sorting starts from a known state, and
 * the sort chosen on one My Boxes screen is expected to carry over to a newly started one. Several
 * tests drain the activity that home starts on opening, so that getNextStartedActivity returns the
 * one the test triggers.
 */
package com.sybetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybetro.controllers.BoxContentsController;
import com.sybetro.controllers.IndexController;
import com.sybetro.controllers.MyBoxesController;
import com.sybetro.controllers.SingleSearchResultsController;
import com.sybetro.dao.Box;
import com.sybetro.dao.BoxItem;
import com.sybetro.dao.DAO;
import com.sybetro.dao.Settings;
import com.sybetro.util.BoxLabelComparator;
import com.sybetro.util.BoxListSortType;
import com.sybetro.util.BoxLocationComparator;
import com.sybetro.util.Util;
import com.sybetro.web.RemoteSync;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** My Boxes, search, voice mode and the help pages, from the home screen. */
public class ListsTest extends AppTest {

	/**
	 * The box number is parsed from the first four characters of the id, e.g. 0042-7F3A9C gives
	 * 42, so an id must start with four digits; the owner is read from Util.settings.phoneId, so
	 * Util.settings must be set before the call.
	 */
	static Box box(String id, String label, String location, String... items) {
		Box box = new Box(id, Integer.parseInt(id.substring(0, 4)), Util.settings.phoneId);
		box.label = label;
		box.location = location;
		DAO.upsert(box);
		// Each item becomes its own BoxItem tied to the box id; with no items, the box has none.
		for (String item : items) {
			DAO.upsert(new BoxItem(item, id));
		}
		return box;
	}

	static String label(ListView list, int row) {
		// Renders the row anew, with a null convertView, and reads the label from its searchBox
		// TextView.
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.searchBox)).getText().toString();
	}

	@Test
	public void myBoxesListsSortsOpensAndDeletes() {
		// Clears the remembered sort, so the first onSort gives label order and the second gives
		// location order.
		Util.lastSort = null;
		box("0003-C", "Dishes", null, "plates");
		box("0001-A", "Books", "Attic", "novels", "atlas");
		box("0002-B", null, "Garage");
		IndexController home = start(IndexController.class, null);
		home.goToMyBoxes(null);
		MyBoxesController boxes = (MyBoxesController) follow(home);
		ListView list = boxes.findViewById(R.id.list);
		assertEquals(View.GONE, boxes.findViewById(R.id.helpText).getVisibility());

		boxes.onSort(null);
		// Box 0002-B has no label, so it is shown as Unlabeled and sorted last.
		assertEquals(Arrays.asList("Books", "Dishes", "Unlabeled"), Arrays.asList(label(list, 0), label(list, 1), label(list, 2)));
		boxes.onSort(null);
		assertEquals("Attic", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.myboxesBoxStatus)).getText().toString());
		// A freshly started screen keeps the location sort: Attic (Books), then Garage (0002-B,
		// shown as Unlabeled), then Dishes, which has no location.
		boxes = start(MyBoxesController.class, null);
		list = boxes.findViewById(R.id.list);
		assertEquals("Unlabeled", label(list, 1));

		list.performItemClick(null, 0, 0);
		assertEquals("0001-A", shadowOf(boxes).getNextStartedActivity().getStringExtra("UUID"));

		// The long press leads to two dialog answers; afterwards the box is expected gone from
		// DAO, from the adapter and with its items, leaving two boxes.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		press(false);
		press(true);
		assertEquals(2, DAO.getBoxes().size());
		assertTrue(DAO.getBoxItems("0001-A").isEmpty());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, RemoteSync.checkForNewBoxes().size());
	}

	@Test
	public void sortRulesPutMissingLabelsAndLocationsLast() {
		// Label order ignores case (apples before Books), and so does location order (attic before
		// Shed); the box with neither label nor location goes last in both. Calling next() twice
		// from LABEL returns LABEL.
		Box a = new Box(), b = new Box(), none = new Box();
		a.label = "apples"; a.location = "Shed";
		b.label = "Books"; b.location = "attic";
		List<Box> boxes = Arrays.asList(none, b, a);
		boxes.sort(new BoxLabelComparator());
		assertEquals(Arrays.asList(a, b, none), boxes);
		boxes.sort(new BoxLocationComparator());
		assertEquals(Arrays.asList(b, a, none), boxes);
		assertEquals(BoxListSortType.LABEL, BoxListSortType.LABEL.next().next());
	}

	@Test
	public void searchFindsNoneOneOrSeveral() {
		box("0001-A", "Books", "Attic", "lamp", "novels");
		box("0002-B", "Kitchen", null, "table lamp");
		IndexController home = start(IndexController.class, null);
		// Drains the activity that home starts on opening, so the next getNextStartedActivity
		// returns the one a search starts.
		shadowOf(home).getNextStartedActivity();
		EditText field = home.findViewById(R.id.searchField);

		// A whitespace-only query shows no dialog at all; a query with no match shows a message
		// naming it.
		field.setText("  ");
		home.search(null);
		assertNull(ShadowDialog.getLatestDialog());

		field.setText("piano");
		home.search(null);
		assertEquals("Nothing found for 'piano'", sweet().getContentText());

		// A single match opens SingleSearchResultsController, whose title capitalises the query:
		// novels becomes Novels.
		field.setText("novels");
		home.search(null);
		SingleSearchResultsController result = (SingleSearchResultsController) follow(home);
		assertEquals("Results for 'Novels'", ((TextView) result.findViewById(R.id.singleSearchResultsTitle)).getText().toString());
		assertEquals("Attic", ((TextView) result.findViewById(R.id.boxLocation)).getText().toString());
		result.goToBox(null);
		assertEquals(BoxContentsController.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

		// lamp matches two boxes (the item lamp and the item table lamp), so the results are
		// listed on home; clicking row 1 passes 0002-B as SEARCH_RESULTS_UUID.
		field.setText("lamp");
		home.search(null);
		ListView list = home.findViewById(R.id.searchResults);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		assertEquals("0002-B", shadowOf(home).getNextStartedActivity().getStringExtra("SEARCH_RESULTS_UUID"));
	}

	@Test
	public void voiceModeIsSavedAndShownOnEveryScreen() {
		IndexController home = start(IndexController.class, null);
		// The toggle on home is saved in the stored Settings row, and the next screen shows the
		// voice-off icon; toggling there updates Util.settings and swaps the icon on the same
		// view.
		home.changeVoiceMode(null);
		assertTrue(Settings.first(Settings.class).textOnlyMode);
		MyBoxesController boxes = start(MyBoxesController.class, null);
		ImageView icon = boxes.findViewById(R.id.voicePromptMode);
		assertEquals(R.drawable.ic_voice_off_white, shadowOf(icon.getDrawable()).getCreatedFromResId());
		boxes.changeVoiceMode(null);
		assertFalse(Util.settings.textOnlyMode);
		assertEquals(R.drawable.ic_voice_on_white, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void homeOpensHelpFaqAndLegal() {
		IndexController home = start(IndexController.class, null);
		shadowOf(home).getNextStartedActivity();
		// Each page name maps to an html file under the raw resources, loaded in the html_viewer
		// WebView.
		for (String page : new String[]{"help_final", "faq", "legal"}) {
			if (page.equals("faq")) home.goToFAQ(); else if (page.equals("legal")) home.goToLegal(); else home.goToHelp();
			Activity screen = follow(home);
			WebView html = screen.findViewById(R.id.html_viewer);
			assertEquals("file:///android_res/raw/" + page + ".html", shadowOf(html).getLastLoadedUrl());
		}
	}
}
