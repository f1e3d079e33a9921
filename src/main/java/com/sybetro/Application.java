package com.sybetro;

import com.orm.SugarApp;
import com.sybetro.dao.Settings;
import com.sybetro.util.Util;

import java.util.UUID;

/**
 * Extends SugarApp so the Sugar ORM is set up when the app starts.
 */
public class Application extends SugarApp {
	
	@Override
    public void onCreate() {
        super.onCreate();

        // The one settings record; the very first start creates it with new ids.
        Settings settings = Settings.first(Settings.class);
        if (settings == null) {
            settings = new Settings();
            settings.phoneId = UUID.randomUUID().toString();
            settings.familyId = UUID.randomUUID().toString();
            settings.save();
        }
        Util.settings = settings;
    }

}
