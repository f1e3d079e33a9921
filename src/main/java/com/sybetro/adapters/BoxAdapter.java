/*
 * Feeds a list of Box records to a list view, one row per box, showing its label and its location.
 * The list is held by reference in a public field, so count, items and rows all read whatever that
 * list holds when the view asks. Rows passed back by the list view are reused, and the inflater is
 * fetched on the first row request.
 */
package com.sybetro.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybetro.R;
import com.sybetro.dao.Box;

import java.util.List;

/**
 * Handles the MyBoxes box list adapter...
 * 
 */
public class BoxAdapter extends BaseAdapter {
	
	//me
	private Activity activity;
	/**
	 * Fetched on the first getView call, not in the constructor.
	 */
	private LayoutInflater inflater;
	
	//data items
	public List<Box> boxes;
	
	public BoxAdapter(Activity activity, List<Box> boxes) {
		this.activity = activity;
		this.boxes = boxes;
	}

	@Override
	public int getCount() {
		return boxes.size();
	}

	@Override
	public Box getItem(int index) {
		return boxes.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The row position is used as the id, so ids change whenever the list order changes.
		return index;
	}

	//TODO - have the row be the Box?
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		TextView title;
		TextView location;
		
		
		if (inflater == null)
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myboxes_list_row, null);
		}
		
		title = convertView.findViewById(R.id.searchBox);
		location = convertView.findViewById(R.id.myboxesBoxStatus);
		
		// Only render based on the index
		if (index >= 0 && index < boxes.size()) {
			// A missing or empty label shows "Unlabeled". An index outside the list leaves a
			// reused row with its old text.
			Box box = boxes.get(index);
			
			// ... this is my ternary operator by the way...
			title.setText(box.label != null && !box.label.isEmpty() ? box.label : "Unlabeled");
			// The text is cleared when there is no location, because a reused row may still show
			// the previous box's location.
			if (box.location == null || box.location.isEmpty()) {
				location.setText("");
			} else {
				location.setText(box.location);
			}
		}

		return convertView;
	}
}
