/*
 * Lists the places from WidgetNavigator, stores the one tapped for a widget id, redraws that
 * widget through WidgetProvider_4x4 and closes.
 */
package com.torvinix.weather.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.v2.pro.R;
import com.torvinix.weather.widgets.hourly.WidgetProvider_4x4;

import java.util.ArrayList;
import java.util.List;

import unnamed.AddressRepository;
import unnamed.WidgetNavigator;
import unnamed.WidgetState;

/** Picks the place a widget shows. The widget id comes as EXTRA_APPWIDGET_ID or as the action. */
public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        int fromAction = AppWidgetManager.INVALID_APPWIDGET_ID;
        // An action that is a plain number such as "42" is taken as widget id 42; any other
        // action, or none, makes parseInt throw and leaves INVALID_APPWIDGET_ID.
        try {
            fromAction = Integer.parseInt(getIntent().getAction());
        } catch (Exception ex) {
            // no widget id in the action
        }
        // The extra wins; the value from the action, or INVALID_APPWIDGET_ID, is used only when
        // the extra is absent.
        final int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, fromAction);

        // The names are built in this list's order, so a tapped row's position indexes the same
        // place here.
        final List<Address> places = WidgetNavigator.getPlaces(this);
        List<String> names = new ArrayList<>();
        for (Address place : places) {
            names.add(place.getFormatted_address());
        }

        ListView list = findViewById(R.id.lv_setting_places);
        list.setEmptyView(findViewById(R.id.tv_setting_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            WidgetState.setSelectedAddress(this, appWidgetId, AddressRepository.getAddressId(places.get(position)));
            WidgetNavigator.redraw(this, appWidgetId, WidgetProvider_4x4.class);
            // Finishing right after the tap allows one choice per launch.
            finish();
        });
    }
}
