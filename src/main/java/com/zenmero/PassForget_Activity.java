/*
 * Lets the user recover from a forgotten password by typing the recovery key that PassSet_Activity
 * stores under key_Forget in the MyNotes_Forget preferences file. On a match the default shared
 * preferences, which hold the password under showpassword, are wiped and PassSet_Activity opens so
 * a new password can be set; otherwise the field shows an error and the phone vibrates for 200 ms.
 * The save button and the keyboard Done action run the same check.
 */
package com.zenmero;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class PassForget_Activity extends AppCompatActivity {

    private EditText keyInput;
    private String savedKey;

    /**
     * savedKey stays null when no key was stored; equals(null) is then false, so every non-empty
     * entry is rejected.
     */
    public void loadSavedKey() {

        //Load saved key
        SharedPreferences prefs = getSharedPreferences("MyNotes_Forget", Context.MODE_PRIVATE);
        savedKey = prefs.getString("key_Forget", null);
    }

    /**
     * Clears every key in the default preferences, not only the password; commit writes
     * synchronously before PassSet_Activity starts. The separate file holding the recovery key is
     * left as is.
     */
    public void clearPreferences() {

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().clear().commit();
    }

    private void checkKey() {

        // Empty input is rejected before any comparison.
        if (keyInput.length() < 1) {
            keyInput.setError(getText(R.string.frgPass));

            final Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibe.vibrate(200);

        } else if (keyInput.getText().toString().equals(savedKey)) {
            clearPreferences();

            // With showpassword cleared, PassSet_Activity reads its "empty" default and opens in
            // new-password mode.
            startActivity(new Intent(PassForget_Activity.this, PassSet_Activity.class));

            Toast.makeText(PassForget_Activity.this, getText(R.string.forgetpastoast), Toast.LENGTH_LONG).show();
            finish();
        } else {

            //Show error message and vibrate with assign string
            keyInput.setError(getText(R.string.errPas5));
            final Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibe.vibrate(200);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pasforget_layout);
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        getSupportActionBar().setTitle(R.string.titleForget);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        //This shows soft keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Must run before the visibility check below, which reads savedKey.
        loadSavedKey();

        // The text is hidden only when the stored key has two or more characters; a null or
        // one-character key leaves it shown.
        TextView tv = findViewById(R.id.textView);

        //If there is key saved then hide text
        if (savedKey != null && savedKey.length() > 1) tv.setVisibility(View.GONE);

        Button buttonSave;
        buttonSave = findViewById(R.id.buttonSave);

        keyInput = findViewById(R.id.EditText_Forget);
        keyInput.requestFocus();

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkKey();
            }
        });

        keyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only Done runs the check; returning false for other actions lets the editor
                // handle them itself.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkKey();
                    return true;
                }
                return false;
            }
        });

    }
}
