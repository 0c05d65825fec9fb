/*
 * Feeds an Android collection widget with five hourly forecast cells for the location bound to one
 * widget id. The constructor reads the widget id, its stored location key and the unit and clock
 * preferences. onCreate and onDataSetChanged rebuild the item list through reloadItems, which
 * resolves the address, loads the cached weather and slices out a page of hourly entries.
 * getViewAt turns each list entry into a RemoteViews cell and shows dashes for null entries. The
 * page index advances only when onDataSetChanged finds this widget id in the shared
 * hourlyPageRequests set, and it returns to zero when the location changes or the page runs past
 * the data.
 */
package com.elretec.world.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.elretec.world.R;
import com.elretec.world.utils.TimeFormatter;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.database.ApplicationModules;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.weather.DataHour;
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.widgets.WidgetDataSource;
import com.elretec.world.widgets.WidgetStateStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the item views for an hourly widget collection: a page of five hours from the cached
 * forecast. The page advances by one each time this widget id is flagged in hourlyPageRequests.
 */
public class HourlyWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Read once from the launching intent; it is 0 when the extra is absent.
     */
    private volatile int appWidgetId;
    private Context context;
    private RemoteViews remoteViews;
    /**
     * Rebuilt by reloadItems. Entries may be null, and getViewAt renders those as dashes.
     */
    private volatile List<DailyItem> items = new ArrayList<>();

    private WidgetDataSource locationResolver;
    /**
     * Coordinate key of the last loaded address. When it changes, reloadItems resets the page to
     * zero.
     */
    private volatile String addressKey = "";
    private volatile String addressName = "";
    /**
     * Location offset in milliseconds, used to format item times. It keeps its last value if the
     * weather offset fails to parse.
     */
    private volatile int utcOffset = 0;
    private volatile String temperatureUnit = "C";
    private volatile String timeFormat = "12h";
    /**
     * Zero-based page of five hourly entries. onDataSetChanged advances it, and reloadItems and
     * fillEmptyItems reset it.
     */
    private int refreshIndex = 0;

    public HourlyWidgetFactory(Context mContext, Intent intent) {
        context = mContext;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        addressKey = WidgetStateStore.loadWidgetAddressId(context, appWidgetId);
        // Preferences are stored as strings. Only a value that Boolean.parseBoolean reads as true
        // selects 12h (and F below); anything else, including null, gives 24h and C.
        timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context)) ? "12h" : "24h";
        temperatureUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", mContext)) ? "F" : "C";
        locationResolver = new WidgetDataSource();
    }

    @Override
    public void onCreate() {
        reloadItems();
    }

    @Override
    public void onDataSetChanged() {
        // Preferences are read again on every refresh, so a settings change shows without
        // recreating the factory.
        timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context)) ? "12h" : "24h";
        temperatureUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context)) ? "F" : "C";
        // The request is removed as it is consumed, so one flag advances exactly one page even if
        // the collection refreshes again.
        if (WidgetStateStore.hourlyPageRequests.contains(String.valueOf(appWidgetId))) {
            WidgetStateStore.hourlyPageRequests.remove(String.valueOf(appWidgetId));
            refreshIndex++;
        }
        reloadItems();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        // Always five cells, however many items loaded. Positions past the end of the list keep
        // the layout's default content.
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_hourly_item);

        // The larger-screen layout replaces the default one, so both must define the same view
        // ids.
        if (WidgetStateStore.isLargeResolution(context)) {
            remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_hourly_item_s8);
        }

        if (position <= items.size() - 1) {
            DailyItem dailyItem = items.get(position);
            if (dailyItem != null) {
                remoteViews.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherFormatter.getWeatherIcon(dailyItem.icon));

                // Hourly temperatures arrive in Fahrenheit. They are converted only for Celsius,
                // then rounded to whole degrees.
                if (temperatureUnit.equals("C"))
                    remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dailyItem.tempMax))));
                else
                    remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(dailyItem.tempMax)));
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, TimeFormatter.formatTime(dailyItem.time, utcOffset, "hh:mm a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, TimeFormatter.formatTime(dailyItem.time, utcOffset, "HH:mm"));
                }
            } else {
                remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                remoteViews.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
            }
        }

        // The fill-in extras are merged into the collection's click template, so tapping any cell
        // passes this location's name and key.
        Intent fillIntent = new Intent();
        fillIntent.putExtra("ADDRESS_NAME", addressName);
        fillIntent.putExtra("ADDRESS_ID", addressKey);
        remoteViews.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillIntent);
        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returns the last cell built by getViewAt, or null before the first one is built.
        return remoteViews;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and are declared stable, so cells are matched by index across
        // refreshes.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private DailyItem createItem(DataHour dataHourly) {
        DailyItem dailyItem = new DailyItem();
        dailyItem.icon = dataHourly.getIcon();
        // Forecast times are in seconds. The 1000L multiplier converts them to milliseconds in
        // long arithmetic.
        dailyItem.time = dataHourly.getTime() * 1000L;
        // An hour has a single temperature, so min and max carry the same value; getViewAt shows
        // only tempMax.
        dailyItem.tempMin = dataHourly.getTemperature();
        dailyItem.tempMax = dataHourly.getTemperature();
        return dailyItem;
    }

    private void reloadItems() {
        int addressPosition = WidgetStateStore.loadWidgetAddressPosition(context, appWidgetId);
        Address address = locationResolver.getAddressForWidget(context, addressPosition, appWidgetId);
        // The list is cleared before loading so that every branch below starts from empty.
        items.clear();
        List<DailyItem> newItems = new ArrayList<>();
        if (address != null) {
            String newKey = WeatherFormatter.coordinateKey(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());
            if (!this.addressKey.equals(newKey)) {
                this.refreshIndex = 0;
            }
            this.addressKey = newKey;
            WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(context, address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());
            if (weatherEntity != null) {
                try {
                    // The offset is hours as text: "5.5" gives 5.5 * 3600000 = 19800000 ms.
                    utcOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                } catch (NumberFormatException e) {
                }
                addressName = address.getFormatted_address();

                // Wraps to page zero once the page start passes the data. With 48 entries, page 10
                // starts at 50, so refreshIndex becomes 0.
                if ((refreshIndex - 1) * 5 >= weatherEntity.getHourly().getData().size() || refreshIndex * 5 >= weatherEntity.getHourly().getData().size()) {
                    refreshIndex = 0;
                }

                // Page of hourly entries; near the end of the list the page is shifted back
                int startI = refreshIndex * 5;
                int stopI = (refreshIndex + 1) * 5;

                // Near the end, the window is pulled back to end at the second-to-last entry. With
                // 48 entries on page 9, start 45 and stop 50 become start 42, and the loop keeps
                // indices 42 to 46.
                if (stopI >= weatherEntity.getHourly().getData().size()) {
                    startI = startI - (stopI - (weatherEntity.getHourly().getData().size() - 1));
                }

                // The inclusive bound and the size - 1 check decide which indices enter. On page 0
                // this adds indices 0 to 5, and only the first five are displayed.
                for (int i = startI; i <= stopI; i++) {
                    if (i < weatherEntity.getHourly().getData().size() - 1)
                        newItems.add(createItem(weatherEntity.getHourly().getData().get(i)));
                }
            } else {
                fillEmptyItems();
            }
        } else {
            fillEmptyItems();
        }
        // newItems stays empty on the paths that called fillEmptyItems, so those paths leave only
        // null placeholders.
        items.addAll(newItems);
    }

    public void fillEmptyItems() {
        // Resets paging and appends null entries, which getViewAt shows as dashes.
        refreshIndex = 0;
        for (int i = 0; i <= 5; i++) {
            items.add(null);
        }
    }
}
