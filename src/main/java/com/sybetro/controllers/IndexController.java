/*
 * Home screen that runs a keyword search over stored data and opens the results. On the first
 * launch it registers the family with the remote sync service in the background, starts the
 * starter video and clears the firstTime flag in the saved settings. search shows an alert when
 * nothing matches, opens a single match directly, and lists several matches. Each match opens the
 * same result screen, with the keyword and the match's box details as extras.
 */
package com.sybetro.controllers;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.sybetro.R;
import com.sybetro.adapters.MultipleSearchResultsAdapter;
import com.sybetro.dao.DAO;
import com.sybetro.dao.SearchResult;
import com.sybetro.util.Util;
import com.sybetro.web.RemoteSync;

import java.util.List;

/**
 * The home screen: scan, My Boxes, search, settings, help and the voice mode.
 */
public class IndexController extends BaseController {

	private ListView resultsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		resultsView = findViewById(R.id.searchResults);

		// The flag is cleared and saved right after, so registration and the video happen only on
		// the first launch of an install.
		if (Util.settings.firstTime) {
			// The family is registered off the UI thread, because network work cannot run on it.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					RemoteSync.createFamily();
					return null;
				}
			}.execute();
			playStarterVideo();
			Util.settings.firstTime = false;
			Util.settings.save();
		}
	}

	public void search(View v) {
		final String keyword = ((EditText) findViewById(R.id.searchField)).getText().toString().trim();
		// An empty or all-space field does nothing.
		if (keyword.isEmpty()) {
			return;
		}
		final List<SearchResult> results = DAO.findSearchResultsByKeyword(keyword);
		// The old list is cleared first, so an earlier search's results don't stay visible under
		// an alert or after jumping to a single match.
		resultsView.setAdapter(null);
		if (results.isEmpty()) {
			Util.alert(this, "Nothing found for '" + keyword + "'");
		} else if (results.size() == 1) {
			goToSearchResult(results.get(0), keyword);
		} else {
			resultsView.setAdapter(new MultipleSearchResultsAdapter(this, results));
			resultsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					goToSearchResult(results.get(position), keyword);
				}
			});
		}
	}

	private void goToSearchResult(SearchResult result, String keyword) {
		Intent i = new Intent(getApplicationContext(), SingleSearchResultsController.class);
		i.putExtra("SEARCH_RESULTS_UUID", result.uuid);
		i.putExtra("SEARCH_RESULTS_KEYWORD", keyword);
		// The box number is added only when the box has one, so the result screen sees it missing
		// rather than an invented value.
		if (result.box.boxNumber != null) {
			i.putExtra("SEARCH_RESULTS_BOXNUMBER", result.box.boxNumber.intValue());
		}
		i.putExtra("SEARCH_RESULTS_LABEL", result.box.label);
		i.putExtra("SEARCH_RESULTS_LOCATION", result.box.location);
		startActivity(i);
	}
}
