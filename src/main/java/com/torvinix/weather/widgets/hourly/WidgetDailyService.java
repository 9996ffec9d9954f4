/*
 * Supplies a widget's daily forecast rows by building a DailyRemoteViewsFactory from the intent
 * bound in setRemoteAdapters.
 */
package com.torvinix.weather.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

import unnamed.DailyRemoteViewsFactory;

public class WidgetDailyService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        return new DailyRemoteViewsFactory(this, intent);
    }
}
