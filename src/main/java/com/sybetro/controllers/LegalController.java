/*
 * Shows the bundled legal page in a web view, reusing the FAQ screen's layout and its html_viewer
 * view.
 */
package com.sybetro.controllers;

import android.os.Bundle;
import android.webkit.WebView;

import com.sybetro.R;

public class LegalController extends BaseController {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);

		WebView html = findViewById(R.id.html_viewer);
		html.loadUrl("file:///android_res/raw/legal.html");
	}

}
