package com.zenmero;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Launcher: opens the note list, or the PIN screen when the lock setting is on.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key must keep this spelling, "securty", because the settings screen and the tests
        // use it. The lock is off when the key is absent.
        boolean secureMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("securty", false);
        startActivity(new Intent(this, secureMode ? PassLogin_Activity.class : MainActivity.class));
        // Finishing here keeps Back on the next screen from returning to this blank launcher.
        finish();
    }
}
