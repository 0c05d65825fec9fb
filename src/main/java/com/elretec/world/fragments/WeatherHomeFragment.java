/*
 * Shows the weather for one saved address on the home page, or an ad page in its place when the
 * address is flagged as an ad slot. setLocation picks which page to show and either renders cached
 * weather or calls loadWeatherData, which uses fresh cached data or asks WeatherFetcher for a
 * network request. The fetcher reports back through onSuccess or onError, and onSuccess stamps,
 * renders and stores the result. updateUI fills the weather views, rebuilds both forecast
 * adapters, and keeps the current block, today's entry, the hourly and daily lists, the timezone
 * and the offset in fields. The unit and format callbacks later re-render from those fields
 * without a new request, and the click handlers pass the same lists on to the list and detail
 * screens.
 */
package com.elretec.world.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elretec.world.R;
import com.elretec.world.adapter.DayForecastAdapter;
import com.elretec.world.adapter.HourForecastAdapter;
import com.elretec.world.request.RequestType;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.utils.AdFactory;
import com.elretec.world.utils.AppActions;
import com.elretec.world.utils.TimeFormatter;
import com.elretec.world.request.WeatherFetcher;
import com.elretec.world.weather.ForecastType;
import com.elretec.world.weather.listener.OnItemClickListener;
import com.elretec.world.weather.listener.LockActionHandler;
import com.elretec.world.weather.listener.LockActionListener;
import com.elretec.world.database.ApplicationModules;
import com.elretec.world.database.Preference;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.Precipitation;
import com.elretec.world.models.Pressure;
import com.elretec.world.models.WindSpeed;
import com.elretec.world.models.weather.Currently;
import com.elretec.world.models.weather.DataDay;
import com.elretec.world.models.weather.DataHour;
import com.elretec.world.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Implements the refresh, click and item callbacks itself, so the swipe layout, buttons, adapters
 * and fetcher all report back to this one instance. BaseWeatherFragment supplies mainActivity, the
 * unit and clock-format flags, and the default callback handling that each override reaches
 * through super.
 */
public class WeatherHomeFragment extends BaseWeatherFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OnItemClickListener,
    LockActionHandler, LockActionListener {

    /**
     * Argument keys: newInstance writes both, and onCreateView reads the address back under
     * KEY_ADDRESS.
     */
    private static final String KEY_ADDRESS = "Address";
    private static final String KEY_LOAD = "Load";
    private LinearLayout locationClickArea, nativeAdHome, adsTwo, adBannerBottom, nativeAdBottom, currentlyDetail, weatherDetailContainer;
    private LinearLayout weatherContainer;
    private RelativeLayout adsContainer;
    private TextView temperatureText;
    private TextView temperatureTypeText;
    private TextView maxTempText;
    private TextView minTempText;
    private TextView rainProbabilityText;
    private TextView windText;
    private TextView summaryText;
    private TextView humidityText;
    private TextView precipitationText;
    private TextView apparentTempText;
    private TextView sunriseText;
    private TextView dewPointText;
    private TextView cloudCoverText;
    private TextView uvIndexText;
    private TextView pressureText;
    private TextView sunsetText;
    private TextView detailCurrentlyText;
    private TextView detailWeatherText;
    private TextView chanceOfRainText;
    private TextView moonPhaseText;
    private ImageView moonPhaseIcon;
    private ImageView precipTypeIcon;
    private ImageView weatherIcon;
    private ImageView rateIcon, shareIcon;
    private WeatherDialogs detailDialog;
    /**
     * Starts as an empty Address, then is replaced by the argument in onCreateView and by each
     * non-null address passed to setLocation.
     */
    private Address address = new Address();
    private TextView dateText, hourText, hourTypeText;
    private RecyclerView dailyRecycler, hourlyRecycler;
    private HourForecastAdapter hourlyAdapter;
    private DayForecastAdapter dailyAdapter;
    private View rootView;
    private ScrollView weatherScroll, adsScroll;
    /**
     * Start as empty models so the unit callbacks have objects to read before the first updateUI;
     * afterwards they hold the entity's current block and its first daily entry.
     */
    private Currently currently = new Currently();
    private DataDay today = new DataDay();
    /**
     * Replaced by updateUI with the entity's lists; while they are still the empty starting lists,
     * the More buttons in onClick do nothing.
     */
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();
    /**
     * Offset of the location from UTC in milliseconds, derived in updateUI from the entity's
     * offset in hours; the date, hour, sunrise and sunset labels and the hourly adapter are
     * formatted with it.
     */
    private int timezoneOffsetMs = 0;
    /**
     * Timezone name from the entity, null until the first updateUI. onTimeFormatChanged uses that
     * null as its no-data-yet test, and the daily adapter and list screens receive it.
     */
    private String timezone;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Last entity rendered by updateUI. loadWeatherData skips re-rendering cached data once it is
     * set, and onItemAction and the weather detail dialog read from it.
     */
    private WeatherEntity weatherData;
    private WeatherFetcher weatherFetcher;
    /**
     * When true, updateUI also writes each rendered entity to preferences; this field is assigned
     * only in setLocation.
     */
    private boolean loadFromCache;


    /**
     * Packs the address and the cache flag into the arguments bundle, which Android restores when
     * it re-creates the fragment; putSerializable requires Address to be Serializable.
     */
    public static WeatherHomeFragment newInstance(Address address, boolean loadFromCache) {
        WeatherHomeFragment fragment = new WeatherHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_LOAD, loadFromCache);
        bundle.putSerializable(KEY_ADDRESS, address);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        bindViews();

        // The bottom banner is hidden only when more than three addresses are saved: four
        // addresses give GONE, while three, or a null list, give VISIBLE.
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getBottomAdBanner().setVisibility(View.GONE);
        } else
            mainActivity.getBottomAdBanner().setVisibility(View.VISIBLE);

        // Replaces the empty default with the address from newInstance; loadFromCache is set by
        // setLocation, not here.
        address = (Address) getArguments().getSerializable(KEY_ADDRESS);
        // The fetcher gets this fragment as its callback target, so results come back through
        // onSuccess and onError; loadWeatherData relies on it being created here first.
        this.weatherFetcher = new WeatherFetcher(this);
        return rootView;
    }


    /**
     * Switches the page to a new address and must run after onCreateView, since it writes to the
     * bound containers and scroll views. A null address is ignored entirely; otherwise the banner
     * rule, the title and either the ad page or the weather page are refreshed.
     */
    public void setLocation(Address address, boolean loaded) {
        if (address != null) {
            this.address = address;
            this.loadFromCache = loaded;

            // An ad-slot address shows the ad container instead of the weather and never triggers
            // a weather load.
            boolean adView = this.address.isAdView();

            assert mainActivity != null;
            // Same banner rule as onCreateView, re-applied on each address switch.
            if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
                mainActivity.getBottomAdBanner().setVisibility(View.GONE);
            } else
                mainActivity.getBottomAdBanner().setVisibility(View.VISIBLE);

            // A current-location entry with no formatted address gets the localized
            // current-location label, stored on the address itself, so later titles, log lines and
            // list screens show that label too.
            if ((this.address.getFormatted_address() == null || this.address.getFormatted_address().isEmpty()) && this.address.isCurrentAddress) {
                this.address.setFormatted_address(getString(R.string.txt_current_location));
            }
            mainActivity.setTitleText(this.address.getFormatted_address());

            if (adView) {
                weatherContainer.setVisibility(View.GONE);
                adsContainer.setVisibility(View.VISIBLE);
                // Both ad slots on the ad page are loaded and the page is scrolled back to its
                // top.
                AdFactory.loadAd(adsTwo, ForecastType.adKey);
                AdFactory.loadAd(nativeAdHome, ForecastType.nativeAdKey);
                adsScroll.fullScroll(ScrollView.FOCUS_UP);
            } else {
                weatherContainer.setVisibility(View.VISIBLE);
                adsContainer.setVisibility(View.GONE);
                weatherScroll.fullScroll(ScrollView.FOCUS_UP);

                // Without geometry nothing is loaded or rendered, and the weather views keep
                // whatever the previous address left in them.
                if (this.address != null && this.address.getGeometry() != null) {
                    String lat = String.valueOf(this.address.getGeometry().getLocation().getLat());
                    String lng = String.valueOf(this.address.getGeometry().getLocation().getLng());
                    // Cached entity looked up by the string forms of the coordinates, the same
                    // keys onSuccess saves under.
                    WeatherEntity data = ApplicationModules.getInstance().getWeatherData(getContext(), lat, lng);
                    if (data != null) {
                        // The background follows the cached icon at once, before any request
                        // finishes.
                        mainActivity.setBackgroundImage(WeatherFormatter.getBackgroundResource(data.getCurrently().getIcon()));
                        // Cached data older than 30 minutes triggers loadWeatherData, which does
                        // its own 15-minute age check and may start a network request. updateUI
                        // still runs next, so for data stamped 45 minutes ago the old values
                        // appear at once and are replaced when onSuccess renders the new result.
                        if (System.currentTimeMillis() - data.getUpdatedTime() > java.util.concurrent.TimeUnit.MINUTES.toMillis(30)) {
                            loadWeatherData();
                        }
                        updateUI(data);
                    } else {
                        // No cached entity: loadWeatherData either starts a request or shows the
                        // no-network state.
                        loadWeatherData();
                    }
                }
            }
        }
    }


    /**
     * Re-applies the ad layout for the current address. For an ad slot it repeats setLocation's ad
     * branch; for a weather address it only loads the banner ad into the bottom container.
     */
    public void refreshAdLayout() {
        if (address.isAdView()) {
            weatherContainer.setVisibility(View.GONE);
            adsContainer.setVisibility(View.VISIBLE);
            AdFactory.loadAd(nativeAdHome, ForecastType.nativeAdKey);
            AdFactory.loadAd(adsTwo, ForecastType.adKey);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        } else {
            AdFactory.loadAd(adBannerBottom, ForecastType.adKey);
        }


    }


    /**
     * This uses cached data younger than 15 minutes. Otherwise it fetches from the network, or
     * reports that there is no network. Without coordinates it only stops the refresh indicator.
     */
    private void loadWeatherData() {
        // Any missing link in the coordinate chain just ends the refresh animation, so a
        // pull-to-refresh does not stay spinning.
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        double longitude = address.getGeometry().getLocation().getLng();
        double latitude = address.getGeometry().getLocation().getLat();
        DebugLog.loge("\nlatitude, longitude: " + latitude + "," + longitude);
        try {
            WeatherEntity data = ApplicationModules.getInstance().getWeatherData(getContext(), latitude, longitude);
            // cached data younger than 15 minutes is used as is
            if (data != null && System.currentTimeMillis() - data.getUpdatedTime() < 900000L) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(data.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));

                // Cached data is rendered only when nothing has been rendered yet; once updateUI
                // has run, the views are left as they are and the refresh simply stops.
                if (weatherData == null) {
                    updateUI(data);
                }
                swipeRefresh.setRefreshing(false);
                mainActivity.setLocationClickable(true);

            } else {
                // Stale or missing cache with a network: a loading dialog is shown and the hourly
                // request is started, and onSuccess or onError later dismisses the dialog and
                // stops the indicator.
                if (WeatherFormatter.isNetworkAvailable(getContext())) {
                    WeatherFormatter.showLoadingDialog(getContext(), getContext().getString(R.string.alert_loading_data));
                    weatherFetcher.getWeatherDataHourly(latitude, longitude, 0L);
                } else {
                    // Without a network the default background replaces the weather one and a
                    // toast explains why. The indicator is stopped here because no request was
                    // made.
                    mainActivity.setBackgroundImage(R.drawable.bg1);
                    swipeRefresh.setRefreshing(false);
                    UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                }
            }
        } catch (Exception e) {

        }

    }


    @Override
    public void onRefresh() {
        // Turns the indicator on even when this is not called from a swipe. loadWeatherData turns
        // it off on its cached, no-network and no-coordinates paths, and a started request turns
        // it off in onSuccess or onError.
        swipeRefresh.setRefreshing(true);
        loadWeatherData();
        mainActivity.setLocationClickable(true);
    }


    /**
     * Looks up the views from rootView and wires their listeners; it needs rootView already
     * inflated and must run before any method that writes to these fields.
     */
    public void bindViews() {
        locationClickArea = rootView.findViewById(R.id.ll_click_location);
        locationClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the location header opens the location screen.
                mainActivity.openMyLocation();
            }
        });
        nativeAdHome = rootView.findViewById(R.id.ll_native_home_page);
        adsTwo = rootView.findViewById(R.id.ll_ads_two);
        adBannerBottom = rootView.findViewById(R.id.ll_AdView_Botton);
        nativeAdBottom = rootView.findViewById(R.id.ll_native_adview_bottom);
        weatherContainer = rootView.findViewById(R.id.ll_home_weather);
        adsContainer = rootView.findViewById(R.id.ll_adsview);
        currentlyDetail = rootView.findViewById(R.id.ll_detail_currently);
        weatherDetailContainer = rootView.findViewById(R.id.ll_detail_weather_detail);
        // Starting state: weather page shown, current-conditions detail link hidden until updateUI
        // finds summary text, and detail grid shown until checkDetailVisibility decides again.
        weatherContainer.setVisibility(View.VISIBLE);
        currentlyDetail.setVisibility(View.GONE);
        weatherDetailContainer.setVisibility(View.VISIBLE);

        detailCurrentlyText = rootView.findViewById(R.id.tv_detail_currently);
        detailWeatherText = rootView.findViewById(R.id.tv_detail_weather_detail);
        chanceOfRainText = rootView.findViewById(R.id.tv_chance_of_rain);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);
        weatherScroll = rootView.findViewById(R.id.scrollWeather);
        adsScroll = rootView.findViewById(R.id.scroll_page_ads);

        assert mainActivity != null;
        hourTypeText = rootView.findViewById(R.id.tvHourType);
        dateText = rootView.findViewById(R.id.tvDate);
        hourText = rootView.findViewById(R.id.tvHour);
        temperatureText = rootView.findViewById(R.id.tvTemperature);
        temperatureTypeText = rootView.findViewById(R.id.tvTypeTemperature);
        maxTempText = rootView.findViewById(R.id.tvMaxTemperature);
        minTempText = rootView.findViewById(R.id.tvMinTemperature);
        rainProbabilityText = rootView.findViewById(R.id.tv_rain_probability);
        windText = rootView.findViewById(R.id.tvWind);
        summaryText = rootView.findViewById(R.id.tvSummary);
        precipTypeIcon = rootView.findViewById(R.id.ivPrecipType);
        rateIcon = rootView.findViewById(R.id.iv_rate_home);
        shareIcon = rootView.findViewById(R.id.iv_share_home);

        humidityText = rootView.findViewById(R.id.tvHumidity);
        precipitationText = rootView.findViewById(R.id.tvPrecipitation);
        apparentTempText = rootView.findViewById(R.id.tvWillHome);
        sunriseText = rootView.findViewById(R.id.tvSunrise);
        dewPointText = rootView.findViewById(R.id.tvDewPoint);
        cloudCoverText = rootView.findViewById(R.id.tvCloudCover);
        uvIndexText = rootView.findViewById(R.id.tv_uv_index);
        pressureText = rootView.findViewById(R.id.tvPressure);
        sunsetText = rootView.findViewById(R.id.tvSunset);
        weatherIcon = rootView.findViewById(R.id.ivWeatherHome);
        moonPhaseText = rootView.findViewById(R.id.tv_moon_phases);
        moonPhaseIcon = rootView.findViewById(R.id.iv_moon_phases);
        dailyRecycler = rootView.findViewById(R.id.rvDay);
        hourlyRecycler = rootView.findViewById(R.id.rvHour);

        TextView llMoreHour = rootView.findViewById(R.id.llMoreHour);
        TextView llMoreDay = rootView.findViewById(R.id.llMoreDay);
        // Both bottom ad containers start hidden; refreshAdLayout later loads a banner into
        // adBannerBottom.
        nativeAdBottom.setVisibility(View.GONE);
        adBannerBottom.setVisibility(View.GONE);

        llMoreHour.setOnClickListener(this);
        llMoreDay.setOnClickListener(this);

        hourlyRecycler.setOnClickListener(this);
        dailyRecycler.setOnClickListener(this);
        // The two detail labels open dialogs through the cases in onClick.
        detailCurrentlyText.setOnClickListener(this);
        detailWeatherText.setOnClickListener(this);

        // Both pages start scrolled to the top.
        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);
        // pull-to-refresh only while the weather page is scrolled to the top
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (weatherScroll.getScrollY() == 0) {
                swipeRefresh.setEnabled(true);
            } else {
                swipeRefresh.setEnabled(false);
            }
        });
        // Share and rate icons hand off to AppActions with the hosting activity or context.
        shareIcon.setOnClickListener(v -> {
            AppActions.shareApp(getActivity());
        });
        rateIcon.setOnClickListener(v -> AppActions.rateApp(getContext()));

    }


    @Override
    public void onSuccess(RequestType type, String result, String jsonString) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        // The loading dialog and refresh indicator are cleared for every request type, before the
        // type check.
        WeatherFormatter.dismissLoadingDialog();
        swipeRefresh.setRefreshing(false);
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            // Resets the fetcher's loading flag, which onError also resets for the same request
            // type.
            weatherFetcher.setLoading(false);
            // A parse that yields null leaves the page unchanged but still stops the indicator and
            // re-enables the location click below.
            WeatherEntity data = WeatherFormatter.parseWeatherEntity(result);
            if (data != null) {
                data.setAddressFormatted(address.getFormatted_address());
                // Stamped with the device clock on arrival; setLocation and loadWeatherData
                // compare this stamp with the current time to judge the cache's age.
                data.setUpdatedTime(System.currentTimeMillis());
                updateUI(data);
                if (address != null) {
                    // Saved under the string forms of the coordinates, matching setLocation's
                    // lookup, and only after the views have been updated.
                    String lat = String.valueOf(address.getGeometry().getLocation().getLat());
                    String lng = String.valueOf(address.getGeometry().getLocation().getLng());
                    ApplicationModules.getInstance().saveWeatherData(getContext(), lat, lng, data);
                }
                // Home-screen widgets are refreshed after the new data is saved.
                WeatherFormatter.updateAllWidgets(getContext());
            }

            swipeRefresh.setRefreshing(false);
            mainActivity.setLocationClickable(true);
        }
        // The base handler runs last, after the local handling, for every request type.
        super.onSuccess(type, result, jsonString);
    }


    /**
     * Renders an entity into the weather views and stores its parts in the fields that the unit,
     * format and click handlers reuse. The entity needs a current block, hourly and daily lists
     * and at least one daily entry; an empty daily list makes dailyData.get(0) throw
     * IndexOutOfBoundsException.
     */
    private void updateUI(WeatherEntity data) {
        // With loadFromCache set, the entity is also written to preferences under one fixed key.
        if (loadFromCache) {
            PreferenceHelper.saveObjectSPR(data, "KEY_ADD_DATABASE_WEATHER", getContext());
        }
        if (data != null) {
            DebugLog.loge("updateUI");
            weatherData = data;
            try {
                // Hours to milliseconds: an offset of "5.5" gives 5.5 × 60 × 60 × 1000 =
                // 19,800,000 ms, and "-3" gives -10,800,000. An unparseable offset keeps the
                // previous value, which is 0 on first use.
                timezoneOffsetMs = (int) (Float.parseFloat(data.getOffset()) * 60f * 60f * 1000f);
            } catch (NumberFormatException ignored) {
            }

            this.weatherScroll.fullScroll(ScrollView.FOCUS_UP);
            this.adsScroll.fullScroll(ScrollView.FOCUS_UP);

            currently = data.getCurrently();
            // A summary containing "Humid" overrides the icon for both weatherIcon and
            // precipTypeIcon.
            int weatherIconId = WeatherFormatter.getWeatherIcon(currently.getIcon());
            String summary = currently.getSummary();
            if (summary.contains("Humid")) {
                weatherIconId = R.drawable.humidity;
            }
            timezone = data.getTimezone();

            // Times arrive in seconds; multiplying by 1000L gives milliseconds in long arithmetic.
            // The abbreviated day name with its period is followed directly by the formatted date.
            dateText.setText(TimeFormatter.formatTime(currently.getTime() * 1000L, timezoneOffsetMs, "EEE.") + TimeFormatter.formatDate(getContext(), currently.getTime() * 1000L, timezoneOffsetMs));
            // This hour label is overwritten a few steps later by updateTime.
            hourText.setText(TimeFormatter.formatTime(currently.getTime() * 1000L, timezoneOffsetMs,
                "HH:mm"));

            summaryText.setText(WeatherFormatter.translateSummary(currently.getSummary(), getContext()));
            hourlyData = data.getHourly().getData();
            dailyData = data.getDaily().getData();
            // The first daily entry is treated as today and supplies the min and max temperatures,
            // sunrise, sunset and moon phase.
            today = dailyData.get(0);

            // Sunrise and sunset use 24-hour "HH:mm" or 12-hour "hh:mm a" form, the same choice
            // onTimeFormatChanged repeats later.
            if (!isTimeFormat12h()) {
                sunriseText.setText(TimeFormatter.formatTime(data.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffsetMs,
                    "HH:mm"));
                sunsetText.setText(TimeFormatter.formatTime(data.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffsetMs,
                    "HH:mm"));
            } else {
                sunriseText.setText(TimeFormatter.formatTime(data.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffsetMs,
                    "hh:mm a"));
                sunsetText.setText(TimeFormatter.formatTime(data.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffsetMs,
                    "hh:mm a"));
            }
            updateTime();
            // Values are held in Fahrenheit, so this branch only rounds them, 71.6 showing as 72;
            // the Celsius branch converts before rounding.
            if (isFahrenheit()) {
                temperatureText.setText(Math.round(currently.getTemperature()) + "");
                minTempText.setText(Math.round(today.getTemperatureMin()) + "");
                maxTempText.setText(Math.round(today.getTemperatureMax()) + "");
                temperatureTypeText.setText("F");

            } else {
                // A rounded Celsius value from 1 to 9 gets a leading zero, so 5 shows as "05",
                // while 0, 10 and above, and negatives stay unpadded, such as "0", "12" and "-3".
                // The non-short-circuit & evaluates both comparisons every time.
                if ((Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) > 0))
                    temperatureText.setText("0" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())));
                else
                    temperatureText.setText(Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) + "");

                minTempText.setText(Math.round(WeatherFormatter.fahrenheitToCelsius(today.getTemperatureMin())) + "");
                maxTempText.setText(Math.round(WeatherFormatter.fahrenheitToCelsius(today.getTemperatureMax())) + "");
                temperatureTypeText.setText("C");


            }
            weatherIcon.setImageResource(weatherIconId);
            // Cloud cover and humidity arrive as fractions, so 0.43 is shown as "43%".
            cloudCoverText.setText((Math.round(currently.getCloudCover() * 100.0) + "%"));
            uvIndexText.setText(WeatherFormatter.getUvIndexText(getContext(), currently.getUvIndex()));
            humidityText.setText((Math.round(currently.getHumidity() * 100.0) + "%"));
            // The moon phase arrives as a string and is parsed to a double for both the name and
            // the icon; a non-numeric value throws NumberFormatException here.
            moonPhaseText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(data.getDaily().getData().get(0).getMoonPhase())
                , getContext()));
            moonPhaseIcon.setImageResource(WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(data.getDaily().getData()
                .get(0).getMoonPhase())));
            // Builds "(type) N%", where N is the probability fraction times 100, truncated: "0.5"
            // gives 50, a null probability gives 0, and an unparseable one appends " 0" instead.
            StringBuilder precipitation = new StringBuilder();
            precipitation.append("(");
            precipitation.append(WeatherFormatter.getPrecipTypeName(getContext(), currently.getPrecipType()));
            precipitation.append(")");
            try {
                precipitation.append(" ").append((int) (100 * Float.parseFloat(currently.getPrecipProbability() == null ? "0" :
                    currently.getPrecipProbability())));
            } catch (NumberFormatException e) {
                precipitation.append(" 0");
            }
            precipitation.append("%");
            chanceOfRainText.setText(precipitation.toString().trim());
            rainProbabilityText.setText(precipitation.toString().trim());


            // At most six decimals, no trailing zeros and at least one integer digit: 0.25 prints
            // as "0.25", 2.0 as "2" and .5 as "0.5".
            DecimalFormat df = new DecimalFormat("#0.######");

            if (isFahrenheit()) {
                dewPointText.setText(Math.round(currently.getDewPoint()) + "");
                apparentTempText.setText(Math.round(currently.getApparentTemperature()) + "");
            } else {
                dewPointText.setText(Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getDewPoint())) + "");
                apparentTempText.setText(Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getApparentTemperature())) + "");
            }
            StringBuilder wind = new StringBuilder();
            // The wind unit preference defaults to km/h. Any stored value other than km/h or m/s
            // falls through to the raw mph figure, the unit the conversions start from.
            if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                wind.append(String.valueOf(Math.round(WeatherFormatter.mphToKmh(currently.getWindSpeed()))));
                wind.append(" ").append(getContext().getString(R.string.distance_km));

            } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                wind.append(String.valueOf(Math.round(WeatherFormatter.mphToMs(currently.getWindSpeed()))));
                wind.append(" ").append(getContext().getString(R.string.distance_ms));
            } else {
                wind.append(String.valueOf(Math.round(currently.getWindSpeed())));
                wind.append(" ").append(getContext().getString(R.string.distance_mi));
            }
            // rainProbabilityText is given the wind speed here, which replaces the precipitation
            // text set above. onWindSpeedUnitChanged writes the same wind text into this view.
            rainProbabilityText.setText(wind.toString());
            // windText gets the compass direction derived from the bearing, not the speed.
            windText.setText(WeatherFormatter.getWindDirection(currently.getWindBearing(), getContext()));
            // Precipitation intensity is converted to millimetres by default, and shown raw in
            // inches for any other stored unit.
            if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT",
                Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationText.setText(String.valueOf(df.format(WeatherFormatter.toMillimeters(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.unit_mm)));
            } else {
                precipitationText.setText(df.format(currently.getPrecipIntensity()) + " " + getContext().getString(R.string.unit_in));
            }

            // The pressure preference defaults to mbar; mmHg and inHg are converted, while hPa and
            // mbar both show the raw value with different unit labels. The preference is read
            // again for each comparison.
            if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherFormatter.toMmHg(currently.getPressure())) + " " + getContext().getString(R.string.unit_mmHg)));
            } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherFormatter.toInHg(currently.getPressure())) + " " + getContext().getString(R.string.unit_inHg)));
            } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure()) + " " + getContext().getString(R.string.unit_hPa)));
            } else {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure()) + " " + getContext().getString(R.string.unit_mbar)));
            }

            // The unit and clock-format flags are passed to the adapters when they are built. A
            // change of either one needs new adapters, which is why onTemperatureUnitChanged and onTimeFormatChanged
            // rebuild them.
            hourlyAdapter = new HourForecastAdapter(getContext(), hourlyData, timezoneOffsetMs, isFahrenheit(), isTimeFormat12h(), this, this);
            // Layout managers are set only here; the unit and clock-format callbacks later swap
            // new adapters onto these same managers.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourlyRecycler.setLayoutManager(mLayoutManager);
            hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
            hourlyRecycler.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();

            // The daily adapter receives the timezone name rather than the millisecond offset, and
            // no clock-format flag.
            dailyAdapter = new DayForecastAdapter(getContext(), dailyData, timezone, isFahrenheit(), this, this);
            LinearLayoutManager dailyLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            dailyRecycler.setLayoutManager(dailyLayoutManager);
            dailyRecycler.setItemAnimator(new DefaultItemAnimator());
            // With nested scrolling off, the daily list scrolls as part of the enclosing
            // ScrollView.
            dailyRecycler.setNestedScrollingEnabled(false);
            // Minimum height of 600 pixels, applied only on API 23 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dailyRecycler.setMinimumHeight(600);
            }
            dailyRecycler.setAdapter(dailyAdapter);
            dailyAdapter.notifyDataSetChanged();
            precipTypeIcon.setImageResource(weatherIconId);
            mainActivity.setBackgroundImage(WeatherFormatter.getBackgroundResource(currently.getIcon()));

            // Registers another scroll listener with the same top-of-page rule as bindViews, so
            // each updateUI call adds one more.
            weatherScroll.getViewTreeObserver().addOnScrollChangedListener(() -> {
                if (weatherScroll.getScrollY() == 0) {
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                }
            });
            // Posted so it runs after this method returns and the new summary is in place; the
            // current-conditions detail link shows only when the summary has visible text.
            summaryText.post(new Runnable() {
                @Override
                public void run() {
                    if (WeatherFormatter.hasVisibleText(summaryText)) {
                        currentlyDetail.setVisibility(View.VISIBLE);
                    } else {
                        currentlyDetail.setVisibility(View.GONE);
                    }
                }
            });

            // Both of these post their work, so the detail grid check and the hourly scroll happen
            // after updateUI has finished.
            checkDetailVisibility();
            scrollToLastHour();
        }
    }

    /**
     * Hides the detail grid now, then posts a check that shows it again if any of the eleven
     * detail text views has visible text. A grid with all eleven empty stays hidden.
     */
    private void checkDetailVisibility() {
        weatherDetailContainer.setVisibility(View.GONE);
        new Handler().post(() -> {
            if (WeatherFormatter.hasVisibleText(humidityText)
                || WeatherFormatter.hasVisibleText(chanceOfRainText)
                || WeatherFormatter.hasVisibleText(moonPhaseText)
                || WeatherFormatter.hasVisibleText(precipitationText)
                || WeatherFormatter.hasVisibleText(apparentTempText)
                || WeatherFormatter.hasVisibleText(sunriseText)
                || WeatherFormatter.hasVisibleText(dewPointText)
                || WeatherFormatter.hasVisibleText(cloudCoverText)
                || WeatherFormatter.hasVisibleText(uvIndexText)
                || WeatherFormatter.hasVisibleText(pressureText)
                || WeatherFormatter.hasVisibleText(sunsetText)) {
                weatherDetailContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * When shouldScrollToEnd returns true, scrolls the hourly strip to its last item, for example
     * position 47 of 48. A missing adapter or any other failure is logged rather than thrown.
     */
    private void scrollToLastHour() {
        new Handler().post(()->{
            if (WeatherFormatter.shouldScrollToEnd(getContext())) {
                try {
                    hourlyRecycler.scrollToPosition(hourlyRecycler.getAdapter().getItemCount() - 1);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        });
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        if (isFahrenheit()) {
            apparentTempText.setText(Math.round(currently.getApparentTemperature()) + "");
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            minTempText.setText(Math.round(today.getTemperatureMin()) + "");
            maxTempText.setText(Math.round(today.getTemperatureMax()) + "");
            temperatureTypeText.setText("F");
            dewPointText.setText(Math.round(currently.getDewPoint()) + "");

        } else {
            dewPointText.setText(Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getDewPoint())) + "");
            apparentTempText.setText(Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getApparentTemperature())) + "");
            minTempText.setText(Math.round(WeatherFormatter.fahrenheitToCelsius(today.getTemperatureMin())) + "");
            maxTempText.setText(Math.round(WeatherFormatter.fahrenheitToCelsius(today.getTemperatureMax())) + "");
            temperatureTypeText.setText("C");
            if ((Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) > 0))
                temperatureText.setText("0" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())));
            else
                temperatureText.setText(Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) + "");
        }

        // Both adapters are rebuilt with the new flag and set on the existing layout managers.
        hourlyAdapter = new HourForecastAdapter(getContext(), hourlyData, timezoneOffsetMs,
                isFahrenheit(), isTimeFormat12h(), this, this);
        dailyAdapter = new DayForecastAdapter(getContext(), dailyData, timezone,
                isFahrenheit(), this, this);

        hourlyRecycler.setAdapter(hourlyAdapter);
        dailyRecycler.setAdapter(dailyAdapter);

        hourlyAdapter.notifyDataSetChanged();
        dailyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPrecipitationUnitChanged() {
        super.onPrecipitationUnitChanged();
        DecimalFormat df = new DecimalFormat("#0.######");
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT",
                Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
            precipitationText.setText(String.valueOf(df.format(WeatherFormatter.toMillimeters(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.unit_mm)));
        } else {
            precipitationText.setText(df.format(currently.getPrecipIntensity()) + " " + getContext().getString(R.string.unit_in));
        }
    }

    @Override
    public void onPressureUnitChanged() {
        super.onPressureUnitChanged();
        if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
            pressureText.setText(String.valueOf((Math.round(WeatherFormatter.toMmHg(currently.getPressure()))) + " " + getContext().getString(R.string.unit_mmHg)));
        } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
            pressureText.setText(String.valueOf((Math.round(WeatherFormatter.toInHg(currently.getPressure()))) + " " + getContext().getString(R.string.unit_inHg)));
        } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
            pressureText.setText(String.valueOf(Math.round(currently.getPressure()) + " " + getContext().getString(R.string.unit_hPa)));
        } else {
            pressureText.setText(String.valueOf(Math.round(currently.getPressure()) + " " + getContext().getString(R.string.unit_mbar)));
        }
    }


    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        StringBuilder wind = new StringBuilder();
        if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            wind.append(String.valueOf(Math.round(WeatherFormatter.mphToKmh(currently.getWindSpeed()))));
            wind.append(" ").append(getContext().getString(R.string.distance_km));

        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            wind.append(String.valueOf(Math.round(WeatherFormatter.mphToMs(currently.getWindSpeed()))));
            wind.append(" ").append(getContext().getString(R.string.distance_ms));
        } else {
            wind.append(String.valueOf(Math.round(currently.getWindSpeed())));
            wind.append(" ").append(getContext().getString(R.string.distance_mi));
        }
        rainProbabilityText.setText(wind.toString());
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // timezone is assigned only in updateUI after weatherData, so a non-null timezone means
        // weatherData is set for the sunrise and sunset lookups. Only the hourly adapter is
        // rebuilt, since the daily adapter takes no clock-format flag.
        if (timezone != null) {
            if (!isTimeFormat12h()) {
                sunriseText.setText(TimeFormatter.formatTime(weatherData.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffsetMs,
                    "HH:mm"));
                sunsetText.setText(TimeFormatter.formatTime(weatherData.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffsetMs,
                    "HH:mm"));
            } else {
                sunriseText.setText(TimeFormatter.formatTime(weatherData.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffsetMs,
                    "hh:mm a"));
                sunsetText.setText(TimeFormatter.formatTime(weatherData.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffsetMs,
                    "hh:mm a"));
            }
            updateTime();
            hourlyAdapter = new HourForecastAdapter(getContext(), hourlyData, timezoneOffsetMs, isFahrenheit()
                , isTimeFormat12h(), this, this);
            hourlyRecycler.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDateFormatChanged() {
        super.onDateFormatChanged();
        // With no current block, the date label falls back to the device's current time at the
        // stored offset.
        if (currently != null) {
            dateText.setText(TimeFormatter.formatTime(currently.getTime() * 1000L, timezoneOffsetMs, "EEE.")
                + TimeFormatter.formatDate(getContext(), currently.getTime() * 1000L, timezoneOffsetMs));
        } else {
            dateText.setText(TimeFormatter.formatTime(System.currentTimeMillis(), timezoneOffsetMs, "EEE.")
                + TimeFormatter.formatDate(getContext(), System.currentTimeMillis(), timezoneOffsetMs));
        }
    }


    @Override
    public void onError(RequestType code, int errorCode, String message) {
        // Clears the dialog and indicator for every request type; the weather branch also resets
        // the fetcher flag and re-enables the location click.
        WeatherFormatter.dismissLoadingDialog();
        swipeRefresh.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (code.equals(RequestType.WEATHER_REQUEST)) {
            weatherFetcher.setLoading(false);
            mainActivity.setLocationClickable(true);
            // Error code -101 leaves the current background in place; any other code switches to
            // the default bg1 background.
            if (errorCode != -101) {
                mainActivity.setBackgroundImage(R.drawable.bg1);
            }
            swipeRefresh.setRefreshing(false);
            // An empty message shows no toast.
            if (!message.isEmpty()) {
                showToast(message);
            }
        }
        super.onError(code, errorCode, message);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network-level failure: the base handler runs first, then the default background is set
        // and the indicator stopped.
        super.onErrorResponse(error);
        mainActivity.setBackgroundImage(R.drawable.bg1);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.llMoreDay:
                // Each list button acts only after its data has items. The drawer is locked
                // closed while the pushed list is shown.
                if (dailyData.size() != 0) {
                    // The new list fragment is stored on mainActivity, and its bundle carries the
                    // daily list, timezone, offset and address name.
                    mainActivity.dailyListFragment = new DailyListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", timezoneOffsetMs);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.dailyListFragment.setArguments(bundle);
                    // The drawer is locked closed before the list screen is pushed onto the back
                    // stack.
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.dailyListFragment, true);
                }
                break;

            case R.id.llMoreHour:
                if (hourlyData.size() != 0) {
                    mainActivity.hourlyListFragment = new HourlyListFragment();
                    Bundle bundleHour = new Bundle();
                    bundleHour.putSerializable("KEY_HOURLY", hourlyData);
                    // The hourly list screen also receives the daily list along with the hours.
                    bundleHour.putSerializable("KEY_DAY", dailyData);
                    bundleHour.putString("KEY_TIMEZONE", timezone);
                    bundleHour.putInt("KEY_OFFSET", timezoneOffsetMs);
                    bundleHour.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.hourlyListFragment.setArguments(bundleHour);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.hourlyListFragment, true);
                }
                break;

            case R.id.tv_detail_currently:
                // One dialog helper is created on first use and reused for both detail dialogs.
                if (detailDialog == null) {
                    detailDialog = new WeatherDialogs();
                }
                // Passes the fields from the last updateUI; before any data these are the empty
                // starting models.
                detailDialog.showCurrentlyDialog(getContext(), currently, timezoneOffsetMs, today);

                break;
            case R.id.tv_detail_weather_detail:
                if (detailDialog == null) {
                    detailDialog = new WeatherDialogs();
                }
                // weatherData stays null until the first updateUI, and the dialog receives it as
                // it is.
                detailDialog.showWeatherDetailDialog(getContext(), weatherData, currently, timezoneOffsetMs);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onViewClick(View view, boolean isNotification) {
    }

    @Override
    public void onItemAction(View view, int position, boolean isPrimary) {
        // Only taps on a day row are handled: the position indexes the last rendered entity's
        // daily list, so position 2 opens the third day. An out-of-range index or missing geometry
        // is logged instead of crashing.
        switch (view.getId()) {
            case R.id.tvDayItem:
                try {
                    if (weatherData != null) {
                        String name = address.getFormatted_address();
                        double latitude = address.getGeometry().getLocation().getLat();
                        double longitude = address.getGeometry().getLocation().getLng();
                        long time = weatherData.getDaily().getData().get(position).getTime();
                        // The hourly screen is built from the address name, timezone, coordinates
                        // and the day's start time in seconds.
                        mainActivity.hourlyWeatherFragment = HourlyWeatherFragment.newInstance(name, timezone, latitude, longitude, time);
                        // The current-location flag is carried over to the hourly screen.
                        if (address.isCurrentAddress) {
                            mainActivity.hourlyWeatherFragment.setUseCurrentAddress(true);
                        }
                        // The full day entry is handed over along with its time.
                        mainActivity.hourlyWeatherFragment.setDayData(weatherData.getDaily().getData().get(position));

                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mainActivity.showFragment(mainActivity.hourlyWeatherFragment, true);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                break;
        }
    }

    @Override
    public void onTouchPage(View view, int position) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void updateTime() {
        try {
            if (!isTimeFormat12h()) {
                hourText.setText(TimeFormatter.formatWithOffset(timezoneOffsetMs, "HH:mm"));
                hourTypeText.setText("");
            } else {
                hourText.setText(TimeFormatter.formatWithOffset(timezoneOffsetMs, "hh:mm"));
                hourTypeText.setText(TimeFormatter.formatWithOffset(timezoneOffsetMs, "a"));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

}
