/*
 * Screen listing the stored boxes. On each resume it reloads them from DAO, binds them to a
 * ListView through a BoxAdapter, and reapplies the sort saved in Util.lastSort. Tapping a row
 * opens that box's contents. A long press runs two confirmation dialogs before the box is removed
 * from the list and from DAO, and RemoteSync is pushed on a background task. The adapter, both
 * click handlers and sortBoxes share the same boxes list, so sorting or removing in place changes
 * both what the adapter shows and what each row position maps to.
 */
package com.sybetro.controllers;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sybetro.R;
import com.sybetro.adapters.BoxAdapter;
import com.sybetro.dao.Box;
import com.sybetro.dao.DAO;
import com.sybetro.util.BoxLabelComparator;
import com.sybetro.util.BoxListSortType;
import com.sybetro.util.BoxLocationComparator;
import com.sybetro.util.Util;
import com.sybetro.web.RemoteSync;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * MyBoxesController shows the list of stored boxes and lets the user open,
 * delete and sort them.
 *
 */
public class MyBoxesController extends BaseController{
	private ListView listView;
	private List<Box> boxes = null;
	/**
	 * Only onSort changes this field; onResume sorts by Util.lastSort without updating it.
	 */
	BoxListSortType sortType = BoxListSortType.LABEL;
	private BoxAdapter adapter;
	/**
	 * Calls RemoteSync.pushChanges off the UI thread after a delete; the result is ignored.
	 */
	private class QuietPushTask extends AsyncTask<String,Void,String>{
		
		@Override
		protected String doInBackground(String... params) {
			RemoteSync.pushChanges();
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
		}
	}

	
	/**
	 * Gives the dialog helpers the activity, since inside the anonymous listeners plain this is
	 * the listener.
	 */
	MyBoxesController me = this;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_box_list);
		
	}
	
	private void loadBoxesFromStorage(){
		// Replaces the list on every call; the adapter built below holds this same list, so later
		// in-place removals and sorts show up after notifyDataSetChanged.
		boxes = DAO.getBoxes();
		
		// A null or empty list skips hideHelp.
		if (boxes != null && boxes.size() > 0){
			hideHelp();
		}
		
		listView = findViewById(R.id.list);
		adapter = new BoxAdapter(this, boxes);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view, final int position, long id) {
				// The position indexes boxes directly, which matches the adapter's rows because
				// the adapter wraps this list.
				final Box box = MyBoxesController.this.boxes.get(position);
				if (box != null){
					String msg = "Are you sure you want to delete \"" + box.label + "\"?";
					Util.sweetAlertWarnAndConfirm(me, msg, "Yes", "No", new SweetAlertDialog.OnSweetClickListener(){

						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismissWithAnimation();
							String msg = "Are you ABSOLUTELY sure you want to delete \"" + box.label + "\"?  It will be gone forever.";
							// A second confirmation follows; of its two listeners, only the second
							// deletes.
							Util.sweetAlertWarn(me, msg, "No", "Yes", new SweetAlertDialog.OnSweetClickListener(){								
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismissWithAnimation();
								}}, new SweetAlertDialog.OnSweetClickListener(){								
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismissWithAnimation();
									// Removes the entry at the position captured at long press,
									// deletes it from DAO, then notifies the adapter so the row
									// disappears.
									MyBoxesController.this.boxes.remove(position);
									DAO.deleteBox(box);
									MyBoxesController.this.adapter.notifyDataSetChanged();
							        // Runs after the local delete so that the push includes it.
							        new QuietPushTask().execute(new String[0]);
								}				            
							});
											
						}
			            
					}, new SweetAlertDialog.OnSweetClickListener(){

						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismissWithAnimation();
						}
			            
					});

				}
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}


			
		});
		//TODO What happens when box list is EMPTY!
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,int position, long id) {
				Box box = MyBoxesController.this.boxes.get(position);
				if (box != null){
					MyBoxesController.this.goToBoxContents(box.boxId);		
				}
			}

			
		});
	}
	
	
	public void startScan(View v) {
		// Sets LAST_SCAN_TYPE before scanQRCode so the scan is tagged as a plain scan.
		LAST_SCAN_TYPE = SCAN_TYPE_SCAN;
		scanQRCode();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_box_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so boxes changed on other screens appear. The saved sort is then
		// reapplied.
		loadBoxesFromStorage();
		if (Util.lastSort != null){
			sortBoxes(Util.lastSort);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void showHelp(){
		//TODO
	}
	
	/**
	 * Sorts boxes in place with the comparator picked for the type and records the type in
	 * Util.lastSort for onResume. Only the two listed types choose a comparator.
	 */
	private List<Box> sortBoxes(BoxListSortType sortType){
		Util.log(sortType.toString());
		Comparator<Box> comparator = null;
		switch(sortType){
			case LABEL:
				comparator = new BoxLocationComparator();
				break;
			case BOX_NUMBER:
				comparator = new BoxLabelComparator();
				break;
		}
		Collections.sort(boxes, comparator);
		Util.lastSort = sortType;
		return this.boxes;
	}
	
	public void onSort(View v){
		sortType = sortType.next();
		
		// The toast text is chosen from the type just selected.
		Util.showToast(this, "  Sorting by " + (sortType.equals(BoxListSortType.BOX_NUMBER)? "Label" : "Location") + "  ");
		sortBoxes(sortType);
		// Needed because sorting reorders the same list the adapter holds.
		adapter.notifyDataSetChanged();
	}
}
