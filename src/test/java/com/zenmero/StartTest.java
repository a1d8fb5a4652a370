/*
 * Runs the app's screens under Robolectric through the Screens helper. Each test seeds the note
 * database or the default shared preferences, then either starts at SplashActivity and follows the
 * intent it starts, or opens MainActivity directly. It then asserts on list rows, toasts,
 * notifications, whether a screen is finishing, and which receivers are registered. The
 * application and its notification shadow are instance fields, and JUnit builds a new instance for
 * each test. The @After hook destroys every screen still open, so activities and their receivers
 * do not carry into the next test.
 */
package com.zenmero;

import static com.zenmero.Screens.follow;
import static com.zenmero.Screens.launch;
import static com.zenmero.Screens.rowText;
import static com.zenmero.Screens.startList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import notes.Note;
import notes.NoteDatabase;

/**
 * The app as it starts from SplashActivity, as the launcher starts it, and as it is left.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void closeScreens() {
        // Passing true destroys every screen, not only the finishing ones that launch clears, so
        // nothing launched in this test stays created.
        Screens.close(true);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow keeps what the app posts, so tests can read a notification by its index.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void startShowsEveryNoteInTheList() {
        // The two notes are written before any screen exists, so the list has them to show when it
        // first loads.
        NoteDatabase database = new NoteDatabase(app);
        database.insertNote(new Note("Shopping", "milk, bread", 1, "12.12.2026"));
        database.insertNote(new Note("Ideas", "a notes app", 2, "12.12.2026"));

        launch(SplashActivity.class, null);
        // follow fails here unless the next activity the splash started is MainActivity, and then
        // launches it with that same intent.
        MainActivity list = follow(MainActivity.class);

        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The adapter count covers both notes even if fewer rows were laid out; rowText below
        // reads only laid-out children.
        assertEquals(2, rows.getAdapter().getItemCount());
        for (int i = 0; i < rows.getChildCount(); i++)
            System.out.println("Note list row " + i + ": " + rowText(list, i, R.id.title));
        assertEquals("Shopping", rowText(list, 0, R.id.title));
        assertEquals("Ideas", rowText(list, 1, R.id.title));
        // Opening the list is expected to have posted a notification at index 0 whose text is the
        // set2 string.
        assertEquals(app.getString(R.string.set2),
                shadowOf(notifications.getNotification(0)).getContentText().toString());
    }

    @Test
    public void startWithTheLockOnShowsThePinScreen() {
        // commit writes synchronously, so both values are in place before the splash reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("showpassword", "1234").putBoolean("securty", true).commit();

        launch(SplashActivity.class, null);
        // With the flag on and a PIN stored, the splash must start PassLogin_Activity instead of
        // MainActivity.
        follow(PassLogin_Activity.class);
    }

    @Test
    public void backTwiceExitsAndALongPressExplainsTheRow() {
        new NoteDatabase(app).insertNote(new Note("Shopping", "milk", 1, "12.12.2026"));
        // Opens the list directly with a null intent, without the splash.
        MainActivity list = startList();
        ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(0).performLongClick();
        assertEquals(app.getString(R.string.onlong), ShadowToast.getTextOfLatestToast());

        // KeyEvent takes down time, event time, action, key code and repeat count; the first back
        // press must only show the exit toast.
        list.dispatchKeyEvent(new KeyEvent(10000, 10000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        assertFalse(list.isFinishing());
        assertEquals(app.getString(R.string.exitApp), ShadowToast.getTextOfLatestToast());
        // The second press has an event time 1000 ms after the first, and this time the list must
        // finish.
        list.dispatchKeyEvent(new KeyEvent(11000, 11000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        assertTrue(list.isFinishing());
        // After the exit, no notification may remain at index 0.
        assertNull(notifications.getNotification(0));
    }

    private ReadActivity read() {
        // Every extra is a string, including the ID and ALARM values.
        Intent note = new Intent(app, ReadActivity.class).putExtra("ID", "1").putExtra("TITLE", "Shopping")
                .putExtra("NOTE", "milk").putExtra("ALARM", "1").putExtra("DATE", "12.12.2026");
        return launch(ReadActivity.class, note);
    }

    private void screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is delivered through the main looper, so idling it runs the receivers
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffClosesTheListAndInLockModeTheNote() {
        MainActivity list = startList();
        ReadActivity open = read();
        screenOff();
        assertTrue(list.isFinishing());
        // Without the lock flag, screen-off finishes the list but leaves the open note.
        assertFalse(open.isFinishing());

        // The earlier note screen stays open; only the note launched after the flag is set is
        // checked.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("securty", true).commit();
        ReadActivity locked = read();
        screenOff();
        assertTrue(locked.isFinishing());
    }

    @Test
    public void closedNoteAndPinScreensLeaveNoReceiverBehind() {
        read();
        launch(PassSet_Activity.class, null);
        Screens.close(true);
        // Once all screens are destroyed, no receiver for ACTION_SCREEN_OFF may still be
        // registered with the application.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
    }
}
