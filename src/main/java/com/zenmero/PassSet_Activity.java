/*
 * Creates or changes the app password and stores the recovery key. onCreate picks the mode from
 * the value under showpassword: the "empty" default means no password yet, so the current-password
 * field is hidden and mode is newpass; any other value gives resetorturnoffpass, where the current
 * password must be entered first. The save button and the confirm field's Done action both call
 * savePassword and then saveForgetKey. A valid save writes the new password, swaps the edit layout
 * for the settings layout and loads SettingsFragment into it. A screen-off receiver registered in
 * onCreate and removed in onDestroy finishes the activity when secureMode is set.
 */
package com.zenmero;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import notes.SettingsFragment;

public class PassSet_Activity extends AppCompatActivity {

    private EditText currentPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    private EditText forgetKeyField;
    private CheckBox showPasswordBox;
    private Button exitButton;
    private LinearLayout settingsLayout;
    private LinearLayout editLayout;
    private String currentPassword;
    private SharedPreferences prefs;
    /**
     * savePassword is its only writer, so it is still null when onCreate copies it into the
     * current field.
     */
    private String currentInput;
    /**
     * Either newpass or resetorturnoffpass, set at the end of onCreate; savePassword branches on
     * it.
     */
    private String mode;
    /**
     * Read once in onCreate; the receiver consults it on screen off.
     */
    boolean secureMode;

    //Screen off receiver

    BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The flags go on the received broadcast intent and start nothing; only the finish
            // call in secure mode changes what the user sees.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (secureMode) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    finish();
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                }
            }
        }
    };

    /**
     * Validates in order and shows only the first failing field's error, e.g. in newpass mode with
     * new 1234 and confirm 124 only the mismatch error appears. currentInput is captured even in
     * newpass mode, where that field is hidden.
     */
    private void savePassword() {

        currentInput = currentPasswordField.getText().toString();
        String newInput = newPasswordField.getText().toString();
        String confirmInput = confirmPasswordField.getText().toString();

        //Add a new password
        if (mode.equals("newpass")) {

            if (newInput.length() < 1) {
                newPasswordField.setError(getText(R.string.errPas4));
            } else if (confirmInput.length() < 1) {
                confirmPasswordField.setError(getText(R.string.conparola));
            } else if (!newInput.equals(confirmInput)) {
                confirmPasswordField.setError(getText(R.string.doenotmatch));
            } else {
                //Add the password
                storePreference("showpassword", newInput);

                // After the store, the title changes and the layouts swap, with the edit layout
                // gone and the settings layout shown.
                getSupportActionBar().setTitle(R.string.titlePas);

                editLayout.setVisibility(View.GONE);
                settingsLayout.setVisibility(View.VISIBLE);

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                // The current field has no action listener, so Done falls back to the TextView
                // default for that action, which hides its keyboard.
                currentPasswordField.onEditorAction(EditorInfo.IME_ACTION_DONE);

                // replace swaps out any fragment already in the settings container, so repeated
                // saves don't stack fragments.
                SettingsFragment settingsFragment = new SettingsFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.settings, settingsFragment)
                        .commit();
            }

        }
        //Reset or turn off password
        else if (mode.equals("resetorturnoffpass")) {

            //Load currentPassword
            loadCurrentPassword();

            // Checks run current, then new, then confirm; currentPassword was just reloaded, so a
            // change made since onCreate is used.
            if (currentPasswordField.length() < 1) {
                currentPasswordField.setError(getText(R.string.errPas4));
            } else if (!currentPassword.equals(currentInput)) {
                currentPasswordField.setError(getText(R.string.errPas5));
            } else if (newInput.length() < 1) {
                newPasswordField.setError(getText(R.string.errPas6));
            } else if (confirmInput.length() < 1) {
                confirmPasswordField.setError(getText(R.string.errPas7));
            } else if (!newInput.equals(confirmInput)) {
                confirmPasswordField.setError(getText(R.string.errPas8));
            } else {
                //Reset(save) password
                storePreference("showpassword", newInput);

                // The toast appears only when the password actually changed; saving the same value
                // again is silent.
                if (!currentInput.equals(newInput))
                    Toast.makeText(getApplication(), R.string.savNewPass, Toast.LENGTH_SHORT).show();

                //Hide edit layout and show settings layout
                getSupportActionBar().setTitle(R.string.titlePas);

                editLayout.setVisibility(View.GONE);
                settingsLayout.setVisibility(View.VISIBLE);

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                currentPasswordField.onEditorAction(EditorInfo.IME_ACTION_DONE);

                SettingsFragment settingsFragment = new SettingsFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.settings, settingsFragment)
                        .commit();
            }
        }
        //Exit from this activity
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This listener is set inside savePassword, so the exit button does nothing until
                // the first save attempt; after that it opens SplashActivity and closes this
                // screen.
                Intent intent = new Intent(PassSet_Activity.this, SplashActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * The "empty" default is the value onCreate tests for to choose new-password mode.
     */
    public void loadCurrentPassword() {
        //Load the current password
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        currentPassword = prefs.getString("showpassword", "empty");
    }

    /**
     * commit writes synchronously, so the new value is stored before the layouts swap.
     */
    public void storePreference(String key, String value) {
        //Save a string preference

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Stores whatever the key field holds, empty text included, in the file PassForget_Activity
     * reads. It runs after every save attempt, whether or not the password was accepted.
     */
    public void saveForgetKey() {

        String key = forgetKeyField.getText().toString();

        SharedPreferences myPrefs = getSharedPreferences("MyNotes_Forget", Context.MODE_PRIVATE);
        myPrefs.edit().putString("key_Forget", key).commit();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pass_layout);

        //Activity toolbar
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Shows the soft keyboard on entry, since the fields take typed input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Button saveButton;
        saveButton = findViewById(R.id.buttonSave);

        exitButton = findViewById(R.id.buttonExit);

        settingsLayout = findViewById(R.id.linear_Setting);
        editLayout = findViewById(R.id.linear_Edittext);
        // Hidden until a valid save swaps the two layouts.
        settingsLayout.setVisibility(View.INVISIBLE);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        secureMode = sp.getBoolean("securty", false);

        // Registered with this activity, so the unregister in onDestroy is required.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, filter);

        forgetKeyField = findViewById(R.id.EditText_Forget);

        currentPasswordField = findViewById(R.id.EditText_PasswordCur);
        currentPasswordField.requestFocus();
        newPasswordField = findViewById(R.id.EditText_PasswordNew);
        confirmPasswordField = findViewById(R.id.EditText_PasswordConfirm);

        // prefs now points at the recovery-key file; loadCurrentPassword and storePreference
        // reassign it to the default preferences before they read or write.
        prefs = getSharedPreferences("MyNotes_Forget", Context.MODE_PRIVATE);
        String currentKeyValue = prefs.getString("key_Forget", null);

        // Prefills any stored recovery key; a null value leaves the field empty.
        forgetKeyField.setText(currentKeyValue);

        currentPasswordField.setText(currentInput);

        // All three fields start as masked digits; the checkbox below unmasks or masks them
        // together.
        currentPasswordField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        newPasswordField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        confirmPasswordField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        showPasswordBox = findViewById(R.id.cb_password);
        showPasswordBox.setTextColor(getResources().getColor(R.color.colorHint));
        showPasswordBox.setChecked(false);
        showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (compoundButton.isChecked()) {
                    currentPasswordField.setInputType(InputType.TYPE_CLASS_NUMBER);
                    newPasswordField.setInputType(InputType.TYPE_CLASS_NUMBER);
                    confirmPasswordField.setInputType(InputType.TYPE_CLASS_NUMBER);
                    showPasswordBox.setText(R.string.hidePas);
                    showPasswordBox.setTextColor(getResources().getColor(android.R.color.white));

                } else {

                    currentPasswordField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    newPasswordField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    confirmPasswordField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    showPasswordBox.setText(R.string.showPas);
                    showPasswordBox.setTextColor(getResources().getColor(R.color.colorHint));
                }
            }
        });

        // Gives the confirm field's keyboard a Done key, which the listener below treats like the
        // save button.
        confirmPasswordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {

                if (i == EditorInfo.IME_ACTION_DONE) {

                    savePassword();
                    saveForgetKey();

                    return true;
                }
                return false;
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                savePassword();
                saveForgetKey();
            }
        }
        );

        //Check if the password is new or edit
        loadCurrentPassword();
        // Compares against the default that loadCurrentPassword returns when no password is
        // stored.
        if (currentPassword.equals("empty")) {

            currentPasswordField.setVisibility(View.GONE);

            newPasswordField.setEnabled(true);
            newPasswordField.requestFocus();
            confirmPasswordField.setEnabled(true);
            //Title for adding new password
            getSupportActionBar().setTitle(R.string.newpasstitle);
            mode = "newpass";
        } else {

            currentPasswordField.setEnabled(true);
            newPasswordField.setEnabled(true);
            confirmPasswordField.setEnabled(true);
            getSupportActionBar().setTitle(R.string.editpasstitle);
            mode = "resetorturnoffpass";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Returns to MainActivity and closes this screen.
            case android.R.id.home:
                Intent launchNewIntent = new Intent(PassSet_Activity.this, MainActivity.class);
                startActivity(launchNewIntent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    /**
     * Each call hides the soft keyboard for that field's window, so it does not stay open after
     * the screen is left.
     */
    @Override
    public void onStop() {
        super.onStop();

        //Hide soft keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(currentPasswordField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(newPasswordField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(confirmPasswordField.getWindowToken(), 0);
    }
}
