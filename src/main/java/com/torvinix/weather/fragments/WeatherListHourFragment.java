/*
 * Shows the same titled list layout as the day list, but for hours, filled from arguments
 * KEY_ADDRESS_NAME, KEY_HOURLY and KEY_OFFSET. The temperature unit and the 12-hour flag are read
 * from WeatherUtils once, when the adapter is built.
 */
package com.torvinix.weather.fragments;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvinix.weather.adapters.AdapterWeatherHourly;
import com.torvinix.weather.models.weather.DataHour;
import com.torvinix.weather.v2.pro.R;

import java.util.ArrayList;

import unnamed.BaseFragment;
import unnamed.WeatherUtils;

public class WeatherListHourFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_weather_list;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initViews(Bundle savedInstanceState) {
        Bundle args = getArguments();
        ((TextView) rootView.findViewById(R.id.tv_list_title)).setText(getString(R.string.title_hours, args.getString("KEY_ADDRESS_NAME")));
        RecyclerView list = rootView.findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // KEY_HOURLY must be an ArrayList of DataHour for the cast to hold, and a missing
        // KEY_OFFSET reads as 0. A unit change made later shows only once the fragment is rebuilt.
        list.setAdapter(new AdapterWeatherHourly(getContext(), (ArrayList<DataHour>) args.getSerializable("KEY_HOURLY"),
                args.getInt("KEY_OFFSET"), WeatherUtils.isFahrenheit(), WeatherUtils.is12HourFormat(), null, null));
    }
}
