/*
 * Shows a titled list of forecast days for one place, built only from the fragment's arguments.
 * getLayoutId names the shared list layout, and initViews fills its title and RecyclerView through
 * rootView. The arguments must hold KEY_ADDRESS_NAME, KEY_DAY and KEY_TIMEZONE.
 */
package com.torvinix.weather.fragments;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvinix.weather.adapters.AdapterWeatherDaily;
import com.torvinix.weather.models.weather.DataDay;
import com.torvinix.weather.v2.pro.R;

import java.util.ArrayList;

import unnamed.BaseFragment;

public class WeatherListDayFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_weather_list;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initViews(Bundle savedInstanceState) {
        // getArguments is null when the fragment was made without a bundle, and every later line
        // would then fail, so whoever creates it must pass one.
        Bundle args = getArguments();
        ((TextView) rootView.findViewById(R.id.tv_list_title)).setText(getString(R.string.title_days, args.getString("KEY_ADDRESS_NAME")));
        RecyclerView list = rootView.findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The unchecked cast holds only if KEY_DAY was put as an ArrayList of DataDay. The list is
        // read once here, so a changed forecast needs a new fragment.
        list.setAdapter(new AdapterWeatherDaily(getContext(), (ArrayList<DataDay>) args.getSerializable("KEY_DAY"), args.getString("KEY_TIMEZONE"), null));
    }
}
