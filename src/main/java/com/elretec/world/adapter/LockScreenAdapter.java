/*
 * Builds and keeps up to date the two lock-screen pager pages from one WeatherEntity. The
 * constructor stores the entity and its UTC offset, joins the static unit-change registries and
 * starts the per-minute clock receiver. It also creates the ad views in static fields of
 * ForecastType. The ViewPager then calls instantiateItem, which inflates one layout per position
 * and fills it through bindHomeCard or bindDetails; refreshPages swaps in new data and forces both
 * pages to be rebuilt. The clock views captured while binding page 0 are shared with updateTime,
 * and a settings dialog on that page writes preferences and starts or stops the lock service.
 */
package com.elretec.world.adapter;

import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elretec.world.FeatureFlags;
import com.elretec.world.R;
import com.elretec.world.utils.AdFactory;
import com.elretec.world.utils.NotificationChecker;
import com.elretec.world.utils.NotificationHelper;
import com.elretec.world.utils.TimeFormatter;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.Precipitation;
import com.elretec.world.models.WindSpeed;
import com.elretec.world.models.weather.Currently;
import com.elretec.world.models.weather.DataDay;
import com.elretec.world.models.weather.DataHour;
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.service.ServiceLockScreen;
import com.elretec.world.weather.ForecastType;
import com.elretec.world.weather.listener.LockActionHandler;
import com.elretec.world.weather.listener.LockActionListener;
import com.elretec.world.weather.listener.touch.UnitsRefreshListener;
import com.elretec.world.weather.listener.scroll.WindSpeedUnitListener;
import com.elretec.world.weather.listener.item.PressurePrecipitationListener;
import com.elretec.world.weather.indicator.IndicatorListener;
import com.elretec.world.weather.customview.UnlockBar;
import com.google.android.gms.ads.AdListener;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Two-page pager for the lock screen: page 0 is the clock and current-weather card with the unlock
 * bar, and page 1 is the detailed forecast. The constructor registers this adapter in the static
 * listener registries of ForecastType and registers a time-tick receiver. destroyItem() removes
 * it from those registries, and the owner must call release() to drop the receiver.
 */
public class LockScreenAdapter extends PagerAdapter implements LockActionListener, UnitsRefreshListener, WindSpeedUnitListener,
        PressurePrecipitationListener {
    /**
     * Called from the onAdOpened handler of both the banner and the native ad, and only when a
     * callback was supplied.
     */
    public interface AdCallback {
        void onAdFinished();
    }

    /**
     * The Service handed to the constructor; it inflates layouts, reads preferences, owns the
     * time-tick registration and starts or stops ServiceLockScreen.
     */
    private Context context;
    /**
     * Used only by onTouchPage, to stop touch interception while a page handles a gesture.
     */
    private ViewPager viewPager;
    /**
     * Clock views from the most recently bound page 0, assigned in bindHomeCard; updateTime writes
     * nothing until both are non-null, so ticks before page 0 is bound do nothing.
     */
    private TextView hourText, amPmText;
    /**
     * May be null; both bind methods then skip every weather field.
     */
    private WeatherEntity weatherEntity;
    private String locationName;
    private LockActionHandler actionListener;
    private NotificationChecker notificationChecker;
    private IndicatorListener indicatorListener;
    private AdCallback adCallback;
    /**
     * Location offset from UTC in milliseconds, for example an offset of "5.5" hours gives 5.5 *
     * 60 * 60 * 1000 = 19,800,000; it stays 0 without an entity or when the offset does not parse.
     */
    private int timeOffsetMillis = 0;

    /**
     * Registration in the ForecastType notifiers happens only here, and the receiver registered
     * below stays active until release() is called.
     */
    public LockScreenAdapter(Service service, WeatherEntity weatherEntity, String locationName, LockActionHandler 
            actionListener, AdCallback adCallback, IndicatorListener indicatorListener,
                             NotificationChecker notificationChecker, ViewPager viewPager) {
        this.context = service;
        this.weatherEntity = weatherEntity;
        this.actionListener = actionListener;
        this.adCallback = adCallback;
        this.indicatorListener = indicatorListener;
        this.locationName = locationName;
        ForecastType.WindSpeedNotifier.register(this);
        ForecastType.PressurePrecipitationNotifier.register(this);
        ForecastType.UnitsRefresher.register(this);
        this.notificationChecker = notificationChecker;
        this.viewPager = viewPager;
        // ACTION_TIME_TICK is sent once a minute and only to receivers registered in code, so the
        // clock on page 0 advances only while this registration lives.
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // The ad views go into static fields of ForecastType here, before any page is bound,
        // because both bind methods attach whatever those fields hold at bind time.
        if (FeatureFlags.adsEnabled) {
            this.loadBannerAd();
            this.loadNativeAd();
        }

        // The offset is parsed as a float, so fractional zones work, for example "-3" gives
        // -10,800,000; an int holds any realistic offset because Integer.MAX_VALUE milliseconds is
        // about 596 hours.
        if (weatherEntity != null) {
            try {
                float offset = Float.parseFloat(weatherEntity.getOffset());
                timeOffsetMillis = (int) (offset * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
                // ignore
            }
        }
    }

    @Override
    public void onUnitsRefreshed() {

    }

    @Override
    public void onWindSpeedUnitChanged() {

    }

    @Override
    public void onPressureUnitChanged() {

    }

    @Override
    public void onPrecipitationUnitChanged() {

    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; catching it
     * means a second release() call only logs instead of failing.
     */
    public void release(){
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e){
            DebugLog.loge(e);
        }
    }

    /**
     * Takes the weather LockScreen now has (the cache, then each fetch) and builds both pages anew.
     */
    public void refreshPages(WeatherEntity weatherEntity) {
        // With a null argument the previous entity, name and offset are kept, but the pages are
        // still rebuilt; with data, the formatted address replaces the name given to the
        // constructor.
        if (weatherEntity != null) {
            this.weatherEntity = weatherEntity;
            locationName = weatherEntity.getAddressFormatted();
            // Same hours-to-milliseconds conversion as in the constructor, for example an offset
            // of "1" gives 3,600,000.
            timeOffsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
        }
        notifyDataSetChanged();
    }

    /** Every page is built anew on notifyDataSetChanged, so refreshPages shows what it was handed. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * The banner view is shared through ForecastType.bannerAdView. A failed load hides it so
     * the empty slot takes no space.
     */
    private void loadBannerAd() {
        // The test banner id replaces the lock-screen id only when FeatureFlags.useTestAds is set.
        if (FeatureFlags.adsEnabled) {
            String idBannerAd = context.getString(R.string.banner_medium_ad_lock_screen);
            if (FeatureFlags.useTestAds) {
                idBannerAd = context.getString(R.string.banner_test_id);
            }
            // The handlers read ForecastType.bannerAdView when they run, not when they are
            // created, so they act on whatever view the field holds at that time.
            ForecastType.bannerAdView = AdFactory.createBannerAd(context, idBannerAd, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    ForecastType.bannerAdView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    ForecastType.bannerAdView.setVisibility(View.VISIBLE);
                }

                // Opening the ad notifies the owner through adCallback when one was supplied.
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (adCallback != null) {
                        adCallback.onAdFinished();
                    }
                }
            });
        }
    }

    /**
     * Works like loadBannerAd, but it has no ad id choice and it null-checks the shared field
     * before changing visibility.
     */
    private void loadNativeAd() {
        if (FeatureFlags.adsEnabled) {
            // The native ad is shared through ForecastType.nativeAdView, which is null-checked
            // before its visibility is changed.
            ForecastType.nativeAdView = AdFactory.createNativeAd(context, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (ForecastType.nativeAdView != null) {
                        ForecastType.nativeAdView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (ForecastType.nativeAdView != null) {
                        ForecastType.nativeAdView.setVisibility(View.VISIBLE);

                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (adCallback != null) {
                        adCallback.onAdFinished();
                    }
                }
            });
        }
    }

    /**
     * Fixed at two to match the two cases handled in instantiateItem.
     */
    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each call inflates a new layout with a null parent, fills it and adds it to the
        // container; the returned view is also the key that isViewFromObject compares.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        View view = new View(context);
        // Position 0 is the home card with the clock and unlock bar, and position 1 is the
        // detailed forecast; other positions do not occur while getCount returns 2.
        switch (position) {
            case 0:
                view = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                assert view != null;
                container.addView(view, 0);
                // A fresh holder per page keeps that page's views and its own lazily built
                // settings dialog.
                ViewHolder viewHolderH = new ViewHolder();
                bindHomeCard(view, viewHolderH);
                break;
            case 1:
                view = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                assert view != null;
                container.addView(view, 1);
                ViewHolder viewHolder = new ViewHolder();
                bindDetails(view, viewHolder);
                break;

        }
        return view;
    }

    /**
     * Fills page 1 from weatherEntity; with a null entity nothing is bound at all, not even the
     * banner, and the layout keeps its defaults.
     */
    private void bindDetails(View view, final LockScreenAdapter.ViewHolder holder) {
        if (weatherEntity != null) {
            int icon = WeatherFormatter.getWeatherIcon(weatherEntity.getCurrently().getIcon());
            String summary = weatherEntity.getCurrently().getSummary();
            // A summary containing "Humid" overrides the icon from the icon code with the humidity
            // drawable; the summary must be non-null here.
            if (summary.contains("Humid")) {
                icon = R.drawable.humidity;
            }
            // Both flags are stored as strings; Boolean.parseBoolean returns true only for "true"
            // in any case, so a missing key means Celsius and 24-hour time.
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
            boolean is12Hour = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            holder.llAdsBanner = (LinearLayout) view.findViewById(R.id.ll_ads_banner_lock_screen);
            holder.llNativeAdTop = (LinearLayout) view.findViewById(R.id.ll_native_adview_lock_top);
            holder.llNativeAdBottom = (LinearLayout) view.findViewById(R.id.ll_native_adview_lock_botton);
            // The same banner view instance from ForecastType is attached here every time page 1
            // is rebuilt.
            AdFactory.attachAdView(holder.llAdsBanner, ForecastType.bannerAdView);
            holder.tvTemperatureDetails = (TextView) view.findViewById(R.id.tv_temperature_lock_details);
            holder.tvTypeTemperatureDetails = (TextView) view.findViewById(R.id.tv_type_temperature_details);
            holder.tvTemperatureMaxDetails = (TextView) view.findViewById(R.id.tv_temperature_max_lock_details);
            holder.tvTemperatureMinDetails = (TextView) view.findViewById(R.id.tv_temperature_min_lock_details);
            holder.tvWindDetails = (TextView) view.findViewById(R.id.tv_wind_details);
            holder.tvWindSpeedDetails = (TextView) view.findViewById(R.id.tv_wind_speed_details);
            holder.tvSummaryDetails = (TextView) view.findViewById(R.id.tv_summary_details);
            holder.ivPrecipType = (ImageView) view.findViewById(R.id.iv_precip_type_lock_details);
            holder.rvDayDetails = (RecyclerView) view.findViewById(R.id.rv_day_lock_details);
            holder.rvHourDetails = (RecyclerView) view.findViewById(R.id.rv_hour_lock_details);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name_lock);
            holder.tvHumidity = (TextView) view.findViewById(R.id.tvHumidity);
            holder.tvPrecipitation = (TextView) view.findViewById(R.id.tvPrecipitation);
            holder.tvWillHome = (TextView) view.findViewById(R.id.tvWillHome);
            holder.tvSunrise = (TextView) view.findViewById(R.id.tvSunrise);
            holder.tvDewPoint = (TextView) view.findViewById(R.id.tvDewPoint);
            holder.tvCloudCover = (TextView) view.findViewById(R.id.tvCloudCover);
            holder.tvPressure = (TextView) view.findViewById(R.id.tvPressure);
            holder.tvSunset = (TextView) view.findViewById(R.id.tvSunset);
            holder.tvChanceOfRain = (TextView) view.findViewById(R.id.tv_chance_of_rain);
            holder.tvUvIndex = (TextView) view.findViewById(R.id.tv_uv_index);
            holder.tvMoonPhases = (TextView) view.findViewById(R.id.tv_moon_phases);
            holder.ivMoonPhases = (ImageView) view.findViewById(R.id.iv_moon_phases);
            holder.ivWeatherHome = (ImageView) view.findViewById(R.id.ivWeatherHome);
            holder.ivShareDetails = (ImageView) view.findViewById(R.id.iv_share_details_lock);
            holder.ivRateDetails = (ImageView) view.findViewById(R.id.iv_rate_details_lock);
            Currently currently = weatherEntity.getCurrently();
            // The daily list must have at least one entry, because index 0 is read below as
            // today's values.
            ArrayList<DataDay> dataDays = weatherEntity.getDaily().getData();
            ArrayList<DataHour> dataHours = weatherEntity.getHourly().getData();
            DataDay dataDay = weatherEntity.getDaily().getData().get(0);
            // The day list gets this timezone id, while the hour list and sunrise or sunset times
            // use timeOffsetMillis.
            final String timezone = weatherEntity.getTimezone();

            holder.tvName.setText(locationName);
            holder.tvName.setSelected(true);
            // Share and rate both forward the tapped view with true, so the handler tells them
            // apart by the view; the Done button in the settings dialog passes false.
            holder.ivShareDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onViewClick(v, true);
                }
            });
            holder.ivRateDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onViewClick(v, true);
                }
            });
            // Cloud cover and humidity arrive as fractions, for example 0.63 * 100 = 63.0, which
            // rounds to 63 and shows as "63 %".
            holder.tvCloudCover.setText(String.valueOf(Math.round(currently.getCloudCover() * 100)) + " %");
            holder.ivPrecipType.setImageResource(icon);
            holder.ivWeatherHome.setImageResource(icon);
            holder.tvHumidity.setText(String.valueOf(Math.round(currently.getHumidity() * 100)) + " %");
            // Pressure is shown rounded with the mbar unit and is not converted.
            holder.tvPressure.setText(String.valueOf(Math.round(currently.getPressure())) + " " +
                    context.getString(R.string.unit_mbar));
            // Source temperatures are Fahrenheit; the dew point is converted only when the Celsius
            // setting is active, for example 50°F becomes 10.
            holder.tvDewPoint.setText(String.valueOf(Math.round(isFahrenheit ? currently.getDewPoint() : WeatherFormatter.fahrenheitToCelsius(currently.getDewPoint()))));
            holder.tvSummaryDetails.setText(WeatherFormatter.translateSummary(currently.getSummary(), context));
            holder.tvWindDetails.setText(WeatherFormatter.getWindDirection(currently.getWindBearing(), context));
            holder.tvUvIndex.setText(WeatherFormatter.getUvIndexText(context,currently.getUvIndex()));
            // The moon phase comes as a string that must parse as a double; bindDetails has no try
            // block, so a parse failure leaves this method.
            holder.tvMoonPhases.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0)
                    .getMoonPhase()), context));
            holder.ivMoonPhases.setImageResource(WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily()
                    .getData().get(0).getMoonPhase())));
            // Builds text such as "(name) 35%": the precipitation probability 0.357 becomes
            // (int)(35.7) = 35, because the cast truncates; a null probability counts as "0" and
            // an unparsable one appends 0.
            StringBuilder builder=new StringBuilder();
            builder.append("(").append(WeatherFormatter.getPrecipTypeName(context,currently.getPrecipType())).append(")");
            try {
                builder.append(" ").append((int)(Float.parseFloat(currently.getPrecipProbability()==null?"0" : currently.getPrecipProbability())*100));
            }catch (NumberFormatException e){
                builder.append(" ").append(0);
            }
            builder.append("%");
            holder.tvChanceOfRain.setText(builder.toString().trim());
            if (!is12Hour) {
                // Sunrise and sunset are in seconds; the 1000L factor keeps the product in long
                // arithmetic before the location offset is applied and the pattern is chosen by
                // the 12-hour flag.
                holder.tvSunrise.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffsetMillis, "HH:mm"));
                holder.tvSunset.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffsetMillis, "HH:mm"));
            } else {
                holder.tvSunrise.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffsetMillis, "hh:mm a"));
                holder.tvSunset.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffsetMillis, "hh:mm a"));
            }
            // At least one integer digit and up to six decimals with trailing zeros dropped, for
            // example 0.5 gives "0.5" and 2.0 gives "2".
            DecimalFormat df = new DecimalFormat("#0.######");
            // Wind speed is kept in mph; a missing preference means km/h, Ms selects metres per
            // second, and any other stored value falls through to the mph branch.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Kmh.toString())) {
                holder.tvWindSpeedDetails.setText(Math.round(WeatherFormatter.mphToKmh(currently.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", com.elretec.world.models.WindSpeed.Kmh.toString()).equals(com.elretec.world.models.WindSpeed.Ms.toString())) {
                holder.tvWindSpeedDetails.setText(Math.round(WeatherFormatter.mphToMs(currently.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else {
                holder.tvWindSpeedDetails.setText(Math.round(currently.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }

            // Precipitation intensity is converted to millimetres unless the stored unit differs
            // from mm, in which case the raw inch value is shown.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", com.elretec.world.models.Precipitation.mm.toString()).equals(com.elretec.world.models.Precipitation.mm.toString())) {
                holder.tvPrecipitation.setText(df.format(WeatherFormatter.toMillimeters(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));
            } else {
                holder.tvPrecipitation.setText(df.format(currently.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            if (isFahrenheit) {
                holder.tvWillHome.setText("" + Math.round(currently.getApparentTemperature()));
                holder.tvTypeTemperatureDetails.setText("f");
                holder.tvTemperatureDetails.setText("" + Math.round(currently.getTemperature()));
                holder.tvTemperatureMinDetails.setText("" + Math.round(dataDay.getTemperatureMin()));
                holder.tvTemperatureMaxDetails.setText("" + Math.round(dataDay.getTemperatureMax()));
            } else {
                holder.tvWillHome.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getApparentTemperature())));
                holder.tvTypeTemperatureDetails.setText("c");
                // Only rounded Celsius values from 1 to 9 get a leading zero, for example 41°F
                // gives 5 and shows as "05"; 0 and negative values show as they are, such as "-3".
                // The non-short-circuit & gives the same result as && here because both sides are
                // plain comparisons.
                if ((Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) > 0)) {
                    holder.tvTemperatureDetails.setText("0" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    holder.tvTemperatureDetails.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())));
                }
                holder.tvTemperatureMinDetails.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMin())));
                holder.tvTemperatureMaxDetails.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMax())));
            }

            // A new hour adapter is created on every bind with the current offset and flags, so
            // unit or format changes appear after refreshPages.
            HourForecastAdapter hourForecastAdapter = new HourForecastAdapter(context, dataHours, timeOffsetMillis, isFahrenheit, is12Hour, null, this);
            LinearLayoutManager hourLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            holder.rvHourDetails.setLayoutManager(hourLayoutManager);
            holder.rvHourDetails.setItemAnimator(new DefaultItemAnimator());
            holder.rvHourDetails.setAdapter(hourForecastAdapter);
            hourForecastAdapter.notifyDataSetChanged();

            DayForecastAdapter dayForecastAdapter = new DayForecastAdapter(context, dataDays, timezone, isFahrenheit, null, null);
            LinearLayoutManager dayLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            holder.rvDayDetails.setLayoutManager(dayLayoutManager);
            holder.rvDayDetails.setItemAnimator(new DefaultItemAnimator());
            // With nested scrolling off, the day list scrolls together with its parent instead of
            // on its own.
            holder.rvDayDetails.setNestedScrollingEnabled(false);
            // The 600-pixel minimum height applies only from API 23 onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.rvDayDetails.setMinimumHeight(600);
            }
            holder.rvDayDetails.setAdapter(dayForecastAdapter);
            dayForecastAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills page 1's counterpart, the home card; the whole body sits in one try block, so any
     * failure is logged and the page keeps whatever was bound before the failure.
     */
    private void bindHomeCard(View view, final LockScreenAdapter.ViewHolder holder) {
        try {
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
            boolean is12Hour = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            holder.llNativeLeft = (LinearLayout) view.findViewById(R.id.ll_native_lock_left);
            holder.tvSummary = (TextView) view.findViewById(R.id.tv_summary_lock);
            holder.tvTypeTemperature = (TextView) view.findViewById(R.id.tv_type_temperate_lock);
            holder.tvTimeHour = (TextView) view.findViewById(R.id.tv_time_hour_lock);
            holder.tvTypeTimeHome = (TextView) view.findViewById(R.id.tv_type_time_lock_home);
            holder.tvTimeDay = (TextView) view.findViewById(R.id.tv_time_day_lock);
            holder.tvTemperature = (TextView) view.findViewById(R.id.tv_temperature_lock);
            holder.tvTemperatureMax = (TextView) view.findViewById(R.id.tv_temperature_max_lock);
            holder.tvTemperatureMin = (TextView) view.findViewById(R.id.tv_temperature_min_lock);
            holder.tvWindSpeed = (TextView) view.findViewById(R.id.tv_wind_speed);
            holder.ivThumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail_weather);
            holder.rvHourWeather = (RecyclerView) view.findViewById(R.id.rv_hour_weather);
            holder.ivSetting = (ImageView) view.findViewById(R.id.iv_setting_lock);
            holder.ivCamera = (ImageView) view.findViewById(R.id.iv_camera_lock);
            holder.tvAddress = (TextView) view.findViewById(R.id.tv_address_lock);
            holder.unlockBar = (UnlockBar) view.findViewById(R.id.iv_unlock);
            AdFactory.attachAdView(holder.llNativeLeft, ForecastType.nativeAdView);
            // These become the targets of updateTime; each rebuild of page 0 replaces them with
            // the new page's views.
            hourText = holder.tvTimeHour;
            amPmText = holder.tvTypeTimeHome;

            // Reset puts the bar back to its start state on each newly built page before its
            // listeners are attached.
            holder.unlockBar.reset();
            holder.unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                @Override
                public void onUnlock() {
                    if(indicatorListener!= null)
                        indicatorListener.dismissLockScreen();
                }
            });
            // Returning false after asking the indicator listener to disallow interception lets
            // the UnlockBar still receive and handle the event itself.
            holder.unlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    indicatorListener.disallowTouchIntercept();
                    return false;
                }
            });
            // The click is forwarded to the handler first, then the settings dialog for this
            // page's holder opens.
            holder.ivSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onViewClick(v, true);
                    LockScreenAdapter.this.showSettingsDialog(holder, v);
                }
            });
            holder.ivCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onViewClick(v, true);
                }
            });
            if (weatherEntity != null) {
                Currently currently = weatherEntity.getCurrently();
                DataDay dataDay = weatherEntity.getDaily().getData().get(0);
                int icon = WeatherFormatter.getWeatherIcon(currently.getIcon());
                String summary = currently.getSummary();
                if (summary.contains("Humid")) {
                    icon = R.drawable.humidity;
                }

                holder.unlockBar.setContentDescription("Gif");
                holder.tvAddress.setText(locationName);
                // The day label uses the device's current time and default locale, not the
                // location offset.
                holder.tvTimeDay.setText(new SimpleDateFormat("EEE." + WeatherFormatter.getDatePattern(context)).format(Calendar
                        .getInstance().getTime()));
                holder.tvSummary.setText(WeatherFormatter.translateSummary(currently.getSummary(), context));
                holder.ivThumbnail.setImageResource(icon);
                // Fills the clock at once instead of waiting up to a minute for the next tick;
                // because it sits inside the null check, a page built without weather shows no
                // time until the first tick.
                updateTime();
                if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                    holder.tvWindSpeed.setText(Math.round(WeatherFormatter.mphToKmh(currently.getWindSpeed())) + " " + context.getString(R.string.distance_km));
                } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                    holder.tvWindSpeed.setText(Math.round(WeatherFormatter.mphToMs(currently.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
                } else {
                    holder.tvWindSpeed.setText(Math.round(currently.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
                }

                if (isFahrenheit) {
                    holder.tvTemperature.setText("" + Math.round(currently.getTemperature()));
                    holder.tvTemperatureMin.setText(context.getString(R.string.max_temperature) + Math.round(dataDay.getTemperatureMax()));
                    holder.tvTemperatureMax.setText(context.getString(R.string.min_temperature) + Math.round(dataDay.getTemperatureMin()));
                    holder.tvTypeTemperature.setText("f");
                } else {
                    holder.tvTypeTemperature.setText("c");
                    if ((Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) > 0)) {
                        holder.tvTemperature.setText("0" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())));
                    } else {
                        holder.tvTemperature.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())));
                    }
                    holder.tvTemperatureMin.setText(context.getString(R.string.max_temperature) + Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMax())));
                    holder.tvTemperatureMax.setText(context.getString(R.string.min_temperature) + Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMin())));
                }
                // Same hourly list setup as in bindDetails, but inside the home card's horizontal
                // row.
                ArrayList<DataHour> dataHours = weatherEntity.getHourly().getData();
                HourForecastAdapter hourForecastAdapter = new HourForecastAdapter(context, dataHours, timeOffsetMillis, isFahrenheit, is12Hour, null, this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                holder.rvHourWeather.setLayoutManager(layoutManager);
                holder.rvHourWeather.setItemAnimator(new DefaultItemAnimator());
                holder.rvHourWeather.setAdapter(hourForecastAdapter);
                hourForecastAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The dialog is built once per holder and reused; each call re-reads the stored states and
     * sets new listeners on the same toggles.
     */
    private void showSettingsDialog(final ViewHolder holder, View view) {
        if (holder.settingsDialog == null) {
            holder.settingsDialog = new Dialog(context);
            holder.settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View dialogView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_rename, null);
            // requestFeature must run before setContentView, because a window feature cannot be
            // requested once content has been added.
            holder.settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // The context is a Service with no activity window token, so the dialog is given a
            // system alert window type in order to show at all.
            holder.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            holder.settingsDialog.setContentView(dialogView);
            holder.settingsDialog.setCancelable(true);
            WeatherFormatter.resizeDialog(context, dialogView, 90, -1);
        }
        final ToggleButton toggleLockSceen = (ToggleButton) holder.settingsDialog.findViewById(R.id.tg_lock_screen_menu);
        final ToggleButton toggleNotifi = (ToggleButton) holder.settingsDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView tvDone = (TextView) holder.settingsDialog.findViewById(R.id.tvDoneLock);

        // The notification state is read as a string and the lock-screen state as a boolean,
        // matching how each listener below saves them.
        toggleNotifi.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", context)));
        toggleLockSceen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        // The notification toggle accepts taps only while notificationChecker reports
        // notifications enabled; its listener checks again and shows a toast otherwise.
        if (notificationChecker.isNotificationEnabled()) {
            toggleNotifi.setClickable(true);
        } else {
            toggleNotifi.setClickable(false);
        }
        toggleLockSceen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The service is started or stopped before the flag is saved, so the saved flag
                // follows the action just taken.
                if (b) {
                    startLockService();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
                } else {
                    stopLockService();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                }
            }
        });
        toggleNotifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (notificationChecker.isNotificationEnabled()) {
                    if (b) {
                        NotificationHelper.startDailyNotification(context);
                        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", context);
                    } else {
                        NotificationHelper.cancelDailyNotification(context);
                        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", context);
                    }
                } else {
                    Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done forwards with false, closes the dialog, then broadcasts the unlock action.
                actionListener.onViewClick(v, false);
                holder.settingsDialog.dismiss();
                sendUnlockBroadcast();
            }
        });
        holder.settingsDialog.show();
    }

    private void startLockService() {
        Intent intent = new Intent(context, ServiceLockScreen.class);
        context.startService(intent);
    }

    private void stopLockService() {
        Intent intent = new Intent(context, ServiceLockScreen.class);
        context.stopService(intent);
    }

    /**
     * An implicit broadcast with this custom action reaches any receiver registered for it.
     */
    private void sendUnlockBroadcast() {
        Intent intent = new Intent("com.elretec.world.unlock");
        context.sendBroadcast(intent);
    }

    /**
     * Runs for either page; the cast requires the container to be a ViewPager, and the
     * unregistering undoes the three registrations made in the constructor.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        ForecastType.WindSpeedNotifier.unregister(this);
        ForecastType.PressurePrecipitationNotifier.unregister(this);
        ForecastType.UnitsRefresher.unregister(this);
    }

    /**
     * Identity comparison works because instantiateItem returns the page view itself as the key
     * object.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    /**
     * Calling requestDisallowInterceptTouchEvent(true) on the ViewPager stops it and its ancestors
     * from intercepting for the current gesture, so a touched page is not swiped away.
     */
    @Override
    public void onTouchPage(View view, int page) {
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Field initializers run before the constructor body, so this receiver already exists when the
     * constructor registers it, even though it is declared further down.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LockScreenAdapter.this.updateTime();
        }
    };

    /**
     * Uses the device clock, not timeOffsetMillis; in 12-hour mode it writes, for example, "02:05"
     * and the AM/PM marker for 14:05, and in 24-hour mode it writes "14:05" and clears the marker
     * view.
     */
    @Override
    public void updateTime() {
        if(hourText!=null && amPmText!=null) {
            try {
                if (!Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H",
                        context))) {
                    hourText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    amPmText.setText("");
                } else {
                    String hour = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                    String amPm = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                    hourText.setText(hour);
                    amPmText.setText(amPm);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * One holder per bound page: page 0 fills the home fields and page 1 the detail fields, so
     * each instance leaves the other group null.
     */
    private class ViewHolder {
        /**
         * Created on the first settings tap and reused after that, so the dialog views persist for
         * the life of the page.
         */
        private Dialog settingsDialog;
        TextView tvTimeHour;
        TextView tvTypeTimeHome;
        TextView tvTimeDay;
        TextView tvTypeTemperature;
        TextView tvTemperature;
        TextView tvTemperatureMax;
        TextView tvTemperatureMin;
        TextView tvWindSpeed;
        TextView tvAddress;
        TextView tvSummary;
        TextView tvWillHome;
        TextView tvSunrise;
        TextView tvName;
        TextView tvDewPoint;
        TextView tvCloudCover;
        TextView tvPressure;
        TextView tvSunset;
        TextView tvChanceOfRain;
        TextView tvUvIndex;
        TextView tvMoonPhases;
        TextView tvHumidity;
        TextView tvPrecipitation;
        TextView tvTemperatureDetails;
        TextView tvTypeTemperatureDetails;
        TextView tvTemperatureMaxDetails;
        TextView tvTemperatureMinDetails;
        TextView tvWindSpeedDetails;
        TextView tvWindDetails;
        TextView tvSummaryDetails;
        ImageView ivShareDetails;
        ImageView ivRateDetails;
        ImageView ivCamera;
        ImageView ivSetting;
        ImageView ivThumbnail;
        ImageView ivPrecipType;
        ImageView ivWeatherHome;
        ImageView ivMoonPhases;
        RecyclerView rvHourWeather;
        RecyclerView rvHourDetails;
        RecyclerView rvDayDetails;
        UnlockBar unlockBar;
        LinearLayout llNativeLeft;
        LinearLayout llAdsBanner;
        LinearLayout llNativeAdTop;
        LinearLayout llNativeAdBottom;
    }
}
