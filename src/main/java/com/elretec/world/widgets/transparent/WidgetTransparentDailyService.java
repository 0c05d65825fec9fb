package com.elretec.world.widgets.transparent;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands each bound widget intent a new WidgetTransparentDailyFactory, the transparent daily rows.
 */
public class WidgetTransparentDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetTransparentDailyFactory(this, intent);
    }
}
