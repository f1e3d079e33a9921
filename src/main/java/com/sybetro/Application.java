package com.sybetro;

import com.orm.SugarApp;

/**
 * Extends SugarApp so the Sugar ORM is set up when the app starts.
 */
public class Application extends SugarApp {
	
	@Override
    public void onCreate() {
        super.onCreate();
    }

}
