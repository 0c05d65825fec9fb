/*
 * Serves a widget's daily forecast list by handing the adapter intent, with its widget id, to
 * DailyRemoteViewsFactory.
 */
package com.elretec.world.widgets.hourly;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.RemoteViewsService;

@SuppressLint("NewApi")
public class WidgetDailyService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new DailyRemoteViewsFactory(this, intent);
    }
}
