/*
 * Shows the names of a box's items in a list, one row per BoxItem in the list given to the
 * constructor, held by reference. Each row reuses a layout that has a remove button, and the
 * button is hidden on every bind, so these rows only display names. The inflater is fetched on the
 * first row request, and rows passed back by the list view are reused.
 */
package com.sybetro.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybetro.R;
import com.sybetro.dao.BoxItem;

import java.util.List;

/**
 * Handles the list adapter for the items in a box...
 * 
 */
public class BoxItemAdapter extends BaseAdapter {
	
	//me
	private Activity activity;
	/**
	 * Fetched on the first getView call, not in the constructor.
	 */
	private LayoutInflater inflater;
	
	//data items
	private List<BoxItem> boxItems;
	
	
	public BoxItemAdapter(Activity activity, List<BoxItem> boxItems) {
		this.activity = activity;
		this.boxItems = boxItems;
	}

	@Override
	public int getCount() {
		return boxItems.size();
	}

	@Override
	public BoxItem getItem(int index) {
		return boxItems.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The row position is used as the id, so ids shift when items are added or removed.
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		TextView name;
		ImageView removeButton;
		

		if (inflater == null)
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (convertView == null) //do we have a new view yet
			convertView = inflater.inflate(R.layout.box_contents_list_row, null);
		
		name = convertView.findViewById(R.id.name);
		removeButton = convertView.findViewById(R.id.removeButton);

		// Hidden on each bind, reused rows included, so no row here ever shows the button.
		removeButton.setVisibility(View.GONE);

		name.setText(boxItems.get(index).name);

		return convertView;
	}
}
