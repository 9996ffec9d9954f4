/*
 * Takes a place's name, zone, coordinates and a day's start in seconds as arguments, shows the
 * title at once, then asks WeatherPresenter for the weather at that time behind a loading dialog.
 * onSuccess and onError dismiss the dialog, and every reply path touches views only while the
 * fragment is still added. onSuccess keeps the hours before the day's end and lists them with one
 * zone offset taken at the day's start.
 */
package com.torvinix.weather.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvinix.weather.adapters.AdapterWeatherHourly;
import com.torvinix.weather.models.weather.DataDay;
import com.torvinix.weather.models.weather.DataHour;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.pro.R;

import java.util.ArrayList;
import java.util.TimeZone;

import unnamed.BaseFragment;
import unnamed.DateFormatter;
import unnamed.RequestError;
import unnamed.RequestType;
import unnamed.WeatherPresenter;
import unnamed.WeatherUtils;

/**
 * The 24 hours of one day of a place, asked of the server for that day's time. The current location
 * reads its hours in the device's zone, any other place in its own.
 */
public class HourlyByTimeFragment extends BaseFragment {
    /**
     * Optional and set by the caller after newInstance; only its summary is used, as the title's
     * second line.
     */
    private DataDay dataDay;
    private boolean currentAddress;
    private TextView tvMessage;
    private RecyclerView list;

    /**
     * time is a Unix time in seconds; it starts both the day in the title and the 24-hour window
     * kept in onSuccess.
     */
    public static HourlyByTimeFragment newInstance(String name, String timezone, double lat, double lon, long time) {
        HourlyByTimeFragment fragment = new HourlyByTimeFragment();
        Bundle args = new Bundle();
        args.putString("KEY_ADDRESS_NAME", name);
        args.putString("KEY_TIMEZONE", timezone);
        args.putDouble("KEY_LAT", lat);
        args.putDouble("KEY_LON", lon);
        args.putLong("KEY_TIME", time);
        fragment.setArguments(args);
        return fragment;
    }

    public void setDataDay(DataDay dataDay) {
        this.dataDay = dataDay;
    }

    public void setCurrentAddress(boolean currentAddress) {
        this.currentAddress = currentAddress;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_weather_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Bundle args = getArguments();
        long time = args.getLong("KEY_TIME");
        // Name and date joined by a middle dot on one line; a summary, when present, adds a second
        // line.
        String title = args.getString("KEY_ADDRESS_NAME") + " · "
                + DateFormatter.formatDate(getContext(), time * 1000L, args.getString("KEY_TIMEZONE"));
        if (dataDay != null && dataDay.getSummary() != null) {
            title += "\n" + WeatherUtils.translateSummary(dataDay.getSummary(), getContext());
        }
        ((TextView) rootView.findViewById(R.id.tv_list_title)).setText(title);
        tvMessage = rootView.findViewById(R.id.tv_list_message);
        list = rootView.findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Shown before the request so that every reply path can dismiss it.
        WeatherUtils.showLoadingDialog(getContext(), getString(R.string.alert_loading_data));
        new WeatherPresenter(this).loadWeather(args.getDouble("KEY_LAT"), args.getDouble("KEY_LON"), time);
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String tag) {
        // Dismissed before the isAdded check, so the dialog closes even when the screen has
        // already been left.
        WeatherUtils.dismissLoadingDialog();
        // Once the fragment is removed, its views and context are no longer usable, so the reply
        // is dropped.
        if (!isAdded()) return;
        WeatherEntity entity = WeatherUtils.parseWeatherEntity(response);
        // A response that does not parse shows the failure message instead of a list.
        if (entity == null) {
            showFailure();
            return;
        }
        Bundle args = getArguments();
        long start = args.getLong("KEY_TIME");
        ArrayList<DataHour> hours = new ArrayList<>();
        for (DataHour hour : entity.getHourly().getData()) {
            // Keeps hours before start plus 86,400 seconds; with start 1,000,000 that is every
            // hour up to 1,086,399, and hours before start are kept too.
            if (hour.getTime() < start + 86400L) hours.add(hour);
        }
        // The current location uses the device's zone, any other place its stored zone; an unknown
        // zone id gives GMT.
        TimeZone zone = currentAddress ? TimeZone.getDefault() : TimeZone.getTimeZone(args.getString("KEY_TIMEZONE"));
        // The offset at the day's start in milliseconds, used for every hour; a UTC+2 zone gives
        // 7,200,000.
        int offset = zone.getOffset(start * 1000L);
        list.setAdapter(new AdapterWeatherHourly(getContext(), hours, offset,
                WeatherUtils.isFahrenheit(), WeatherUtils.is12HourFormat(), null, null));
    }

    @Override
    public void onError(RequestType requestType, int errorNo, String errorDetail) {
        WeatherUtils.dismissLoadingDialog();
        // The dialog closes in any case; the message is shown only while added, since tvMessage
        // belongs to this fragment's view.
        if (isAdded()) showFailure();
    }

    @Override
    public void onRequestError(RequestError error) {
        // The base class handles the error first; this only adds the failure message.
        super.onRequestError(error);
        if (isAdded()) showFailure();
    }

    private void showFailure() {
        // Whatever the list held stays; only the message becomes visible.
        tvMessage.setVisibility(View.VISIBLE);
    }
}
