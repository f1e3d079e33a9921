/*
 * Shows search hits in a list view, one row per SearchResult. Each row pairs the underlined title
 * of the box that holds the hit with the matching item name. The results list is held by reference
 * from the constructor. The inflater is fetched on the first row request, and rows passed back by
 * the list view are reused.
 */
package com.sybetro.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybetro.R;
import com.sybetro.dao.SearchResult;

import java.util.List;

/**
 * 
 * This handles the search results list adapter.
 * 
 */
public class MultipleSearchResultsAdapter extends BaseAdapter {
	
	//me
	private Activity activity;
	/**
	 * Fetched on the first getView call, not in the constructor.
	 */
	private LayoutInflater inflater;
	
	//data items
	private List<SearchResult> searchResults;
	
	
	public MultipleSearchResultsAdapter(Activity activity, List<SearchResult> searchResults) {
		this.activity = activity;
		this.searchResults = searchResults;
	}

	@Override
	public int getCount() {
		return searchResults.size();
	}

	@Override
	public SearchResult getItem(int index) {
		return searchResults.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The row position is used as the id, not anything from the result.
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		TextView title;
		TextView item;
		
		if (inflater == null)
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (convertView == null) //do we have a new view yet
			convertView = inflater.inflate(R.layout.search_results_list_row, null);
		
		title = convertView.findViewById(R.id.searchBox);
		item = convertView.findViewById(R.id.searchItem);
		
		// Each result needs a non-null box, since the title is read from it directly.
		SearchResult searchResult = searchResults.get(index);

		// underline the box title
		String titleStr = searchResult.box.toTitleString();
		SpannableString spanString = new SpannableString(titleStr);
		// The span runs from 0 to the title length, so the whole title is underlined. For a
		// 12-character title, characters 0 to 11 are covered.
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);

		title.setText(spanString);
		item.setText(searchResult.name);

		return convertView;
	}
}
