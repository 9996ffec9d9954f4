/*
 * Supplies a widget's hourly forecast rows by building an HourlyRemoteViewsFactory from the intent
 * bound in setRemoteAdapters.
 */
package com.torvinix.weather.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

import unnamed.HourlyRemoteViewsFactory;

public class WidgetHourlyService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        return new HourlyRemoteViewsFactory(this, intent);
    }
}
