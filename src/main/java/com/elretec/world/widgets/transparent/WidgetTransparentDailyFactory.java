/*
 * Supplies the rows of a daily-forecast widget list. The widget host calls onCreate and later
 * onDataSetChanged, and both run loadItems. loadItems finds the widget's place, reads its saved
 * weather, picks a window of days by pageIndex and refills items. getViewAt then turns each
 * position into a row from items, timeZoneId and tempUnit. A reload moves one page on only when
 * this widget's id is queued, and the page wraps to the start at the end of the data.
 */
package com.elretec.world.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.elretec.world.R;
import com.elretec.world.database.ApplicationModules;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.weather.DataDay;
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.widgets.WidgetDataSource;
import com.elretec.world.widgets.WidgetStateStore;
import com.elretec.world.widgets.hourly.DailyItem;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Feeds rows of daily forecast data into a widget list, five per page. It moves to the next page
 * each time the widget id is queued in WidgetStateStore.
 */
public class WidgetTransparentDailyFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context;
    private volatile int appWidgetId;
    private volatile List<DailyItem> items = new ArrayList<>();
    private volatile String addressId = "";
    private WidgetDataSource locationLoader;
    /**
     * This stays empty until loadItems finds the place and its weather; until then, rows' fill-in
     * intents carry an empty ADDRESS_NAME.
     */
    private volatile String addressName = "";
    /**
     * Defaults to the device zone, so day names shown before the first successful load use it.
     */
    private volatile String timeZoneId = TimeZone.getDefault().getID();
    /**
     * Either C or F. getViewAt tests only for C, so anything else shows the values unconverted.
     */
    private volatile String tempUnit = "C";
    private RemoteViews remoteViews;
    /**
     * Not persisted, so a new factory starts on page 0.
     */
    private int pageIndex = 0;

    public WidgetTransparentDailyFactory(Context mContext, Intent intent) {
        this.context = mContext;
        // Without the extra the id is INVALID_APPWIDGET_ID, and the lookups below use that value.
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Read at construction so that fill-in intents carry the id even if no weather loads.
        addressId = WidgetStateStore.loadWidgetAddressId(context, appWidgetId);
        tempUnit = WeatherFormatter.isFahrenheit(mContext) ? "F" : "C";
        locationLoader = new WidgetDataSource();
    }

    @Override
    public int getCount() {
        // The count is fixed at five. Rows past the loaded items get only the fill-in intent and
        // show the layout's defaults.
        return 5;
    }

    @Override
    public void onCreate() {
        DebugLog.loge("mAppWidgetId: " + appWidgetId);
        loadItems();
    }

    @Override
    public void onDataSetChanged() {
        // Read again on every reload, so a unit change shows at the next refresh.
        tempUnit = WeatherFormatter.isFahrenheit(context) ? "F" : "C";

        // The widget id in dailyPageRequests is a one-shot request for the next page. It is
        // removed so that the next reload keeps the same page.
        if (WidgetStateStore.dailyPageRequests.contains(String.valueOf(appWidgetId))) {
            WidgetStateStore.dailyPageRequests.remove(String.valueOf(appWidgetId));
            pageIndex++;
        }

        loadItems();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public RemoteViews getLoadingView() {
        // This is null until the first getViewAt; afterwards the last row built is reused as the
        // loading view.
        return remoteViews;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_transparent_daily_item);

        // Null items from the no-data path show dashes and a cleared icon.
        if (position <= items.size() - 1) {
            DailyItem dailyItem = items.get(position);

            if (dailyItem != null) {
                // Day names use the forecast's zone, not the device's.
                remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, WeatherFormatter.formatTime(dailyItem.time, timeZoneId, "EEE"));
                remoteViews.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherFormatter.getWeatherIcon(dailyItem.icon));

                // Stored values are treated as Fahrenheit: for F they are only rounded, and for C
                // they first pass through fahrenheitToCelsius.
                if (tempUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dailyItem.tempMax))));
                    remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dailyItem.tempMin))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(dailyItem.tempMax)));
                    remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(dailyItem.tempMin)));
                }

            } else {
                remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                remoteViews.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "--");
            }
        }

        // Every row, including those past the end of items, gets the same place in its fill-in
        // intent, so a tap on any row carries the same address.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("ADDRESS_NAME", addressName);
        fillInIntent.putExtra("ADDRESS_ID", addressId);
        remoteViews.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillInIntent);
        return remoteViews;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so a page change rebinds the same five ids with new content.
        return true;
    }

    private DailyItem toDailyItem(DataDay dataDay) {
        DailyItem item = new DailyItem();
        item.icon = dataDay.getIcon();
        // Forecast time is in seconds; the formatter takes milliseconds.
        item.time = dataDay.getTime() * 1000L;
        item.tempMin = dataDay.getTemperatureMin();
        // Min and max are copied unchanged; the unit conversion happens later, in getViewAt.
        item.tempMax = dataDay.getTemperatureMax();
        return item;
    }

    private void loadItems() {
        // The address comes from the position saved for this widget id. A null address, or null
        // weather for it, takes the placeholder branch.
        int addressPosition = WidgetStateStore.loadWidgetAddressPosition(context, appWidgetId);
        Address address = locationLoader.getAddressForWidget(context, addressPosition, appWidgetId);

        WeatherEntity weatherEntity = address == null ? null
                : ApplicationModules.getInstance().getWeatherData(context, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

        items.clear();

        List<DailyItem> dailyItemList = new ArrayList<>();

        if (weatherEntity != null && address != null) {
            timeZoneId = weatherEntity.getTimezone();
            addressName = address.getFormatted_address();
            // addressId is read again so that a place changed for the widget since construction
            // reaches the fill-in intents.
            addressId = WidgetStateStore.loadWidgetAddressId(context, appWidgetId);

            // A page whose start falls past the data wraps back to page 0.
            if ((pageIndex - 1) * 5 >= weatherEntity.getDaily().getData().size()) {
                pageIndex = 0;
            } else if (pageIndex * 5 >= weatherEntity.getDaily().getData().size()) {
                pageIndex = 0;
            }

            // With 8 entries and pageIndex 1, neither reset fires because 0 and 5 are both below
            // 8, so start is 5 and end is 10 before the shift.
            int startIndex = pageIndex * 5;
            int endIndex = (pageIndex + 1) * 5;

            // the last page is shifted back so that it stays full
            if (endIndex >= weatherEntity.getDaily().getData().size()) {
                // With 8 entries, page 1 gives end 10, shift 10 − 7 = 3 and start 2. With five
                // entries or fewer the shift would pass index 0, so the start stops there.
                int tmp = endIndex - (weatherEntity.getDaily().getData().size() - 1);
                startIndex = Math.max(startIndex - tmp, 0);
            }

            // The range is inclusive and skips the last daily entry. With 8 entries, page 0 adds
            // indices 0–5, six items for five rows, and page 1 adds indices 2–6.
            for (int i = startIndex; i <= endIndex; i++) {
                // endIndex is never clamped, so this test alone keeps i inside the list.
                if (i < weatherEntity.getDaily().getData().size() - 1) {
                    dailyItemList.add(toDailyItem(weatherEntity.getDaily().getData().get(i)));
                }
            }

        } else {
            // Without data the page resets, so the next successful load starts from the first
            // days.
            pageIndex = 0;

            // Six null placeholders make every row show dashes.
            for (int i = 0; i <= 5; i++) {
                dailyItemList.add(null);
            }
        }

        items.addAll(dailyItemList);
    }
}
