/*
 * Robolectric tests that work the note list as a user does: adding through the floating button,
 * opening rows into the read screen, editing, setting and firing a reminder, swiping to delete and
 * dragging to reorder. They then check the NoteDatabase, the list rows, preferences, alarms and
 * notifications. listWith puts notes straight into the database before starting the list, and
 * follow picks up the screen the last action started.
 */
package com.zenmero;

import static com.zenmero.Screens.follow;
import static com.zenmero.Screens.rowText;
import static com.zenmero.Screens.startList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import notes.Note;
import notes.NoteDatabase;

/**
 * Add, read, edit, reminders, delete and reorder, run from the note list as a user runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    @After
    public void closeScreens() {
        Screens.close(true);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the database the screens use, so notes inserted here show in the list and saved
     * notes can be read back.
     */
    private final NoteDatabase database = new NoteDatabase(app);

    private MainActivity listWith(String... titles) {
        // Alarm ids count up from 100, so three titles get 100, 101 and 102; each note's text is
        // its title plus " text".
        for (int i = 0; i < titles.length; i++)
            database.insertNote(new Note(titles[i], titles[i] + " text", 100 + i, "12.12.2026"));
        return startList();
    }

    private MainActivity addNote(MainActivity list, String title, String text) {
        list.findViewById(R.id.fab).performClick();
        AddActivity add = follow(AddActivity.class);
        ((EditText) add.findViewById(R.id.editTitle)).setText(title);
        ((EditText) add.findViewById(R.id.editNote)).setText(text);
        add.findViewById(R.id.buttonSave).performClick();
        // Saving finishes both the add screen and the list, which then restarts; follow returns
        // the new list.
        assertTrue(add.isFinishing() && list.isFinishing());
        return follow(MainActivity.class);
    }

    private ReadActivity openRow(MainActivity list, int row) {
        ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(row).performClick();
        return follow(ReadActivity.class);
    }

    @Test
    public void addedNotesAreStoredWithTheirOwnAlarmIdsAndListed() {
        MainActivity list = addNote(startList(), "Shopping", "milk");
        list = addNote(list, "Call", "the bank");

        // The first added note comes back first, and the two alarm ids differ because each add
        // draws a new one from the AlarmIds counter.
        List<Note> stored = database.getAllNotes();
        assertEquals(2, stored.size());
        assertEquals("milk", stored.get(0).getNotes());
        assertFalse(stored.get(0).getDate().isEmpty());
        assertNotEquals(stored.get(0).getAlarm(), stored.get(1).getAlarm());
        assertEquals("Call", rowText(list, 1, R.id.title));
    }

    /**
     * The density is pinned to xxhdpi, and text sizes are compared in pixels.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void readShowsTheNoteResizesAndSharesIt() {
        ReadActivity read = openRow(listWith("Shopping"), 0);
        TextView text = read.findViewById(R.id.textNote);
        assertEquals("Shopping", ((TextView) read.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("Shopping text", text.getText().toString());
        assertEquals("12.12.2026", ((TextView) read.findViewById(R.id.textDate)).getText().toString());

        float size = text.getTextSize();
        read.findViewById(R.id.textLarge).performClick();
        // Larger adds 10 pixels to the text size and smaller takes them back, within 0.01.
        assertEquals(size + 10, text.getTextSize(), 0.01);
        read.findViewById(R.id.textSmall).performClick();
        assertEquals(size, text.getTextSize(), 0.01);

        read.findViewById(R.id.imageBut_Share).performClick();
        // Share starts a chooser wrapping a send intent with the note text as text and the title
        // as subject.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Shopping text", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Shopping", share.getStringExtra(Intent.EXTRA_SUBJECT));

        // With empty text nothing starts and the noShare toast shows.
        text.setText("");
        read.findViewById(R.id.imageBut_Share).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.noShare), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editSavesTheNewTextUnderTheSameIdAndAlarm() {
        MainActivity list = listWith("Shopping", "Call");
        // Edit from the second row opens the add screen filled with that note's title and text.
        openRow(list, 1).findViewById(R.id.imageBut_Edit).performClick();
        AddActivity edit = follow(AddActivity.class);
        EditText text = edit.findViewById(R.id.editNote);
        assertEquals("Call text", text.getText().toString());

        ((EditText) edit.findViewById(R.id.editTitle)).setText("Call mum");
        text.setText("at six");
        edit.findViewById(R.id.buttonSave).performClick();

        list = follow(MainActivity.class);
        assertEquals("Call mum", rowText(list, 1, R.id.title));
        Note edited = database.getAllNotes().get(1);
        assertEquals("at six", edited.getNotes());
        // Alarm 101 and a count of 2 show the note was updated in place, not added.
        assertEquals(101, edited.getAlarm());
        assertEquals(2, database.getAllNotes().size());
    }

    @Test
    public void reminderIsSetShownOnTheRowAndFires() {
        openRow(listWith("Dentist"), 0).findViewById(R.id.imageBut_Alarm).performClick();
        AlarmActivity alarm = follow(AlarmActivity.class);
        // Tomorrow at 9:30, so the alarm lies in the future.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) alarm.findViewById(R.id.datePicker)).updateDate(
                when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        TimePicker time = alarm.findViewById(R.id.timePicker);
        time.setHour(9);
        time.setMinute(30);
        alarm.findViewById(R.id.buttonSetAlarm).performClick();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.getNextScheduledAlarm();
        Calendar fires = Calendar.getInstance();
        fires.setTimeInMillis(scheduled.triggerAtTime);
        // The trigger time matches the picked day, hour and minute, and PrefAlarm gains an entry
        // under 100, the first note's alarm id.
        assertEquals(when.get(Calendar.DAY_OF_YEAR), fires.get(Calendar.DAY_OF_YEAR));
        assertEquals(9, fires.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, fires.get(Calendar.MINUTE));
        assertTrue(app.getSharedPreferences("PrefAlarm", Context.MODE_PRIVATE).contains("100"));

        MainActivity list = follow(MainActivity.class);
        // Once a time is saved, the row's alarm text ends with the alarm clock sign.
        assertTrue(rowText(list, 0, R.id.txtAlarm).endsWith("\u23F0"));

        // Calling the receiver with the scheduled intent runs what the alarm would run, so
        // notification 2 carries the note name.
        new AlarmReceiver().onReceive(app, shadowOf(scheduled.operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Dentist", shadowOf(shadowOf(notifications).getNotification(2)).getContentText().toString());
    }

    private AlertDialog swipe(MainActivity list, int row) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Calls the swipe handler directly with a right swipe on the row, then returns the
        // confirmation dialog it shows.
        new SwipeCallback(MainActivity.adapter).onSwiped(rows.findViewHolderForAdapterPosition(row), ItemTouchHelper.RIGHT);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void swipeAsksAndDeletesOnlyOnYesWithTheAlarm() {
        MainActivity list = listWith("Keep", "Drop");
        // Drop has alarm id 101, so a saved time under 101 and an alarm with request code 101 are
        // set up to see them removed.
        app.getSharedPreferences("PrefAlarm", Context.MODE_PRIVATE).edit().putString("101", "13.12.2026 09:30").commit();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, PendingIntent.getBroadcast(
                app, 101, new Intent(app, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));

        // No keeps both notes, both rows and the alarm.
        swipe(list, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, database.getAllNotes().size());
        assertEquals(2, MainActivity.adapter.getItemCount());
        assertFalse(shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).isCanceled());

        // Yes removes the note, its row, its PrefAlarm entry and its scheduled alarm.
        swipe(list, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Note> left = database.getAllNotes();
        assertEquals(1, left.size());
        assertEquals("Keep", left.get(0).getName());
        assertEquals(1, MainActivity.adapter.getItemCount());
        assertFalse(app.getSharedPreferences("PrefAlarm", Context.MODE_PRIVATE).contains("101"));
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    @Test
    public void dragOrderIsSavedAndKeptAfterARestart() {
        MainActivity list = listWith("A", "B", "C");
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Moving row 0 onto row 2 gives B, C, A, and a fresh list start shows the same order, so
        // the move is stored.
        new SwipeCallback(MainActivity.adapter).onMove(rows,
                rows.findViewHolderForAdapterPosition(0), rows.findViewHolderForAdapterPosition(2));

        MainActivity restarted = startList();
        assertEquals("B", rowText(restarted, 0, R.id.title));
        assertEquals("C", rowText(restarted, 1, R.id.title));
        assertEquals("A", rowText(restarted, 2, R.id.title));
    }
}
