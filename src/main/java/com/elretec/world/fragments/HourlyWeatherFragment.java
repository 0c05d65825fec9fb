/*
 * Loads and shows the hourly forecast for one place and moment, first from stored data and
 * otherwise from the network. newInstance packs the address, time zone, coordinates and a time in
 * seconds into the arguments. onCreate unpacks them and creates a WeatherFetcher that reports back
 * to this fragment. onCreateView builds the views and calls loadHourlyData only when an address
 * name was found. A stored entry is shown at once; otherwise a request goes out, and onSuccess
 * parses the reply, shows it and saves it under the same address key. firstLoad, offsetMillis and
 * hourlyItems carry state between these steps and drive the title and the banners.
 */
package com.elretec.world.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elretec.world.R;
import com.elretec.world.adapter.WeatherDetailAdapter;
import com.elretec.world.database.ApplicationModules;
import com.elretec.world.models.weather.DataDay;
import com.elretec.world.models.weather.DataHour;
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.request.RequestType;
import com.elretec.world.request.WeatherFetcher;
import com.elretec.world.utils.AdFactory;
import com.elretec.world.utils.DateUtils;
import com.elretec.world.utils.TimeFormatter;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.weather.ForecastType;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class HourlyWeatherFragment extends BaseWeatherFragment {
    private Toolbar toolbar;
    private TextView addressNameView;
    private TextView timeView;
    private ListView listView;
    /**
     * bannerEmpty gets an ad only after a load finished with no hourly rows; bannerBottom gets one
     * on every updateBanner call.
     */
    private LinearLayout bannerBottom, bannerEmpty;
    private WeatherDetailAdapter hourlyAdapter;

    private String addressName, timeZone;
    private double latitude, longitude;
    /**
     * Seconds, not milliseconds; each formatting call multiplies it by 1000.
     */
    private long time;

    private ArrayList<Object> hourlyItems = new ArrayList<>();

    private WeatherFetcher hourlyLoader;

    private View rootView, progressBar;
    private DataDay dayData;
    /**
     * Stays 0 until a WeatherEntity with a numeric offset arrives, so the first title is formatted
     * with no offset.
     */
    private int offsetMillis = 0;
    private boolean useCurrentAddress = false;
    /**
     * Cleared by a stored hit, by showWeather and by onSuccess; updateBanner checks it so the
     * empty-state banner cannot appear before any result. The offline path and onError leave it
     * true.
     */
    private boolean firstLoad  = true;

    /**
     * Must be set before onCreateView, because loadHourlyData builds its lookup key from this flag
     * at that point.
     */
    public void setUseCurrentAddress(boolean useCurrentAddress) {
        this.useCurrentAddress = useCurrentAddress;
    }

    /**
     * Optional; when it is left null, showWeather builds the adapter without a moon phase.
     */
    public void setDayData(DataDay dayData) {
        this.dayData = dayData;
    }

    /**
     * These keys must match the strings onCreate(Bundle) reads back. time is in seconds and is multiplied
     * by 1000 wherever it is formatted.
     */
    public static HourlyWeatherFragment newInstance(String addressName, String timeZone, double latitude, double longitude, long time) {
        Bundle args = new Bundle();
        DebugLog.loge("address_name: "+addressName);
        args.putString("address_name", addressName);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        HourlyWeatherFragment fragment = new HourlyWeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Without address_name, onCreate returns before hourlyLoader is created and
            // addressName stays null, so onCreateView falls back to the superclass and never calls
            // loadHourlyData.
            if (!bundle.containsKey("address_name")) return;
            addressName = bundle.getString("address_name");
            timeZone = bundle.getString("timeZone");
            latitude = bundle.getDouble("latitude");
            longitude = bundle.getDouble("longitude");
            time = bundle.getLong("time");
            hourlyLoader = new WeatherFetcher(this);
            DebugLog.loge("address_name: "+addressName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This guard keeps loadHourlyData from running when onCreate did not create hourlyLoader.
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            initViews();
            loadHourlyData();
            return rootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = (Toolbar)rootView.findViewById(R.id.toolbar_hourly);
        addressNameView = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeView = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bannerBottom = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        bannerEmpty = (LinearLayout) rootView.findViewById(R.id.ll_banner_empty);

        updateBanner();

        // The spinner stays visible until a stored hit, the offline toast, or a request result or
        // error hides it.
        progressBar.setVisibility(View.VISIBLE);
        addressNameView.setText(addressName);
        // Seconds become milliseconds here: for example, time 3600 gives 3600000. offsetMillis is
        // still 0, so showWeather later rewrites this title with the entity's offset.
        timeView.setText(getContext().getString(R.string.title_hourly_weather)+" "+ DateUtils.formatDate(time*1000L, offsetMillis, WeatherFormatter.is12HourFormat(getContext())));

        ((AppCompatActivity)getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity)getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void loadHourlyData() {
        // Stored entries are looked up by "latitude,longitude". For example, 51.5 and -0.12 give
        // "51.5,-0.12". With useCurrentAddress set, onSuccess saves and this reads "CurrentAddress".
        String addressId = useCurrentAddress ? "CurrentAddress" : latitude + "," + longitude;
        // Stored entries are looked up by both the requested time and the address key, so a
        // different time for the same place is a miss.
        WeatherEntity entity = ApplicationModules.getInstance().getHourlyWeatherData(getContext(), time, addressId);
        if (entity != null) {
            firstLoad = false;
            progressBar.setVisibility(View.GONE);
            showWeather(entity);
        } else {
            // Offline with no stored entry: toast, hide the spinner and stop. The list stays
            // empty, and firstLoad stays true, so no empty-state banner is added.
            if (!UtilsLib.isNetworkConnect(getContext())) {
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);
                return;
            }
            // The reply comes back through onSuccess or onError on this fragment.
            hourlyLoader.requestWeatherHourly(latitude, longitude, time);
        }
    }

    public void updateBanner() {
        AdFactory.attachAdView(bannerBottom, ForecastType.bottomAdView);
        // Both conditions are needed: an empty list before the first result is not treated as "no
        // data".
        if (!firstLoad && hourlyItems.isEmpty()) {
            AdFactory.attachAdView(bannerEmpty, ForecastType.bottomAdView);
        }
    }

    private void setHourlyItems(List<DataHour> dataHours) {
        // A null list leaves the previous rows in place instead of clearing them.
        if (dataHours != null) {
            hourlyItems.clear();
            hourlyItems.addAll(dataHours);
        }
    }

    public void showWeather(WeatherEntity weatherEntity) {
        firstLoad = false;
        if (weatherEntity != null) {
            try {
                // The offset string is in hours and becomes milliseconds: "5.5" gives 5.5 × 3600 =
                // 19800 seconds, then 19800000 ms. If it is not a number, the empty catch keeps
                // the previous offsetMillis.
                offsetMillis = (int)((Float.parseFloat(weatherEntity.getOffset()) * 60 * 60) * 1000);
            } catch (NumberFormatException e) {
            }
            // The title is re-rendered with TimeFormatter now that the real offset is known.
            timeView.setText(getContext().getString(R.string.title_hourly_weather) + " " + TimeFormatter.formatDate(getActivity(), time * 1000L, offsetMillis));
            setHourlyItems(weatherEntity.getHourly().getData());
            timeZone = weatherEntity.getTimezone();
            // No day list is passed here, and the time zone comes from the entity rather than the
            // arguments.
            hourlyAdapter = new WeatherDetailAdapter(getActivity(), hourlyItems, null,
                    weatherEntity.getTimezone(), offsetMillis,
                    ForecastType.HOURLY, isFahrenheit(), isTimeFormat12h());
            if (dayData != null) {
                hourlyAdapter.setMoonPhase(dayData.getMoonPhase());
            }
            listView.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();
            // With firstLoad already false, this updateBanner call also fills bannerEmpty.
            if (hourlyItems.size() == 0) {
                listView.setVisibility(View.GONE);
                mainActivity.showBackgroundOnly(R.drawable.bg_search_location);
                updateBanner();
            } else {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String requestData, String tag) {
        super.onSuccess(requestType, requestData, tag);
        // The spinner is hidden and firstLoad cleared for every request type, before the type is
        // checked.
        progressBar.setVisibility(View.GONE);
        firstLoad = false;
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            // Only the hourly request type clears the fetcher's loading state and is parsed.
            hourlyLoader.setLoading(false);
            WeatherEntity weatherEntity = WeatherFormatter.parseWeatherEntity(requestData);
            if (weatherEntity != null) {
                try {
                    // Entities without a currently block are neither shown nor saved. Saving comes
                    // after showWeather, so an exception while showing skips the save and is only
                    // logged.
                    if (weatherEntity.getCurrently() != null) {
                        showWeather(weatherEntity);
                        String addressId = latitude + "," + longitude;
                        if (useCurrentAddress) {
                            addressId = "CurrentAddress";
                        }
                        // Saved under the same key form loadHourlyData builds, with the request
                        // tag passed along.
                        ApplicationModules.getInstance().saveHourlyWeatherData(getContext(), tag, addressId, weatherEntity);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String message) {
        super.onError(requestType, errorCode, message);
        // On error only the spinner is hidden; firstLoad, the list and the banners stay as they
        // were.
        progressBar.setVisibility(View.GONE);
    }
}
