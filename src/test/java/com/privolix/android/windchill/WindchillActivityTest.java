/*
 * Runs Robolectric tests against WindchillActivity by clicking, typing and touching its views and
 * reading back their texts. The static helpers are shared, and WindchillProTest imports them.
 * Within a test, each launch call starts a new activity on the same application preferences, which
 * the tests for persisted choices, limits and the rate prompt rely on.
 */
package com.privolix.android.windchill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The free screen's jobs, through WindchillActivity as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public class WindchillActivityTest {

    /**
     * The activity is taken through creation, start and resume, so its views exist and every call
     * counts as a launch for AppRater.
     */
    static WindchillActivity launch() {
        return Robolectric.setupActivity(WindchillActivity.class);
    }

    /**
     * EditText is a TextView, so this also reads the option fields.
     */
    static String text(WindchillActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * performClick runs the listener at once, and for a radio button it also checks it.
     */
    static void click(WindchillActivity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    /** Presses a dialog's button; the dialog hands the press on through the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a value and gives the entry field of the dialog that opens. */
    static EditText field(WindchillActivity activity, int id) {
        click(activity, id, 1);
        // This expects the entry dialog's view to be the EditText itself.
        return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    /** Taps a value, types into its dialog's field (through the dialog's key listener) and answers OK. */
    static void enter(WindchillActivity activity, int id, String typed) {
        field(activity, id).append(typed);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void firstLaunchShowsFreeLayoutWithDefaults() {
        WindchillActivity activity = launch();
        assertTrue(((RadioButton) activity.findViewById(R.id.radioFah)).isChecked());
        assertNull(activity.findViewById(R.id.temps_spinner));
        assertEquals("0.0", text(activity, R.id.txtTemp));
        // The defaults are 0.0 degrees and a speed of 1.
        assertEquals("1", text(activity, R.id.txtSpeed));
        // 0 °F at 1 mph: 35.74 - 35.75 = -0.01 °F.
        assertEquals("-0.01°F", text(activity, R.id.txtviewWindchill));
    }

    @Test
    public void stepsArcsAndUnitsMoveTheWindChill() {
        WindchillActivity activity = launch();
        click(activity, R.id.radioCel, 1);
        click(activity, R.id.radioKph, 1);
        // Starting from 1, ten steps up and one down give 10.
        click(activity, R.id.txtSpeedPlus, 10);
        click(activity, R.id.txtSpeedMinus, 1);
        assertEquals("10", text(activity, R.id.txtSpeed));
        // 0 °C is 32 °F, and 10 km/h is about 6.21 mph, which gives about 26.07 °F, or -3.30 °C.
        assertEquals("-3.30°C", text(activity, R.id.txtviewWindchill));
        click(activity, R.id.txtTempPlus, 3);
        // Three 0.2 steps up and one down leave 0.4.
        click(activity, R.id.txtTempMinus, 1);
        assertEquals("0.4", text(activity, R.id.txtTemp));

        // A touch at the top of an arc sets it to half its range: 100 of 0..199 reads as 101.
        View arc = activity.findViewById(R.id.seekSpeed);
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, arc.getWidth() / 2f, 1, 0));
        // The up event only ends tracking; the down event has already set the progress.
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, arc.getWidth() / 2f, 1, 0));
        assertEquals("101", text(activity, R.id.txtSpeed));
        click(activity, R.id.radioFah, 1);
        // Units change the display and the result, but not the arc positions.
        click(activity, R.id.radioMph, 1);
        // 0.4 °F at 101 mph, by the 2001 formula.
        assertEquals("-38.46°F", text(activity, R.id.txtviewWindchill));
    }

    @Test
    public void windChillIsNeverWarmerThanTheTemperature() {
        WindchillActivity activity = launch();
        // Typing goes through the dialog's field and its OK button, not the arcs.
        enter(activity, R.id.txtTemp, "10");
        // 10 °F at 1 mph gives about 10.48 °F by the formula.
        assertEquals("10.00°F", text(activity, R.id.txtviewWindchill));
        // The speed arc stops at its ends: below 1 stays 1.
        click(activity, R.id.txtSpeedMinus, 1);
        assertEquals("1", text(activity, R.id.txtSpeed));
    }

    @Test
    public void unitChoicesSurviveANewLaunch() {
        WindchillActivity activity = launch();
        click(activity, R.id.radioCel, 1);
        click(activity, R.id.radioKph, 1);
        // A second launch in the same test reads the unit choices saved by the first.
        WindchillActivity again = launch();
        assertTrue(((RadioButton) again.findViewById(R.id.radioCel)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.radioKph)).isChecked());
    }

    @Test
    public void typedValuesMoveTheArcs() {
        WindchillActivity activity = launch();
        enter(activity, R.id.txtTemp, "10");
        // Values are shown with one decimal place.
        assertEquals("10.0", text(activity, R.id.txtTemp));
        // 2.5 lies between two 0.2 steps: the arc takes the lower one.
        enter(activity, R.id.txtTemp, "2,5");
        assertEquals("2.4", text(activity, R.id.txtTemp));
        // A lone minus sign is not a number, so the reading keeps its last value, 2.4.
        enter(activity, R.id.txtTemp, "-");
        assertEquals("2.4", text(activity, R.id.txtTemp));
        enter(activity, R.id.txtSpeed, "25");
        assertEquals("25", text(activity, R.id.txtSpeed));
        enter(activity, R.id.txtSpeed, "0");
        // A speed below the range is raised to the lowest speed, 1.
        assertEquals("1", text(activity, R.id.txtSpeed));
        enter(activity, R.id.txtSpeed, "99999999999");
        // A value past int range is clamped to the top speed, 200, instead of failing.
        assertEquals("200", text(activity, R.id.txtSpeed));
    }

    @Test
    public void entryFieldsTakeOneLeadingSignAndOneSeparator() {
        WindchillActivity activity = launch();
        EditText temp = field(activity, R.id.txtTemp);
        temp.append("-1a-2,5.3");
        // The minus is first and kept, 'a' is not an accepted character, the second minus is past
        // the front, ',' is the first separator, and '.' would be a second one.
        assertEquals("-12,53", temp.getText().toString());
        EditText speed = field(activity, R.id.txtSpeed);
        speed.append("-1.5");
        // The speed field takes digits only, so both the sign and the point are dropped.
        assertEquals("15", speed.getText().toString());
    }

    @Test
    public void optionsSetTheArcRangesAcrossLaunches() {
        WindchillActivity activity = launch();
        click(activity, R.id.options, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.optionsMenu).getVisibility());
        ((EditText) activity.findViewById(R.id.minTemp)).setText("-20");
        ((EditText) activity.findViewById(R.id.maxTemp)).setText("40");
        ((EditText) activity.findViewById(R.id.maxSpeed)).setText("");
        // Closing the menu applies the limits; the empty maximum speed goes back to 200.
        click(activity, R.id.options, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.optionsMenu).getVisibility());
        // The arc's old position lies past the new range and stops at its top.
        assertEquals("40.0", text(activity, R.id.txtTemp));
        assertEquals("200", text(activity, R.id.maxSpeed));

        WindchillActivity again = launch();
        assertEquals("-20", text(again, R.id.minTemp));
        assertEquals("40.0", text(again, R.id.txtTemp));
        // 300 steps of 0.2 cover 60 degrees, from 40.0 exactly down to the new minimum.
        click(again, R.id.txtTempMinus, 300);
        assertEquals("-20.0", text(again, R.id.txtTemp));

        // A decimal or an over-long limit passes isNumeric and is stored, not thrown on.
        click(again, R.id.options, 1);
        ((EditText) again.findViewById(R.id.minTemp)).setText("-30.5");
        ((EditText) again.findViewById(R.id.maxSpeed)).append("99999999999");
        click(again, R.id.options, 1);
        // The arc was at its low end, which now reads -30.0, so the -30.5 limit was kept as -30.
        assertEquals("-30.0", text(again, R.id.txtTemp));
        // Appended to "200", the text is far past int range, and the stored limit is
        // Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, again.getPreferences(Context.MODE_PRIVATE).getInt("maxSpeedProInt", 0));
    }

    @Test
    public void recreationKeepsBothArcs() {
        // A controller is kept so the same activity can be recreated.
        ActivityController<WindchillActivity> controller = Robolectric.buildActivity(WindchillActivity.class).setup();
        click(controller.get(), R.id.txtTempPlus, 3);
        click(controller.get(), R.id.txtSpeedPlus, 2);
        // Recreation destroys the activity and builds a new one, so both arc positions must come
        // back from saved state.
        controller.recreate();
        assertEquals("0.6", text(controller.get(), R.id.txtTemp));
        // Three temperature steps are 0.6, and two speed steps from 1 give 3.
        assertEquals("3", text(controller.get(), R.id.txtSpeed));
    }

    @Test
    public void ratePromptAppearsOnceThresholdsPass() {
        Context context = RuntimeEnvironment.getApplication();
        // This is one day more than the wait, so the day threshold is passed.
        long longAgo = System.currentTimeMillis() - (AppRater.DAYS_UNTIL_PROMPT + 1) * 24L * 60 * 60 * 1000;
        // A seeded count of 4 becomes 5 at the next launch, which also stamps the first-launch
        // time as now.
        context.getSharedPreferences(AppRater.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(AppRater.LAUNCH_COUNT, AppRater.LAUNCHES_UNTIL_PROMPT - 3).commit();
        launch();
        // Enough launches but too few days: no prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With the first launch backdated, only the count still blocks the prompt.
        context.getSharedPreferences(AppRater.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(AppRater.FIRST_LAUNCH, longAgo).commit();
        // The sixth counted launch is still short of seven.
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The seventh passes both thresholds.
        WindchillActivity activity = launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());

        // Later counts the launches from zero again.
        press(prompt, DialogInterface.BUTTON_NEUTRAL);
        // After the reset this launch counts 1, so the last dialog is still the old one.
        launch();
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        // Six more launches bring the count to 7 again, while the days stay passed.
        for (int i = 0; i < AppRater.LAUNCHES_UNTIL_PROMPT - 1; i++) {
            activity = launch();
        }
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(prompt, again);
        // Rate now sets the never flag and opens the store listing for the app's own package.
        press(again, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.privolix.android.windchill",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // With the flag set, app_launched returns before counting or showing anything.
        launch();
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }
}
