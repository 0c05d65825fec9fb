/*
 * Picks which saved address a weather widget shows and steps that choice forward or backward
 * through the address list. Each method reads the list from ApplicationModules and the widget's
 * stored position from WidgetStateStore. It then writes back both the position and a coordinate
 * key for the chosen address. The navigation methods wrap around at either end and then call
 * WeatherFormatter.updateAllWidgets, so the next draw reads the new position through
 * getAddressForWidget.
 */
package com.elretec.world.widgets;

import android.content.Context;

import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.database.ApplicationModules;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.weather.WeatherEntity;
import com.utility.DebugLog;

import java.util.List;

public class WidgetDataSource {

    /**
     * Passes the coordinates, untyped, to the ApplicationModules singleton and returns its result
     * unchanged; drawWidget treats a null result as having no weather yet.
     */
    public WeatherEntity loadWeather(Context context, Object lat, Object lon) {
        return ApplicationModules.getInstance().getWeatherData(context, lat, lon);
    }

    public Address getAddressForWidget(Context context, int position, int appWidgetId) {
        Address address;
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (!addresses.isEmpty()) {
            // Clamps the stored position into the list: a missing entry (stored as -1) selects the
            // first address, and a stale index of 7 with three addresses selects index 2. The
            // clamped value is saved below, so the next read no longer sees the out-of-range
            // index.
            if (position < 0) {
                position = 0;
            }
            if (position >= addresses.size()) {
                position = addresses.size() - 1;
            }
            address = addresses.get(position);
            WidgetStateStore.saveWidgetAddress(
                    context,
                    appWidgetId,
                    WeatherFormatter.coordinateKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()),
                    position);
        } else {
            // With no addresses the widget's entry is reset to an empty key and position 0, and
            // the null return makes drawWidget show the empty layout.
            address = null;
            WidgetStateStore.saveWidgetAddress(context, appWidgetId, "", 0);
        }

        return address;
    }

    public void showNextAddress(Context context, int appWidgetId) {

        List<Address> addresses = ApplicationModules.getAddressList(context);
        int position = WidgetStateStore.loadWidgetAddressPosition(context, appWidgetId);
        DebugLog.logd("[" + appWidgetId + "]: " + position);
        Address address;
        // An empty list saves nothing, but the widgets are still redrawn below.
        if (!addresses.isEmpty()) {
            // Wraps past the end: with three addresses, position 2 goes to 0 and 0 goes to 1. A
            // missing position (-1) steps to 0 through the else branch.
            if (position >= addresses.size() - 1) {
                address = addresses.get(0);
                WidgetStateStore.saveWidgetAddress(
                        context,
                        appWidgetId,
                        WeatherFormatter.coordinateKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()),
                        0);
            } else {
                address = addresses.get(position + 1);
                WidgetStateStore.saveWidgetAddress(
                        context,
                        appWidgetId,
                        WeatherFormatter.coordinateKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()),
                        position + 1);
            }
        }

        WeatherFormatter.updateAllWidgets(context);

        // Reads the position back from storage only to log the value that was saved.
        position = WidgetStateStore.loadWidgetAddressPosition(context, appWidgetId);
        DebugLog.logd("-> [" + appWidgetId + "]: " + position);
    }

    public void showPreviousAddress(Context context, int appWidgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        int position = WidgetStateStore.loadWidgetAddressPosition(context, appWidgetId);
        DebugLog.logd("[" + appWidgetId + "]: " + position);
        Address address;
        if (!addresses.isEmpty()) {
            // Steps back only from a valid index above 0. Position 0, a missing -1 or a stale
            // index beyond the list all wrap to the last address, so with three addresses 0
            // becomes 2.
            if (position > 0 && position <= addresses.size() - 1) {
                address = addresses.get(position - 1);
                WidgetStateStore.saveWidgetAddress(
                        context,
                        appWidgetId,
                        WeatherFormatter.coordinateKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()),
                        position - 1);
            } else {
                address = addresses.get(addresses.size() - 1);
                WidgetStateStore.saveWidgetAddress(
                        context,
                        appWidgetId, WeatherFormatter.coordinateKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()),
                        addresses.size() - 1);
            }

        }
        WeatherFormatter.updateAllWidgets(context);

        position = WidgetStateStore.loadWidgetAddressPosition(context, appWidgetId);
        DebugLog.logd("-> [" + appWidgetId + "]: " + position);
    }
}
