/*
 * Shows hourly forecast rows passed in through the fragment arguments, alongside the day list that
 * supplies the moon phase. initViews sets up the toolbar and shared bottom ad, then reads the
 * hourly data, day list, time zone, offset and address name. It builds an HOURLY
 * WeatherDetailAdapter over both lists and sets the moon phase from the first day. Three change
 * listeners (units refresh, wind speed, precipitation) each replace the adapter. Each new adapter
 * is built with freshly read Fahrenheit and 12-hour settings and gets the moon phase again.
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
import com.elretec.world.models.weather.DataDay;
import com.elretec.world.models.weather.DataHour;
import com.elretec.world.utils.AdFactory;
import com.elretec.world.weather.ForecastType;

import java.util.ArrayList;

public class HourlyListFragment extends BaseWeatherFragment {
    private Toolbar toolbar;
    private TextView addressNameView;
    private TextView timeView;
    private ListView listView;
    private LinearLayout bannerBottom;

    private WeatherDetailAdapter adapter;
    /**
     * Object-typed copy of hourlyData given to the adapter; refilled in place by
     * populateHourlyItems.
     */
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    /**
     * Replaced by the list from KEY_DAY in initViews, so the empty initial list is only a
     * placeholder.
     */
    private ArrayList<Object> dayItems = new ArrayList<>();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();

    private View rootView;
    private String timeZone;
    private String addressName;
    private int offset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        // Counts one more forecast view each time this fragment builds its layout.
        ForecastType.viewCount++;
        initViews();
        return rootView;
    }

    private void populateHourlyItems() {
        // A missing KEY_HOURLY leaves hourlyData null; the check skips the copy, so hourlyItems
        // keeps its previous contents, empty on first use.
        if (hourlyData != null) {
            hourlyItems.clear();
            hourlyItems.addAll(hourlyData);
        }
    }

    private void initViews() {
        toolbar = (Toolbar)rootView.findViewById(R.id.toolbar_hourly);
        addressNameView = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeView = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bannerBottom = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        ((AppCompatActivity)getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity)getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadBanner();

        Bundle bundle = getArguments();
        // getArguments() must be non-null; both list casts are unchecked, so a wrong element type
        // surfaces only where the items are used.
        hourlyData = (ArrayList<DataHour>) bundle.getSerializable("KEY_HOURLY");
        dayItems = (ArrayList<Object>) bundle.getSerializable("KEY_DAY");
        // Must run after hourlyData is read from the bundle, otherwise it would copy the empty
        // initial list.
        populateHourlyItems();
        timeZone = bundle.getString("KEY_TIMEZONE");
        offset = bundle.getInt("KEY_OFFSET");
        addressName = bundle.getString("KEY_ADDRESS_NAME");

        addressNameView.setText(addressName);
        timeView.setText(getContext().getString(R.string.title_hourly_weather));
        adapter = new WeatherDetailAdapter(getActivity(), hourlyItems, dayItems,
                timeZone, offset, ForecastType.HOURLY,
                isFahrenheit(), isTimeFormat12h());

        // KEY_DAY must hold at least one element and its first must be a DataDay: a null list
        // makes get(0) throw, and an empty list makes it throw an index error.
        DataDay dataDay = (DataDay) dayItems.get(0);
        adapter.setMoonPhase(dataDay.getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // With no hourly rows, the list is hidden and MainActivity shows only the search
        // background.
        if (hourlyItems.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.showBackgroundOnly(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    public void loadBanner() {
        // Attaches the single shared ForecastType.bottomAdView into this fragment's bottom banner
        // container.
        AdFactory.attachAdView(bannerBottom, ForecastType.bottomAdView);
    }

    @Override
    public void onUnitsRefreshed() {
        super.onUnitsRefreshed();
        // onUnitsRefreshed, onWindSpeedUnitChanged and onPrecipitationUnitChanged each rebuild the adapter, so the current
        // temperature and 12-hour settings are read again.
        adapter = new WeatherDetailAdapter(getActivity(), hourlyItems, dayItems,
                timeZone, offset, ForecastType.HOURLY,
                isFahrenheit(), isTimeFormat12h());
        // The moon phase was set on the previous adapter instance, so each new adapter needs
        // setMoonPhase again, with the same first-day requirement as in initViews.
        adapter.setMoonPhase(((DataDay) dayItems.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        adapter = new WeatherDetailAdapter(getActivity(), hourlyItems, dayItems,
                timeZone, offset, ForecastType.HOURLY,
                isFahrenheit(), isTimeFormat12h());
        adapter.setMoonPhase(((DataDay) dayItems.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPrecipitationUnitChanged() {
        super.onPrecipitationUnitChanged();
        // Unlike the daily list, this fragment also rebuilds when the precipitation unit changes.
        adapter = new WeatherDetailAdapter(getActivity(), hourlyItems, dayItems,
                timeZone, offset, ForecastType.HOURLY,
                isFahrenheit(), isTimeFormat12h());
        adapter.setMoonPhase(((DataDay) dayItems.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
