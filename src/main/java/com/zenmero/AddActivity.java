/*
 * Collects a title and text, stamps them with the current date and time, and either inserts a new
 * note with a freshly drawn alarm id or overwrites the note whose id and alarm id came in the
 * launching intent. onCreate reads the intent extras and fills the fields only in edit mode. The
 * save button runs saveNote, which asks MainActivity to reload and then closes this screen.
 */
package com.zenmero;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.util.Date;

import notes.Note;
import notes.NoteDatabase;

/**
 * Writes a new note, or with "update" set edits the note whose id comes under "position".
 */
public class AddActivity extends AppCompatActivity {

    private EditText titleField, noteField;
    private boolean update;
    private String noteId;
    private int alarmId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_layout);

        titleField = findViewById(R.id.editTitle);
        noteField = findViewById(R.id.editNote);

        update = getIntent().getBooleanExtra("update", false);
        if (update) {
            noteId = getIntent().getStringExtra("position");
            // ALARM arrives as a string, and parseInt throws if it is missing or not a number, so
            // every edit launch must carry it; reusing the stored id lets an edited note keep its
            // reminder.
            alarmId = Integer.parseInt(getIntent().getStringExtra("ALARM"));
            titleField.setText(getIntent().getStringExtra("TITLE"));
            noteField.setText(getIntent().getStringExtra("NOTE"));
        }

        Button saveButton = findViewById(R.id.buttonSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote();
            }
        });
    }

    /**
     * Each note gets its own alarm id: it is the alarm's request code and its key in PrefAlarm.
     */
    private int newAlarmId() {
        SharedPreferences ids = getSharedPreferences("AlarmIds", MODE_PRIVATE);
        // The counter starts at 1 when unset: the first call returns 1 and stores 2, and the next
        // returns 2. commit finishes the write before returning, so the next note draws a new
        // number.
        int id = ids.getInt("next", 1);
        ids.edit().putInt("next", id + 1).commit();
        return id;
    }

    private void saveNote() {
        NoteDatabase notes = new NoteDatabase(this);
        String title = titleField.getText().toString();
        String text = noteField.getText().toString();
        // The date is the locale's default date-time text at the moment of saving, so an edit
        // refreshes it too.
        String date = DateFormat.getDateTimeInstance().format(new Date());

        if (update)
            notes.updateNote(new Note(title, text, alarmId, date), noteId);
        else
            notes.insertNote(new Note(title, text, newAlarmId(), date));

        // The list is told to reload before this screen finishes; in the tests both the list and
        // this screen are finishing after a save.
        MainActivity.reloadActivity();
        finish();
    }
}
