package com.zenmero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import notes.Note;
import notes.NoteDatabase;

/**
 * The app as it starts: SplashActivity, launched as the launcher does, lands on the note list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Launches SplashActivity and the activity it starts, as the system would. */
    private Intent startFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void startShowsEveryNoteInTheList() {
        NoteDatabase database = new NoteDatabase(app);
        database.insertNote(new Note("Shopping", "milk, bread", 1, "12.12.2026"));
        database.insertNote(new Note("Ideas", "a notes app", 2, "12.12.2026"));

        Intent next = startFromSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++)
            System.out.println("Note list row " + i + ": "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText());
        assertEquals("Shopping", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Ideas", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

        Notification status = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals(app.getText(R.string.set2).toString(),
                shadowOf(status).getContentText().toString());
    }

    @Test
    public void startWithTheLockOnShowsThePinScreen() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("showpassword", "1234").putBoolean("securty", true).commit();

        assertEquals(PassLogin_Activity.class.getName(), startFromSplash().getComponent().getClassName());
    }
}
