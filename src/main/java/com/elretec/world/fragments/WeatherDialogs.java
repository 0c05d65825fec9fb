/*
 * Builds and shows three pop-up weather dialogs: current conditions, a detail sheet for the
 * current reading, and a daily-or-hourly forecast item. Each dialog inflates its layout once and
 * caches its views in fields. On every call the cached views are filled from the model objects and
 * detached from any earlier dialog. The view then becomes the content of a new Dialog, widened to
 * the screen and centered, and its close icon is rebound to that dialog. Raw values are treated as
 * Fahrenheit, mph and inches, then converted by unit preferences. Because views are reused,
 * anything a call leaves unset keeps the previous call's value.
 */
package com.elretec.world.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretec.world.R;
import com.elretec.world.utils.TimeFormatter;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.Precipitation;
import com.elretec.world.models.Pressure;
import com.elretec.world.models.WindSpeed;
import com.elretec.world.models.weather.Currently;
import com.elretec.world.models.weather.DataDay;
import com.elretec.world.models.weather.DataHour;
import com.elretec.world.models.weather.WeatherEntity;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.DecimalFormat;

/**
 * This is the show dialog when use click item view and hourly, daily, hourly view.
 */
public class WeatherDialogs {
    /**
     * This is the view of currently weather dialog parent.
     */
    private View currentlyContainer;
    /**
     * This is the currently weather dialog.
     */
    private View currentlyView;
    /**
     * This is the header of currently dialog.
     */
    private TextView currentlyDateText, currentlyHourText;
    /**
     * TextView show the weather temperature.
     */
    private TextView currentlyTempText, currentlyTempUnitText, currentlyMaxTempText, currentlyMinTempText;
    /**
     * TextView show the weather wind speed.
     */
    private TextView currentlyWindText;
    /**
     * This is the summary of currently weather
     */
    private TextView currentlySummaryText;
    /**
     * TextView show the weather rain probability and type of that rain.
     */
    private TextView currentlyRainText;
    /**
     * This is the icon summary of currently weather.
     */
    private ImageView currentlySummaryIcon;
    /**
     * This is the close icon of currently dialog.
     */
    private ImageView currentlyCloseIcon;

    /**
     * This is the layout of weather detail in right now.
     */
    private View weatherDetailView;
    /**
     * This is the text value of the humidity.
     */
    private TextView weatherHumidityText;
    /**
     * This is the text value of the percent of rainChance.
     */
    private TextView weatherRainChanceText;
    /**
     * This is the text value of the precipitation.
     */
    private TextView weatherPrecipitationText;
    /**
     * This is the text value of the Feels Like temperature.
     */
    private TextView weatherFeelsLikeText;
    /**
     * This is the text value of the sunrise.
     */
    private TextView weatherSunriseText;
    /**
     * This is the text value of the dewPoint.
     */
    private TextView weatherDewPointText;
    /**
     * This is the text value of the cloudCover.
     */
    private TextView weatherCloudCoverText;
    /**
     * This is the text value of the uv index.
     */
    private TextView weatherUvIndexText;
    /**
     * This is the text value of the pressure.
     */
    private TextView weatherPressureText;
    /**
     * This is the text value of the sunset.
     */
    private TextView weatherSunsetText;
    /**
     * This is the text value of the moonPhase.
     */
    private TextView weatherMoonPhaseText;
    /**
     * This is the icon of weather.
     */
    private ImageView weatherIconImage;
    /**
     * This is the icon of moon phase.
     */
    private ImageView weatherMoonIconImage;
    /**
     * This is the close button.
     */
    private ImageView weatherCloseIcon;

    /**
     * This is the weather detail forecast.
     */
    private View itemView;
    /**
     * Views of the forecast item layout. They are looked up once, when itemView is first inflated,
     * and every later call to showForecastItemDialog reuses them. Unlike the fields above they
     * have no access modifier, so other code in this package can reach them.
     */
    LinearLayout itemMinMaxLayout, itemTempLayout;
    TextView itemDayText;
    TextView itemHumidityText;
    ImageView itemWeatherIcon;
    TextView itemDateText;
    TextView itemTimeText;
    TextView itemSummaryText, itemTemperatureText;
    TextView itemMinTempText;
    TextView itemMaxTempText, itemCloudCoverText, itemUvIndexText, itemMoonPhaseText, itemOzoneText;
    TextView itemWindDirectionText;
    TextView itemWindSpeedText;
    TextView itemRainChanceText;
    TextView itemPrecipitationText;
    /**
     * Feels-like value: the daily form writes the day's maximum apparent temperature here, the
     * hourly form the hour's apparent temperature.
     */
    TextView itemWillChillText;
    TextView itemDewPointText, itemPressureText;
    /**
     * Unit letter for the single temperature. Only the hourly branch writes it, as "F" or "C".
     */
    TextView itemTempTypeText;
    /**
     * Close control of the forecast dialog; it gets a fresh click listener on every call, bound to
     * that call's Dialog.
     */
    View itemCloseView;

    /**
     * This is a show currently weather detail.
     *
     * @param context the environment.
     * @param currently this is the object currently weather.
     * @param timeZoneOffset this is the timeZone offset.
     * @param dataDay this is the DataDay object.
     */
    public void showCurrentlyDialog(final Context context, Currently currently, int timeZoneOffset, DataDay dataDay) {
        // The layout is inflated and its views are looked up only on the first call. Later calls
        // reuse the same view tree, so every value written below replaces what the previous dialog
        // showed. Inflating with a null root leaves the view without a parent until setContentView
        // attaches it.
        if (currentlyView == null) {
            currentlyView = LayoutInflater.from(context).inflate(R.layout.dialog_detail_currently, null);
            currentlyDateText = (TextView) currentlyView.findViewById(R.id.tvDate);
            currentlyHourText = (TextView) currentlyView.findViewById(R.id.tvHour);

            currentlyTempText = (TextView) currentlyView.findViewById(R.id.tvTemperature);
            currentlyTempUnitText = (TextView) currentlyView.findViewById(R.id.tvTypeTemperature);
            currentlyMaxTempText = (TextView) currentlyView.findViewById(R.id.tvMaxTemperature);
            currentlyMinTempText = (TextView) currentlyView.findViewById(R.id.tvMinTemperature);
            currentlyRainText = (TextView) currentlyView.findViewById(R.id.tv_rain_probability);
            currentlyWindText = (TextView) currentlyView.findViewById(R.id.tvWind);
            currentlySummaryText = (TextView) currentlyView.findViewById(R.id.tvSummary);
            currentlySummaryIcon = (ImageView) currentlyView.findViewById(R.id.iv_summary);
            currentlyCloseIcon = (ImageView) currentlyView.findViewById(R.id.iv_close_dialog);
            currentlyContainer = currentlyView.findViewById(R.id.rl_dialog_container);
        }
        // Everything from detaching the view to binding the close icon sits in one try. An
        // exception here, for example from a null summary or a null dataDay in the temperature
        // block, stops the fill. If it happens before dialog.show(), no dialog appears; the catch
        // only prints the stack trace.
        try {
            // A view can have only one parent. After an earlier dialog, the cached view still sits
            // in that dialog's content container, and adding it again would be rejected. Emptying
            // the old parent first lets setContentView attach it to the new dialog.
            if (currentlyView.getParent() != null) {
                ViewGroup parent = (ViewGroup) currentlyView.getParent();
                parent.removeAllViews();
            }

            // The icon comes from the data's icon key. Any summary containing the case-sensitive
            // text "Humid" overrides it with the humidity drawable. For example, "Humid and Partly
            // Cloudy" shows the humidity icon whatever the key says, while "humid" in lower case
            // does not.
            int icon = WeatherFormatter.getWeatherIcon(currently.getIcon());
            String summary = currently.getSummary();
            if (summary.contains("Humid")) {
                icon = R.drawable.humidity;
            }
            currentlySummaryIcon.setImageResource(icon);
            // The time value is multiplied by 1000L, so it is treated as seconds and becomes
            // milliseconds in long arithmetic before formatting with the offset. The date line
            // puts the weekday pattern "EEE." before the user's date pattern. The hour line picks
            // a 12-hour or 24-hour pattern through is12HourFormat.
            currentlyDateText.setText(TimeFormatter.formatTime(currently.getTime() * 1000L, timeZoneOffset, "EEE." + WeatherFormatter.getDatePattern(context)));
            currentlyHourText.setText(TimeFormatter.formatTime(currently.getTime() * 1000L, timeZoneOffset, is12HourFormat(context) ? "hh:mm a" : "HH:mm"));
            currentlySummaryText.setText(WeatherFormatter.translateSummary(currently.getSummary(), context));

            //Temperature
            if (isFahrenheit(context)) {
                currentlyTempText.setText(Math.round(currently.getTemperature()) + "");
                currentlyMinTempText.setText(Math.round(dataDay.getTemperatureMin()) + "");
                currentlyMaxTempText.setText(Math.round(dataDay.getTemperatureMax()) + "");
                currentlyTempUnitText.setText("F");
            } else {
                // After rounding, Celsius values from 1 to 9 get a leading zero, so the main
                // number keeps two digits. A converted value of 5 shows "05", while 0, 12 or -3
                // show unchanged. Min, max and the Fahrenheit branch are never padded.
                if (Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) < 10
                        & Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                    currentlyTempText.setText("0" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    currentlyTempText.setText(Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) + "");
                }
                currentlyMinTempText.setText(Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMin())) + "");
                currentlyMaxTempText.setText(Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMax())) + "");
                currentlyTempUnitText.setText("C");
            }

            //Rain Chance
            StringBuilder builderToday = new StringBuilder();
            builderToday.append("(").
                    append(WeatherFormatter.getPrecipTypeName(context, currently.getPrecipType()))
                    .append(")");
            // A null probability is replaced by "0" because Float.parseFloat throws on null. A
            // non-numeric string throws NumberFormatException, and the catch appends " 0", so the
            // row still ends in "0%".
            try {
                builderToday.append(" ")
                        .append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                builderToday.append(" 0");
            }
            builderToday.append("%");
            currentlyRainText.setText(builderToday.toString().trim());

            //Show Wind Condition
            StringBuilder builder = new StringBuilder();
            // The wind unit preference defaults to km/h, so an unset value takes the first branch.
            // Source speed is treated as mph: km/h and m/s are converted and then rounded. Any
            // other stored value shows the raw mph figure, rounded, with the distance_mi label.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                builder.append(String.valueOf(Math.round(WeatherFormatter.mphToKmh(currently.getWindSpeed()))));
                builder.append(" ").append(context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                builder.append(String.valueOf(Math.round(WeatherFormatter.mphToMs(currently.getWindSpeed()))));
                builder.append(" ").append(context.getString(R.string.distance_ms));
            } else {
                builder.append(String.valueOf(Math.round(currently.getWindSpeed())));
                builder.append(" ").append(context.getString(R.string.distance_mi));
            }
            // The wind row shows the speed and then the direction; the rain chance keeps its own row.
            currentlyWindText.setText(builder.append(" ").append(WeatherFormatter.getWindDirection(currently.getWindBearing(), context)));

            // A new Dialog is built on every call while its content view is reused.
            // requestWindowFeature must run before setContentView, because Android rejects feature
            // requests once content has been added.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentlyView);
            dialog.show();

            // The window attributes are copied, then only width, height and gravity are changed.
            // The dialog therefore spans the screen width, fits its height to the content and
            // stays centered. They are applied after show(), to the window the dialog is already
            // displaying.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);

            // The listener is replaced on every call so it captures this call's dialog. Without
            // rebinding, the shared close icon would still point at an earlier, already dismissed
            // dialog. A failure during dismiss is logged, not rethrown.
            currentlyCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * This is the weather detail information.
     *
     * @param mContext the environment.
     * @param weatherEntity the object WeatherEntity.
     * @param currently the currently object.
     * @param timeZoneOffset timeZone offset.
     */
    public void showWeatherDetailDialog(final Context mContext, WeatherEntity weatherEntity, Currently currently, int timeZoneOffset) {
        // Lazy inflation works as in the current-conditions dialog but with a separate cached view
        // and fields, so the two dialogs never share views.
        if (weatherDetailView == null) {
            weatherDetailView = LayoutInflater.from(mContext).inflate(R.layout.dialog_weather_detail, null);
            weatherHumidityText = (TextView) weatherDetailView.findViewById(R.id.tvHumidity);
            weatherRainChanceText = (TextView) weatherDetailView.findViewById(R.id.tv_chance_of_rain);
            weatherPrecipitationText = (TextView) weatherDetailView.findViewById(R.id.tvPrecipitation);
            weatherFeelsLikeText = (TextView) weatherDetailView.findViewById(R.id.tvWillHome);
            weatherSunriseText = (TextView) weatherDetailView.findViewById(R.id.tvSunrise);
            weatherDewPointText = (TextView) weatherDetailView.findViewById(R.id.tvDewPoint);
            weatherCloudCoverText = (TextView) weatherDetailView.findViewById(R.id.tvCloudCover);
            weatherUvIndexText = (TextView) weatherDetailView.findViewById(R.id.tv_uv_index);
            weatherPressureText = (TextView) weatherDetailView.findViewById(R.id.tvPressure);
            weatherSunsetText = (TextView) weatherDetailView.findViewById(R.id.tvSunset);
            weatherMoonPhaseText = (TextView) weatherDetailView.findViewById(R.id.tv_moon_phases);
            weatherIconImage = (ImageView) weatherDetailView.findViewById(R.id.ivWeatherHome);
            weatherMoonIconImage = (ImageView) weatherDetailView.findViewById(R.id.iv_moon_phases);
            weatherCloseIcon = (ImageView) weatherDetailView.findViewById(R.id.iv_close_dialog);
        }
        // Failures here are logged through DebugLog.loge. Besides null model fields, an empty
        // daily data list makes get(0) throw, and a non-numeric moon phase makes
        // Double.parseDouble throw. In either case the fill stops and no dialog is shown.
        try {
            if (weatherDetailView.getParent() != null) {
                ViewGroup parent = (ViewGroup) weatherDetailView.getParent();
                parent.removeAllViews();
            }
            // Same icon choice as the current-conditions dialog, including the "Humid" override.
            int icon = WeatherFormatter.getWeatherIcon(currently.getIcon());
            String summary = currently.getSummary();
            if (summary.contains("Humid")) {
                icon = R.drawable.humidity;
            }
            // Cloud cover and humidity are fractions in the data, scaled by 100 and rounded with
            // no space before the sign. A value of 0.456 becomes "46%".
            weatherCloudCoverText.setText(String.valueOf(Math.round(currently.getCloudCover() * 100)) + "%");
            weatherUvIndexText.setText(WeatherFormatter.getUvIndexText(mContext, currently.getUvIndex()));

            weatherIconImage.setImageResource(icon);
            weatherHumidityText.setText(String.valueOf(Math.round(currently.getHumidity() * 100)) + "%");
            //Check temperature unit.
            if (isFahrenheit(mContext)) {
                weatherDewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
                weatherFeelsLikeText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
            } else {
                weatherDewPointText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getDewPoint()))));
                weatherFeelsLikeText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getApparentTemperature()))));
            }

            // The pattern keeps at least one integer digit and up to six decimals, dropping
            // trailing zeros: 0.0 prints "0" and 0.25 prints "0.25". Millimeters is the default
            // unit. Any other stored value shows the raw intensity with the inch label.
            DecimalFormat df = new DecimalFormat("#0.######");
            if (SharedPreference.getString(mContext, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                weatherPrecipitationText.setText(String.valueOf(df.format(WeatherFormatter.toMillimeters(currently.getPrecipIntensity())) + " " + mContext.getString(R.string.unit_mm)));
            } else {
                weatherPrecipitationText.setText(df.format(currently.getPrecipIntensity()) + " " + mContext.getString(R.string.unit_in));
            }

            // The pressure unit defaults to mbar. mmHg and inHg values are converted and then
            // rounded to whole numbers, so a converted 29.92 shows as 30. hPa and the mbar
            // fallback print the same rounded raw value and differ only in their label.
            if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                weatherPressureText.setText(String.valueOf(Math.round(WeatherFormatter.toMmHg(currently.getPressure()))) + " " + mContext.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                weatherPressureText.setText(String.valueOf(Math.round(WeatherFormatter.toInHg(currently.getPressure()))) + " " + mContext.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                weatherPressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + mContext.getString(R.string.unit_hPa));
            } else {
                weatherPressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + mContext.getString(R.string.unit_mbar));
            }

            //Rain Chance
            StringBuilder builderToday = new StringBuilder();
            builderToday.append("(").
                    append(WeatherFormatter.getPrecipTypeName(mContext, currently.getPrecipType()))
                    .append(")");
            try {
                builderToday.append(" ")
                        .append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                builderToday.append(" 0");
            }
            builderToday.append("%");
            weatherRainChanceText.setText(builderToday.toString().trim());
            // Sunrise, sunset and moon phase come from the first entry of the daily data list.
            // Times are multiplied by 1000L like the other timestamps, then formatted with the
            // 24-hour or 12-hour pattern chosen by is12HourFormat.
            if (!is12HourFormat(mContext)) {
                weatherSunriseText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0)
                        .getSunriseTime() * 1000L, timeZoneOffset, "HH:mm"));
                weatherSunsetText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0)
                        .getSunsetTime() * 1000L, timeZoneOffset, "HH:mm"));
            } else {
                weatherSunriseText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0)
                        .getSunriseTime() * 1000L, timeZoneOffset, "hh:mm a"));
                weatherSunsetText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0)
                        .getSunsetTime() * 1000L, timeZoneOffset, "hh:mm a"));
            }
            // The moon phase is stored as a string and parsed twice, once for the name and once
            // for the icon, so both helpers receive the same double.
            weatherMoonPhaseText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()),mContext));
            weatherMoonIconImage.setImageResource(WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

            // Dialog creation, sizing and close binding repeat the current-conditions dialog, with
            // the same order: feature request before content, sizing after show.
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(weatherDetailView);
            dialog.show();

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);

            // Rebound on every call so the close icon dismisses the dialog created in this call.
            weatherCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
    /**
     * This is a show the weather detail information.
     */
    public void showForecastItemDialog(final Context mContext, DataDay dataDay, DataHour dataHour, int timeZoneOffset, String locationTimeZone, String moonPhase) {
        // This method has no surrounding try. Exceptions from null model objects or unparsable
        // strings therefore reach the caller, and if they occur before show() no dialog appears.
        if (itemView == null) {
            itemView = LayoutInflater.from(mContext).inflate(
                    R.layout.dialog_weather_detail_item, null);
            itemSummaryText = (TextView) itemView.findViewById(R.id.tv_summary_item);
            itemTimeText = (TextView) itemView.findViewById(R.id.tvTimeHour);
            itemDateText = (TextView) itemView.findViewById(R.id.tvDateHourly);
            itemHumidityText = (TextView) itemView.findViewById(R.id.tvHumidity);
            itemRainChanceText = (TextView) itemView.findViewById(R.id.tv_chance_of_rain);
            itemPrecipitationText = (TextView) itemView.findViewById(R.id.tvPrecipitation);
            itemWindSpeedText = (TextView) itemView.findViewById(R.id.tvWidSpeed);
            itemWillChillText = (TextView) itemView.findViewById(R.id.tvWillChill);
            itemDewPointText = (TextView) itemView.findViewById(R.id.tvDewPoint);
            itemCloudCoverText = (TextView) itemView.findViewById(R.id.tvCloudCover);
            itemPressureText = (TextView) itemView.findViewById(R.id.tvPressure);
            itemWeatherIcon = (ImageView) itemView.findViewById(R.id.ivWeather);
            itemTemperatureText = (TextView) itemView.findViewById(R.id.tvTemperature);
            itemMinTempText = (TextView) itemView.findViewById(R.id.tvMinTemperature);
            itemMaxTempText = (TextView) itemView.findViewById(R.id.tvMaxTemperature);
            itemWindDirectionText = (TextView) itemView.findViewById(R.id.tvWindDrect);
            itemDayText = (TextView) itemView.findViewById(R.id.tvDay);
            itemTempTypeText = (TextView) itemView.findViewById(R.id.tvTypeTemperature);
            itemTempLayout = (LinearLayout) itemView.findViewById(R.id.llTemperature);
            itemMinMaxLayout = (LinearLayout) itemView.findViewById(R.id.llMinMaxTemperature);
            itemOzoneText = (TextView) itemView.findViewById(R.id.tv_ozone);
            itemUvIndexText = (TextView) itemView.findViewById(R.id.tv_uv_index);
            itemMoonPhaseText = (TextView) itemView.findViewById(R.id.tv_moon_phases);
            itemCloseView = itemView.findViewById(R.id.iv_close_dialog);
        }

        // Five-decimal version of the detail dialog's precipitation format. The icon starts as
        // ic_cloudy_max and is replaced only inside a branch. With both dataDay and dataHour null,
        // the dialog shows that icon while every text keeps the values left by the previous call.
        DecimalFormat df = new DecimalFormat("#0.#####");
        int icon = R.drawable.ic_cloudy_max;
        // A non-null dataDay wins even when dataHour is also given. Visibility is set in each
        // branch because the view is reused. The day form shows the day label and the min/max
        // layout and hides the single-temperature layout; the hour form does the reverse.
        if (dataDay != null) {
            itemDayText.setVisibility(View.VISIBLE);
            itemTempLayout.setVisibility(View.GONE);
            itemMinMaxLayout.setVisibility(View.VISIBLE);
            //Temperature
            if (isFahrenheit(mContext)) {
                // In Fahrenheit mode values are only rounded; otherwise each is converted with
                // fahrenheitToCelsius, then rounded.
                itemWillChillText.setText(String.valueOf(Math.round(dataDay.getApparentTemperatureMax())));
                itemDewPointText.setText(String.valueOf(Math.round(dataDay.getDewPoint())));
                itemMaxTempText.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
                itemMinTempText.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
            } else {
                itemWillChillText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getApparentTemperatureMax()))));
                itemDewPointText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getDewPoint()))));
                itemMaxTempText.setText((String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMax())))));
                itemMinTempText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMin()))));
            }
            //Check kind of unit of precipitation.
            if (SharedPreference.getString(mContext, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(df.format((WeatherFormatter.toMillimeters(dataDay.getPrecipIntensity()))) + " " + mContext.getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText.setText(df.format(dataDay.getPrecipIntensity()) + " " + mContext.getString(R.string.unit_in));
            }

            if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherFormatter.toMmHg(dataDay.getPressure()))) + " " + mContext.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherFormatter.toInHg(dataDay.getPressure()))) + " " + mContext.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(dataDay.getPressure())) + " " + mContext.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(dataDay.getPressure())) + " " + mContext.getString(R.string.unit_mbar));
            }
            //check kind of unit wind.
            if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherFormatter.mphToKmh(dataDay.getWindSpeed())) + " " + mContext.getString(R.string.distance_km));
            } else if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherFormatter.mphToMs(dataDay.getWindSpeed())) + " " + mContext.getString(R.string.distance_ms));
            } else {
                itemWindSpeedText.setText(Math.round(dataDay.getWindSpeed()) + " " + mContext.getString(R.string.distance_mi));
            }
            // Cloud cover and humidity in this dialog have a space before the percent sign, so 0.3
            // shows "30 %".
            itemCloudCoverText.setText(Math.round(dataDay.getCloudCover() * 100) + " %");
            // The date view gets formatDayDate with the location's time-zone name, while the time
            // view below gets the user's date pattern formatted with the numeric offset.
            String endDate = WeatherFormatter.formatDayDate(dataDay.getTime(), locationTimeZone, mContext);

            itemSummaryText.setText(WeatherFormatter.translateSummary(dataDay.getSummary(), mContext));
            // The day label is made visible in this branch but set to empty text, and the single
            // temperature view is hidden.
            itemDayText.setText("");
            itemDateText.setText(endDate);
            itemTimeText.setText(TimeFormatter.formatTime(dataDay.getTime() * 1000L, timeZoneOffset, WeatherFormatter.getDatePattern(mContext)));
            itemHumidityText.setText(String.valueOf(Math.round(dataDay.getHumidity() * 100)) + " %");
            itemTemperatureText.setVisibility(View.GONE);
            itemWindDirectionText.setText(WeatherFormatter.getWindDirection(dataDay.getWindBearing(), mContext));
            itemUvIndexText.setText(WeatherFormatter.getUvIndexText(mContext, dataDay.getUvIndex()));
            // The day's moon phase must be a numeric string, or Double.parseDouble throws. Unlike
            // the detail dialog, only the name is set here; no moon icon is shown.
            itemMoonPhaseText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(dataDay.getMoonPhase()),mContext));

            //Rain chance
            StringBuilder builderToday = new StringBuilder();
            builderToday.append("(").
                    append(WeatherFormatter.getPrecipTypeName(mContext, dataDay.getPrecipType()))
                    .append(")");
            try {
                builderToday.append(" ")
                        .append((int) (Float.parseFloat(dataDay.getPrecipProbability() == null ? "0" : dataDay.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                builderToday.append(" 0");
            }
            builderToday.append("%");
            itemRainChanceText.setText(builderToday.toString().trim());

            //Show value of ozone.
            itemOzoneText.setText(dataDay.getOzone() + " " + mContext.getString(R.string.unit_dobson));

            // Daily icon, with the same case-sensitive "Humid" override as the other dialogs.
            icon = WeatherFormatter.getWeatherIcon(dataDay.getIcon());
            String summary = dataDay.getSummary();
            if (summary.contains("Humid")) {
                icon = R.drawable.humidity;
            }
        } else if (dataHour != null) {
            itemDayText.setVisibility(View.GONE);
            itemTempLayout.setVisibility(View.VISIBLE);
            itemMinMaxLayout.setVisibility(View.GONE);
            //check kind of unit temperature. C or F.
            if (isFahrenheit(mContext)) {
                itemDewPointText.setText(String.valueOf(Math.round(dataHour.getDewPoint())));
                itemWillChillText.setText(String.valueOf(Math.round(dataHour.getApparentTemperature())));
                itemTemperatureText.setText(String.valueOf(Math.round(dataHour.getTemperature())));
                itemTempTypeText.setText("F");
            } else {
                itemDewPointText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dataHour.getDewPoint()))));
                itemWillChillText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dataHour.getApparentTemperature()))));
                itemTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dataHour.getTemperature()))));
                itemTempTypeText.setText("C");
            }

            //Check kind of unit of pressure.
            if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherFormatter.toMmHg(dataHour.getPressure()))) + " " + mContext.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherFormatter.toInHg(dataHour.getPressure()))) + " " + mContext.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(dataHour.getPressure())) + " " + mContext.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(dataHour.getPressure())) + " " + mContext.getString(R.string.unit_mbar));
            }

            //Check kind of unit of precipitation.
            if (SharedPreference.getString(mContext, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(df.format((WeatherFormatter.toMillimeters(dataHour.getPrecipIntensity()))) + " " + mContext.getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText.setText(df.format(dataHour.getPrecipIntensity()) + " " + mContext.getString(R.string.unit_in));
            }

            //check kind of unit wind.
            if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherFormatter.mphToKmh(dataHour.getWindSpeed())) + " " + mContext.getString(R.string.distance_km));
            } else if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherFormatter.mphToMs(dataHour.getWindSpeed())) + " " + mContext.getString(R.string.distance_ms));
            } else {
                itemWindSpeedText.setText(Math.round(dataHour.getWindSpeed()) + " " + mContext.getString(R.string.distance_mi));
            }
            //Check kind of unit of time if this option is 12H or 24H
            if (!is12HourFormat(mContext)) {
                itemTimeText.setText(TimeFormatter.formatTime(dataHour.getTime() * 1000L, timeZoneOffset, "HH:mm"));
            } else {
                itemTimeText.setText(TimeFormatter.formatTime(dataHour.getTime() * 1000L, timeZoneOffset, "hh:mm a"));
            }

            itemSummaryText.setText(WeatherFormatter.translateSummary(dataHour.getSummary(), mContext));
            // The date line comes from TimeFormatter.formatDate with the same milliseconds value
            // and offset as the time line.
            itemDateText.setText(TimeFormatter.formatDate(mContext, dataHour.getTime() * 1000L, timeZoneOffset));
            itemCloudCoverText.setText(String.valueOf(Math.round(dataHour.getCloudCover() * 100)) + " %");
            itemHumidityText.setText(String.valueOf(Math.round(dataHour.getHumidity() * 100)) + " %");
            itemWindDirectionText.setText(WeatherFormatter.getWindDirection(dataHour.getWindBearing(), mContext));
            itemUvIndexText.setText(WeatherFormatter.getUvIndexText(mContext, dataHour.getUvIndex()));
            // The hourly moon phase comes from the moonPhase argument, not from the hour object,
            // and it must parse as a double.
            itemMoonPhaseText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(moonPhase),mContext));

            //Rain chance
            StringBuilder builderToday = new StringBuilder();
            builderToday.append("(").
                    append(WeatherFormatter.getPrecipTypeName(mContext, dataHour.getPrecipType()))
                    .append(")");
            try {
                builderToday.append(" ")
                        .append((int) (Float.parseFloat(dataHour.getPrecipProbability() == null ? "0" : dataHour.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                builderToday.append(" 0");
            }
            builderToday.append("%");
            itemRainChanceText.setText(builderToday.toString().trim());

            //Show value of ozone.
            itemOzoneText.setText(dataHour.getOzone() + " " + mContext.getString(R.string.unit_dobson));
            // Hourly icon, again with the "Humid" override.
            icon = WeatherFormatter.getWeatherIcon(dataHour.getIcon());
            String summary = dataHour.getSummary();
            if (summary.contains("Humid")) {
                icon = R.drawable.humidity;
            }
        }
        // Set after both branches, so the default icon applies when neither data object was given.
        itemWeatherIcon.setImageResource(icon);

        // Detaching happens after filling but before setContentView, which is the step that needs
        // the view to have no parent.
        if (itemView.getParent() != null) {
            ViewGroup parent = (ViewGroup) itemView.getParent();
            parent.removeAllViews();
        }
        // A new Dialog per call, with the title feature removed before content is set, then shown.
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(itemView);
        dialog.show();

        // Full screen width, content height, centered, applied to the shown window as in the other
        // dialogs.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        // Rebound on every call so the close view dismisses this call's dialog rather than an
        // earlier one.
        itemCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        });
    }

    /**
     * Reads the temperature preference as a string. Boolean.parseBoolean gives true only for
     * "true" in any letter case, so a missing or any other value means Celsius in all three
     * dialogs.
     */
    public boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
    }

    /**
     * Same parsing rule: only "true" selects the 12-hour patterns with an AM/PM marker; a missing
     * or any other value selects "HH:mm".
     */
    public boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }
}
