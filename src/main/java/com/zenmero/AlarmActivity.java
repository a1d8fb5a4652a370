/*
 * Lets the user pick a date and a 24-hour time, then schedules a wake-up broadcast to
 * AlarmReceiver that carries the note name. It records the chosen time as short text under the
 * alarm id in the PrefAlarm preferences. Because the alarm id from the intent is both the
 * PendingIntent request code and the preference key, setting a reminder again for the same note
 * replaces the earlier alarm and entry. After saving, MainActivity is told to reload and the
 * screen closes.
 */
package com.zenmero;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Sets a reminder for the note named under "NAME"; the alarm id under "ALARM" is the request code
 * and the key of the saved time in PrefAlarm.
 */
public class AlarmActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_layout);

        final String noteName = getIntent().getStringExtra("NAME");
        final String alarmId = getIntent().getStringExtra("ALARM");

        final DatePicker datePicker = findViewById(R.id.datePicker);
        final TimePicker timePicker = findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        Button setAlarm = findViewById(R.id.buttonSetAlarm);
        setAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar time = Calendar.getInstance();
                // Seconds are set to zero so the alarm falls at the start of the chosen minute;
                // milliseconds keep whatever getInstance gave.
                time.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getHour(), timePicker.getMinute(), 0);

                Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
                intent.putExtra("NAME", noteName);
                // parseInt throws when ALARM is missing or not numeric; FLAG_UPDATE_CURRENT puts
                // the new NAME extra into an existing PendingIntent with the same code.
                PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(),
                        Integer.parseInt(alarmId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; set lets the
                // system deliver inexactly from API 19 on.
                alarmMgr.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), alarmIntent);

                String alarmTime = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(time.getTime());
                // commit finishes writing the time text before the list is asked to reload.
                getSharedPreferences("PrefAlarm", Context.MODE_PRIVATE).edit().putString(alarmId, alarmTime).commit();

                MainActivity.reloadActivity();
                finish();
            }
        });
    }
}
