/*
 * Collects the user's first-run choices for units, clock format, lock screen and notifications,
 * then saves them and opens MainActivity when Done is tapped. onCreate first calls
 * redirectIfRemembered; when settings were saved before, it forwards straight to MainActivity and
 * skips all view setup. Otherwise each toggle writes one field of the in-memory Settings, which is
 * persisted only by the Done handler, while wind speed choices go to SharedPreference at once.
 * Each resume starts a location lookup whose reply reaches onSuccess, which may switch the
 * defaults to Fahrenheit, mph and inches for the user's country.
 */
package com.elretec.world.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elretec.world.MainActivity;
import com.elretec.world.R;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.LocationNetwork;
import com.elretec.world.models.Precipitation;
import com.elretec.world.models.Settings;
import com.elretec.world.models.WindSpeed;
import com.elretec.world.news.WeatherNewsHelper;
import com.elretec.world.request.LocationFinder;
import com.elretec.world.request.RequestType;
import com.elretec.world.utils.CountryCodes;
import com.elretec.world.utils.DateFormats;
import com.elretec.world.utils.NotificationChecker;
import com.elretec.world.utils.NotificationHelper;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.weather.ForecastType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.List;

public class SettingActivity extends BaseActivity {

    /**
     * Holds the current choices, filled by the toggle listeners, detectTimeFormat and onSuccess;
     * it is written to preferences only when Done is tapped.
     */
    private Settings settings = new Settings();
    private ToggleButton temperatureToggle;
    private ToggleButton timeFormatToggle;
    private TextView windSpeedText;
    private View windSpeedRow;
    private NotificationChecker notificationChecker;
    private ToggleButton lockScreenToggle;
    /**
     * Set once the first IP-location reply has been parsed, so replies from later resumes do not
     * overwrite toggles the user has since changed.
     */
    private boolean countryDefaultsApplied;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        DebugLog.loge(UtilsLib.getInfoDevices(this));

        // The flag reads true when it was never stored, and is then set false, so this block runs
        // only on the first launch after install.
        if(PreferenceHelper.getBoolean(getContext(), "KEY_FIRST_APP_INSTALLED", true))
        {
            WeatherNewsHelper.markWeatherNewsShownToday(getContext());
            PreferenceHelper.saveBoolean(getContext(), "KEY_FIRST_APP_INSTALLED", false);
        }

        // When this returns true, finish() has already been called, so returning here leaves no
        // listeners wired on a closing screen.
        if (redirectIfRemembered()) return;

        TextView txtDone=(TextView) findViewById(R.id.tvDone);

        notificationChecker = new NotificationChecker(getContext());

        assert txtDone != null;
        temperatureToggle = (ToggleButton) findViewById(R.id.tgTemperature_setting);
        timeFormatToggle = (ToggleButton) findViewById(R.id.tg_format_time_setting);
        lockScreenToggle = (ToggleButton) findViewById(R.id.tgLock_settings);
        windSpeedText = (TextView) findViewById(R.id.tv_wind_speed_format);
        windSpeedRow = findViewById(R.id.rl_wind_speed_format);
        ToggleButton toggleNotification = (ToggleButton) findViewById(R.id.tgNotifi_settings);
        ToggleButton toggleNotificationSecond = (ToggleButton) findViewById(R.id.tg_notifi_second_settings);
        // Both run before any listener is attached, so detectTimeFormat sets
        // settings.isTimeFormat12 itself rather than relying on the toggle's listener.
        detectTimeFormat();
        detectDateFormat();

        String windSpeedStr = SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        // Kmh is the default when nothing is stored; valueOf accepts only the exact name of a
        // WindSpeed constant.
        WindSpeed windSpeed = WindSpeed.valueOf(windSpeedStr);
        windSpeedText.setText(WeatherFormatter.getUnitLabel(getContext(), windSpeed));

        assert temperatureToggle != null;
        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                settings.isTemperatureF=b;
            }
        });


        assert timeFormatToggle != null;
        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                settings.isTimeFormat12=b;
            }
        });

        // Switching on without overlay permission opens the permission request but still records
        // true; onActivityResult unchecks the toggle for request code 1102 if the permission is
        // still missing, and that uncheck comes back through this listener as false.
        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (!WeatherFormatter.canDrawOverlays(SettingActivity.this)) {
                        WeatherFormatter.requestOverlayPermission(SettingActivity.this);
                    }
                }

                settings.isLockScreen =b;
            }
        });
        toggleNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                settings.isDailyNotification=b;
            }
        });

        toggleNotificationSecond.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                settings.isOngoingNotification=b;
            }
        });

        // With system notifications off, both notification toggles ignore taps and keep their
        // layout state, so their Settings fields stay at the Settings defaults.
        if(notificationChecker.isNotificationEnabled())
        {
            toggleNotification.setClickable(true);
            toggleNotificationSecond.setClickable(true);
        }
        else
        {
            toggleNotification.setClickable(false);
            toggleNotificationSecond.setClickable(false);
        }

        windSpeedRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindSpeedDialog();
            }
        });

        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MainActivity.class);
                startActivity(intent);
                SettingActivity.this.overridePendingTransition(R.animator.slidein_left, R.animator.slideout_left);

                // KEY_REMEMBER set to "true" is what redirectIfRemembered reads on the next launch
                // to skip this screen.
                PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, getContext());
                // getCurrentActivity() returns the base class's static activity, set on each
                // create and resume, which is this one while its button is being tapped.
                PreferenceHelper.saveStringSPR("KEY_REMEMBER","true", getCurrentActivity());
                PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", getContext());
                // Booleans are stored as the strings "true" or "false" through string
                // concatenation for these keys.
                PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "" + settings.isTimeFormat12, getCurrentActivity());
                PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "" + settings.isTemperatureF, getCurrentActivity());

                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, getContext());
                PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "" + settings.isDailyNotification, getContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", settings.isOngoingNotification, getContext());

                PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getContext());

                // The daily and ongoing notifications are checked separately, so when
                // notifications are off, both branches show the same toast.
                if (notificationChecker.isNotificationEnabled()) {
                    if (settings.isDailyNotification) {
                        NotificationHelper.startDailyNotification(getContext());
                    } else {
                        NotificationHelper.cancelDailyNotification(getContext());
                    }
                } else {
                    Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }

                if (notificationChecker.isNotificationEnabled()) {
                    if (settings.isOngoingNotification) {

                        NotificationHelper.showOngoingNotification(getContext());
                    } else {
                        NotificationHelper.cancelOngoingNotification(getContext());
                    }
                } else {
                    Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }

                // Runs after every preference above is written, so listeners read the new units
                // and time format.
                ForecastType.UnitsRefresher.refresh();
                ForecastType.TemperatureUnitNotifier.notifyChanged();
                ForecastType.DateTimeNotifier.notifyTimeFormatChanged();
                SettingActivity.this.finish();
            }
        });
    }

    public void detectTimeFormat()
    {
        try
        {
            // For example, "3:05 PM" marks a 12-hour clock, while "15:05" leaves isTimeFormat12 at
            // its default; any exception is only logged.
            String currentTime = DateFormat.getTimeFormat(getApplicationContext()).format(System.currentTimeMillis()).trim();

            // A space in the formatted time means an AM/PM marker, i.e. a 12-hour clock
            if(currentTime.contains(" "))
            {
                settings.isTimeFormat12=true;
                timeFormatToggle.setChecked(true);
            }

            DebugLog.loge("defaultTimeFormat: " + currentTime);

        }
        catch(Exception e)
        {
            DebugLog.loge(e);
        }
    }

    /**
     * The chosen index maps to 0 Mph, 1 Kmh and 2 Ms, so this order must match the list from
     * WindSpeed.getList; the choice is saved immediately, and cancelling changes nothing.
     */
    private void showWindSpeedDialog() {
        List<String> items = WindSpeed.getList(getContext());
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_choose_wind_speed_format)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (which == 0) {
                            SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
                            windSpeedText.setText(WeatherFormatter.getUnitLabel(getContext(), WindSpeed.Mph));
                        } else if (which == 1) {
                            SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
                            windSpeedText.setText(WeatherFormatter.getUnitLabel(getContext(), WindSpeed.Kmh));
                        } else if (which == 2) {
                            SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Ms.toString());
                            windSpeedText.setText(WeatherFormatter.getUnitLabel(getContext(), WindSpeed.Ms));
                        }
                    }
                })
                .negativeText(R.string.button_cancel)
                .build().show();
    }

    /**
     * Formats the current time with the system date format, then tries each entry of
     * DateFormats.PATTERNS in order and stores the first one whose output is identical. If none
     * matches, DATE_FORMAT is left as it was. On a day whose day and month numbers are equal, a
     * day-first and a month-first pattern give the same text, so whichever comes first in PATTERNS
     * wins.
     */
    public void detectDateFormat()
    {
        try
        {
            String currentTime = DateFormat.getDateFormat(getApplicationContext()).format(System.currentTimeMillis()).trim();

            DebugLog.loge("currentTime: " + currentTime);

            // Find the known pattern that formats today's date the same way the system does
            for(int i= 0; i< DateFormats.PATTERNS.length; i++)
            {
                String timeFormat=DateFormats.PATTERNS[i];

                if(UtilsLib.getDateTime(System.currentTimeMillis(), timeFormat).trim().equals(currentTime))
                {
                    SharedPreference.setString(getContext(), "DATE_FORMAT", DateFormats.PATTERNS[i]);
                    DebugLog.loge("Date pattern: " + DateFormats.PATTERNS[i]);
                    break;
                }
            }
        }
        catch(Exception e)
        {
            DebugLog.loge(e);
        }
    }

    /**
     * KEY_REMEMBER is stored as a string; parseBoolean yields true only for "true" ignoring case,
     * so a missing value counts as not remembered and leads to first-launch preparation instead.
     */
    public boolean redirectIfRemembered()
    {
        boolean hasSavedSettings = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", this));

        if(hasSavedSettings)
        {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with NEW_TASK clears any activities above an existing MainActivity when
            // this screen forwards to it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            // A location passed in by a widget is copied over along with KEY_HAS_WIDGET, and both
            // are added only when the launching intent carried that key.
            if (getIntent().getExtras()!=null && getIntent().getExtras().containsKey("KEY_LOCATION_WIDGET")) {
                intent.putExtra("KEY_LOCATION_WIDGET", getIntent().getExtras().getString("KEY_LOCATION_WIDGET"));
                intent.putExtra("KEY_HAS_WIDGET", true);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            // Together with FLAG_ACTIVITY_NO_ANIMATION, this makes the hand-off to MainActivity
            // show no transition.
            overridePendingTransition(0, 0);
            finish();
        }
        else {
            WeatherFormatter.prepareFirstLaunch(getContext());
        }

        return hasSavedSettings;
    }

    @Override
    public void onSuccess(RequestType type, String response, String errorMessage)
    {
        // The base implementation is empty.
        super.onSuccess(type, response, errorMessage);

        // Only the first IP-location reply containing "country_code" is parsed, so the replies
        // to later resumes keep the user's choices. Parse errors are logged and leave the
        // defaults untouched.
        if (type.equals(RequestType.CURRENT_LOCATION_IP) && response.contains("country_code") && !countryDefaultsApplied) {
            try {
                Gson gson = new Gson();
                com.google.gson.JsonObject jelement = gson.fromJson(response, com.google.gson.JsonObject.class);
                LocationNetwork res = gson.fromJson(jelement, new TypeToken<LocationNetwork>() {
                }.getType());
                // The flag is set before matching, so a country in neither list still counts as
                // handled and later replies are ignored.
                String countryCode = res.country_code;
                countryDefaultsApplied = true;

                for (int i = 0; i < CountryCodes.FAHRENHEIT_COUNTRIES.length; i++) {
                    if (CountryCodes.FAHRENHEIT_COUNTRIES[i].equals(countryCode)) {
                        settings.isTemperatureF = true;
                        // setChecked fires the temperature listener from onCreate, which writes
                        // the same true value again.
                        temperatureToggle.setChecked(true);
                        break;
                    }
                }

                // Imperial countries get mph wind and inch precipitation written straight to
                // SharedPreference, unlike the temperature, which waits for Done. The return stops
                // after the first match.
                for (int i = 0; i < CountryCodes.IMPERIAL_COUNTRIES.length; i++) {
                    if (CountryCodes.IMPERIAL_COUNTRIES[i].equals(countryCode)) {
                        SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
                        SharedPreference.setString(getContext(), "PRECIPITATION_UNIT", Precipitation.in.toString());

                        windSpeedText.setText(WeatherFormatter.getUnitLabel(getContext(), WindSpeed.Mph));
                        return;
                    }
                }
            }
            catch (Exception e) {
                DebugLog.loge(e);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new lookup starts on every resume with this activity as the callback; its replies
        // arrive in onSuccess, which acts only on the first usable one.
        LocationFinder locationFinder = new LocationFinder(this);
        locationFinder.findLocation(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unchecking here triggers the lock-screen listener, which sets settings.isLockScreen back
        // to false.
        if (requestCode == 1102) {
            if (!WeatherFormatter.canDrawOverlays(this)) {
                lockScreenToggle.setChecked(false);
            }
        }

        // The base class then passes the result on to every attached fragment.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected synchronized void finishOnce() {
        super.finishOnce();
        finish();
    }
}
