/*
 * Help screen that shows a bundled HTML page in a WebView.
 */
package com.sybetro.controllers;

import android.os.Bundle;
import android.webkit.WebView;

import com.sybetro.R;

public class NewHelpController extends BaseController {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		
		
		WebView html = findViewById(R.id.html_viewer);
		html.loadUrl("file:///android_res/raw/help_final.html");

	
	}

}
