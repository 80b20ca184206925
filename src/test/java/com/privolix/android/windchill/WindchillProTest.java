/*
 * Tests the rewarded video flow and the pro screen by writing the reward state straight into the
 * activity's preferences and then launching. The tests share WindchillActivityTest's helpers for
 * launching, clicking, typing and pressing dialog buttons, and add spinner selection. Spinner
 * cases set a scale or unit and then read the wind chill, checking each reading against a value
 * worked out by hand in °F.
 */
package com.privolix.android.windchill;

import static com.privolix.android.windchill.WindchillActivityTest.click;
import static com.privolix.android.windchill.WindchillActivityTest.enter;
import static com.privolix.android.windchill.WindchillActivityTest.launch;
import static com.privolix.android.windchill.WindchillActivityTest.press;
import static com.privolix.android.windchill.WindchillActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.ads.reward.RewardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** The rewarded video and pro jobs. Pro mode comes only from the reward end time, as onRewarded stores it. */
@RunWith(RobolectricTestRunner.class)
public class WindchillProTest {

    /**
     * Activity.getPreferences names its file after the activity's class, so this is the file
     * WindchillActivity reads and writes.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("WindchillActivity", Context.MODE_PRIVATE);
    }

    private static long now() {
        // rewardEndTime is kept in seconds, as the 25-hour check of 90000 seconds shows.
        return System.currentTimeMillis() / 1000;
    }

    /** A launch with a reward that ends in an hour, and the highest temperature raised to 500. */
    private static WindchillActivity launchPro() {
        // The higher limit lets inputs such as 273 K and 492 °R fall inside the temperature range.
        prefs().edit().putLong("rewardEndTime", now() + 3600).putInt("maxTempProInt", 500).commit();
        return launch();
    }

    private static void select(WindchillActivity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // The spinner tells its listener through the main looper, so idling lets the result
        // update.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rewardRemovesAdsForTwentyFiveHours() {
        // A controller is kept so the activity can be read again after the reward changes its
        // layout.
        ActivityController<WindchillActivity> controller = Robolectric.buildActivity(WindchillActivity.class).setup();
        WindchillActivity free = controller.get();
        // The remove-ads button stays hidden until a video has loaded.
        assertEquals(View.GONE, free.findViewById(R.id.removeAds).getVisibility());
        free.onRewardedVideoAdLoaded();
        click(free, R.id.removeAds, 1);
        assertEquals(free.getString(R.string.rewardmsg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        long before = now();
        // RewardItem has no methods, so an empty one is enough.
        free.onRewarded(new RewardItem() { });
        long end = prefs().getLong("rewardEndTime", 0);
        // 25 hours is 90000 seconds, and the end is bounded by the times read before and after the
        // call.
        assertTrue(end >= before + 90000 && end <= now() + 90000);
        ShadowLooper.idleMainLooper();
        WindchillActivity pro = controller.get();
        // The pro layout has the scale spinner and no ad banner.
        assertNotNull(pro.findViewById(R.id.temps_spinner));
        assertNull(pro.findViewById(R.id.adView));
    }

    @Test
    public void everyScaleGivesTheFahrenheitWindChillInItsOwnScale() {
        WindchillActivity activity = launchPro();
        enter(activity, R.id.txtSpeed, "10");
        // Each input is near 32 °F; by hand: its °F value, the 2001 formula at 10 mph, then back.
        String[][] cases = {
            {"32", "23.73°F"},      // 32 °F
            {"0", "-4.60°C"},       // 32 °F
            {"150", "156.89°De"},   // 212 - 150 * 6 / 5 = 32 °F
            {"273", "268.37K"},     // 273 * 9 / 5 - 459.67 = 31.73 °F, wind chill 23.39 °F
            {"0", "-1.52°N"},       // 32 °F
            {"492", "483.81°R"},    // 32.33 °F, wind chill 24.14 °F
            {"0", "-3.68°Ré"},      // 32 °F
            {"8", "5.71°Rø"},       // (8 - 7.5) * 24 / 7 + 32 = 33.71 °F, wind chill 25.85 °F
        };
        for (int scale = 0; scale < cases.length; scale++) {
            // The scale is chosen first, since the typed value is read in the selected scale.
            select(activity, R.id.temps_spinner, scale);
            enter(activity, R.id.txtTemp, cases[scale][0]);
            assertEquals("scale " + scale, cases[scale][1], text(activity, R.id.txtviewWindchill));
        }
    }

    @Test
    public void speedUnitsAndFormulas() {
        WindchillActivity activity = launchPro();
        enter(activity, R.id.txtTemp, "32");
        enter(activity, R.id.txtSpeed, "10");
        // 10 of each unit in mph: 10, 6.82, 6.21, 11.51, 22.37; at 32 °F by the 2001 formula.
        String[] results = {"23.73°F", "25.62°F", "26.07°F", "23.00°F", "19.34°F"};
        for (int unit = 0; unit < results.length; unit++) {
            // Only the unit changes, and the typed 10 is read again in each unit.
            select(activity, R.id.speeds_spinner, unit);
            assertEquals("unit " + unit, results[unit], text(activity, R.id.txtviewWindchill));
        }
        select(activity, R.id.speeds_spinner, 0);
        // Back in mph, formula position 1 switches to the older formula.
        select(activity, R.id.formula_spinner, 1);
        // 0.0817 * (3.71 * sqrt(10) + 5.81 - 2.5) * (32 - 91.4) + 91.4
        assertEquals("18.40°F", text(activity, R.id.txtviewWindchill));
    }

    @Test
    public void windChillIsNeverWarmerInAnyScale() {
        WindchillActivity activity = launchPro();
        // At 1 mph the formula gives more than the temperature: the result is the temperature.
        select(activity, R.id.temps_spinner, 2);
        // 150 °De is 32 °F, where the formula at 1 mph gives about 33.56 °F.
        enter(activity, R.id.txtTemp, "150");
        assertEquals("150.00°De", text(activity, R.id.txtviewWindchill));
        select(activity, R.id.temps_spinner, 3);
        enter(activity, R.id.txtTemp, "273");
        // 273 K is 31.73 °F, which is also below the formula's result at 1 mph.
        assertEquals("273.00K", text(activity, R.id.txtviewWindchill));
    }

    @Test
    public void proChoicesSurviveANewLaunch() {
        WindchillActivity activity = launchPro();
        select(activity, R.id.temps_spinner, 3);
        select(activity, R.id.speeds_spinner, 4);
        select(activity, R.id.formula_spinner, 1);
        click(activity, R.id.options, 1);
        ((EditText) activity.findViewById(R.id.maxTemp)).setText("40,5");
        click(activity, R.id.options, 1);
        // The reward written by launchPro is still running, so this launch also shows the pro
        // layout.
        WindchillActivity again = launch();
        assertEquals("40", text(again, R.id.maxTemp));
        assertEquals(3, ((Spinner) again.findViewById(R.id.temps_spinner)).getSelectedItemPosition());
        assertEquals(4, ((Spinner) again.findViewById(R.id.speeds_spinner)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) again.findViewById(R.id.formula_spinner)).getSelectedItemPosition());
    }

    @Test
    public void endOfRewardOffersTheProVersionOnce() {
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // An activity with a launcher filter is registered for the store package, so the app's
        // store intent can name that package.
        packages.addActivityIfNotPresent(store);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(store, launcher);
        // A reward that ended an hour ago, with a video marked as watched, brings back the free
        // layout and the pro offer.
        prefs().edit().putLong("rewardEndTime", now() - 3600).putBoolean("rewardAdWatch", true).commit();

        WindchillActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.radioFah));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.proad), shadowOf(prompt).getMessage().toString());
        // The positive button opens the pro app's listing.
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.privolix.android.windchillpro", started.getDataString());
        assertEquals("com.android.vending", started.getComponent().getPackageName());

        launch();
        // The offer does not come again on the next launch.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void windInfoOpensAndCloses() {
        WindchillActivity activity = launch();
        click(activity, R.id.swapStyle, 1);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.wind), shadowOf(info).getMessage().toString());
        // The negative button dismisses the wind information dialog.
        press(info, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(info.isShowing());
    }
}
