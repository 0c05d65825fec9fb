/*
 * Supplies the rows of a widget's daily forecast list as RemoteViews, paging through the cached
 * daily forecast five days at a time. The constructor fixes the widget id and reads the stored
 * address id and temperature unit. onCreate and onDataSetChanged both rebuild the items list
 * through loadData; onDataSetChanged first moves to the next page when WidgetStateStore holds a
 * next-page request for this widget. loadData resets the page when the location changes or the
 * page runs past the data, and fills null placeholders when there is no address or no weather.
 * getViewAt then renders each item, or dashes for a placeholder, and attaches the address as click
 * fill-in extras.
 */
package com.elretec.world.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.elretec.world.R;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.database.ApplicationModules;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.weather.DataDay;
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.widgets.WidgetDataSource;
import com.elretec.world.widgets.WidgetStateStore;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DailyRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    // List to hold the daily weather data
    private volatile List<DailyItem> items = new ArrayList<>();

    // Address ID for the location being displayed
    private volatile String addressId = "";

    // Formatted address name for display
    private volatile String addressName = "";

    // Time zone ID for converting timestamps to local time , default is user's time zone
    private volatile String timeZoneId = TimeZone.getDefault().getDisplayName();

    // Temperature unit, C for Celsius , F for Fahrenheit , default is Celsius
    private volatile String temperatureUnit = "C";

    // Page number for pagination
    private int page = 0;

    // Context of the application
    private Context context;

    // Widget ID of the widget instance
    private volatile int appWidgetId;

    // RemoteViews for the widget layout
    private RemoteViews itemViews;

    // Location resolver for fetching location data
    private WidgetDataSource locationResolver;

    /**
     * The widget id falls back to INVALID_APPWIDGET_ID when the intent lacks the extra. The unit
     * is F only when the stored preference string parses as true, ignoring case; any other value,
     * including null, gives C.
     */
    public DailyRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        addressId = WidgetStateStore.loadWidgetAddressId(this.context, appWidgetId);
        // Temperature unit is Celsius by default
        // If the temperature is set to Fahrenheit
        temperatureUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context)) ? "F" : "C";
        locationResolver = new WidgetDataSource();
    }


    @Override
    public void onCreate() {
        DebugLog.loge("mAppWidgetId: " + appWidgetId);
        loadData();
    }

    @Override
    public void onDataSetChanged() {
        // The unit is read again on every refresh so a changed preference shows without recreating
        // the factory.
        temperatureUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context)) ? "F" : "C";
        // The request is keyed by the widget id as a string; removing it as it is used means one
        // request advances exactly one page.
        boolean isClick = WidgetStateStore.dailyPageRequests.contains(String.valueOf(appWidgetId));
        if (isClick) {
            // consume the pending next-page request for this widget
            WidgetStateStore.dailyPageRequests.remove(String.valueOf(appWidgetId));
            // increase page index
            page++;
        }
        loadData();
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Positions beyond items.size() still get a row: getViewAt skips the data binding and returns
     * the bare layout carrying only the click intent.
     */
    @Override
    public int getCount() {
        // there are 5 items per page
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        itemViews = new RemoteViews(context.getPackageName(), R.layout.widget_daily_item);
        // The S8 layout replaces the default one when WidgetStateStore reports a large resolution.
        if (WidgetStateStore.isLargeResolution(context)) {
            itemViews = new RemoteViews(context.getPackageName(), R.layout.widget_daily_item_s8);
        }
        // An out-of-range position leaves the freshly inflated layout unbound.
        if (position <= items.size() - 1) {
            DailyItem dailyItem = items.get(position);
            if (dailyItem != null) {
                itemViews.setTextViewText(R.id.tv_day_item_widget_hourly, WeatherFormatter.formatTime(dailyItem.time, timeZoneId, "EEE"));
                itemViews.setImageViewResource(R.id.iv_summary_item_widget_hourly,
                        WeatherFormatter.getWeatherIcon(dailyItem.icon));
                // Item temperatures are Fahrenheit; for C they are converted and then rounded half
                // up, so a converted 20.5 shows 21.
                if (temperatureUnit.equals("C")) {
                    itemViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly,
                            String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dailyItem.tempMax))));
                    itemViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly,
                            String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dailyItem.tempMin))));
                } else {
                    // F
                    itemViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly,
                            String.valueOf(Math.round(dailyItem.tempMax)));
                    itemViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly,
                            String.valueOf(Math.round(dailyItem.tempMin)));
                }
            } else {
                // A null entry is a placeholder from fillPlaceholders: each text shows dashes and
                // the icon is cleared.
                itemViews.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                itemViews.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                itemViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
                itemViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "--");
            }
        }
        // Set for every position, so even unbound rows carry ADDRESS_NAME and ADDRESS_ID; the host
        // merges these extras into the list's pending intent template.
        Intent clickIntent = new Intent();
        clickIntent.putExtra("ADDRESS_NAME", addressName);
        clickIntent.putExtra("ADDRESS_ID", addressId);
        itemViews.setOnClickFillInIntent(R.id.ll_item_widget_hourly, clickIntent);
        return itemViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returns the last row built, which is null before the first getViewAt call.
        return itemViews;
    }

    @Override
    public int getViewTypeCount() {
        // only 1 type of view
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // item ID is just the position
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Copies one DataDay into a DailyItem; the time is multiplied by 1000 before storing, and
     * getViewAt later formats that value as the weekday.
     */
    private DailyItem toDailyItem(DataDay data) {
        DailyItem dailyItem = new DailyItem();
        dailyItem.icon = data.getIcon();
        dailyItem.time = data.getTime() * 1000;
        dailyItem.tempMin = data.getTemperatureMin();
        dailyItem.tempMax = data.getTemperatureMax();
        return dailyItem;
    }

    private void loadData() {
        final int locationIndex = WidgetStateStore.loadWidgetAddressPosition(context, appWidgetId);
        Address address = locationResolver.getAddressForWidget(context, locationIndex, appWidgetId);
        // Cleared first so a failed load never leaves the previous location's days behind.
        items.clear();
        final List<DailyItem> dailyItems = new ArrayList<>();
        if (address != null) {
            String key_position_address = WeatherFormatter.coordinateKey(address.getGeometry().getLocation().getLat()
                    , address.getGeometry().getLocation().getLng());
            // A different coordinate key means the widget now shows another location, so paging
            // starts over.
            if (!addressId.equals(key_position_address)) {
                page = 0;
            }
            addressId = key_position_address;
            WeatherEntity weatherData = ApplicationModules.getInstance().getWeatherData(context
                    , address.getGeometry().getLocation().getLat()
                    , address.getGeometry().getLocation().getLng());
            if (weatherData != null) {
                timeZoneId = weatherData.getTimezone();
                addressName = address.getFormatted_address();
                // Resets to the first page once the page start reaches the day count n; e.g. with
                // n = 8, page 2 would start at 10 and wraps to 0.
                if ((page - 1) * 5 >= weatherData.getDaily().getData().size() ||
                        (page * 5) >= weatherData.getDaily().getData().size()) {
                    page = 0;
                }
                int min = page * 5;
                int max = (page + 1) * 5;
                // When the window's end reaches n it is slid back; e.g. n = 8 on page 1 gives min
                // 5, max 10, offset 10 - 7 = 3, so min becomes 2.
                if (max >= weatherData.getDaily().getData().size()) {
                    // shift the page back so that it ends at the last item, but not before the first
                    int offset = max - (weatherData.getDaily().getData().size() - 1);
                    min = Math.max(min - offset, 0);
                }
                // The loop includes max but adds only indices below n - 1; with n = 8, page 0 adds
                // indices 0 to 5 (six items) and page 1 adds 2 to 6.
                for (int i = min; i <= max; i++) {
                    if (i < weatherData.getDaily().getData().size() - 1) {
                        dailyItems.add(toDailyItem(weatherData.getDaily().getData().get(i)));
                    }
                }
            } else {
                // No cached weather for this address, so placeholder rows are shown.
                fillPlaceholders();
            }
        } else {
            fillPlaceholders();
        }
        // After a placeholder fill dailyItems is empty, so only the nulls remain.
        items.addAll(dailyItems);
    }

    /**
     * Resets paging and appends six nulls (i runs 0 to 5), covering the five positions getCount
     * reports; it appends without clearing, relying on loadData having cleared the list.
     */
    public void fillPlaceholders() {
        page = 0;
        for (int i = 0; i <= 5; i++) {
            items.add(null);
        }
    }

}
