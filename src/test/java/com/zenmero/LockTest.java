/*
 * Robolectric tests that drive the lock screens, the settings switch and the list menu items
 * through real clicks. They then check stored preferences, field errors, notifications and which
 * screen starts next. lockWith preloads a PIN and recovery key with the lock on, type and press
 * feed fields and keypad buttons, and the Screens helpers start the note list and pick up each
 * next started screen.
 */
package com.zenmero;

import static com.zenmero.Screens.follow;
import static com.zenmero.Screens.startList;
import static com.zenmero.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The PIN lock, recovery key and lock setting, the theme, info and the rate prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /**
     * Runs after each test and hands cleanup of the started screens to Screens.close.
     */
    @After
    public void closeScreens() {
        Screens.close(true);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences hold the PIN under showpassword and the lock switch under securty,
     * the same key SplashActivity reads.
     */
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static CharSequence error(Activity screen, int field) {
        return ((EditText) screen.findViewById(field)).getError();
    }

    private void lockWith(String pin, String recoveryKey) {
        // commit writes synchronously, so the screen launched next already sees these values.
        settings.edit().putString("showpassword", pin).putBoolean("securty", true).commit();
        // The recovery key sits in its own file, MyNotes_Forget, not in the default preferences.
        app.getSharedPreferences("MyNotes_Forget", Context.MODE_PRIVATE).edit().putString("key_Forget", recoveryKey).commit();
    }

    @Test
    public void firstPinIsSetTwiceThenTheLockSwitchLocksTheNextStart() {
        // With no PIN stored, the lock menu item opens the set screen with the current-PIN field
        // hidden.
        shadowOf(startList()).clickMenuItem(R.id.menuSecure);
        PassSet_Activity set = follow(PassSet_Activity.class);
        assertEquals(View.GONE, set.findViewById(R.id.EditText_PasswordCur).getVisibility());

        // An empty save shows errPas4 on the new field; then a mismatched confirm, 1234 against
        // 1299, shows doenotmatch and stores no PIN.
        set.findViewById(R.id.buttonSave).performClick();
        assertEquals(app.getText(R.string.errPas4), error(set, R.id.EditText_PasswordNew));
        type(set, R.id.EditText_PasswordNew, "1234");
        type(set, R.id.EditText_PasswordConfirm, "1299");
        set.findViewById(R.id.buttonSave).performClick();
        assertEquals(app.getText(R.string.doenotmatch), error(set, R.id.EditText_PasswordConfirm));
        assertFalse(settings.contains("showpassword"));

        type(set, R.id.EditText_PasswordConfirm, "1234");
        type(set, R.id.EditText_Forget, "blue");
        set.findViewById(R.id.buttonSave).performClick();
        // Idling the main looper runs the work posted by the save before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1234", settings.getString("showpassword", null));
        assertEquals("blue", app.getSharedPreferences("MyNotes_Forget", Context.MODE_PRIVATE).getString("key_Forget", null));
        // Once a PIN exists, the settings section becomes visible.
        assertEquals(View.VISIBLE, set.findViewById(R.id.linear_Setting).getVisibility());

        PreferenceFragmentCompat settingsScreen =
                (PreferenceFragmentCompat) set.getSupportFragmentManager().findFragmentById(R.id.settings);
        // Clicking the securty switch turns the lock on, so leaving goes through the splash screen
        // to the PIN login.
        settingsScreen.findPreference("securty").performClick();
        assertTrue(settings.getBoolean("securty", false));

        set.findViewById(R.id.buttonExit).performClick();
        follow(SplashActivity.class);
        follow(PassLogin_Activity.class);
    }

    @Test
    public void changingThePinAsksForTheCurrentOneFirst() {
        lockWith("1234", "blue");
        PassSet_Activity set = launch(PassSet_Activity.class, null);
        type(set, R.id.EditText_PasswordCur, "9999");
        type(set, R.id.EditText_PasswordNew, "5678");
        type(set, R.id.EditText_PasswordConfirm, "5678");
        set.findViewById(R.id.buttonSave).performClick();
        // A wrong current PIN, 9999, shows errPas5 and keeps 1234; with the right one, 5678 is
        // saved and the savNewPass toast shows.
        assertEquals(app.getText(R.string.errPas5), error(set, R.id.EditText_PasswordCur));
        assertEquals("1234", settings.getString("showpassword", null));

        type(set, R.id.EditText_PasswordCur, "1234");
        set.findViewById(R.id.buttonSave).performClick();
        assertEquals("5678", settings.getString("showpassword", null));
        assertEquals(app.getString(R.string.savNewPass), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the given view ids in order, as a user taps the on-screen keypad.
     */
    private static void press(Activity keypad, int... keys) {
        for (int key : keys)
            keypad.findViewById(key).performClick();
    }

    @Test
    public void keypadUnlocksWithTheRightPinAndOffersForgotOnAWrongOne() {
        lockWith("1234", "blue");
        PassLogin_Activity login = launch(PassLogin_Activity.class, null);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening the login screen posts notification id 1, separate from the reminder's id 2.
        assertNotNull(shadowOf(notifications).getNotification(1));
        EditText pin = login.findViewById(R.id.EditText_Password);
        View forgot = login.findViewById(R.id.textView_forget);

        // Enter on an empty field shows errPas4.
        press(login, R.id.t9_key_enter);
        assertEquals(app.getText(R.string.errPas4), pin.getError());
        // Back removes the last digit: 1, 2, 5, then back leaves 12.
        press(login, R.id.t9_key_1, R.id.t9_key_2, R.id.t9_key_5, R.id.t9_key_back);
        assertEquals("12", pin.getText().toString());
        // 129 is wrong: errPas5, the forgot link appears and no screen starts.
        press(login, R.id.t9_key_9, R.id.t9_key_enter);
        assertEquals(app.getText(R.string.errPas5), pin.getError());
        assertEquals(View.VISIBLE, forgot.getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());

        CheckBox show = login.findViewById(R.id.cb_password);
        show.performClick();
        // The checkbox switches the field to plain number input and its label to hidePas; a second
        // click brings back showPas.
        assertEquals(InputType.TYPE_CLASS_NUMBER, pin.getInputType());
        assertEquals(app.getString(R.string.hidePas), show.getText().toString());
        show.performClick();
        assertEquals(app.getString(R.string.showPas), show.getText().toString());

        // Back, then 3 and 4, makes 1234; the screen finishes on the fourth digit without enter
        // and the list opens.
        press(login, R.id.t9_key_back, R.id.t9_key_3, R.id.t9_key_4);
        assertTrue(login.isFinishing());
        follow(MainActivity.class);
    }

    @Test
    public void recoveryKeyClearsThePinAndLockOnlyWhenRight() {
        lockWith("1234", "blue");
        PassLogin_Activity login = launch(PassLogin_Activity.class, null);
        // A wrong PIN reveals the forgot link, which opens the recovery screen.
        press(login, R.id.t9_key_9, R.id.t9_key_enter);
        login.findViewById(R.id.textView_forget).performClick();
        PassForget_Activity forget = follow(PassForget_Activity.class);

        // An empty key shows frgPass; the wrong key "red" shows errPas5 and leaves the lock on.
        forget.findViewById(R.id.buttonSave).performClick();
        assertEquals(app.getText(R.string.frgPass), error(forget, R.id.EditText_Forget));
        type(forget, R.id.EditText_Forget, "red");
        forget.findViewById(R.id.buttonSave).performClick();
        assertEquals(app.getText(R.string.errPas5), error(forget, R.id.EditText_Forget));
        assertTrue(settings.getBoolean("securty", false));

        // The right key removes the PIN, turns the lock off and leads to the set screen for a new
        // PIN.
        type(forget, R.id.EditText_Forget, "blue");
        forget.findViewById(R.id.buttonSave).performClick();
        assertFalse(settings.contains("showpassword"));
        assertFalse(settings.getBoolean("securty", false));
        follow(PassSet_Activity.class);
    }

    @Test
    public void pinAndForgotScreensOpenWithTheLockOffAndNoRecoveryKey() {
        // A PIN without the securty flag or a recovery key must still let both screens open; the
        // login notification carries an icon.
        settings.edit().putString("showpassword", "1234").commit();
        launch(PassLogin_Activity.class, null);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1).getSmallIcon());

        PassForget_Activity forget = launch(PassForget_Activity.class, null);
        // With no recovery key stored, the recovery screen shows its textView.
        assertEquals(View.VISIBLE, forget.findViewById(R.id.textView).getVisibility());
    }

    @Test
    public void themeItemSwitchesNightModeBothWaysAcrossRestarts() {
        MainActivity list = startList();
        // invalidateOptionsMenu plus an idle rebuilds the menu before the theme item is clicked.
        list.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).clickMenuItem(R.id.menu_theme);
        // The theme item flips the stored flag and finishes the list; the restarted list applies
        // MODE_NIGHT_YES, and a second click brings back MODE_NIGHT_NO.
        assertTrue(InitApplication.getInstance().isNightModeEnabled());
        assertTrue(list.isFinishing());

        list = follow(MainActivity.class);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        shadowOf(list).clickMenuItem(R.id.menu_theme);
        assertFalse(InitApplication.getInstance().isNightModeEnabled());
        follow(MainActivity.class);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void infoItemShowsTheVersion() {
        // The expected text is the version resource filled with 1.0, the package versionName.
        shadowOf(startList()).clickMenuItem(R.id.menuInfo);
        InfoActivity info = follow(InfoActivity.class);
        assertEquals(app.getString(R.string.version, "1.0"),
                ((TextView) info.findViewById(R.id.textVersion)).getText().toString());
    }

    /** Starts the list and answers the rate prompt with the given button, if it shows. */
    private boolean launchAndAnswerRatePrompt(int button) {
        // The prompt counts as shown only if starting the list adds to the shown dialogs;
        // otherwise this returns false and clicks nothing.
        int shown = ShadowDialog.getShownDialogs().size();
        startList();
        if (ShadowDialog.getShownDialogs().size() == shown)
            return false;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs what the button's handler posted before the caller checks the preferences.
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    @Test
    public void ratePromptFromTheThirdLaunchAfterFiveDays() {
        SharedPreferences rater = app.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Three launches within the first days give no prompt.
        assertFalse(launchAndAnswerRatePrompt(DialogInterface.BUTTON_NEUTRAL));
        assertFalse(launchAndAnswerRatePrompt(DialogInterface.BUTTON_NEUTRAL));
        assertFalse(launchAndAnswerRatePrompt(DialogInterface.BUTTON_NEUTRAL));

        long firstLaunch = rater.getLong("date_firstlaunch", 0);
        // Moving the first launch six days back makes the fourth launch show the prompt.
        rater.edit().putLong("date_firstlaunch", firstLaunch - 6 * DateUtils.DAY_IN_MILLIS).commit();
        // Neutral leaves dontshowagain false; negative sets it and starts nothing, so the next
        // launch stays silent.
        assertTrue(launchAndAnswerRatePrompt(DialogInterface.BUTTON_NEUTRAL));
        assertFalse(rater.getBoolean("dontshowagain", false));
        assertTrue(launchAndAnswerRatePrompt(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(rater.getBoolean("dontshowagain", false));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(launchAndAnswerRatePrompt(DialogInterface.BUTTON_NEUTRAL));

        // Positive opens the store page for com.zenmero and also sets dontshowagain.
        rater.edit().putBoolean("dontshowagain", false).commit();
        assertTrue(launchAndAnswerRatePrompt(DialogInterface.BUTTON_POSITIVE));
        assertEquals("market://details?id=com.zenmero", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(rater.getBoolean("dontshowagain", false));

        rater.edit().putBoolean("dontshowagain", false).commit();
        // checkActivities(true) makes starting an unresolvable activity throw; the positive answer
        // must still set dontshowagain.
        shadowOf(app).checkActivities(true);
        assertTrue(launchAndAnswerRatePrompt(DialogInterface.BUTTON_POSITIVE));
        assertTrue(rater.getBoolean("dontshowagain", false));
    }
}
