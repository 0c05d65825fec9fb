/*
 * Shows a list of daily forecasts that arrive through the fragment arguments. onCreateView
 * inflates the layout, counts the view in ForecastType.viewCount and calls initViews. initViews
 * sets up the toolbar on the current activity, attaches the shared bottom ad, reads the days,
 * offset, time zone and address name from the arguments, and builds a DAILY WeatherDetailAdapter
 * with no hourly list. When units are refreshed or the wind speed unit changes, the adapter is
 * rebuilt over the same dayItems.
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

import com.elretec.world.FeatureFlags;
import com.elretec.world.R;
import com.elretec.world.adapter.WeatherDetailAdapter;
import com.elretec.world.models.weather.DataDay;
import com.elretec.world.utils.AdFactory;
import com.elretec.world.weather.ForecastType;

import java.util.ArrayList;

public class DailyListFragment extends BaseWeatherFragment {
    private Toolbar toolbar;
    private TextView addressNameView;
    private ListView listView;
    private LinearLayout bannerBottom;

    private WeatherDetailAdapter adapter;
    /**
     * Object-typed copy of days handed to every adapter; it is refilled in place and never
     * reassigned, so each rebuild sees the same list instance.
     */
    private ArrayList<Object> dayItems = new ArrayList<>();
    private ArrayList<DataDay> days = new ArrayList<>();
    /**
     * Taken from KEY_OFFSET and passed unchanged to each adapter; 0 when the key is absent.
     */
    private int offset = 0;

    private View rootView;
    private String timeZone;
    private String addressName;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
        // Incremented once per view this fragment creates; nothing in this class decrements it.
        ForecastType.viewCount++;
        initViews();
        return rootView;
    }

    private void populateDayItems() {
        // Clearing first keeps repeated calls from appending the same days twice.
        dayItems.clear();
        dayItems.addAll(days);
        if (FeatureFlags.adsEnabled) {

        }
    }

    private void initViews() {
        toolbar = (Toolbar)rootView.findViewById(R.id.toolbar_daily);
        addressNameView = (TextView) rootView.findViewById(R.id.tv_address_name);
        listView = (ListView) rootView.findViewById(R.id.lvDay);
        bannerBottom = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);

        ((AppCompatActivity)getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity)getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadBanner();

        // getArguments() must be non-null here. KEY_DAY must hold an ArrayList of DataDay; if it
        // is absent, days becomes null and addAll in populateDayItems throws.
        Bundle bundle = getArguments();
        days = (ArrayList<DataDay>) bundle.getSerializable("KEY_DAY");

        // Bundle.getInt yields 0 when KEY_OFFSET is missing.
        offset = bundle.getInt("KEY_OFFSET");
        timeZone = bundle.getString("KEY_TIMEZONE");
        addressName = bundle.getString("KEY_ADDRESS_NAME");

        addressNameView.setText(addressName);
        populateDayItems();
        // The hourly list is null in DAILY mode. The unit flags are read at construction, which is
        // why the listeners below build a new adapter instead of reusing this one.
        adapter = new WeatherDetailAdapter(getActivity(), null, dayItems,
                timeZone, offset, ForecastType.DAILY,
                isFahrenheit(), isTimeFormat12h());
        listView.setAdapter(adapter);
        // With no days, the list is hidden and MainActivity shows only the search background.
        if (dayItems.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.showBackgroundOnly(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    public void loadBanner() {
        // Attaches the single shared ForecastType.bottomAdView into this fragment's bottom banner
        // container.
        AdFactory.attachAdView(bannerBottom, ForecastType.bottomAdView);
    }

    @Override
    public void onUnitsRefreshed() {
        super.onUnitsRefreshed();
        // onUnitsRefreshed and onWindSpeedUnitChanged both rebuild the adapter from the current dayItems. This
        // rereads the temperature and 12-hour settings each time.
        adapter = new WeatherDetailAdapter(getActivity(), null, dayItems,
                timeZone, offset, ForecastType.DAILY,
                isFahrenheit(), isTimeFormat12h());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        adapter = new WeatherDetailAdapter(getActivity(), null, dayItems,
                timeZone, offset, ForecastType.DAILY,
                isFahrenheit(), isTimeFormat12h());

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
