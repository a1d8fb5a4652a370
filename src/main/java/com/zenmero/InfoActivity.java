/*
 * Reads this package's versionName and writes it into the version string resource shown on the
 * info layout.
 */
package com.zenmero;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name and version.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_layout);

        // If the package lookup fails, the text view keeps what the layout gives it.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            TextView versionView = findViewById(R.id.textVersion);
            versionView.setText(getString(R.string.version, version));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }
}
