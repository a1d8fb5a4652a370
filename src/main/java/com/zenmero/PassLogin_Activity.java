/*
 * Gates entry to MainActivity behind a numeric password typed on an on-screen keypad. Keys tagged
 * number_button append their label to the field, back deletes the last character (a long press
 * clears it), and enter or the keyboard Done action call submitPassword, which compares the text
 * with the value stored under showpassword in the default preferences. A text watcher also submits
 * as soon as the text equals the stored password, so no enter press is needed. A wrong entry
 * reveals a link to PassForget_Activity, and back hides the task and cancels notification id 1
 * posted from onResume.
 */
package com.zenmero;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

public class PassLogin_Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Reloaded from preferences before each comparison; it is "empty" when no password is stored.
     */
    private String storedPassword;
    private ProgressBar progressBar;
    private CheckBox showPassCheckBox;
    private EditText passwordField;
    private TextView forgetTxt;

    /**
     * Reloads the stored password first, so a value changed on another screen is used. An empty
     * field and a wrong entry each set an error and vibrate for 200 ms.
     */
    private void submitPassword() {

        loadStoredPass();

        if (passwordField.length() < 1) {
            passwordField.setError(getText(R.string.errPas4));
            final Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibe.vibrate(200);

        } else if (passwordField.getText().toString().equals(storedPassword)) {

            startActivity(new Intent(this, MainActivity.class));
            finish();
            progressBar.setVisibility(View.VISIBLE);

        } else {
            //Show error message if password not match and vibrate the phone with assign string
            forgetTxt.setVisibility(View.VISIBLE);
            // The forget link appears only after a wrong non-empty entry; the text watcher hides
            // it again on the next edit.
            passwordField.setError(getText(R.string.errPas5));
            final Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibe.vibrate(200);
        }

    }

    /**
     * This activity is the click listener for all twelve keys; onClick tells digits apart by tag
     * and back and enter by id. It is also the only place passwordField is assigned, so it must
     * run before the field is used.
     */
    private void bindKeypad() {

        // Find field for pass
        passwordField = findViewOf(R.id.EditText_Password);

        // Bind number, back and enter buttons
        findViewOf(R.id.t9_key_0).setOnClickListener(this);
        findViewOf(R.id.t9_key_1).setOnClickListener(this);
        findViewOf(R.id.t9_key_2).setOnClickListener(this);
        findViewOf(R.id.t9_key_3).setOnClickListener(this);
        findViewOf(R.id.t9_key_4).setOnClickListener(this);
        findViewOf(R.id.t9_key_5).setOnClickListener(this);
        findViewOf(R.id.t9_key_6).setOnClickListener(this);
        findViewOf(R.id.t9_key_7).setOnClickListener(this);
        findViewOf(R.id.t9_key_8).setOnClickListener(this);
        findViewOf(R.id.t9_key_9).setOnClickListener(this);
        findViewOf(R.id.t9_key_back).setOnClickListener(this);
        findViewOf(R.id.t9_key_enter).setOnClickListener(this);
    }

    /**
     * Posts notification id 1 with only a small icon, picked by the "securty" preference;
     * onBackPressed cancels the same id.
     */
    private void showLockNotification() {

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("securty", false)) {

            mBuilder.setSmallIcon(R.drawable.secure);
        } else {
            mBuilder.setSmallIcon(R.drawable.secure_not);
        }
        mNotificationManager.notify(1, mBuilder.build());

    }

    /**
     * Generic wrapper so the result is inferred as the caller's view type without a cast.
     */
    protected <T extends View> T findViewOf(int id) {
        return super.findViewById(id);
    }

    /**
     * The tag check runs first: a tagged digit key returns early, so its id never reaches the
     * switch.
     */
    @Override
    public void onClick(View v) {

        // Handle button click by ID or by tag (numbers)

        if (v.getTag() != null && "number_button".equals(v.getTag())) {

            TextView b = (TextView) v;
            // The key's label is the appended text, e.g. a key labelled 7 turns 12 into 127, and
            // the text watcher then checks for a match.
            passwordField.append(b.getText());

            return;

        }

        switch (v.getId()) {
            case R.id.t9_key_enter: // Press enter
                submitPassword();
                break;

            // Removes the last character only when there is one, e.g. 127 becomes 12, while an
            // empty field stays as is; the case then falls into default, which only breaks.
            case R.id.t9_key_back:  // Press back
                Editable txt = passwordField.getText();
                int l = txt.length();
                if (l > 0) {
                    txt.delete(l - 1, l);
                }
            default:
                break;
        }
    }

    public void loadStoredPass() {

        //Load saved password
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        storedPassword = prefs.getString("showpassword", "empty");

    }

    /**
     * Does not call super: it finishes, moves the task to the background, then cancels the lock
     * notification posted in onResume.
     */
    @Override
    public void onBackPressed() {

        finish();
        moveTaskToBack(true);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The on-screen keypad supplies the input, so the system keyboard is kept hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.keyboard);

        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(R.string.app_name);

        // Bind input buttons
        bindKeypad(); // must be called before we set icons to back and enter keys

        forgetTxt = findViewById(R.id.textView_forget);
        // Starts invisible; it is shown only after a wrong submission.
        forgetTxt.setVisibility(View.INVISIBLE);

        forgetTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PassLogin_Activity.this, PassForget_Activity.class);
                startActivity(intent);
            }
        });

        Button keyBack;
        keyBack = findViewById(R.id.t9_key_back);
        // Clears the text and any error. Returning false leaves the long press unconsumed, so the
        // normal click also runs on release and deletes nothing from the now empty field.
        keyBack.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                passwordField.setText(null);
                passwordField.setError(null);
                return false;
            }
        });

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        // Starts masked; the checkbox below switches between masked and plain digits.
        passwordField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        passwordField.addTextChangedListener(new TextWatcher() {
            // Runs after every edit, including keypad appends, deletions and setText(null). A
            // match submits at once: with stored 1234, typing 1, 2 and 3 does nothing and 4 opens
            // MainActivity. A wrong entry is rejected only through enter or Done.
            public void afterTextChanged(Editable s) {

                // Check for password matches
                loadStoredPass();

                forgetTxt.setVisibility(View.INVISIBLE);

                int l = passwordField.length();
                // The length check keeps an empty field from submitting even if the stored value
                // were empty.
                if (l >= 1) {

                    if (passwordField.getText().toString().equals(storedPassword)) {

                        submitPassword();
                    }
                }
            }

            @Override

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

                forgetTxt.setVisibility(View.INVISIBLE);

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                forgetTxt.setVisibility(View.INVISIBLE);

            }
        });

        showPassCheckBox = findViewById(R.id.cb_password);
        showPassCheckBox.setTextColor(getResources().getColor(R.color.colorHint));
        showPassCheckBox.setChecked(false);
        showPassCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // The plain number type shows digits and the added password variation masks them;
                // only the unchecked branch resets the text colour.
                if (compoundButton.isChecked()) {
                    passwordField.setInputType(InputType.TYPE_CLASS_NUMBER);
                    showPassCheckBox.setText(R.string.hidePas);

                } else {
                    passwordField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    showPassCheckBox.setText(R.string.showPas);
                    showPassCheckBox.setTextColor(getResources().getColor(R.color.colorHint));
                }
            }
        });

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {

                // Done submits the same way as the enter key.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    submitPassword();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Reposted on every resume so the icon follows the current "securty" setting.
     */
    @Override
    public void onResume() {
        super.onResume();
        showLockNotification();
    }
}
