/*
 * Counts launches in a private preferences file and asks for a store rating once a launch count
 * and a time since the first recorded launch are both reached. Each app_launched call raises the
 * stored count, stamps the first-launch time if none is stored, and commits both before it checks
 * the thresholds. The dialog's buttons write back to the same file: rate and never set the flag
 * that ends every later call at once, and later resets the count to zero.
 */
package com.privolix.android.windchill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's launches and the days since the first one, and once both pass their thresholds
 * asks the user to rate the app on the store.
 */
public class AppRater {

    static final String PREFS_NAME = "apprater";
    static final String LAUNCH_COUNT = "launch_count";
    static final String FIRST_LAUNCH = "date_firstlaunch";
    static final String DONT_SHOW_AGAIN = "dontshowagain";
    /**
     * Package-visible so the tests can seed and read the same keys and thresholds.
     */
    static final int DAYS_UNTIL_PROMPT = 3;
    static final int LAUNCHES_UNTIL_PROMPT = 7;
    /**
     * The 24L makes the whole product long: three days is 259,200,000 ms.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static void app_launched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Once the flag is set, launches are no longer counted.
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }
        // The first call ever stores 1, since a missing count reads as 0.
        long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        // A stored 0 means no first launch yet, so the current time is taken and kept from then
        // on.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).commit();

        // With the thresholds of 7 and 3, the seventh counted launch prompts only if it comes at
        // least three days after the first.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * DAY_MILLIS) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.rate_title)
                    .setMessage(R.string.rate_msg)
                    .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The flag is committed before the store opens, so a later launch
                            // never prompts again.
                            prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        }
                    })
                    .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The launches are counted again from zero before the next prompt.
                            prefs.edit().putLong(LAUNCH_COUNT, 0).commit();
                        }
                    })
                    .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                        }
                    })
                    .show();
        }
    }
}
