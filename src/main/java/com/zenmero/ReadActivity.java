/*
 * Shows one note received as string extras as selectable text, with buttons to resize the text,
 * edit, set an alarm or share. The edit and alarm buttons forward the same values to AddActivity
 * or AlarmActivity and finish this screen. A receiver registered in onCreate and unregistered in
 * onDestroy closes the screen when the display turns off and the "securty" preference is set.
 */
package com.zenmero;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class ReadActivity extends AppCompatActivity {

	private TextView titleView, noteView;
	private String 	 noteId, noteTitle, noteText, noteDate, alarmId;
	/**
	 * Read once in onCreate, so a preference change made while this screen is open is not seen.
	 */
	boolean secureMode;

	/**
	 * Closes the activity when the screen turns off, but only when secureMode is true; otherwise
	 * the activity stays open.
	 */
	BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {      
		@Override      
		public void onReceive(Context context, final Intent intent) {      
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {        
				if (secureMode) {
					intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					finish();
				}
				else
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}  
		}  
	};


	/**
	 * The note id goes under the key "position" rather than "ID", and "update" is set to true;
	 * finishing here means back from the editor does not return to this screen.
	 */
	private void openEditor() {
		final Intent intent = new Intent(ReadActivity.this, AddActivity.class);
		intent.putExtra("position", this.noteId);
		intent.putExtra("TITLE", this.noteTitle);
		intent.putExtra("NOTE", this.noteText);
		intent.putExtra("ALARM", alarmId);
		intent.putExtra("DATE", this.noteDate);
		intent.putExtra("update", true);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
	 * this must stay paired with the single registration in onCreate.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(screenOffReceiver);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_layout);

		// Keeps the display on while reading and keeps the soft keyboard hidden.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		getSupportActionBar().hide();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		secureMode = prefs.getBoolean("securty", false);

		// Registered on every create and unregistered in onDestroy.
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF)); 

		// getExtras returns null when the intent has no extras; any of the five keys that is
		// absent yields null text.
		noteId 			= getIntent().getExtras().getString("ID");
		noteTitle 		= getIntent().getExtras().getString("TITLE");
		noteText 		= getIntent().getExtras().getString("NOTE");
		alarmId 		= getIntent().getExtras().getString("ALARM");
		noteDate  		= getIntent().getExtras().getString("DATE");

		final TextView dateView = findViewById(R.id.textDate);
		titleView = findViewById(R.id.textTitle);
		noteView = findViewById(R.id.textNote);

		titleView.setTextIsSelectable(true);
		noteView.setTextIsSelectable(true);

		titleView.setText(noteTitle);
		noteView.setText(noteText);
		dateView.setText(noteDate);

		// Lets link spans in the note text respond to taps while the text stays selectable.
		noteView.setMovementMethod(LinkMovementMethod.getInstance());

		ImageButton btnLarge = findViewById(R.id.textLarge);
		btnLarge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getTextSize is in pixels, so steps are 10 px with COMPLEX_UNIT_PX; growth stops
				// once the size reaches 100, e.g. 95 becomes 105 and then stays.
				if(noteView.getTextSize() < 100)
					noteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, noteView.getTextSize() + 10);
			}
		});

		ImageButton btnSmall = findViewById(R.id.textSmall);
		btnSmall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shrinks only while above 50 px, e.g. 55 becomes 45 and then stays.
				if(noteView.getTextSize() > 50)
					noteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, noteView.getTextSize() - 10);
			}
		});

		ImageButton editNote = findViewById(R.id.imageBut_Edit);
		editNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  openEditor();
			}
		});

		ImageButton alarmNote = findViewById(R.id.imageBut_Alarm);
		alarmNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), AlarmActivity.class);
				intent.putExtra("NAME", noteTitle);
				intent.putExtra("ALARM", alarmId);
				startActivity(intent);
				finish();
			}
		});

		ImageButton shareNote = findViewById(R.id.imageBut_Share);
		shareNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty note text shows a toast; otherwise the body goes out as the text and the
				// title as the subject through a chooser.
				if(noteView.length() == 0) {

					Toast toast = Toast.makeText(ReadActivity.this, R.string.noShare, Toast.LENGTH_LONG);
					toast.show();

				}else {

					String message = titleView.getText().toString();
					String note = noteView.getText().toString();

					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, note);
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, message);

					startActivity(Intent.createChooser(shareIntent, getText(R.string.share)));	

				}
			}
		});
	}
}
