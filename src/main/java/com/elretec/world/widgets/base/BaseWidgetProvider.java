/*
 * Abstract base for the app's home-screen weather widget providers. When the host reports new
 * widget options, it stores the reported maximum height under a key for the subclass's row count.
 * The layout checks later compare that stored height with per-row thresholds. onUpdate refreshes
 * the location count and the unit and time-format fields, then asks the subclass to draw each
 * widget. Button taps come back as broadcasts built by createActionIntent, and onReceive turns
 * them into calls on WidgetDataSource, the static WidgetStateStore and the update service.
 * Subclasses supply getRowCount, which picks the height key and thresholds, and drawWidget, which
 * builds and pushes the RemoteViews.
 */
package com.elretec.world.widgets.base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.elretec.world.R;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.database.ApplicationModules;
import com.elretec.world.models.Location.Address;
import com.elretec.world.service.WidgetService;
import com.elretec.world.widgets.WidgetDataSource;
import com.elretec.world.widgets.WidgetStateStore;
import com.elretec.world.widgets.hourly.WidgetDailyService;
import com.elretec.world.widgets.hourly.WidgetHourlyService;
import com.elretec.world.widgets.transparent.WidgetTransparentDailyService;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.List;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * Created lazily, here in onReceive and in subclasses' drawWidget, so code that uses it first
     * checks for null.
     */
    protected WidgetDataSource helper;

    /**
     * Defaults apply until loadFormatSettings runs, which onUpdate does before any drawing.
     */
    protected String tempUnit = "C";
    protected String timeFormat = "12h";
    /**
     * Set in onUpdate from the saved address list; subclasses read it to decide whether to show
     * the next and previous buttons.
     */
    protected int locationCount = 0;

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Bundle.get returns Object, so each cast unboxes the host-supplied Integer; the width is
        // only logged.
        int cellWidth = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int cellHeight = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        // Only the key for this provider's row count is written. A row count outside 1 to 4 stores
        // nothing and leaves the large-resolution flag as it was. For example, a two-row widget
        // reporting 230 stores 230 under the two-row key and sets the flag, since 230 >= 224.
        if (getRowCount() == 1) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", cellHeight);
            if (cellHeight >= 100) {
                WidgetStateStore.setLargeResolution(context, true);
            } else {
                WidgetStateStore.setLargeResolution(context, false);

            }
        } else if (getRowCount() == 2) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", cellHeight);
            if (cellHeight >= 224) {
                WidgetStateStore.setLargeResolution(context, true);
            } else {
                WidgetStateStore.setLargeResolution(context, false);
            }

        } else if (getRowCount() == 3) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", cellHeight);
            if (cellHeight >= 345) {
                WidgetStateStore.setLargeResolution(context, true);
            } else {
                WidgetStateStore.setLargeResolution(context, false);
            }

        } else if (getRowCount() == 4) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", cellHeight);
            if (cellHeight >= 468) {
                WidgetStateStore.setLargeResolution(context, true);
            } else {
                WidgetStateStore.setLargeResolution(context, false);

            }

        }
        // Runs after the preference write, so any redraw it triggers reads the new height.
        WeatherFormatter.updateAllWidgets(context);
        DebugLog.loge("---------------");
        DebugLog.loge("appWidgetId: " + appWidgetId);
        DebugLog.loge("maxWidth: " + cellWidth);
        DebugLog.loge("maxHeight: " + cellHeight);
        DebugLog.loge("---------------");
    }

    /**
     * Reads the height stored by onAppWidgetOptionsChanged, with 1 as the default when none is
     * stored, which keeps the result false. The exception is one and two rows, where a
     * device-model prefix match also returns true. A four-row widget with 420 stored gives true,
     * since 420 >= 417.
     */
    protected boolean isHighLayout(Context context) {
        boolean result = false;
        String phoneModel = android.os.Build.MODEL;
        if (getRowCount() == 1) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 89 || phoneModel.startsWith("SM-G950F")) {
                result = true;
            } else {
                result = false;
            }
        } else if (getRowCount() == 2) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 198 || phoneModel.startsWith("SM-G950F")) {
                result = true;
            } else {
                result = false;
            }
        } else if (getRowCount() == 3) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 308) {
                result = true;
            } else {
                result = false;
            }
        } else if (getRowCount() == 4) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 417) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Uses the same thresholds as the large-resolution flag in onAppWidgetOptionsChanged. Each
     * threshold here is above the matching one in isHighLayout, so a true result here implies
     * isHighLayout is also true for rows 3 and 4.
     */
    protected boolean isS8Layout(Context context) {
        boolean result = false;
        if (getRowCount() == 1) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 100) {
                result = true;
            } else {
                result = false;
            }
        } else if (getRowCount() == 2) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 224) {
                result = true;
            } else {
                result = false;
            }
        } else if (getRowCount() == 3) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 345) {
                result = true;
            } else {
                result = false;
            }
        } else if (getRowCount() == 4) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 468) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Every threshold is higher than in isS8Layout, for example 560 against 468 for four rows. A
     * true result therefore implies both isS8Layout and isHighLayout are true, so callers must
     * test this check first.
     */
    protected boolean isNote8Layout(Context context) {
        boolean result = false;
        if (getRowCount() == 1) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 125) {
                result = true;
            } else {
                result = false;
            }
        } else if (getRowCount() == 2) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 270) {
                result = true;
            } else {
                result = false;
            }
        } else if (getRowCount() == 3) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 415) {
                result = true;
            } else {
                result = false;
            }
        } else if (getRowCount() == 4) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 560) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Counted before drawing so drawWidget sees the current number of saved locations.
        locationCount = ApplicationModules.getAddressList(context).size();
        // Loaded once, before the loop, so every widget in this batch is drawn with the same unit
        // and time format.
        loadFormatSettings(context);
        for (int i : appWidgetIds) {
            drawWidget(context, appWidgetManager, i);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call comes first, so the standard widget broadcasts still reach onUpdate
        // and the other callbacks. Everything below only handles the button broadcasts.
        super.onReceive(context, intent);
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        // Stays empty when the action extra is absent, so broadcasts not built by
        // createActionIntent stop at the isEmpty check.
        String data = "";
        // Stays -1 when the intent carries no widget id.
        int appWidgetId = -1;

        if (extras.containsKey("com.elretec.worldWIDGET_ACTION")) {
            data = String.valueOf(extras.getString("com.elretec.worldWIDGET_ACTION", ""));
        }
        if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (!data.isEmpty()) {
            DebugLog.loge("[" + appWidgetId + "]: " + data);

            if (helper == null) helper = new WidgetDataSource();

            // These strings must match exactly the ones passed to createActionIntent. The hourly
            // and daily ones contain a dot after "world" that the others lack.
            if (data.equals("com.elretec.worldWIDGET_NEXT")) {
                helper.showNextAddress(context, appWidgetId);
            }
            if (data.equals("com.elretec.worldWIDGET_PREVIOUS")) {
                helper.showPreviousAddress(context, appWidgetId);
            }
            if (data.equals("com.elretec.worldWIDGET_REFRESH")) {
                // Removing the key lets drawWidget's no-weather path start a fetch for this
                // address again.
                String lastAddressKey = WidgetStateStore.loadWidgetAddressId(context, appWidgetId);
                if (WidgetStateStore.fetchedAddressKeys.contains(lastAddressKey)) {
                    WidgetStateStore.fetchedAddressKeys.remove(lastAddressKey);
                }
                Address address = findAddressByCoords(context, lastAddressKey);
                // If no saved address matches the stored coordinate key, the tap does nothing. The
                // same happens below when there is no network.
                if (address == null) {
                    return;
                }
                if (UtilsLib.isNetworkConnect(context)) {
                    WidgetStateStore.setWidgetAddressKey(appWidgetId, lastAddressKey);
                    WeatherFormatter.updateAllWidgets(context);
                    startWidgetService(context, address);
                }
            }
            if (data.equals("com.elretec.world.WIDGET_HOURLY_NEXT")) {
                // Only records a request per widget id and asks for a data change. How the page
                // moves is left to whatever reads hourlyPageRequests.
                WidgetStateStore.hourlyPageRequests.add(String.valueOf(appWidgetId));
                WeatherFormatter.notifyWidgetDataChanged(context, appWidgetId);
            }
            if (data.equals("com.elretec.world.WIDGET_DAILY_NEXT")) {
                WidgetStateStore.dailyPageRequests.add(String.valueOf(appWidgetId));
                WeatherFormatter.notifyWidgetDataChanged(context, appWidgetId);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void bindRemoteAdapters(Context context, RemoteViews views, int widgetId) {
        // The data URI is the intent's own URI string, which contains the widget id extra. Intents
        // that differ only in extras compare equal, so without it the system could reuse one list
        // factory for every widget.
        Intent intent = new Intent(context, WidgetDailyService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_daily_list, intent);
        views.setEmptyView(R.id.widget_daily_list, R.layout.view_widget_empty);

        Intent hourlyIntent = new Intent(context, WidgetHourlyService.class);
        hourlyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        hourlyIntent.setData(Uri.parse(hourlyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_hourly_list, hourlyIntent);
        views.setEmptyView(R.id.widget_hourly_list, R.layout.view_widget_empty);
    }

    /**
     * The transparent widgets' binding: daily rows from WidgetTransparentDailyService, hourly rows as above.
     */
    protected void setRemoteAdapters(Context context, RemoteViews views, int widgetId) {
        // Unlike bindRemoteAdapters, no empty view is set on either list.
        Intent intent = new Intent(context, WidgetTransparentDailyService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_daily_list, intent);

        Intent hourlyIntent = new Intent(context, WidgetHourlyService.class);
        hourlyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        hourlyIntent.setData(Uri.parse(hourlyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_hourly_list, hourlyIntent);
    }

    /**
     * Both fields are replaced on every call, so a settings change shows up at the next onUpdate.
     */
    protected void loadFormatSettings(Context context) {
        if (WeatherFormatter.is12HourFormat(context)) {
            this.timeFormat = "12h";
        } else {
            this.timeFormat = "24h";
        }
        if (WeatherFormatter.isFahrenheit(context)) {
            this.tempUnit = "F";
        } else {
            this.tempUnit = "C";
        }
    }

    protected PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        // Targets the runtime subclass, so the broadcast returns to the same provider's onReceive.
        Intent intent = new Intent(context, this.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // onReceive reads the bare action from this extra.
        intent.putExtra("com.elretec.worldWIDGET_ACTION", action);

        // The request code is always 0 and FLAG_UPDATE_CURRENT overwrites the extras of a matching
        // PendingIntent. Adding the widget id to the action keeps each button of each widget
        // distinct. For example, action NEXT for widget 7 becomes the NEXT action string followed
        // by "7".
        intent.setAction(action + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected void startWidgetService(Context context, Address address) {
        // Any failure to start the service is logged and swallowed, and the caller carries on
        // unaware.
        try {
            Intent intentUpdate = new Intent(context, WidgetService.class);
            intentUpdate.putExtra("com.elretec.worldWIDGET_REFRESH", "com.elretec.worldWIDGET_REFRESH");
            intentUpdate.putExtra("ADDRESS_ENTITY", address);
            intentUpdate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(intentUpdate);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    // The key has the form "lat,lng"
    protected com.elretec.world.models.Location.Address findAddressByCoords(Context context, String address) {
        try {
            List<Address> currentAddress = ApplicationModules.getAddressList(context);
            String[] arr = address.split("\\,");

            double lat = Double.parseDouble(arr[0]);
            double lng = Double.parseDouble(arr[1]);

            for (int i = 0; i < currentAddress.size(); i++) {
                // A per-entry failure, such as missing geometry, skips only that address.
                try {
                    if (currentAddress.get(i).getGeometry().getLocation().getLat() == lat
                            && currentAddress.get(i).getGeometry().getLocation().getLng() == lng) {
                        return currentAddress.get(i);
                    }
                } catch (Exception ex) {
                    continue;
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return null;
    }


    /**
     * Chooses which stored height key and which thresholds apply in the layout checks. Values
     * outside 1 to 4 make all those checks return false.
     */
    public abstract int getRowCount();

    /**
     * Called from onUpdate once per widget id, after the format fields are loaded. It must push
     * its own views to appWidgetManager.
     */
    public abstract void drawWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);
}
