/*
 * Shows one search hit. onCreate reads the box uuid, keyword, label and location from the
 * launching intent, looks up the box and fills the title, label and location text views. The
 * values are kept in fields so that the click handler goToBox can later open the contents of the
 * same box.
 */
package com.sybetro.controllers;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sybetro.R;
import com.sybetro.dao.Box;
import com.sybetro.dao.DAO;
import com.sybetro.util.StringUtil;

public class SingleSearchResultsController extends BaseController {

    private static final int CAN_TEXT_TO_SPEAK=101;
    String uuid = null;
    String keyword=null;
    Integer boxNumberInt =null;
    String label=null;
    String location=null;
    private Box box;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_search_results);
        // A missing extra leaves uuid null, and DAO.getBox then finds no matching row and returns
        // null.
        uuid = getIntent().getStringExtra("SEARCH_RESULTS_UUID");
        box = DAO.getBox(uuid);
        keyword = getIntent().getStringExtra("SEARCH_RESULTS_KEYWORD");
        // If the intent has no box number extra, the value falls back to 3.
        boxNumberInt = getIntent().getIntExtra("SEARCH_RESULTS_BOXNUMBER", 3);
        label = getIntent().getStringExtra("SEARCH_RESULTS_LABEL");
        location = getIntent().getStringExtra("SEARCH_RESULTS_LOCATION");

        TextView singleSearchResultsTitle = findViewById(R.id.singleSearchResultsTitle);
        TextView boxLabel = findViewById(R.id.boxLabelSearchResult);
        TextView boxLocation = findViewById(R.id.boxLocation);

        singleSearchResultsTitle.setText("Results for '" + StringUtil.capitalize(keyword) + "'");
        // A null, empty or whitespace-only label leaves the layout's own text in the view, and
        // location works the same way.
        if (label != null && label.trim().length() > 0) {
            boxLabel.setText(label);
        }
        if (location != null && location.trim().length() > 0) {
            boxLocation.setText(location);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_results, menu);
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

    /**
     * The public signature taking a View lets a layout click attribute call it. It navigates by
     * the uuid taken from the intent, not by the loaded box field.
     */
    public void goToBox(View v){
        goToBoxContents(uuid);
    }
}
