/*
 * Stores a static reference to the Application in onCreate so other code can reach it through
 * getInstance. Through that instance it reads and writes the night mode flag as a boolean in the
 * private "theme" preferences file, false when unset.
 */
package com.zenmero;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * Keeps the night mode setting in preferences, so it lasts across restarts.
 */
public class InitApplication extends Application {

    public static final String NIGHT_MODE = "NIGHT_MODE";
    /**
     * Null until onCreate runs, so getInstance returns null before the Application is created.
     */
    private static InitApplication singleton;

    public static InitApplication getInstance() {
        return singleton;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        singleton = this;
    }

    private SharedPreferences themePrefs() {
        return getSharedPreferences("theme", MODE_PRIVATE);
    }

    public boolean isNightModeEnabled() {
        return themePrefs().getBoolean(NIGHT_MODE, false);
    }

    public void setNightModeEnabled(boolean isNightModeEnabled) {
        // apply writes to disk in the background, but a read right after already sees the new
        // value.
        themePrefs().edit().putBoolean(NIGHT_MODE, isNightModeEnabled).apply();
    }
}
