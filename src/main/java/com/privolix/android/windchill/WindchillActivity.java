/*
 * Computes wind chill from a temperature and a wind speed set on two arc seek bars, in one of two
 * modes chosen by a reward end time stored in the activity's preferences. Without an unexpired
 * reward the main layout is shown with banner and rewarded video ads and Fahrenheit/Celsius and
 * mph/km/h radio buttons. A granted reward stores an end time 90000 seconds ahead and recreates
 * the activity into the pro layout, whose spinners offer more scales, speed units and a second
 * formula. Seek, radio and spinner listeners all call updateValues, which re-checks the mode and
 * writes the formatted result. The options panel persists the seek bounds and rescales both bars,
 * and onCreate must run first because it assigns the views and sharedPref that everything else
 * uses.
 */
package com.privolix.android.windchill;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.text.DecimalFormat;

/**
 * Hosts the whole calculator and is its own rewarded video listener, so the reward callbacks below
 * run on this activity and can recreate it.
 */
public class WindchillActivity extends Activity implements RewardedVideoAdListener {

    /**
     * Activity-private preferences, reassigned in onCreate, onStart and getRewardTime. They hold
     * the reward end time, unit and formula choices, seek bounds and last pro inputs. onRewarded
     * and the options code use the field without assigning it.
     */
    SharedPreferences sharedPref;
    /**
     * Arc seek bars for temperature and speed. Their integer progress is the source of the values
     * shown in txtTemp and txtSpeed, not the other way round.
     */
    SeekArc seekTemp;
    SeekArc seekSpeed;
    RelativeLayout seekarccon;
    TextView removeAds;
    TextView tempMinus;
    TextView tempPlus;
    TextView speedMinus;
    TextView speedPlus;
    TextView swapStyle;
    TextView txtTemp;
    TextView txtSpeed;
    ImageView options;
    ScrollView optionsMenu;
    RadioButton radioCel;
    RadioButton radioFah;
    RadioButton radioKph;
    RadioButton radioMph;
    Spinner tempdrop;
    Spinner speeddrop;
    Spinner formdrop;
    Button btnWindchill;
    /**
     * Options panel fields for minimum and maximum temperature and maximum speed. They are read,
     * defaulted and persisted only when the panel closes.
     */
    EditText minTemp;
    EditText maxTemp;
    EditText maxSpeed;
    private com.google.android.gms.ads.reward.RewardedVideoAd mRewardedVideoAd;
    /**
     * Bundle keys for the two seek progresses across recreation. updateValuesPro writes the same
     * strings as preference keys, which is a separate store.
     */
    private static final String TEMP_VALUE = "tempValue";
    private static final String SPEED_VALUE = "speedValue";
    private AdView mAdView;
    private AdView mAdView2;
    int tempclr = 0;
    int speedclr = 0;
    /**
     * Seek bounds loaded from preferences, defaulting to -100, 75 and 200. minTempValue is also
     * the offset that turns temperature progress into a value.
     */
    int minTempValue;
    int maxTempValue;
    int maxSpeedValue;
    /**
     * Saved choices. Free mode uses the letters M/K and F/C, and pro mode uses the spinner item
     * strings.
     */
    String speedType = "";
    String tempType = "";
    String formulaType = "";
    String tempList = "";

    /**
     * True while the stored reward end time, in epoch seconds, is after the current second. With
     * no stored time the default 0 makes it false. Preferences are read on every call, so the
     * answer changes during a session once the time passes.
     */
    public boolean isPro() {
        float rewardEndTime;
        boolean isPro = true;
        rewardEndTime = getRewardTime();

        if (rewardEndTime <= System.currentTimeMillis() / 1000) {
            isPro = false;
        }

        return isPro;
    }

    /**
     * Reads the end time as a long and returns it widened to float. It also reassigns sharedPref
     * as a side effect.
     */
    public float getRewardTime() {
        float rewardEndTime;

        sharedPref = this.getPreferences(MODE_PRIVATE);
        rewardEndTime = sharedPref.getLong("rewardEndTime", 0);

        return rewardEndTime;
    }

    /**
     * Grants pro mode for 90000 seconds (25 hours) from now and sets rewardAdWatch so onStart can
     * later offer the pro app. commit writes synchronously, so the recreated activity's onCreate
     * already reads the new end time and picks the pro layout.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("rewardEndTime", (System.currentTimeMillis() / 1000) + 90000);
        editor.putBoolean("rewardAdWatch", true);
        editor.commit();
        recreate();
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    /**
     * The remove ads entry stays hidden until a rewarded video is ready to show.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        findViewById(R.id.removeAds).setVisibility(View.VISIBLE);
    }

    public void onRewardedVideoAdOpened() {
    }

    /**
     * Requests a rewarded video for this ad unit. The result arrives through the listener methods
     * above, and onRewardedVideoAdLoaded reveals the remove ads entry.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Single recalculation entry for every seek, radio and spinner listener. It re-evaluates the
     * mode each time rather than caching it, since the free and pro layouts hold different
     * controls.
     */
    public void updateValues()
    {
        if ( ! isPro() ) {
            updateValuesFree();
        } else {
            updateValuesPro();
        }
    }

    /**
     * Converts the shown temperature and speed to °F and mph when Celsius or km/h is checked,
     * applies the 2001 formula, converts back and caps at the input. Example: 0°C and 20 km/h
     * become 32°F and about 12.43 mph, giving about 22.60°F, which is about -5.22°C. Any
     * exception, such as a parse failure, is swallowed and the result text keeps its last value.
     */
    public void updateValuesFree()
    {
        try {
            TextView txtviewWindchill = (TextView) findViewById(R.id.txtviewWindchill);
            // The seek listener formats with the default locale, which may use a comma as decimal
            // separator, so commas are turned into dots before parsing.
            Double temp = Double.parseDouble(txtTemp.getText().toString().replace(",", "."));
            // Keeps the untouched input in the chosen unit, because temp is converted next and the
            // cap compares against the original unit.
            Double tempCap = temp;
            // Speed text is written from progress plus one as a plain integer string, so it needs
            // no separator handling.
            Double speed = Double.parseDouble(txtSpeed.getText().toString());
            Double windChill;
            if (!radioFah.isChecked()) {
                temp = temp * 9 / 5 + 32;
            }
            if (!radioMph.isChecked()) {
                speed = speed / 1.609344;
            }
            // The 2001 formula takes °F and mph, and the factor speed^0.16 is shared by two terms.
            // At 1 mph that factor is 1 and the result is 1.049·T − 0.01, which exceeds T for
            // positive T and is then capped.
            windChill = 35.74 + 0.6215 * temp - 35.75 * Math.pow(speed, 0.16) + 0.4275 * temp * Math.pow(speed, 0.16);
            // Converted back to Celsius before the cap, so the comparison with tempCap uses one
            // unit.
            if (!radioFah.isChecked()) {
                windChill = (windChill - 32) * 5 / 9;
            }
            DecimalFormat dec = new DecimalFormat("0.00");

            // Wind chill can't be warmer than the current temperature.
            if (windChill > tempCap){
                windChill = tempCap;
            }

            // DecimalFormat follows the default locale, so the separator may be a comma. The unit
            // symbol follows the Fahrenheit radio button.
            txtviewWindchill.setText(dec.format(windChill) + (radioFah.isChecked() ? "°F" : "°C"));
        } catch (Exception ex) {
        }
    }

    /**
     * Persists the current spinner choices and inputs, then converts speed to mph and temperature
     * to °F by spinner index. It applies the chosen formula, caps in °F and maps the result back
     * with the scale's slope. Example in Kelvin at about 12.43 mph: 273.15 K becomes 32°F, the
     * formula gives about 22.60°F, and 273.15 + (22.60 − 32) / 1.8 ≈ 267.93 K. Exceptions are
     * swallowed, leaving the previous result on screen.
     */
    public void updateValuesPro()
    {
        try {
            TextView txtviewWindchill = (TextView) findViewById(R.id.txtviewWindchill);
            // The spinners are looked up again here instead of relying on the fields set in
            // onCreate.
            tempdrop = (Spinner)findViewById(R.id.temps_spinner);
            speeddrop = (Spinner)findViewById(R.id.speeds_spinner);
            formdrop = (Spinner)findViewById(R.id.formula_spinner);
            String temptypePro = "";
            // °F per degree of the chosen scale: each scale is linear in °F.
            double fahrenheitPerDegree = 1;
            Double tempCap;
            // Same comma handling as free mode, for locale-formatted seek values.
            Double tempValue = Double.parseDouble(txtTemp.getText().toString().replace(",", "."));
            tempCap = tempValue;
            Double speedValue = Double.parseDouble(txtSpeed.getText().toString());
            Double windChill;
            String speedtypex = speeddrop.getItemAtPosition(speeddrop.getSelectedItemPosition()).toString();
            String temptypex = tempdrop.getItemAtPosition(tempdrop.getSelectedItemPosition()).toString();
            String formulax = formdrop.getItemAtPosition(formdrop.getSelectedItemPosition()).toString();
            // Choices are saved by item text, which onCreate looks up in each adapter to restore
            // the selection. The raw inputs are also saved as floats.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("speedTypePro", speedtypex);
            editor.putString("tempTypePro", temptypex);
            editor.putString("formulaType", formulax);
            editor.putFloat("tempValue", tempValue.floatValue());
            editor.putFloat("speedValue", speedValue.floatValue());
            editor.commit();


            // Index 0 is taken as mph already. The other factors turn the selected unit into mph,
            // so the index order must match the speed spinner's items, and an index above 4 leaves
            // the speed unchanged.
            switch(speeddrop.getSelectedItemPosition()) {
                case 0:
                    break;
                case 1:
                    // Convert to miles per hour.
                    speedValue = speedValue * 0.681818;
                    break;
                case 2:
                    speedValue = speedValue * 0.621371;
                    break;
                case 3:
                    speedValue = speedValue * 1.15077945;
                    break;
                case 4:
                    speedValue = speedValue * 2.23694;
                    break;
            }
            // Each case converts the input to Fahrenheit, sets its slope and the label shown after
            // the result. The index order must match the temperature spinner. An index above 7
            // leaves the value as entered with an empty label.
            switch(tempdrop.getSelectedItemPosition()) {
                case 0:
                    // Fahrenheit
                    temptypePro = "°F";
                    break;
                case 1:
                    // Celsius
                    tempValue = tempValue * 9 / 5 + 32;
                    fahrenheitPerDegree = 9.0 / 5;
                    temptypePro = "°C";
                    break;
                case 2:
                    // Delisle
                    tempValue = 212 - tempValue * 6 / 5;
                    // With a wind chill of about 22.60°F from 32°F (150 °De), the back conversion
                    // gives 150 + (−9.40) / (−1.2) ≈ 157.83 °De.
                    fahrenheitPerDegree = -6.0 / 5;
                    temptypePro = "°De";
                    break;
                case 3:
                    // Kelvin
                    tempValue = tempValue * 9 / 5 - 459.67;
                    fahrenheitPerDegree = 9.0 / 5;
                    temptypePro = "K";
                    break;
                case 4:
                    // Newtons
                    tempValue = tempValue * 60 / 11 + 32;
                    fahrenheitPerDegree = 60.0 / 11;
                    temptypePro = "°N";
                    break;
                case 5:
                    // Rankine
                    tempValue = tempValue - 459.67;
                    temptypePro = "°R";
                    break;
                case 6:
                    // Reaumur
                    tempValue = tempValue * 9 / 4 + 32;
                    fahrenheitPerDegree = 9.0 / 4;
                    temptypePro = "°Ré";
                    break;
                case 7:
                    // Romer
                    tempValue = ((tempValue - 7.5) * 24 / 7) + 32;
                    fahrenheitPerDegree = 24.0 / 7;
                    temptypePro = "°Rø";
                    break;
            }
            // Index 1 selects the older formula. Index 0 and any other index use the 2001 formula
            // from free mode.
            switch(formdrop.getSelectedItemPosition()) {
                case 0:
                    windChill = 35.74 + 0.6215 * tempValue - 35.75 * Math.pow(speedValue, .16) + 0.4275 * tempValue * Math.pow(speedValue, .16);
                    break;
                case 1:
                    // The older formula also works in °F and mph. At 91.4°F the second factor is
                    // zero, so it returns 91.4 at any speed. The bracket 3.71·√v + 5.81 − 0.25·v
                    // peaks where √v = 7.42, about 55 mph, so higher speeds lessen the chill
                    // again.
                    windChill = 0.0817 * (3.71 * Math.sqrt(speedValue) + 5.81 - .25 * speedValue) * (tempValue - 91.4) + 91.4;
                    break;
                default:
                    windChill = 35.74 + 0.6215 * tempValue - 35.75 * Math.pow(speedValue, .16) + 0.4275 * tempValue * Math.pow(speedValue, .16);
                    break;

            }

            DecimalFormat dec = new DecimalFormat("0.00");

            // Wind chill can't be warmer than the current temperature. Both are in °F here, so
            // this holds in every scale, Delisle included, whose numbers grow as it gets colder.
            if (windChill > tempValue){
                windChill = tempValue;
            }
            // The °F result is converted back into the chosen scale.
            windChill = tempCap + (windChill - tempValue) / fahrenheitPerDegree;

            txtviewWindchill.setText(dec.format(windChill) + temptypePro);
        } catch (Exception ex) {
        }
    }
    /**
     * Only the two seek progresses survive recreation, including the recreate in onRewarded.
     * onCreate applies them after its own defaults.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt(TEMP_VALUE, seekTemp.getProgress());
        savedInstanceState.putInt(SPEED_VALUE, seekSpeed.getProgress());
    }

    /**
     * Each start in free mode requests the rewarded video and both banners, and pro mode loads no
     * ads. mAdView and mAdView2 are assigned in onCreate under the same condition.
     */
    @Override
    protected void onStart() {
        super.onStart();
        float rewardEndTime;

        sharedPref = WindchillActivity.this.getPreferences(MODE_PRIVATE);
        rewardEndTime = sharedPref.getLong("rewardEndTime", 0);
        if (rewardEndTime <= System.currentTimeMillis() / 1000) {
            loadRewardedVideoAd();

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when the ad is displayed.
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the ad is closed.
                }
            });
            AdRequest adRequest2 = new AdRequest.Builder().build();
            mAdView2.loadAd(adRequest2);
            mAdView2.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    Log.i("Ads", "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    Log.i("Ads", "onAdFailedToLoad");
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when the ad is displayed.
                    Log.i("Ads", "onAdOpened");
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                    Log.i("Ads", "onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the ad is closed.
                    Log.i("Ads", "onAdClosed");
                }
            });
            // rewardAdWatch is set by onRewarded, but this block runs only after the reward has
            // expired, so the offer appears on the first start after the pro period ends. The flag
            // is cleared and committed before the dialog is shown, so the offer appears once per
            // reward.
            if (sharedPref.getBoolean("rewardAdWatch", false)) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("rewardAdWatch", false);
                editor.commit();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.proad)
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Opens the listing of the separate pro package through the store
                                // app's URL handler activity.
                                final Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                                intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                                intent.setData(Uri.parse("market://details?id=com.privolix.android.windchillpro"));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
            }
        }

    }

    /**
     * Builds the UI for the mode given by the reward end time read once at entry. This local
     * value, not isPro, also decides which free-mode views and ads are wired further down. Seek
     * ranges and starting progress are set last, after either branch has loaded minTempValue,
     * maxTempValue and maxSpeedValue.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        ADRTLogCatReader.onContext(this,"com.aide.ui");
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        float rewardEndTime;

        sharedPref = WindchillActivity.this.getPreferences(MODE_PRIVATE);
        rewardEndTime = sharedPref.getLong("rewardEndTime", 0);

        super.onCreate(savedInstanceState);


        // The free layout is main and the pro layout is pro. Later view lookups follow the same
        // condition because each layout holds its own controls.
        if (rewardEndTime <= System.currentTimeMillis() / 1000) {
            setContentView(R.layout.main);
        } else {
            setContentView(R.layout.pro);
        }
        AppRater.app_launched(this);

        txtTemp = (TextView) findViewById(R.id.txtTemp);
        txtSpeed = (TextView) findViewById(R.id.txtSpeed);
        tempPlus = (TextView) findViewById(R.id.txtTempPlus);
        tempMinus = (TextView) findViewById(R.id.txtTempMinus);
        speedPlus = (TextView) findViewById(R.id.txtSpeedPlus);
        speedMinus = (TextView) findViewById(R.id.txtSpeedMinus);

        // assign default values
        if (isPro()) {
            tempdrop = (Spinner)findViewById(R.id.temps_spinner);
            speeddrop = (Spinner)findViewById(R.id.speeds_spinner);
            formdrop = (Spinner)findViewById(R.id.formula_spinner);
            sharedPref = WindchillActivity.this.getPreferences(MODE_PRIVATE);
            speedType = sharedPref.getString("speedTypePro", "Miles per hour");
            tempType = sharedPref.getString("tempTypePro", "Fahrenheit");
            formulaType = sharedPref.getString("formulaType", "New formula (2001)");
            minTempValue = sharedPref.getInt("minTempProInt", -100);
            maxTempValue = sharedPref.getInt("maxTempProInt", 75);
            maxSpeedValue = sharedPref.getInt("maxSpeedProInt", 200);
            
            // getPosition matches the saved string against the adapter's items and gives -1 when
            // it is absent, so renaming spinner entries breaks the restore of older saved choices.
            ArrayAdapter adapter = (ArrayAdapter) speeddrop.getAdapter();
            int position = adapter.getPosition(speedType);
            speeddrop.setSelection(position);
            adapter = (ArrayAdapter) tempdrop.getAdapter();
            position = adapter.getPosition(tempType);
            tempdrop.setSelection(position);
            adapter = (ArrayAdapter) formdrop.getAdapter();
            position = adapter.getPosition(formulaType);
            formdrop.setSelection(position);
            optionsMenu = (ScrollView)findViewById(R.id.optionsMenu);

            minTemp = (EditText)findViewById(R.id.minTemp);
            minTemp.setText(String.valueOf(sharedPref.getInt("minTempProInt", -100)));
            minTemp.setSelectAllOnFocus(true);
            maxTemp = (EditText)findViewById(R.id.maxTemp);
            maxTemp.setText(String.valueOf(sharedPref.getInt("maxTempProInt", 75)));
            maxTemp.setSelectAllOnFocus(true);
            maxSpeed = (EditText)findViewById(R.id.maxSpeed);
            maxSpeed.setText(String.valueOf(sharedPref.getInt("maxSpeedProInt", 200)));
            maxSpeed.setSelectAllOnFocus(true);
            options = (ImageView)findViewById(R.id.options);
            // Toggles the options panel. Opening moves the icon to the left edge and turns the
            // chevron. Closing moves it back, then validates, persists and applies the bounds.
            options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (optionsMenu.getVisibility() == View.GONE) {
                        optionsMenu.setVisibility(View.VISIBLE);

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)options.getLayoutParams();
                        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        options.setLayoutParams(lp);
                        options.setImageResource(R.drawable.ic_chevron_down);
                        options.setRotation(90);
                    } else {
                        optionsMenu.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)options.getLayoutParams();
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        options.setLayoutParams(lp);
                        options.setImageResource(R.drawable.ic_more_vert);
                        options.setRotation(0);
                        SharedPreferences.Editor editor = sharedPref.edit();

                        // Any field that does not parse is reset to its default of -100, 75 or 200
                        // before the values are read below.
                        if (!isNumeric(minTemp.getText().toString())) {
                            minTemp.setText(String.valueOf(-100));
                        }
                        if (!isNumeric(maxTemp.getText().toString())) {
                            maxTemp.setText(String.valueOf(75));
                        }
                        if (!isNumeric(maxSpeed.getText().toString())) {
                            maxSpeed.setText(String.valueOf(200));
                        }
                        // The cast truncates toward zero, so -10.7 is stored as -10 and 75.9 as
                        // 75. Maximum speed is clamped to at least 0.
                        editor.putInt("minTempProInt", (int) Double.parseDouble(minTemp.getText().toString().replace(",", ".")));
                        editor.putInt("maxTempProInt", (int) Double.parseDouble(maxTemp.getText().toString().replace(",", ".")));
                        editor.putInt("maxSpeedProInt", Math.max((int) Double.parseDouble(maxSpeed.getText().toString().replace(",", ".")), 0));
                        editor.commit();
                        minTempValue = sharedPref.getInt("minTempProInt", -100);
                        maxTempValue = sharedPref.getInt("maxTempProInt", 75);
                        maxSpeedValue = sharedPref.getInt("maxSpeedProInt", 200);
                        // Each temperature step is 0.2 degrees, so the range is |min − max| / 0.2
                        // steps: -100 to 75 gives 875. Speed progress 0 shows 1, hence the maximum
                        // minus one. The current progress is then set again under the new maxima.
                        seekTemp.setMax((int) Math.abs((minTempValue / .2) - (maxTempValue / .2)));
                        seekSpeed.setMax(maxSpeedValue - 1);
                        seekTemp.setProgress(seekTemp.getProgress());
                        seekSpeed.setProgress(seekSpeed.getProgress());
                    }
                }
            });
            // Every spinner change recalculates, and updateValuesPro also saves the new choice.
            tempdrop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    updateValues();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            speeddrop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    updateValues();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            formdrop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    updateValues();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });

        } else {
            // Fahrenheit/Celsius and mph/km/h radio buttons, with the letters F, C, M and K kept
            // in preferences. The seek bounds use the same keys as pro mode.
            radioFah = (RadioButton) findViewById(R.id.radioFah);
            radioCel = (RadioButton) findViewById(R.id.radioCel);
            radioMph = (RadioButton) findViewById(R.id.radioMph);
            radioKph = (RadioButton) findViewById(R.id.radioKph);
            sharedPref = WindchillActivity.this.getPreferences(MODE_PRIVATE);
            speedType = sharedPref.getString("speedType", "M");
            tempType = sharedPref.getString("tempType", "F");
            minTempValue = sharedPref.getInt("minTempProInt", -100);
            maxTempValue = sharedPref.getInt("maxTempProInt", 75);
            maxSpeedValue = sharedPref.getInt("maxSpeedProInt", 200);
            optionsMenu = (ScrollView)findViewById(R.id.optionsMenu);
            minTemp = (EditText)findViewById(R.id.minTemp);
            minTemp.setText(String.valueOf(sharedPref.getInt("minTempProInt", -100)));
            minTemp.setSelectAllOnFocus(true);
            maxTemp = (EditText)findViewById(R.id.maxTemp);
            maxTemp.setText(String.valueOf(sharedPref.getInt("maxTempProInt", 75)));
            maxTemp.setSelectAllOnFocus(true);
            maxSpeed = (EditText)findViewById(R.id.maxSpeed);
            maxSpeed.setText(String.valueOf(sharedPref.getInt("maxSpeedProInt", 200)));
            maxSpeed.setSelectAllOnFocus(true);
            options = (ImageView)findViewById(R.id.options);
            // Same options toggle as in the pro branch, with the same preference keys and
            // defaults.
            options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (optionsMenu.getVisibility() == View.GONE) {
                        optionsMenu.setVisibility(View.VISIBLE);

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)options.getLayoutParams();
                        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        options.setLayoutParams(lp);
                        options.setImageResource(R.drawable.ic_chevron_down);
                        options.setRotation(90);
                    } else {
                        optionsMenu.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)options.getLayoutParams();
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        options.setLayoutParams(lp);
                        options.setImageResource(R.drawable.ic_more_vert);
                        options.setRotation(0);
                        SharedPreferences.Editor editor = sharedPref.edit();

                        if (!isNumeric(minTemp.getText().toString())) {
                            minTemp.setText(String.valueOf(-100));
                        }
                        if (!isNumeric(maxTemp.getText().toString())) {
                            maxTemp.setText(String.valueOf(75));
                        }
                        if (!isNumeric(maxSpeed.getText().toString())) {
                            maxSpeed.setText(String.valueOf(200));
                        }
                        editor.putInt("minTempProInt", (int) Double.parseDouble(minTemp.getText().toString().replace(",", ".")));
                        editor.putInt("maxTempProInt", (int) Double.parseDouble(maxTemp.getText().toString().replace(",", ".")));
                        editor.putInt("maxSpeedProInt", Math.max((int) Double.parseDouble(maxSpeed.getText().toString().replace(",", ".")), 0));
                        editor.commit();
                        minTempValue = sharedPref.getInt("minTempProInt", -100);
                        maxTempValue = sharedPref.getInt("maxTempProInt", 75);
                        maxSpeedValue = sharedPref.getInt("maxSpeedProInt", 200);
                        seekTemp.setMax((int) Math.abs((minTempValue / .2) - (maxTempValue / .2)));
                        seekSpeed.setMax(maxSpeedValue - 1);
                        seekTemp.setProgress(seekTemp.getProgress());
                        seekSpeed.setProgress(seekSpeed.getProgress());
                    }
                }
            });
            // Any saved value other than M checks km/h, and any value other than F checks Celsius.
            if (speedType.equals("M")) {
                radioMph.setChecked(true);
            } else {
                radioKph.setChecked(true);
            }
            if (tempType.equals("F")) {
                radioFah.setChecked(true);
            } else {
                radioCel.setChecked(true);
            }
            // Each radio click saves its letter and recalculates at once, so the stored unit
            // follows the last click.
            radioCel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("tempType", "C");
                    editor.commit();
                    updateValues();
                }
            });
            radioFah.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("tempType", "F");
                    editor.commit();
                    updateValues();
                }
            });
            radioMph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("speedType", "M");
                    editor.commit();
                    updateValues();
                }
            });
            radioKph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("speedType", "K");
                    editor.commit();
                    updateValues();
                }
            });
        }
        // Both layouts provide these views, so they are looked up outside the branches.
        seekTemp = (SeekArc) findViewById(R.id.seekTemp);
        seekSpeed = (SeekArc) findViewById(R.id.seekSpeed);
        swapStyle = (TextView) findViewById(R.id.swapStyle);

        if (rewardEndTime <= System.currentTimeMillis() / 1000) {
            removeAds = (TextView) findViewById(R.id.removeAds);
        }
        seekarccon = (RelativeLayout)findViewById(R.id.seekArcContainer);



        // Ads are set up only in free mode. In pro mode mRewardedVideoAd, mAdView and mAdView2
        // stay null, and the dialogs that show the video are wired only under this same condition.
        if (rewardEndTime <= System.currentTimeMillis() / 1000) {
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
            mAdView = (AdView) findViewById(R.id.adView);
            mAdView2 = (AdView) findViewById(R.id.adView2);
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            mRewardedVideoAd.setRewardedVideoAdListener(this);

        }

        seekTemp.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                DecimalFormat dec = new DecimalFormat("0.0");

                // Progress is shifted by the minimum in steps and scaled by 0.2. With minimum
                // -100, progress 500 gives (500 − 500) × 0.2 = 0.0 and 875 gives 75.0. The format
                // follows the default locale, which is why the update methods turn commas into
                // dots.
                txtTemp.setText(dec.format((progress + (minTempValue / .2f)) * .2f));
                seekTemp.setMSG(dec.format((progress + (minTempValue / .2f)) * .2f));
                updateValues();
            }
        });

        seekSpeed.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                // Speed shows progress plus one, so the range is 1 to maxSpeedValue and is never
                // zero.
                txtSpeed.setText(String.valueOf(progress + 1));
                seekSpeed.setMSG(String.valueOf(progress + 1));
                updateValues();
            }
        });

        txtTemp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTempAlert();
            }
        });

        txtSpeed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpeedAlert();
            }
        });

        // One click moves the temperature by one progress step, 0.2 degrees.
        tempPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                seekTemp.setProgress(seekTemp.getProgress() + 1);
            }

            class CancelListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }

            class ShowAdListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mRewardedVideoAd.isLoaded()) {
                        mRewardedVideoAd.show();
                    }
                }
            }
        });

        tempMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                seekTemp.setProgress(seekTemp.getProgress() - 1);
            }

            class CancelListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }

            class ShowAdListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mRewardedVideoAd.isLoaded()) {
                        mRewardedVideoAd.show();
                    }
                }
            }
        });

        // One click moves the speed by one unit.
        speedPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                seekSpeed.setProgress(seekSpeed.getProgress() + 1);
            }
            class CancelListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }

            class ShowAdListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mRewardedVideoAd.isLoaded()) {
                        mRewardedVideoAd.show();
                    }
                }
            }
        });

        speedMinus.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                seekSpeed.setProgress(seekSpeed.getProgress() - 1);
            }

        });

        // The remove ads and wind info dialogs are wired only in free mode, where the rewarded
        // video exists. Both show the video only if it has loaded.
        if (rewardEndTime <= System.currentTimeMillis() / 1000) {
            swapStyle.setOnClickListener(new WindInfoListener());
            removeAds.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WindchillActivity.this);
                    builder.setMessage(R.string.rewardmsg)
                            .setCancelable(true)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    if (mRewardedVideoAd.isLoaded()) {
                                        mRewardedVideoAd.show();
                                    }

                                }

                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();


                }

            });

        }

        // Ranges come from the bounds loaded by either branch: -100 to 75 and 200 give maxima of
        // 875 and 199.
        seekTemp.setMax((int) Math.abs((minTempValue / .2) - (maxTempValue / .2)));
        seekSpeed.setMax(maxSpeedValue - 1);

        // Progress 500 is 100 degrees above the minimum. That is 0.0 with the default minimum of
        // -100 and 60.0 with a minimum of -40.
        seekTemp.setProgress(500);
        seekSpeed.setProgress(0);

        // Saved progress overrides these defaults after a recreation.
        if (savedInstanceState != null) {
            seekTemp.setProgress(savedInstanceState.getInt(TEMP_VALUE, 0));
            seekSpeed.setProgress(savedInstanceState.getInt(SPEED_VALUE, 0));
        }

    }

    /**
     * Maps an entered temperature to progress with a fixed offset of 500 steps, which equals
     * −(−100 / 0.2) for the default minimum. Non-numeric input cancels the dialog.
     */
    class AbsoluteTempListener implements AlertDialog.OnClickListener {
        private final EditText input;

        AbsoluteTempListener(EditText et) {
            input = et;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(isNumeric(input.getText().toString())) {
                seekTemp.setProgress((int) ((Double.parseDouble(input.getText().toString()) / .2)) + 500);
            } else {
                dialog.cancel();
            }
        }
    }

    /**
     * Dialog behind swapStyle in free mode. The positive button shows the rewarded video if it has
     * loaded, and the negative button only closes.
     */
    class WindInfoListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WindchillActivity.this);
            builder.setMessage(R.string.wind)
                    .setCancelable(true)
                    .setPositiveButton(R.string.removead, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            if (mRewardedVideoAd.isLoaded()) {
                                mRewardedVideoAd.show();
                            }
                        }

                    })
                    .setNegativeButton(R.string.swapview, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Lets the user type a temperature, with the current value as hint. OK inverts the seek
     * listener's formula, and anything isNumeric rejects just closes the dialog.
     */
    private void showTempAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.temp);

        final EditText input = new EditText(this);

        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setHint(txtTemp.getText().toString());
        input.setKeyListener(new CustomDigitsKeyListener(true, true));
        alert.setView(input);

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if(isNumeric(input.getText().toString())) {
                    // Progress is value / 0.2 − min / 0.2, then the cast truncates: 12.3 with
                    // minimum -100 gives 561.5, stored as 561, which shows as 12.2.
                    seekTemp.setProgress((int) ((Double.parseDouble(input.getText().toString().replace(",", ".")) / .2) - (minTempValue / .2)));
                } else {
                    dialog.cancel();
                }

            }
        });
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();

    }

    /**
     * Lets the user type a speed, with the current value as hint. OK turns it into progress one
     * below the whole number.
     */
    private void showSpeedAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.speed);

        final EditText input = new EditText(this);

        input.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_FLAG_SIGNED);
        input.setHint(txtSpeed.getText().toString());
        input.setKeyListener(new CustomDigitsKeyListener(false, false));
        alert.setView(input);


        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(isNumeric(input.getText().toString())) {
                    // 25.9 truncates to 25 and becomes progress 24, shown as 25. Inputs of 1 or
                    // less give progress 0, shown as 1.
                    seekSpeed.setProgress(Math.max((int) Double.parseDouble(input.getText().toString()) - 1, 0));
                } else {
                    dialog.cancel();
                }

            }
        });
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();

    }


    /**
     * Returns whether Double.parseDouble accepts the text once commas become dots, so forms like
     * -3, 1,5, 1e3 or NaN all pass. Only NumberFormatException is caught, so str must not be null.
     */
    public boolean isNumeric(String str)
    {
        boolean check = false;
        try
        {
            Double.parseDouble(str.replace(",", "."));
            check = true;
        }
        catch(NumberFormatException ex)
        {
        }
        return check;
    }


}
