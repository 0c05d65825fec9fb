/*
 * Feeds a list view with forecast rows that show either hourly or daily entries, chosen by the
 * forecast type string given at construction. getCount and getItem pick the list that matches that
 * type. getView inflates or reuses a row, caches its child views in a ViewHolder stored as the
 * row's tag, and fills them from a DataHour or DataDay entry, reading the unit settings from
 * shared preferences on every bind. Tapping a row's detail view opens a shared dialog for that
 * entry, and after each bind updateDetailVisibility posts a check that reveals a detail area when
 * any bound text is cut off.
 */
package com.elretec.world.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretec.world.R;
import com.elretec.world.fragments.WeatherDialogs;
import com.elretec.world.models.Precipitation;
import com.elretec.world.models.Pressure;
import com.elretec.world.models.WindSpeed;
import com.elretec.world.models.weather.DataDay;
import com.elretec.world.models.weather.DataHour;
import com.elretec.world.utils.TimeFormatter;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.weather.ForecastType;
import com.utility.SharedPreference;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WeatherDetailAdapter extends BaseAdapter {

    private Context context;
    /**
     * getView and the click listener cast these entries to DataHour when the forecast type is
     * HOURLY, so the list must hold only DataHour objects in that mode.
     */
    private ArrayList<Object> hourlyItems;
    /**
     * These entries are cast to DataDay in DAILY mode, both when binding and when a row is tapped.
     */
    private ArrayList<Object> dailyItems;
    /**
     * This offset is passed to TimeFormatter for hourly times and daily weekday labels, and it is
     * also handed to the detail dialog.
     */
    private int timeZoneOffset = 0;
    /**
     * Hourly rows read this value through Double.parseDouble, so it must stay a numeric string;
     * the default "0" keeps that parse valid until setMoonPhase is called.
     */
    private String moonPhase = "0";
    /**
     * The time zone name is used only for the daily date text through formatDayDate and for the
     * dialog; every other time goes through the numeric offset.
     */
    private String timeZone = "";
    /**
     * getCount and getItem treat any value other than DAILY as hourly, while getView fills the
     * fields only for HOURLY or DAILY.
     */
    private String forecastType;
    private boolean isFahrenheit, is12HourClock;
    /**
     * The dialog helper is created on the first tap and then reused for every later tap on any
     * row.
     */
    private WeatherDialogs detailDialog;

    public WeatherDetailAdapter(Context context, ArrayList<Object> hourlyItems, ArrayList<Object> dailyItems,
                                String timeZone, int timeZoneOffset, String forecastType, boolean isFahrenheit, boolean is12HourClock) {
        this.context = context;
        this.hourlyItems = hourlyItems;
        this.dailyItems = dailyItems;
        this.timeZoneOffset = timeZoneOffset;
        this.timeZone = timeZone;
        this.forecastType = forecastType;
        this.isFahrenheit = isFahrenheit;
        this.is12HourClock = is12HourClock;
    }

    /**
     * Only hourly rows and the dialog read this value, since daily rows use each day's own moon
     * phase. The setter does not call notifyDataSetChanged, so rows that are already bound keep
     * their old text until they are bound again.
     */
    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    @Override
    public int getCount() {
        // The count comes from the daily list only for DAILY; any other type counts the hourly
        // list, so the list that getView reads must have at least this many entries.
        return forecastType.equals(ForecastType.DAILY) ? dailyItems.size() : hourlyItems.size();
    }

    @Override
    public Object getItem(int position) {
        return forecastType.equals(ForecastType.DAILY) ? dailyItems.get(position) : hourlyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the lists are reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports view type 0, so getView binds each row with the weather layout.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int itemType = getItemViewType(position);
        if (itemType == 1) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.native_ads_layout, parent, false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.adContainer.setBackgroundDrawable(null);
        } else {
            // When no view is recycled, the weather layout is inflated once and all its child
            // views are looked up and stored in the holder, so a later bind of the same row skips
            // findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.item_list_details_wethear, parent, false);
                holder.timeText = convertView.findViewById(R.id.tvTimeHour);
                holder.dateText = convertView.findViewById(R.id.tvDateHourly);
                holder.humidityText = convertView.findViewById(R.id.tvHumidity);
                holder.chanceOfRainText = convertView.findViewById(R.id.tv_chance_of_rain);
                holder.precipitationText = convertView.findViewById(R.id.tvPrecipitation);
                holder.windSpeedText = convertView.findViewById(R.id.tvWidSpeed);
                holder.windChillText = convertView.findViewById(R.id.tvWillChill);
                holder.dewPointText = convertView.findViewById(R.id.tvDewPoint);
                holder.cloudCoverText = convertView.findViewById(R.id.tvCloudCover);
                holder.ozoneText = convertView.findViewById(R.id.tv_ozone);
                holder.pressureText = convertView.findViewById(R.id.tvPressure);
                holder.weatherIcon = convertView.findViewById(R.id.ivWeather);
                holder.temperatureText = convertView.findViewById(R.id.tvTemperature);
                holder.minTemperatureText = convertView.findViewById(R.id.tvMinTemperature);
                holder.maxTemperatureText = convertView.findViewById(R.id.tvMaxTemperature);
                holder.windDirectionText = convertView.findViewById(R.id.tvWindDrect);
                holder.dayText = convertView.findViewById(R.id.tvDay);
                holder.summaryText = convertView.findViewById(R.id.tv_summary_item);
                holder.temperatureUnitLabel = convertView.findViewById(R.id.tvTypeTemperature);
                holder.temperatureLayout = convertView.findViewById(R.id.llTemperature);
                holder.minMaxTemperatureLayout = convertView.findViewById(R.id.llMinMaxTemperature);
                holder.uvIndexText = convertView.findViewById(R.id.tv_uv_index);
                holder.moonPhaseText = convertView.findViewById(R.id.tv_moon_phases);
                holder.backgroundImage = convertView.findViewById(R.id.img_background);
                holder.blurView = convertView.findViewById(R.id.img_blur);
                holder.detailLayout = convertView.findViewById(R.id.ll_detail_weather_item);
                holder.detailItemView = convertView.findViewById(R.id.tv_detail_weather_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A recycled row may still show state from an earlier bind, so these views are reset
            // first. The detail layout stays hidden until the posted ellipsis check decides
            // otherwise.
            holder.blurView.setVisibility(View.GONE);
            holder.detailLayout.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.VISIBLE);
            // The pattern "#0.#####" keeps at least one integer digit and up to five decimals and
            // drops trailing zeros, so 0.25 prints as "0.25" and 3.0 prints as "3".
            DecimalFormat df = new DecimalFormat("#0.#####");

            // The listener is replaced on every bind so that it captures this row's position. The
            // entry is read from the list at click time, so the dialog receives a DataHour in
            // HOURLY mode and a DataDay in DAILY mode with the other argument null; for any other
            // type both arguments are null.
            holder.detailItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (detailDialog == null) {
                        detailDialog = new WeatherDialogs();
                    }

                    DataHour dataHour = forecastType.equals(ForecastType.HOURLY) ? (DataHour) hourlyItems.get(position) : null;
                    DataDay dataDay = forecastType.equals(ForecastType.HOURLY) ? null
                            : forecastType.equals(ForecastType.DAILY) ? (DataDay) dailyItems.get(position) : null;
                    detailDialog.showForecastItemDialog(context, dataDay, dataHour, timeZoneOffset, timeZone, moonPhase);
                }
            });

            // This fallback icon remains only when the forecast type is neither HOURLY nor DAILY.
            int imageResource = R.drawable.ic_cloudy_max;
            if (forecastType.equals(ForecastType.HOURLY)) {
                DataHour hour = (DataHour) hourlyItems.get(position);
                holder.dayText.setVisibility(View.GONE);
                holder.temperatureLayout.setVisibility(View.VISIBLE);
                holder.minMaxTemperatureLayout.setVisibility(View.GONE);
                // The rain text is built as "(type name) N%". A null probability is treated as
                // "0", and an unparseable one falls back to 0. The int cast truncates, so a
                // probability of "0.357" becomes 35.7 and shows as 35.
                StringBuilder sb = new StringBuilder();
                sb.append("(" + WeatherFormatter.getPrecipTypeName(context, hour.getPrecipType()) + ")");
                try {
                    float ps = Float.parseFloat(hour.getPrecipProbability() == null ? "0" : hour.getPrecipProbability()) * 100.0f;
                    sb.append(" " + (int) ps);
                } catch (NumberFormatException e) {
                    sb.append(" " + 0);
                }
                sb.append("%");
                holder.chanceOfRainText.setText(sb.toString().trim());
                holder.summaryText.setText(WeatherFormatter.translateSummary(hour.getSummary(), context));
                // Model temperatures are treated as Fahrenheit. They are shown rounded as they are
                // when isFahrenheit is set, and converted to Celsius first otherwise. Math.round
                // rounds halves up, so 71.5 shows as 72.
                if (isFahrenheit) {
                    holder.dewPointText.setText(String.valueOf(Math.round(hour.getDewPoint())));
                    holder.windChillText.setText(String.valueOf(Math.round(hour.getApparentTemperature())));
                    holder.temperatureText.setText(String.valueOf(Math.round(hour.getTemperature())));
                    holder.temperatureUnitLabel.setText("F");
                } else {
                    holder.dewPointText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(hour.getDewPoint()))));
                    holder.windChillText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(hour.getApparentTemperature()))));
                    holder.temperatureText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(hour.getTemperature()))));
                    holder.temperatureUnitLabel.setText("C");
                }

                // Unit settings are read on every bind, so a changed preference shows up the next
                // time a row is bound. Intensity is treated as inches, so it is shown raw with the
                // inch label unless the stored unit is mm, which is also the default.
                String perUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT",
                        String.valueOf(Precipitation.mm));
                if (perUnit.equals(Precipitation.mm.toString())) {
                    holder.precipitationText.setText(String.valueOf(df.format(WeatherFormatter.toMillimeters(hour.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
                } else {
                    holder.precipitationText.setText(df.format(hour.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
                }

                // Wind speed is treated as mph: the km/h and m/s branches convert it before
                // rounding, and any other stored value falls through to the raw mph branch. Km/h
                // is the default.
                String windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT",
                        String.valueOf(WindSpeed.Kmh));

                if (windSpeedUnit.equals(WindSpeed.Kmh.toString())) {
                    holder.windSpeedText.setText(Math.round(WeatherFormatter.mphToKmh(hour.getWindSpeed())) + " " + context.getString(R.string.distance_km));
                } else if (windSpeedUnit.equals(WindSpeed.Ms.toString())) {
                    holder.windSpeedText.setText(Math.round(WeatherFormatter.mphToMs(hour.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
                } else {
                    holder.windSpeedText.setText(Math.round(hour.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
                }

                // The hPa branch and the default mbar branch both round the same raw pressure and
                // differ only in the unit label. Any stored value that matches none of the named
                // units is shown as mbar.
                String pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
                if (pressureUnit.equals(Pressure.mmHg.toString())) {
                    holder.pressureText.setText(String.valueOf(Math.round(WeatherFormatter.toMmHg(hour.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
                } else if (pressureUnit.equals(Pressure.inHg.toString())) {
                    holder.pressureText.setText(String.valueOf(Math.round(WeatherFormatter.toInHg(hour.getPressure()))) + " " + context.getString(R.string.unit_inHg));
                } else if (pressureUnit.equals(Pressure.hPa.toString())) {
                    holder.pressureText.setText(String.valueOf(Math.round(hour.getPressure())) + " " + context.getString(R.string.unit_hPa));
                } else {
                    holder.pressureText.setText(String.valueOf(Math.round((hour.getPressure()))) + " " + context.getString(R.string.unit_mbar));
                }

                if (!is12HourClock) {
                    // Entry times are in seconds and are scaled to milliseconds for the formatter.
                    // With the 24-hour pattern 15:00 prints as "15:00"; with the "hh:mm a" pattern
                    // it prints as "03:00" followed by the locale's PM marker.
                    holder.timeText.setText(TimeFormatter.formatTime(hour.getTime() * 1000L, timeZoneOffset, "HH:mm"));
                } else {
                    holder.timeText.setText(TimeFormatter.formatTime(hour.getTime() * 1000L, timeZoneOffset, "hh:mm a"));
                }

                holder.dateText.setText(TimeFormatter.formatTime(hour.getTime() * 1000L, timeZoneOffset, WeatherFormatter.getDatePattern(context)));
                // Cloud cover and humidity are fractions scaled to whole percent, so 0.734 shows
                // as "73 %".
                holder.cloudCoverText.setText(Math.round(hour.getCloudCover() * 100.0) + " %");
                holder.humidityText.setText(Math.round(hour.getHumidity() * 100.0) + " %");
                holder.windDirectionText.setText(WeatherFormatter.getWindDirection(hour.getWindBearing(), context));
                holder.ozoneText.setText((hour.getOzone()) + " " + context.getString(R.string.unit_dobson));
                holder.uvIndexText.setText(WeatherFormatter.getUvIndexText(context, hour.getUvIndex()));
                // Hourly rows use the adapter-wide moon phase, which must parse as a double or
                // this bind throws.
                holder.moonPhaseText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(moonPhase), context));
                imageResource = WeatherFormatter.getWeatherIcon(hour.getIcon());
                // The "Humid" check is case-sensitive and replaces whatever icon getWeatherIcon
                // returned.
                if (hour.getSummary().contains("Humid")) {
                    imageResource = R.drawable.humidity;
                }
            }

            // Because this is a separate if rather than an else, a forecast type that is neither
            // value leaves the row with the reset views and the fallback icon.
            if (forecastType.equals(ForecastType.DAILY)) {
                DataDay day = (DataDay) dailyItems.get(position);
                holder.dayText.setVisibility(View.VISIBLE);
                holder.temperatureLayout.setVisibility(View.GONE);
                // Daily rows hide the single-temperature layout and show the min/max pair instead,
                // which is the reverse of the hourly branch.
                holder.minMaxTemperatureLayout.setVisibility(View.VISIBLE);

                StringBuilder sb = new StringBuilder();
                sb.append("(" + WeatherFormatter.getPrecipTypeName(context, day.getPrecipType()) + ")");
                try {
                    float ps = Float.parseFloat(day.getPrecipProbability() == null ? "0" : day.getPrecipProbability()) * 100.0f;
                    sb.append(" " + (int) ps);
                } catch (NumberFormatException e) {
                    sb.append(" " + 0);
                }
                sb.append("%");

                holder.chanceOfRainText.setText(sb.toString().trim());
                holder.summaryText.setText(WeatherFormatter.translateSummary(day.getSummary(), context));
                if (isFahrenheit) {
                    // In daily rows the wind chill field shows the day's maximum apparent
                    // temperature.
                    holder.windChillText.setText(String.valueOf(Math.round(day.getApparentTemperatureMax())));
                    holder.dewPointText.setText(String.valueOf(Math.round(day.getDewPoint())));
                    holder.maxTemperatureText.setText(String.valueOf(Math.round(day.getTemperatureMax())));
                    holder.minTemperatureText.setText(String.valueOf(Math.round(day.getTemperatureMin())));
                } else {
                    holder.windChillText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(day.getApparentTemperatureMax()))));
                    holder.dewPointText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(day.getDewPoint()))));
                    holder.maxTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(day.getTemperatureMax()))));
                    holder.minTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(day.getTemperatureMin()))));
                }

                String perUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT",
                        String.valueOf(Precipitation.mm));
                if (perUnit.equals(Precipitation.mm.toString())) {
                    holder.precipitationText.setText(String.valueOf(df.format(WeatherFormatter.toMillimeters(day.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
                } else {
                    holder.precipitationText.setText(df.format(day.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
                }

                String windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT",
                        String.valueOf(WindSpeed.Kmh));

                if (windSpeedUnit.equals(WindSpeed.Kmh.toString())) {
                    holder.windSpeedText.setText(Math.round(WeatherFormatter.mphToKmh(day.getWindSpeed())) + " " + context.getString(R.string.distance_km));
                } else if (windSpeedUnit.equals(WindSpeed.Ms.toString())) {
                    holder.windSpeedText.setText(Math.round(WeatherFormatter.mphToMs(day.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
                } else {
                    holder.windSpeedText.setText(Math.round(day.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
                }

                String pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
                if (pressureUnit.equals(Pressure.mmHg.toString())) {
                    holder.pressureText.setText(String.valueOf(Math.round(WeatherFormatter.toMmHg(day.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
                } else if (pressureUnit.equals(Pressure.inHg.toString())) {
                    holder.pressureText.setText(String.valueOf(Math.round(WeatherFormatter.toInHg(day.getPressure()))) + " " + context.getString(R.string.unit_inHg));
                } else if (pressureUnit.equals(Pressure.hPa.toString())) {
                    holder.pressureText.setText(String.valueOf(Math.round(day.getPressure())) + " " + context.getString(R.string.unit_hPa));
                } else {
                    holder.pressureText.setText(String.valueOf(Math.round((day.getPressure()))) + " " + context.getString(R.string.unit_mbar));
                }

                holder.cloudCoverText.setText(Math.round(day.getCloudCover() * 100.0) + " %");
                // The date text comes from the zone name while the weekday text below uses the
                // numeric offset. The day field is made visible but is left empty.
                String dateStr = WeatherFormatter.formatDayDate(day.getTime(), timeZone, context);

                holder.dayText.setText("");
                holder.dateText.setText(dateStr);
                holder.timeText.setText(TimeFormatter.formatDay(context, day.getTime() * 1000L, timeZoneOffset));
                holder.humidityText.setText(Math.round(day.getHumidity() * 100.0) + " %");
                holder.temperatureText.setVisibility(View.GONE);
                holder.windDirectionText.setText(WeatherFormatter.getWindDirection(day.getWindBearing(), context));
                holder.ozoneText.setText((day.getOzone()) + " " + context.getString(R.string.unit_dobson));
                holder.uvIndexText.setText(WeatherFormatter.getUvIndexText(context, day.getUvIndex()));
                // Each daily row parses its own moon phase string, so a non-numeric value in any
                // DataDay makes that bind throw.
                holder.moonPhaseText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(day.getMoonPhase()), context));
                imageResource = WeatherFormatter.getWeatherIcon(day.getIcon());
                if (day.getSummary().contains("Humid")) {
                    imageResource = R.drawable.humidity;
                }

            }

            // The icon is applied once after both branches, so the "Humid" override wins over the
            // forecast icon in either mode.
            holder.weatherIcon.setImageResource(imageResource);
        }

        // This runs for every row after binding, so each bind re-evaluates whether the detail
        // layout should show for its new text.
        updateDetailVisibility(holder);
        return convertView;
    }

    /**
     * The detail layout is hidden at once, and the check is posted through a Handler on the
     * calling thread's looper. This defers it until after getView returns, when the row has had a
     * chance to lay out its new text. The layout is shown if any of the thirteen listed text views
     * reports ellipsized text; otherwise it stays hidden.
     */
    public void updateDetailVisibility(final ViewHolder holder) {
        if (holder != null) {
            holder.detailLayout.setVisibility(View.GONE);
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (WeatherFormatter.isEllipsized(holder.humidityText) || WeatherFormatter.isEllipsized(holder.chanceOfRainText) || WeatherFormatter.isEllipsized(holder.precipitationText)
                            || WeatherFormatter.isEllipsized(holder.windSpeedText) || WeatherFormatter.isEllipsized(holder.windChillText) || WeatherFormatter.isEllipsized(holder.dewPointText)
                            || WeatherFormatter.isEllipsized(holder.cloudCoverText) || WeatherFormatter.isEllipsized(holder.pressureText) || WeatherFormatter.isEllipsized(holder.ozoneText)
                            || WeatherFormatter.isEllipsized(holder.uvIndexText) || WeatherFormatter.isEllipsized(holder.moonPhaseText) || WeatherFormatter.isEllipsized(holder.summaryText)
                            || WeatherFormatter.isEllipsized(holder.windDirectionText)) {
                        holder.detailLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * A holder is stored as its row view's tag. Its fields are filled once when the row is
     * inflated and reused on every later bind of that row.
     */
    public class ViewHolder {

        ViewGroup adContainer;

        /**
         * These two layouts are toggled in opposite ways: the single temperature shows for hourly
         * rows and the min/max pair shows for daily rows.
         */
        LinearLayout temperatureLayout;
        LinearLayout minMaxTemperatureLayout;
        TextView timeText;
        TextView dateText;
        TextView humidityText;
        TextView chanceOfRainText;
        TextView precipitationText;
        TextView windSpeedText;
        TextView windChillText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView ozoneText;
        TextView pressureText;
        TextView temperatureText;
        TextView minTemperatureText;
        TextView maxTemperatureText;
        TextView windDirectionText;
        TextView dayText;
        TextView summaryText;
        TextView temperatureUnitLabel;
        TextView moonPhaseText;
        TextView uvIndexText;
        ImageView weatherIcon;
        ImageView backgroundImage;
        /**
         * This view carries the click listener that opens the detail dialog for the row's current
         * position.
         */
        View detailItemView;
        /**
         * This area is shown only when the posted check in updateDetailVisibility finds a cut-off
         * text.
         */
        View detailLayout;
        View blurView;
    }
}
