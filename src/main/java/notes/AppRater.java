/*
 * Decides when to ask the user to rate the app and shows that prompt. maybeShowRatePrompt counts
 * its calls and keeps the time of the first call in a private preferences file. Once both
 * thresholds are met, it opens showRateDialog with the same preferences editor. Two of the
 * dialog's buttons write a flag through that editor, and once that flag is set every later call
 * returns at once; the third button leaves it unset.
 */
package notes;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

import androidx.appcompat.app.AlertDialog;

import com.zenmero.R;

public class AppRater {

    public static void maybeShowRatePrompt(final Context context) {

        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once the flag is set, the call count and first-call time stop changing.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        final SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // This needs at least 3 calls and 5 days since the first call. If the first call is on day
        // 0 (count 1), a third call on day 2 still waits, while a call on day 5 or later shows the
        // dialog, and so does each later call until a flag-setting button is pressed.
        if (launch_count >= 3 && (System.currentTimeMillis() >= date_firstLaunch + (5 * DateUtils.DAY_IN_MILLIS))) {
            showRateDialog(context, editor);
        }
        // apply runs after the dialog is shown but before any button is tapped, so the count and
        // first date are saved whatever the user answers.
        editor.apply();
    }

    @SuppressLint("SetTextI18n")
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        String message = context.getString(R.string.rateMessage);
        // The dialog is not cancelable, so it only closes through one of its three buttons.
        new AlertDialog.Builder(context)
                .setTitle("NOT DEFTERİ")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.rate1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int w) {
                        try {
                            // If no activity can open the market link, the exception is swallowed
                            // and the flag is still set below.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zenmero")));
                        } catch (ActivityNotFoundException ignored) {
                        }
                        // This reuses the editor from maybeShowRatePrompt after its apply, and
                        // writes only the flag, with a synchronous commit; a null editor means
                        // nothing is saved.
                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(R.string.rate2, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // No flag is written here, so the dialog comes back on the next call that
                        // meets the thresholds.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.rate3, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                }).create().show();
    }
}
