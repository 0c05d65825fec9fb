/*
 * Serves a widget's hourly forecast list by passing the adapter intent to HourlyWidgetFactory.
 */
package com.elretec.world.widgets.hourly;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.RemoteViewsService;

@SuppressLint("NewApi")
public class WidgetHourlyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new HourlyWidgetFactory(this, intent);
    }
}
