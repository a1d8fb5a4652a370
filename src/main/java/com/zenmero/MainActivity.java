/*
 * Shows the note list as the app's main screen. onCreate applies the night-mode choice held by
 * InitApplication before super.onCreate, builds a RecyclerView backed by a NoteAdapter over every
 * note read from NoteDatabase, and wires swipe handling through SwipeCallback. It also posts a
 * status notification whose text and icons follow the "securty" preference. The adapter sits in a
 * static field so the static reloadActivity can reach it without an instance. A receiver
 * registered in onCreate and unregistered in onDestroy finishes the activity when the screen turns
 * off, and the options menu switches the theme by recreating the activity or opens the password
 * and info screens.
 */
package com.zenmero;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.util.ArrayList;

import notes.AppRater;
import notes.NoteDatabase;

public class MainActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    NoteDatabase notes;
    /**
     * Event time in milliseconds of the last back press that only showed the exit toast; onKeyDown
     * compares the next press's down time against it.
     */
    private long lastBackPressTime;
    /**
     * Static so reloadActivity can reach it; it holds the adapter built by the most recent
     * onCreate and is null until one has run.
     */
    public static NoteAdapter adapter;
    /**
     * Mirrors whether night mode was on at creation; onPrepareOptionsMenu picks the icon from it
     * and onOptionsItemSelected flips it before restarting.
     */
    private boolean darkTheme = false;

    /**
     * Built at field initialisation with this activity; used only on the double back exit.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    boolean secureMode;
    private BroadcastReceiver mReceiver;

    /**
     * Delegates to the shared adapter's goToMain, so it throws NullPointerException if no
     * MainActivity has been created yet and adapter is still null.
     */
    public static void reloadActivity() {

        adapter.goToMain();
    }

    /**
     * Reads the preference on each call, so the notification reflects the setting at the time this
     * activity is created. Tapping it starts SplashActivity in a fresh task that replaces the
     * existing one.
     */
    private void showNotification() {

        //Create a notification with security status and a pending intent
        secureMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("securty", false);

        NotificationCompat.Builder mBuilder;

        mBuilder = new NotificationCompat.Builder(getApplicationContext(), "notes_channel");

            Intent intentSplash = new Intent(this, SplashActivity.class);
            intentSplash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntentSplash = PendingIntent.getActivity(this, 0, intentSplash, 0);

        mBuilder.setContentIntent(pendingIntentSplash);
            mBuilder.setContentTitle(getText(R.string.app_name));
            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            // Not auto-cancelled, so tapping leaves it in place; it stays until cancelAll in
            // onKeyDown or a later notify with the same id.
            mBuilder.setAutoCancel(false);
        if (secureMode) {

            mBuilder.setContentText(getText(R.string.set1));
            mBuilder.setSmallIcon(R.drawable.secure);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.secure));

        } else {
            mBuilder.setContentText(getText(R.string.set2));
            mBuilder.setSmallIcon(R.drawable.secure_not);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.secure_not));
        }

        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26, so only there is a channel created and the
        // builder moved onto it; re-creating a channel with an existing id on each launch is
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(

                    "channel_id", getText(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

            mNotificationManager.createNotificationChannel(notificationChannel);

            mBuilder.setChannelId("channel_id");
        }

        // Fixed id 0, so each relaunch updates the one notification instead of adding another, and
        // cancelAll on exit removes it.
        mNotificationManager.notify(0, mBuilder.build());

    }

    /**
     * Starting a fresh MainActivity and finishing this one makes onCreate run again, which is
     * where the stored night mode is applied.
     */
    public void restartActivity() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The default night mode must be set before super.onCreate so this activity is created
        // with the stored theme.
        if (InitApplication.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);

        // Runs on every creation of this activity, including each restart after a theme change.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

        setContentView(R.layout.activity_main);
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(R.string.app_name);

        // Reads back the mode set just above, so darkTheme ends up equal to the InitApplication
        // night-mode flag.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) darkTheme = true;

        AppRater.maybeShowRatePrompt(this);

        showNotification();

        FloatingActionButton myFab = findViewById(R.id.fab);
        myFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens AddActivity for a new note: the update extra is false and the bundle
                // carries VALUE 1.
                Intent intent = new Intent(getApplicationContext(), AddActivity.class);
                intent.putExtra("update", false);
                Bundle b = new Bundle();
                b.putInt("VALUE", 1);
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        // A new database object on each creation; the adapter receives both the loaded note list
        // and this object.
        notes = new NoteDatabase(this);

        //GET ALL NOTES FROM DATABASE
        adapter = new NoteAdapter(this, (ArrayList) notes.getAllNotes(), notes);
        recyclerView.invalidate();

        recyclerView.setAdapter(adapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                mLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        registerForContextMenu(recyclerView);

        // In night mode the list gets a fixed dark background.
        if (InitApplication.getInstance().isNightModeEnabled()) recyclerView.setBackgroundColor(Color.parseColor("#212D3B"));

        //Provides the swipe as call back to the adapter
        ItemTouchHelper.Callback simpleCallback = new SwipeCallback(adapter);

        // The adapter is given the helper while the callback is built on the adapter, so the two
        // refer to each other before the helper is attached.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        adapter.setTouchHelper(itemTouchHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Any exception while registering is ignored so creation still completes.
        try {
            //Register screenOff receiver
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            mReceiver = new ScreenOffReceiver();
            registerReceiver(mReceiver, filter);
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Inner class so it can finish the enclosing MainActivity; it is registered for screen on,
     * screen off and user present, but only screen off does anything.
     */
    public class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                MainActivity.this.finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A second back press less than 2000 ms after a toast-showing press exits: it cancels all of
     * this app's notifications, passes back to the ad SDK and finishes. Example: toast at event
     * time 10000, next down time 11500 gives 1500 and exits; 12500 gives 2500, so the toast shows
     * again and 12500 becomes the new reference. Other keys and the first press return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //PRESS TWICE BACK TO EXIT APP
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            if (event.getDownTime() - lastBackPressTime < 2000) {

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();

                startAppAd.onBackPressed();
                finish();
                return true;

            } else {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.exitApp, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 300);
                toast.show();
                lastBackPressTime = event.getEventTime();
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            case R.id.menu_theme:

                // Both branches store the flipped choice and end in restartActivity, so the new
                // theme takes effect through the next onCreate.
                if (!darkTheme) {
                    darkTheme = true;
                    InitApplication.getInstance().setNightModeEnabled(true);
                    restartActivity();
                } else {

                    darkTheme = false;
                    InitApplication.getInstance().setNightModeEnabled(false);
                    restartActivity();
                }
                break;
            case R.id.menuSecure:
                Intent launchNewIntent = new Intent(getApplicationContext(), PassSet_Activity.class);
                startActivity(launchNewIntent);
                break;
            case R.id.menuInfo:
                Intent infoActivity = new Intent(getApplicationContext(), InfoActivity.class);
                startActivity(infoActivity);
                break;

        }
        // The super result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the moon icon while the light theme is on and the sun while dark, matching the theme a
     * tap switches to.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (!darkTheme) {

            menu.findItem(R.id.menu_theme).setIcon(ContextCompat.getDrawable(this, R.drawable.moon));

        }
        else {

            menu.findItem(R.id.menu_theme).setIcon(ContextCompat.getDrawable(this, R.drawable.sun));

        }
        return super.onPrepareOptionsMenu(menu);
    }

}
