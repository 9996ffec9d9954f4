/*
 * Shows the weather for one saved address: current conditions, an hourly list with a temperature
 * line chart, and a daily list with a bar-style range chart. Data reaches the views through
 * setAddress or onRefresh, then fetchWeatherData, which uses a cached entity or asks
 * WeatherPresenter for a network load. The result arrives in onSuccess, which calls updateUI and
 * stores the entity again. updateUI sets the shared state (weatherEntity, currently, todayDay,
 * hourlyList, dailyList, utcOffsetMillis, timeZoneId) that the unit-change handlers, clock updates
 * and click handlers later read. initViews must run before any load, because it sets address and
 * weatherPresenter.
 */
package com.torvinix.weather.fragments;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.NetworkUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.torvinix.weather.MainActivity;
import com.torvinix.weather.adapters.AdapterChartDaily;
import com.torvinix.weather.adapters.AdapterWeatherDaily;
import com.torvinix.weather.adapters.AdapterWeatherHourly;
import com.torvinix.weather.models.BarChartItem;
import com.torvinix.weather.models.Precipitation;
import com.torvinix.weather.models.Pressure;
import com.torvinix.weather.models.SunRiseSetEnum;
import com.torvinix.weather.models.WindSpeed;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.Currently;
import com.torvinix.weather.models.weather.DataDay;
import com.torvinix.weather.models.weather.DataHour;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.pro.R;
import com.torvinix.weather.weather.customview.CircularSeekBar;
import com.triggertrap.seekarc.SeekArc;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import unnamed.AdConfig;
import unnamed.AddressRepository;
import unnamed.AdsHelper;
import unnamed.AppStorage;
import unnamed.BaseFragment;
import unnamed.DateFormatter;
import unnamed.DisplayUtils;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import unnamed.LineDataSetFormatter;
import unnamed.Logger;
import unnamed.Preferences;
import unnamed.RequestError;
import unnamed.RequestType;
import unnamed.TimeTickListener;
import unnamed.ToastHelper;
import unnamed.WeatherDetailDialog;
import unnamed.WeatherItemClickListener;
import unnamed.WeatherPresenter;
import unnamed.WeatherUtils;
import unnamed.WeatherViewClickListener;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

/**
 * Is registered as its own refresh, header-click and list-item-click listener, so pull-to-refresh,
 * the hourly/daily header taps and the day-row taps all come back into this class. Request results
 * arrive through the onSuccess, onError and onRequestError overrides.
 */
public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, WeatherViewClickListener, WeatherItemClickListener, TimeTickListener {

    /**
     * Null until the first updateUI. buildHourlyTemperatureObservable, buildDailyChartItems and
     * onItemClicked check it for null, and fetchWeatherData's cache branch redraws only while it
     * is still null.
     */
    public WeatherEntity weatherEntity;
    /**
     * updateUI replaces this list with the entity's own daily list rather than filling it. The
     * same list goes to the daily adapter and, serialized in a bundle, to the list screens opened
     * from onClick and onViewClicked.
     */
    public ArrayList<DataDay> dailyList = new ArrayList<>();
    public ArrayList<DataHour> hourlyList = new ArrayList<>();
    public AdapterWeatherHourly adapterHourly;
    public AdapterWeatherDaily adapterDaily;
    /**
     * Starts as an empty Currently, so unit-change handlers that run before any data arrives read
     * a non-null object. updateUI swaps in the entity's current conditions.
     */
    public Currently currently = new Currently();

    public RecyclerView recyclerViewHour;
    public RecyclerView recyclerViewDay;
    public LineChart mLineChart;

    /**
     * Replaced by the "Address" argument in initViews and by setAddress. Its cache key selects
     * which stored weather entity is read and written.
     */
    public Address address = new Address();

    public WeatherPresenter weatherPresenter;

    /**
     * Set only through setAddress in this class. When it is true, each updateUI also saves the
     * entity through AppStorage under "KEY_ADD_DATABASE_WEATHER".
     */
    public boolean loadRequested;

    public TextView tvTemperature;
    public TextView tvHour;
    public TextView tvDate;
    public TextView tvTypeTemperature;
    public TextView llMoreDay;
    public TextView llMoreHour;
    public TextView tvChanceOfRainHome;
    public TextView tvCloudCoverHome;
    public TextView tvHumidityHome;
    public TextView tvMoonPhasesHome;
    public TextView tvUVIndexHome;
    public TextView tvDewPointHome;
    public TextView tvWindchillHome;
    public TextView tvWind;
    public TextView tvPressureHome;
    public TextView tvPrecipitationHome;
    public TextView tvSummary;
    public TextView tvMaxTemperature;
    public TextView tvMinTemperature;
    public TextView tvSunriseHome, tvSunsetHome;
    public TextView tvDetailWeatherDetail;

    /**
     * Null until updateUI runs. onTimeFormatChanged treats null as "no data loaded yet" and skips
     * all redrawing.
     */
    public String timeZoneId;
    /**
     * Offset in milliseconds from UTC for the shown place, passed to every date and time format
     * call here. An int holds it comfortably: 14 hours is 50,400,000 ms.
     */
    public int utcOffsetMillis = 0;

    public SwipeRefreshLayout swipeRefreshLayout;
    public SeekArc seekArcSunTime;
    public ScrollView scrollWeather, scrollPageAds;
    /**
     * Turns pull-to-refresh on only while the weather scroll view is at its very top (scrollY 0),
     * so a downward drag mid-page scrolls instead of refreshing. updateUI removes and re-adds this
     * listener on every load, so it stays registered once.
     */
    public final ViewTreeObserver.OnScrollChangedListener scrollListener = () -> {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(scrollWeather.getScrollY() == 0);
        }
    };

    public LinearLayout llDetailCurrently;
    public ImageView ivWeatherHome, ivMoonPhasesHome;

    public WeatherDetailDialog detailDialog;

    // Weather circle
    public ImageView ivPrecipTypeWeatherCircle;
    public TextView tvWindSpeed;
    public TextView tvHumidityWeatherCircle;
    public TextView tvSunriseWeatherCircle, tvSunsetWeatherCircle;
    public CircularSeekBar mCircularSeekBar;
    public TextView tvRainProbabilityWeatherCircle;
    /**
     * After updateUI this is the first daily entry. It supplies today's min/max temperatures and
     * is passed to the currently-detail dialog.
     */
    public DataDay todayDay = new DataDay();
    public TextView tvHourTypeWeatherCircle;
    public ImageView ivSunset;
    public ImageView ivSunrise;
    public TextView tvSunriseTimeUnit;
    public TextView tvSunsetTimeUnit;
    public LinearLayout lnlSunriseTime;
    public LinearLayout lnlSunsetTime;
    public RecyclerView rvChartDaily;

    /**
     * Filled by updateSunTimes in the chosen time format, with the AM/PM marker included in
     * 12-hour mode. It feeds the classic sunrise/sunset texts.
     */
    public String sunriseText;
    public String sunsetText;

    /**
     * Packs the address under "Address" and the flag under "Load" into the arguments bundle. The
     * address must be Serializable for the bundle. initViews reads the address back.
     */
    public static HomeFragment newInstance(Address address, boolean loadRequested) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("Load", loadRequested);
        bundle.putSerializable("Address", address);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Binds the style-specific views into the same fields for either layout, so the rest of the
     * class writes to whichever layout is visible. It then shows one subview and hides the other.
     * The address and presenter are set last, even when mainActivity is null.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        llMoreDay.setPaintFlags(llMoreDay.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        llMoreHour.setPaintFlags(llMoreHour.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        llDetailCurrently.setVisibility(View.GONE);
        tvDetailWeatherDetail.setPaintFlags(tvDetailWeatherDetail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.red_strip);
        if (mainActivity != null) {
            // In the circle style, the sunrise/sunset, humidity and rain-probability views and the
            // sun arc are also bound. The classic branch below binds only the shared views.
            if (WeatherUtils.isWeatherCircleStyle()) {
                tvHourTypeWeatherCircle = rootView.findViewById(R.id.tvHourType_weather_circle);
                tvDate = rootView.findViewById(R.id.tv_date_weather_circle);
                tvHour = rootView.findViewById(R.id.tv_hour_weather_circle);
                tvTemperature = rootView.findViewById(R.id.tvTemperature_weather_circle);
                tvTypeTemperature = rootView.findViewById(R.id.tvTypeTemperature_weather_circle);
                tvMaxTemperature = rootView.findViewById(R.id.tvMaxTemperature_weather_circle);
                tvMinTemperature = rootView.findViewById(R.id.tvMinTemperature_weather_circle);
                tvWindSpeed = rootView.findViewById(R.id.tv_wind_speed_weather_circle);
                tvSummary = rootView.findViewById(R.id.tvSummary_weather_circle);
                ivPrecipTypeWeatherCircle = rootView.findViewById(R.id.ivPrecipType_weather_circle);

                tvHumidityWeatherCircle = rootView.findViewById(R.id.tv_humidity_weather_circle);
                tvRainProbabilityWeatherCircle = rootView.findViewById(R.id.tv_rain_probability_weather_circle);
                tvSunriseWeatherCircle = rootView.findViewById(R.id.tv_sunrise);
                tvSunsetWeatherCircle = rootView.findViewById(R.id.tv_sunset);
                tvSunriseTimeUnit = rootView.findViewById(R.id.tv_sunrise_time_unit);
                tvSunsetTimeUnit = rootView.findViewById(R.id.tv_sunset_time_unit);

                seekArcSunTime = rootView.findViewById(R.id.sa_sun_time);
                ivSunrise = rootView.findViewById(R.id.iv_sunrise);
                ivSunset = rootView.findViewById(R.id.iv_sunset);
                lnlSunriseTime = rootView.findViewById(R.id.lnl_sunrise_time);
                lnlSunsetTime = rootView.findViewById(R.id.lnl_sunset_time);
            } else {
                tvHourTypeWeatherCircle = rootView.findViewById(R.id.tvHourType);
                tvDate = rootView.findViewById(R.id.tvDate);
                tvHour = rootView.findViewById(R.id.tvHour);
                tvTemperature = rootView.findViewById(R.id.tvTemperature);
                tvTypeTemperature = rootView.findViewById(R.id.tvTypeTemperature);
                tvMaxTemperature = rootView.findViewById(R.id.tvMaxTemperature);
                tvMinTemperature = rootView.findViewById(R.id.tvMinTemperature);
                // In the classic layout, tvWindSpeed points at the rain-probability view. updateUI
                // therefore first writes the rain text into it, and updateWindSpeed then
                // overwrites that text with the wind speed.
                tvWindSpeed = rootView.findViewById(R.id.tv_rain_probability);
                tvSummary = rootView.findViewById(R.id.tvSummary);
                ivPrecipTypeWeatherCircle = rootView.findViewById(R.id.ivPrecipType);
            }

            // Exactly one of the two weather subviews is visible at a time, chosen by the same
            // style check as the bindings above.
            View classicView = rootView.findViewById(R.id.subview_weather);
            View circleView = rootView.findViewById(R.id.subview_weather_circle);
            if (WeatherUtils.isWeatherCircleStyle()) {
                circleView.setVisibility(View.VISIBLE);
                classicView.setVisibility(View.GONE);
            } else {
                classicView.setVisibility(View.VISIBLE);
                circleView.setVisibility(View.GONE);
            }

            scrollWeather.fullScroll(View.FOCUS_UP);
            scrollPageAds.fullScroll(View.FOCUS_UP);

            // Applies the same top-of-scroll rule as scrollListener. This instance is added once
            // here, separately from the field listener that updateUI re-registers.
            scrollWeather.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setEnabled(scrollWeather.getScrollY() == 0);
                    }

                }
            });
        }

        // Only "Address" is read back from the arguments. getArguments() is expected to be set, as
        // newInstance does.
        address = (Address) getArguments().getSerializable("Address");
        weatherPresenter = new WeatherPresenter(this);
    }

    /**
     * In 12-hour format the chart gets 16 dp side margins, otherwise 7 dp. This appears to line
     * the points up with the hourly cells, which are wider in 12-hour mode (70 dp against 50 dp).
     */
    public void applyChartMargins() {
        LinearLayout.LayoutParams mLineChartLayoutParams = (LinearLayout.LayoutParams) mLineChart.getLayoutParams();
        if (WeatherUtils.is12HourFormat()) {
            mLineChartLayoutParams.leftMargin = DisplayUtils.dpToPx(16.0f);
            mLineChartLayoutParams.rightMargin = DisplayUtils.dpToPx(16.0f);
        } else {
            mLineChartLayoutParams.leftMargin = DisplayUtils.dpToPx(7.0f);
            mLineChartLayoutParams.rightMargin = DisplayUtils.dpToPx(7.0f);
        }
        mLineChart.setLayoutParams(mLineChartLayoutParams);
    }

    /**
     * Hides the "more detail" link first and shows it again only if at least one of the eleven
     * detail texts is cut off with an ellipsis.
     */
    public final void showWeatherDetailLink() {
        tvDetailWeatherDetail.setVisibility(View.GONE);

        // The check is posted to run later on this thread's looper, after updateUI has returned,
        // rather than while the new texts are still being set.
        new Handler().post(() -> {
            if (WeatherUtils.isTextEllipsized(tvHumidityHome)
                    || WeatherUtils.isTextEllipsized(tvChanceOfRainHome)
                    || WeatherUtils.isTextEllipsized(tvMoonPhasesHome)
                    || WeatherUtils.isTextEllipsized(tvPrecipitationHome)
                    || WeatherUtils.isTextEllipsized(tvWindchillHome)
                    || WeatherUtils.isTextEllipsized(tvSunriseHome)
                    || WeatherUtils.isTextEllipsized(tvDewPointHome)
                    || WeatherUtils.isTextEllipsized(tvCloudCoverHome)
                    || WeatherUtils.isTextEllipsized(tvUVIndexHome)
                    || WeatherUtils.isTextEllipsized(tvPressureHome)
                    || WeatherUtils.isTextEllipsized(tvSunsetHome)) {
                tvDetailWeatherDetail.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds the list of rounded hourly temperatures in the chosen unit from weatherEntity. With
     * no entity or no hourly data it emits an empty list, which showChart ignores. It emits once
     * and then completes.
     */
    public Observable<ArrayList<Integer>> buildHourlyTemperatureObservable() {
        return Observable.create((ObservableOnSubscribe<ArrayList<Integer>>) emitter -> {
            ArrayList<Integer> temperatures = new ArrayList<>();
            if (weatherEntity != null && !weatherEntity.getHourly().getData().isEmpty()) {
                for (DataHour hourData : weatherEntity.getHourly().getData()) {
                    int temperature = (int) Math.round(hourData.getTemperature());

                    // For Celsius, the value is recomputed from the raw temperature rather than
                    // from the rounded Fahrenheit number, so it is rounded only once. Example:
                    // 50.4 gives toCelsius(50.4), then one rounding.
                    if (!WeatherUtils.isFahrenheit()) {
                        temperature = (int) Math.round(WeatherUtils.toCelsius(hourData.getTemperature()));
                    }
                    temperatures.add(temperature);
                }
            }

            // Skips emitting if the subscriber has already disposed, so a dropped subscription
            // gets no late list.
            if (!emitter.isDisposed()) {
                emitter.onNext(temperatures);
                emitter.onComplete();
            }
        });
    }

    /**
     * Only onNext acts: it draws the chart on the main thread. Exceptions thrown inside the
     * observable's lambda reach onError through RxJava and are dropped there, so the chart is
     * simply left as it was.
     */
    public Observer<ArrayList<Integer>> createTemperatureObserver() {
        return new Observer<ArrayList<Integer>>() {
            @Override
            public void onNext(ArrayList<Integer> temperatures) {
                showChart(temperatures);
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        };
    }

    /**
     * Rebuilds the daily adapter from dailyList and the current timeZoneId, then rebuilds the
     * daily range chart. Any exception is logged, and the remaining steps of the method are
     * skipped.
     */
    public void setupDailyAdapter() {
        try {
            adapterDaily = new AdapterWeatherDaily(activityRef.get(), dailyList, timeZoneId, this);
            recyclerViewDay.setLayoutManager(new LinearLayoutManager(activityRef.get(), RecyclerView.HORIZONTAL, false));
            recyclerViewDay.setItemAnimator(new DefaultItemAnimator());
            recyclerViewDay.setAdapter(adapterDaily);

            buildDailyChartItems();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Reserves 56 dp per day on API 24 and above. For example, 8 days need at least
                // 448 dp of width.
                recyclerViewDay.setMinimumWidth(dailyList.size() * DisplayUtils.dpToPx(56f));
            }
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    /**
     * The adapter receives the unit and the 12/24-hour setting when it is built. That is why the
     * unit and time-format handlers call this method again instead of only refreshing the list. It
     * also starts the hourly chart load.
     */
    public void setupHourlyAdapter() {
        try {
            adapterHourly = new AdapterWeatherHourly(activityRef.get(), hourlyList, utcOffsetMillis, WeatherUtils.isFahrenheit(), WeatherUtils.is12HourFormat(), this, this);
            recyclerViewHour.setLayoutManager(new LinearLayoutManager(activityRef.get(), RecyclerView.HORIZONTAL, false));
            recyclerViewHour.setItemAnimator(new DefaultItemAnimator());
            recyclerViewHour.setAdapter(adapterHourly);
            loadChartData();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                return;

            // Width per hour is 70 dp in 12-hour format and 50 dp otherwise. For example, 48 hours
            // need 3360 dp or 2400 dp.
            if (WeatherUtils.is12HourFormat())
                recyclerViewHour.setMinimumWidth(hourlyList.size() * DisplayUtils.dpToPx(70f));
            else
                recyclerViewHour.setMinimumWidth(hourlyList.size() * DisplayUtils.dpToPx(50f));

        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    /**
     * Acts only for ad-type addresses. It hides the weather page, shows the ad page, loads a
     * native ad into madView and scrolls that page to its top.
     */
    public void showAdsPage() {
        if (address.isAdView()) {
            swipeRefreshLayout.setVisibility(View.GONE);
            scrollPageAds.setVisibility(View.VISIBLE);
            AdsHelper.showNativeAd(madView, AdConfig.getInstance().settings.nativeAd.unitId);
            scrollPageAds.fullScroll(View.FOCUS_UP);
        }
    }

    /**
     * Turns each day into a BarChartItem of (max−min gap, min, max) in the chosen unit, then gives
     * every item one shared scale. Nothing happens without daily data.
     */
    public void buildDailyChartItems() {
        if (weatherEntity != null
                && weatherEntity.getDaily() != null
                && !weatherEntity.getDaily().getData().isEmpty()) {
            ArrayList<BarChartItem> items = new ArrayList<>();
            int gapTempMax = 0, dayCount = 0;
            int realMax = 0, realMin = 0;
            for (DataDay day : weatherEntity.getDaily().getData()) {
                double tempMax = day.getTemperatureMax();
                double tempMin = day.getTemperatureMin();

                if (!WeatherUtils.isFahrenheit()) {
                    tempMax = WeatherUtils.toCelsius(tempMax);
                    tempMin = WeatherUtils.toCelsius(tempMin);
                }

                // Values are rounded before the casts below, so a reading of 19.6 becomes 20
                // rather than being truncated to 19.
                tempMax = Math.round(tempMax);
                tempMin = Math.round(tempMin);

                // On the first day both realMax and realMin are seeded from that day's maximum.
                // Later days move them only by comparing daily maximums.
                if (dayCount == 0) {
                    realMax = (int) tempMax;
                    realMin = (int) tempMax;
                }
                dayCount ++;


                // The gap is the size of each day's own range. For example, a max of 20 and a min
                // of 12 give 8.
                gapTempMax = (int) Math.abs((tempMax - tempMin));

                if (realMax < tempMax) {
                    realMax = (int) tempMax;
                }

                if (realMin > tempMax) {
                    realMin = (int) tempMax;
                }

                items.add(new BarChartItem(gapTempMax, (int) tempMin, (int) tempMax));
            }

            // Worked through for daily maximums of 20, 25 and 18: realMax is 25 and realMin is 18,
            // so diff is |25−18|+2 = 9.
            int diff = realMax - realMin;
            diff = Math.abs(diff);
            diff += 2;


            // Every item gets the same progressMax, min and max, so all bars are drawn against one
            // common range.
            for (int i = 0; i < items.size(); i ++) {
                items.get(i).progressMax = diff;
                items.get(i).min = realMin;
                items.get(i).max = realMax;
            }

            showDailyChart(items);
        }
    }

    /**
     * Builds the temperature list on the io scheduler and draws it on the Android main thread. The
     * subscription is not kept.
     */
    public void loadChartData() {
        buildHourlyTemperatureObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(createTemperatureObserver());
    }

    /**
     * Returns at once without an activity or coordinates. It uses a fresh cached entity if one
     * exists, otherwise loads from the network, and with no connection it shows a toast and the
     * default background. Exceptions are only printed.
     */
    public final void fetchWeatherData() {
        if (activityRef.get() == null || address == null || address.getGeometry() == null
                || address.getGeometry().getLocation() == null) {
            return;
        }

        double lon = address.getGeometry().getLocation().getLng();
        double lat = address.getGeometry().getLocation().getLat();
        Logger.log("\nlatitude, longitude: " + lat + "," + lon);

        try {
            WeatherEntity weatherEntityDB = AddressRepository.getInstance().getWeather(activityRef.get(), AddressRepository.getCacheKey(address));

            // Cached data younger than 900,000 ms (15 minutes) is used. A pull-to-refresh within
            // that window redraws nothing when data is already shown: it only stops the spinner
            // and updates the toolbar.
            if (weatherEntityDB != null && (System.currentTimeMillis() - weatherEntityDB.getUpdatedTime()) < 900000L) {
                Logger.log("\nUse data in DB - Data updated: " + WeatherUtils.formatDateTime(weatherEntityDB.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                // Draws the cached entity only when nothing has been shown yet.
                if (weatherEntity == null) updateUI(weatherEntityDB);
                swipeRefreshLayout.setRefreshing(false);
                mainActivity.updateToolbarState(true);
            } else if (NetworkUtils.isConnected()) {
                WeatherUtils.showLoadingDialog(activityRef.get(), activityRef.get().getString(R.string.alert_loading_data));
                // Shows a loading dialog before the request. onSuccess or onError later dismisses
                // it and stops the spinner.
                weatherPresenter.loadWeather(lat, lon, 0L);
            } else {
                // With an older or missing cache and no connection, the fragment falls back to the
                // default background and leaves any shown data in place.
                mainActivity.setBackgroundImage(R.drawable.bg1);
                swipeRefreshLayout.setRefreshing(false);
                ToastHelper.showMessage(R.string.network_not_found);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        updateWindSpeed();
    }

    /**
     * Formats the current wind speed in the unit stored under "WIND_SPEED_UNIT", which defaults to
     * km/h, and rounds it to a whole number.
     */
    public final void updateWindSpeed() {
        if (currently == null) return;

        StringBuilder windSpeedText = new StringBuilder();
        // Each branch reads the preference again with the same default. An unknown stored value
        // falls through to the last branch.
        if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Kmh.toString())) {
            windSpeedText.append(Math.round(WeatherUtils.toKmh(currently.getWindSpeed())));
            windSpeedText.append(" ").append(activityRef.get().getString(R.string.distance_km));
        } else if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Ms.toString())) {
            windSpeedText.append(Math.round(WeatherUtils.toMs(currently.getWindSpeed())));
            windSpeedText.append(" ").append(activityRef.get().getString(R.string.distance_ms));
        } else if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Knot.toString())) {
            windSpeedText.append(Math.round(WeatherUtils.toKnot(currently.getWindSpeed())));
            windSpeedText.append(" ").append(activityRef.get().getString(R.string.distance_knot));
        } else if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Fts.toString())) {
            windSpeedText.append(Math.round(WeatherUtils.toFts(currently.getWindSpeed())));
            windSpeedText.append(" ").append(activityRef.get().getString(R.string.distance_fts));
        } else {
            // This fallback shows the raw wind speed unconverted, labelled with the distance_mi
            // unit.
            windSpeedText.append(Math.round(currently.getWindSpeed()));
            windSpeedText.append(" ").append(activityRef.get().getString(R.string.distance_mi));
        }

        tvWindSpeed.setText(windSpeedText.toString());
    }

    /**
     * Switches the page to a new address and either shows the ad page or shows weather. Cached
     * data up to 30 minutes old is drawn directly, and older or missing data goes through
     * fetchWeatherData.
     */
    public void setAddress(Address address, boolean loadRequested) {
        // The call is ignored unless isAdded() holds and an address is given. The fields are assigned
        // before the mainActivity check, so they change even when nothing is shown.
        if (!isAdded() || address == null)
            return;

        this.address = address;
        this.loadRequested = loadRequested;
        boolean isAdView = this.address.isAdView();

        if (mainActivity == null) return;

        // The add-location view shows only while three or fewer addresses are saved.
        if (AppStorage.getAddressList(activityRef.get()).size() <= 3) {
            mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
        } else {
            mainActivity.getAddLocationView().setVisibility(View.GONE);
        }

        // A current-location address with no formatted name gets the localized "current location"
        // text. That text is stored on the address, so later calls and onSuccess see it too.
        if (this.address.getFormatted_address() == null || this.address.getFormatted_address().isEmpty()) {
            if (this.address.isCurrentAddress) {
                this.address.setFormatted_address(getString(R.string.txt_current_location));
            }
        }

        mainActivity.setToolbarTitle(this.address.getFormatted_address());

        if (isAdView) {
            swipeRefreshLayout.setVisibility(View.GONE);
            scrollPageAds.setVisibility(View.VISIBLE);
            scrollPageAds.fullScroll(View.FOCUS_UP);

        } else {
            scrollPageAds.setVisibility(View.GONE);
            scrollWeather.fullScroll(View.FOCUS_UP);

            if (address != null && address.getGeometry() != null) {
                WeatherEntity weatherEntityDB;

                weatherEntityDB = AddressRepository.getInstance().getWeather(activityRef.get(), AddressRepository.getCacheKey(address));

                if (weatherEntityDB != null) {
                    // The cached entity's icon sets the background before the age check, so even
                    // stale data changes the background at once.
                    int res = WeatherUtils.getBackgroundResource(weatherEntityDB.getCurrently().getIcon());
                    mainActivity.setBackgroundImage(res);

                    // Entries older than 1,800,000 ms (30 minutes) are fetched again. For example,
                    // an entry 20 minutes old is drawn here, but a later pull-to-refresh loads
                    // from the network, since fetchWeatherData keeps data for only 15 minutes.
                    if (System.currentTimeMillis() - weatherEntityDB.getUpdatedTime() > 1800000L) {
                        fetchWeatherData();
                    } else {
                        updateUI(weatherEntityDB);
                    }
                } else {
                    fetchWeatherData();
                }
            }
        }
    }

    /**
     * Shows where the sun is in the day on the circle layout: it colours the sunrise/sunset texts,
     * sets both progress views and picks the icons. It is only called from updateCurrentTime in
     * the circle style.
     */
    public final void updateSunColors() {
        SunRiseSetEnum sunPosition = WeatherUtils.getSunPosition(utcOffsetMillis, weatherEntity);
        // Returns early, before any view changes, if either the sun position or getContext() is null.
        if (sunPosition == null || getContext() == null)
            return;

        // update margin for text sunset and sunrise before initializing color
        if(WeatherUtils.is12HourFormat()) {
            ((ViewGroup.MarginLayoutParams)lnlSunriseTime.getLayoutParams()).leftMargin = WeatherUtils.getDimensionPixelSize(getContext(), R.dimen.margin_right_left_sunset_sunrise_time);
            ((ViewGroup.MarginLayoutParams)lnlSunsetTime.getLayoutParams()).rightMargin = WeatherUtils.getDimensionPixelSize(getContext(), R.dimen.margin_right_left_sunset_sunrise_time);
        } else {
            ((ViewGroup.MarginLayoutParams)lnlSunriseTime.getLayoutParams()).leftMargin = 0;
            ((ViewGroup.MarginLayoutParams)lnlSunsetTime.getLayoutParams()).rightMargin = 0;
        }

        int colorSunrise = ContextCompat.getColor(getContext(), R.color.white);
        int colorSunset = ContextCompat.getColor(getContext(), R.color.white);

        // Before sunrise both progress views sit at 0. In daylight both show the sun progress and
        // draw the pointer. After sunset both are at 100 with no pointer. Any other value keeps
        // both texts white and leaves the progress views as they were.
        switch (sunPosition) {
            case MIDNIGHT_TO_SUNRISE:
                colorSunrise = ContextCompat.getColor(getContext(), R.color.white);
                colorSunset = ContextCompat.getColor(getContext(), R.color.white);
                seekArcSunTime.setProgress(0);
                mCircularSeekBar.setProgress(0);
                mCircularSeekBar.setDrawPointer(false);
                ivSunrise.setImageResource(R.drawable.ic_sunrise_white);
                ivSunset.setImageResource(R.drawable.ic_sunset_white);
                break;
            case SUNRISE_TO_SUNSET:
                colorSunrise = ContextCompat.getColor(getContext(), R.color.progressCircleColor);
                colorSunset = ContextCompat.getColor(getContext(), R.color.white);
                seekArcSunTime.setProgress(WeatherUtils.getSunProgress(weatherEntity));
                mCircularSeekBar.setProgress(WeatherUtils.getSunProgress(weatherEntity));
                mCircularSeekBar.setDrawPointer(true);
                ivSunrise.setImageResource(R.drawable.ic_sunrise_yellow);
                ivSunset.setImageResource(R.drawable.ic_sunset_white);
                break;
            case SUNSET_TO_MIDNIGHT:
                colorSunrise = ContextCompat.getColor(getContext(), R.color.progressCircleColor);
                colorSunset = ContextCompat.getColor(getContext(), R.color.progressCircleColor);
                seekArcSunTime.setProgress(100);
                mCircularSeekBar.setProgress(100);
                mCircularSeekBar.setDrawPointer(false);
                ivSunrise.setImageResource(R.drawable.ic_sunrise_yellow);
                ivSunset.setImageResource(R.drawable.ic_sunset_yellow);
                break;
        }

        tvSunriseWeatherCircle.setTextColor(colorSunrise);
        tvSunriseTimeUnit.setTextColor(colorSunrise);
        tvSunsetWeatherCircle.setTextColor(colorSunset);
        tvSunsetTimeUnit.setTextColor(colorSunset);
    }

    /**
     * Puts one point per hour on the left axis, which is scaled by setAxisRange and then hidden.
     * Later calls reuse the first data set, so its styling is kept and only the values change.
     */
    public void drawTemperatureLine(ArrayList<Integer> temperatures) {
        YAxis yAxis = mLineChart.getAxisLeft();
        setAxisRange(temperatures, yAxis);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(false);
        yAxis.setEnabled(false);
        YAxis rightY = mLineChart.getAxisRight();
        rightY.setEnabled(false);

        ArrayList<Entry> entries = new ArrayList<>();

        for (int i = 0; i < temperatures.size(); i++) {
            // The x value is the hour's index in the list, starting at 0. The time itself is not
            // used.
            entries.add(new Entry(i, temperatures.get(i), null));
        }

        // Reusing the data set requires both notify calls: the first recomputes the data bounds,
        // the second makes the chart re-read them.
        if (mLineChart.getData() != null && mLineChart.getData().getDataSetCount() > 0) {
            LineDataSet dataSet = (LineDataSet) mLineChart.getData().getDataSetByIndex(0);
            dataSet.setValues(entries);

            mLineChart.getData().notifyDataChanged();
            mLineChart.notifyDataSetChanged();
        } else {
            LineDataSet dataSet = new LineDataSet(entries, "");
            dataSet.setDrawCircles(false);
            dataSet.setDrawFilled(true);

            dataSet.setColor(Color.parseColor("#e6424d"));
            dataSet.setLineWidth(2f);
            dataSet.setValueTextSize(14f);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(new LineDataSetFormatter());

            // On API 18 and above the area under the line uses the fade_white drawable. Older
            // versions fall back to a plain white fill.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Drawable drawable = ContextCompat.getDrawable(activityRef.get(), R.drawable.fade_white);
                dataSet.setFillDrawable(drawable);
            } else {
                dataSet.setFillColor(Color.WHITE);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);

            LineData lineData = new LineData(dataSets);
            lineData.setHighlightEnabled(false);
            mLineChart.setData(lineData);
        }

        mLineChart.invalidate();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Shows the spinner, then lets fetchWeatherData decide between cache, network and the offline
     * message.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        fetchWeatherData();
        mainActivity.updateToolbarState(true);
    }

    /**
     * Rewrites every temperature text from the stored raw values in the new unit, then rebuilds
     * both lists and charts, which take the unit when they are built.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        if(WeatherUtils.isFahrenheit()) {
            tvWindchillHome.setText("" + Math.round(currently.getApparentTemperature()));
            tvTemperature.setText("" + Math.round(currently.getTemperature()));
            tvMinTemperature.setText("" + Math.round(todayDay.getTemperatureMin()));
            tvMaxTemperature.setText("" + Math.round(todayDay.getTemperatureMax()));
            tvTypeTemperature.setText("F");
            tvDewPointHome.setText("" + Math.round(currently.getDewPoint()));
        } else {
            tvDewPointHome.setText("" + Math.round(WeatherUtils.toCelsius(currently.getDewPoint())));
            tvWindchillHome.setText("" + Math.round(WeatherUtils.toCelsius(currently.getApparentTemperature())));

            tvMinTemperature.setText("" + Math.round(WeatherUtils.toCelsius(todayDay.getTemperatureMin())));
            tvMaxTemperature.setText("" + Math.round(WeatherUtils.toCelsius(todayDay.getTemperatureMax())));

            tvTypeTemperature.setText("C");

            // Celsius values from 1 to 9 are padded to two digits, so 4.6 becomes "05". Zero and
            // negative values are not padded. Both sides are evaluated, since the
            // non-short-circuit & is used.
            if((Math.round(WeatherUtils.toCelsius(currently.getTemperature())) < 10L) &
                    (Math.round(WeatherUtils.toCelsius(currently.getTemperature())) > 0)) {
                tvTemperature.setText("0" + Math.round(WeatherUtils.toCelsius(currently.getTemperature())));
            } else {
                tvTemperature.setText("" + Math.round(WeatherUtils.toCelsius(currently.getTemperature())));
            }
        }

        setupHourlyAdapter();
        setupDailyAdapter();
    }

    /**
     * Uses up to six decimals with no trailing zeros, so 0.25 shows as "0.25" and 2.0 as "2".
     * Millimetres are converted, and any other stored unit shows the raw value with the inch
     * label.
     */
    @Override
    public void onPrecipitationUnitChanged() {
        super.onPrecipitationUnitChanged();
        DecimalFormat df = new DecimalFormat("#0.######");
        if (Preferences.getInstance().getString("PRECIPITATION_UNIT", Precipitation.mm.toString()).
                equals(Precipitation.mm.toString())) {
            tvPrecipitationHome.setText(df.format(WeatherUtils.toMillimeters(currently.getPrecipIntensity())) + " " + activityRef.get().getString(R.string.unit_mm));
        } else {
            tvPrecipitationHome.setText(df.format(currently.getPrecipIntensity()) + " " + activityRef.get().getString(R.string.unit_in));
        }
    }

    /**
     * Does nothing until weather has been loaded. After that it reformats the sun times, the clock
     * and the hourly list.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        if (timeZoneId != null) {
            updateSunTimes(weatherEntity);
            updateCurrentTime();
            setupHourlyAdapter();
        }
    }

    /**
     * Rebuilds the date from utcOffsetMillis, so it shows the date at the shown place.
     */
    @Override
    public void onDateFormatChanged() {
        super.onDateFormatChanged();
        if (isAdded()) {
            tvDate.setText(DateFormatter.formatDate(activityRef.get(), utcOffsetMillis));
        }
    }

    /**
     * The stored unit defaults to mbar. mmHg and inHg are converted, while hPa and any other value
     * show the raw pressure rounded, with only the label changing.
     */
    @Override
    public void onPressureUnitChanged() {
        super.onPressureUnitChanged();
        if (Preferences.getInstance().getString("PRESSURE_UNIT", Pressure.mbar.toString()).
                equals(Pressure.mmHg.toString())) {
            tvPressureHome.setText(Math.round(WeatherUtils.toMmHg(currently.getPressure())) + " " + activityRef.get().getString(R.string.unit_mmHg));
        } else if (Preferences.getInstance().getString("PRESSURE_UNIT", Pressure.mbar.toString()).
                equals(Pressure.inHg.toString())) {
            tvPressureHome.setText(Math.round(WeatherUtils.toInHg(currently.getPressure())) + " " + activityRef.get().getString(R.string.unit_inHg));
        } else if (Preferences.getInstance().getString("PRESSURE_UNIT", Pressure.mbar.toString()).
                equals(Pressure.hPa.toString())) {
            tvPressureHome.setText(Math.round(currently.getPressure()) + " " + activityRef.get().getString(R.string.unit_hPa));
        } else {
            tvPressureHome.setText(Math.round(currently.getPressure()) + " " + activityRef.get().getString(R.string.unit_mbar));
        }
    }

    /**
     * Shows the current time at the shown place as hh:mm plus a separate AM/PM view, or as HH:mm
     * with that view hidden. Any exception is logged, and the sun-colour update is then skipped.
     */
    @Override
    public void updateCurrentTime() {
        try {
            if (WeatherUtils.is12HourFormat()) {
                tvHour.setText(DateFormatter.formatCurrentTime(utcOffsetMillis, "hh:mm"));
                tvHourTypeWeatherCircle.setText(DateFormatter.formatCurrentTime(utcOffsetMillis, "a"));
                tvHourTypeWeatherCircle.setVisibility(View.VISIBLE);
            } else {
                tvHour.setText(DateFormatter.formatCurrentTime(utcOffsetMillis, "HH:mm"));
                tvHourTypeWeatherCircle.setVisibility(View.GONE);
            }

            // Only the circle layout has the sun arc, so the sun colours update only in that
            // style.
            if(WeatherUtils.isWeatherCircleStyle()) {
                updateSunColors();
            }
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    /**
     * Handles taps on the page's own views: the detail dialogs, radar, location manager, and the
     * full day and hour lists.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_detail_currently:
            case R.id.tv_detail_weather_detail:
                // One dialog is created on first use and reused for both detail views.
                if (detailDialog == null) {
                    detailDialog = new WeatherDetailDialog();
                }

                if(v.getId() == R.id.tv_detail_weather_detail)
                    detailDialog.showDetail(activityRef.get(), weatherEntity, currently, utcOffsetMillis);
                else
                    detailDialog.showCurrently(activityRef.get(), currently, utcOffsetMillis, todayDay);
                break;

            case R.id.btn_radar_address:
                if (activityRef.get() instanceof MainActivity) {
                    ((MainActivity) activityRef.get()).openRadar();
                }
                break;

            case R.id.ll_click_location:
                mainActivity.openLocationManager();
                break;
            case R.id.llMoreDay:
                // Both list buttons do nothing while hourlyList is empty, which is the case before
                // any weather has loaded.
                if (hourlyList.size() == 0)
                    return;
                mainActivity.weatherListDayFragment = new WeatherListDayFragment();
                Bundle bu = new Bundle();
                bu.putSerializable("KEY_DAY", dailyList);
                bu.putString("KEY_TIMEZONE", timeZoneId);
                bu.putInt("KEY_OFFSET", utcOffsetMillis);
                bu.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.weatherListDayFragment.setArguments(bu);
                // The drawer is locked closed before the list screen is added on top.
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.addFragment(mainActivity.weatherListDayFragment, true);
                break;

            case R.id.llMoreHour:
                if (hourlyList.size() == 0)
                    return;
                mainActivity.weatherListHourFragment = new WeatherListHourFragment();
                Bundle bu1 = new Bundle();
                bu1.putSerializable("KEY_HOURLY", hourlyList);
                bu1.putSerializable("KEY_DAY", dailyList);
                bu1.putString("KEY_TIMEZONE", timeZoneId);
                bu1.putInt("KEY_OFFSET", utcOffsetMillis);
                bu1.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.weatherListHourFragment.setArguments(bu1);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.addFragment(mainActivity.weatherListHourFragment, true);
                break;

            default:
                break;
        }
    }

    /**
     * Applies the same three-or-fewer-addresses rule as setAddress, once the activity exists.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        if (AppStorage.getAddressList(activityRef.get()).size() <= 3) {
            mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
        } else {
            mainActivity.getAddLocationView().setVisibility(View.GONE);
        }
    }


    /**
     * Draws a weather entity into every view. It sets the shared fields in this order: offset,
     * current conditions and lists, then the texts, then the lists and charts, then the background
     * and the scroll listener. A null entity is ignored.
     */
    public final void updateUI(WeatherEntity weatherEntity) {

        if (weatherEntity == null) return;
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        Logger.debug("updateUI");
        this.weatherEntity = weatherEntity;

        try {
            // The entity's offset is given in hours. For example, "5.5" gives 5.5 × 3,600,000 =
            // 19,800,000 ms. Text that cannot be parsed leaves the previous value.
            utcOffsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
        } catch (NumberFormatException e) {
        }

        if (loadRequested) {
            AppStorage.saveWeather(weatherEntity, "KEY_ADD_DATABASE_WEATHER", activityRef.get());
        }

        // The offset is then replaced by a zone-based one: the device zone for the current
        // location, or the entity's zone id for other places, plus daylight saving time when it is
        // in effect now.
        if (address.isCurrentAddress) {
            TimeZone timeZone = TimeZone.getDefault();
            long offset = timeZone.getRawOffset();
            Date now = Calendar.getInstance().getTime();
            if (timeZone.inDaylightTime(now)) {
                Logger.debug("\n--------\ninDaylightTime\n----------");
                offset += timeZone.getDSTSavings();
            }

            // After either branch, utcOffsetMillis always equals the zone-based offset. The parsed
            // value survives only when the two already agree.
            if (utcOffsetMillis != offset) {
                utcOffsetMillis = (int) offset;
            }
        } else {
            // For an id that Java does not recognize, TimeZone.getTimeZone returns GMT, so the
            // offset becomes 0.
            TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
            long offset = timeZone.getRawOffset();
            Date now = Calendar.getInstance().getTime();
            if (timeZone.inDaylightTime(now)) {
                Logger.debug("\n--------\ninDaylightTime - TimeZone: " + weatherEntity.getTimezone() + "\n--------");
                offset += timeZone.getDSTSavings();
            }

            if (utcOffsetMillis != offset) {
                utcOffsetMillis = (int) offset;
            }
        }

        scrollWeather.fullScroll(View.FOCUS_UP);
        scrollPageAds.fullScroll(View.FOCUS_UP);

        //Load data

        currently = weatherEntity.getCurrently();
        // Assigning timeZoneId here marks that data has been loaded, which onTimeFormatChanged
        // relies on.
        timeZoneId = weatherEntity.getTimezone();
        int iconId = WeatherUtils.getWeatherIcon(currently.getIcon());
        // A summary containing "Humid" replaces the weather icon with the humidity icon, both in
        // the main view and in the circle precipitation icon set below.
        if (currently.getSummary().contains("Humid")) {
            iconId = R.drawable.humidity;
        }

        tvDate.setText(DateFormatter.formatDate(activityRef.get(), utcOffsetMillis));
        // The API time is in seconds and is multiplied by 1000 for milliseconds.
        // updateCurrentTime, called below, overwrites this text with the current clock time.
        tvHour.setText(DateFormatter.formatTime(currently.getTime() * 1000L, utcOffsetMillis, "HH:mm"));
        tvSummary.setText(WeatherUtils.translateSummary(currently.getSummary(), activityRef.get()));

        hourlyList = weatherEntity.getHourly().getData();
        dailyList = weatherEntity.getDaily().getData();

        // An empty daily list throws IndexOutOfBoundsException here, before any of the views below
        // are filled.
        todayDay = dailyList.get(0);

        updateSunTimes(weatherEntity);
        updateCurrentTime();

        if (WeatherUtils.isFahrenheit()) {
            tvTemperature.setText("" + Math.round(currently.getTemperature()));
            tvMinTemperature.setText("" + Math.round(todayDay.getTemperatureMin()));
            tvMaxTemperature.setText("" + Math.round(todayDay.getTemperatureMax()));
            tvTypeTemperature.setText("F");

        } else {
            // Uses the same 1-to-9 zero padding as onTemperatureUnitChanged.
            if((Math.round(WeatherUtils.toCelsius(currently.getTemperature())) < 10L) &
                    (Math.round(WeatherUtils.toCelsius(currently.getTemperature())) > 0)) {
                tvTemperature.setText("0" + Math.round(WeatherUtils.toCelsius(currently.getTemperature())));
            } else {
                tvTemperature.setText("" + Math.round(WeatherUtils.toCelsius(currently.getTemperature())));
            }
            tvMinTemperature.setText("" + Math.round(WeatherUtils.toCelsius(todayDay.getTemperatureMin())));
            tvMaxTemperature.setText("" + Math.round(WeatherUtils.toCelsius(todayDay.getTemperatureMax())));
            tvTypeTemperature.setText("C");

        }

        ivWeatherHome.setImageResource(iconId);

        // Cloud cover and humidity are fractions, so 0.63 shows as "63%".
        tvCloudCoverHome.setText(Math.round(currently.getCloudCover() * 100) + "%");
        tvHumidityHome.setText(Math.round(currently.getHumidity() * 100) + "%");
        // The moon phase is stored as text and parsed to a double for both the name and the icon.
        // Text that cannot be parsed throws NumberFormatException, which is not caught here.
        tvMoonPhasesHome.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), activityRef.get()));
        ivMoonPhasesHome.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
        tvUVIndexHome.setText(currently.getUvIndex() + " (" + WeatherUtils.getUvIndexDescription(activityRef.get(), currently.getUvIndex()) + ")");
        // Builds "(type name) NN%". For example, a probability of "0.5" gives 50%. A null
        // probability counts as "0", and text that cannot be parsed appends " 0".
        StringBuilder precipText = new StringBuilder("(");
        precipText.append(WeatherUtils.getPrecipTypeName(activityRef.get(), currently.getPrecipType())).append(")");

        try {
            String probability = currently.getPrecipProbability();
            if (probability == null) probability = "0";
            precipText.append(" ").append((int) (Float.parseFloat(probability) * 100));
        } catch (NumberFormatException e) {
            precipText.append(" 0");
        }
        precipText.append("%");

        tvChanceOfRainHome.setText(precipText.toString().trim());
        // updateWindSpeed, called further down, replaces this text with the wind speed.
        tvWindSpeed.setText(precipText.toString().trim());


        DecimalFormat df = new DecimalFormat("#0.######");
        // The circle layout's extra views exist only in that style, so they are filled only there.
        if(WeatherUtils.isWeatherCircleStyle()) {
            tvRainProbabilityWeatherCircle.setText(precipText.toString().trim());
            tvHumidityWeatherCircle.setText(Math.round(currently.getHumidity() * 100) + "%");
        }

        if (WeatherUtils.isFahrenheit()) {
            tvDewPointHome.setText("" + Math.round(currently.getDewPoint()));
            tvWindchillHome.setText("" + Math.round(currently.getApparentTemperature()));
        } else {
            tvDewPointHome.setText("" + Math.round(WeatherUtils.toCelsius(currently.getDewPoint())));
            tvWindchillHome.setText("" + Math.round(WeatherUtils.toCelsius(currently.getApparentTemperature())));
        }

        updateWindSpeed();
        tvWind.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), activityRef.get()));

        // Repeats the unit handling of onPrecipitationUnitChanged and onPressureUnitChanged, so a
        // first draw and a later unit change give the same text.
        if (Preferences.getInstance().getString("PRECIPITATION_UNIT", Precipitation.mm.toString()).
                equals(Precipitation.mm.toString())) {
            tvPrecipitationHome.setText(df.format(WeatherUtils.toMillimeters(currently.getPrecipIntensity())) + " " + activityRef.get().getString(R.string.unit_mm));
        } else {
            tvPrecipitationHome.setText(df.format(currently.getPrecipIntensity()) + " " + activityRef.get().getString(R.string.unit_in));
        }

        if (Preferences.getInstance().getString("PRESSURE_UNIT", Pressure.mbar.toString()).
                equals(Pressure.mmHg.toString())) {
            tvPressureHome.setText(Math.round(WeatherUtils.toMmHg(currently.getPressure())) + " " + activityRef.get().getString(R.string.unit_mmHg));
        } else if (Preferences.getInstance().getString("PRESSURE_UNIT", Pressure.mbar.toString()).
                equals(Pressure.inHg.toString())) {
            tvPressureHome.setText(Math.round(WeatherUtils.toInHg(currently.getPressure())) + " " + activityRef.get().getString(R.string.unit_inHg));
        } else if (Preferences.getInstance().getString("PRESSURE_UNIT", Pressure.mbar.toString()).
                equals(Pressure.hPa.toString())) {
            tvPressureHome.setText(Math.round(currently.getPressure()) + " " + activityRef.get().getString(R.string.unit_hPa));
        } else {
            tvPressureHome.setText(Math.round(currently.getPressure()) + " " + activityRef.get().getString(R.string.unit_mbar));
        }

        // Both lists and both charts are rebuilt on every update, from the lists assigned above.
        setupHourlyAdapter();
        setupDailyAdapter();
        ivPrecipTypeWeatherCircle.setImageResource(iconId);
        int res = WeatherUtils.getBackgroundResource(currently.getIcon());
        mainActivity.setBackgroundImage(res);

        // Removed first: updateUI runs on every load, and one registration is enough.
        scrollWeather.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        scrollWeather.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

        // Posted so the summary is measured after its new text is set. If the summary is cut off,
        // the currently-detail link is shown.
        tvSummary.post(() -> {
            if (WeatherUtils.isTextEllipsized(tvSummary)) {
                llDetailCurrently.setVisibility(View.VISIBLE);
            } else {
                llDetailCurrently.setVisibility(View.GONE);
            }
        });

        showWeatherDetailLink();
    }

    /**
     * Formats today's sunrise and sunset at the shown place's offset. Times are in seconds and are
     * multiplied by 1000. The daily list must not be empty.
     */
    public final void updateSunTimes(WeatherEntity weatherEntity) {
        if (WeatherUtils.is12HourFormat()) {
            sunriseText = DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, utcOffsetMillis, "hh:mm a");
            sunsetText = DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, utcOffsetMillis, "hh:mm a");

            if(WeatherUtils.isWeatherCircleStyle()) {
                tvSunriseTimeUnit.setVisibility(View.VISIBLE);
                tvSunsetTimeUnit.setVisibility(View.VISIBLE);

                // In 12-hour circle style the time and the AM/PM marker go into separate views. In
                // 24-hour mode the marker views are hidden.
                long sunriseTime = weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L;
                long sunsetTime = weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L;
                tvSunriseWeatherCircle.setText(DateFormatter.formatTime(sunriseTime, utcOffsetMillis, "hh:mm"));
                tvSunsetWeatherCircle.setText(DateFormatter.formatTime(sunsetTime, utcOffsetMillis, "hh:mm"));

                tvSunriseTimeUnit.setText(DateFormatter.formatTime(sunriseTime, utcOffsetMillis, "a"));
                tvSunsetTimeUnit.setText(DateFormatter.formatTime(sunsetTime, utcOffsetMillis, "a"));
            }
        } else {
            sunriseText = DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, utcOffsetMillis, "HH:mm");
            sunsetText = DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, utcOffsetMillis, "HH:mm");

            if(WeatherUtils.isWeatherCircleStyle()) {
                tvSunriseWeatherCircle.setText(sunriseText);
                tvSunsetWeatherCircle.setText(sunsetText);
                tvSunriseTimeUnit.setVisibility(View.GONE);
                tvSunsetTimeUnit.setVisibility(View.GONE);
            }
        }

        // The classic detail texts always get the combined text, for example "06:12 AM" or
        // "06:12".
        tvSunriseHome.setText(sunriseText);
        tvSunsetHome.setText(sunsetText);
    }

    /**
     * Shows the range bars in a horizontal list, with the same 56 dp per day minimum width as the
     * daily list.
     */
    public void showDailyChart(ArrayList<BarChartItem> items) {
        AdapterChartDaily adapter = new AdapterChartDaily(items);
        rvChartDaily.setLayoutManager(new LinearLayoutManager(activityRef.get(), RecyclerView.HORIZONTAL, false));
        rvChartDaily.setItemAnimator(new DefaultItemAnimator());
        rvChartDaily.setAdapter(adapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            rvChartDaily.setMinimumWidth(dailyList.size() * DisplayUtils.dpToPx(56f));
        }
    }

    /**
     * Sorts a copy so the caller's hourly order stays as it is, then pads the axis 5 below the
     * minimum and 2 above the maximum. For example, [12, 18, 15] gives an axis from 7 to 20. An
     * empty list leaves the axis unchanged.
     */
    public final void setAxisRange(ArrayList<Integer> temperatures, YAxis yAxis) {
        ArrayList<Integer> sortedList = new ArrayList<>(temperatures);
        Collections.sort(sortedList);
        if (!sortedList.isEmpty()) {
            float minimum = sortedList.get(0) - 5;
            float maximum = sortedList.get(sortedList.size() - 1) + 2;
            yAxis.setAxisMaximum(maximum);
            yAxis.setAxisMinimum(minimum);
        }
    }


    /**
     * Always dismisses the loading dialog. For a weather request on an attached fragment it also
     * stops loading, re-enables the toolbar, and may change the background and show the error
     * text.
     */
    @Override
    public void onError(RequestType requestType, int errorNo, String errorDetail) {
        WeatherUtils.dismissLoadingDialog();
        // When isAdded() is false, only the base handler runs.
        if (!isAdded()) {
            super.onError(requestType, errorNo, errorDetail);
            return;
        }

        swipeRefreshLayout.setRefreshing(false);
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherPresenter.setLoading(false);

            mainActivity.updateToolbarState(true);

            // Error number −101 keeps the current background. Every other error switches it to the
            // default background.
            if (errorNo != -101) {
                mainActivity.setBackgroundImage(R.drawable.bg1);
            }

            swipeRefreshLayout.setRefreshing(false);

            // An empty error detail shows no toast.
            if (!errorDetail.isEmpty()) {
                ToastHelper.showText(errorDetail);
            }
        }
        super.onError(requestType, errorNo, errorDetail);
    }

    /**
     * Parses a weather response, draws it and stores it under the address's cache key. Work is
     * done only while the fragment is attached, but the base handler is called in every case.
     */
    @Override
    public void onSuccess(RequestType requestType, String response, String tag) {
        if (isAdded()) {
            WeatherUtils.dismissLoadingDialog();

            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }

            if (requestType.equals(RequestType.WEATHER_REQUEST)) {
                weatherPresenter.setLoading(false);

                WeatherEntity parsedEntity = WeatherUtils.parseWeatherEntity(response);

                // If parsing fails, nothing is drawn or saved, but the spinner and toolbar are
                // still reset below.
                if (parsedEntity != null) {
                    parsedEntity.setAddressFormatted(address.getFormatted_address());
                    // Stamping the time now is what the 15-minute and 30-minute cache windows in
                    // fetchWeatherData and setAddress measure against.
                    parsedEntity.setUpdatedTime(System.currentTimeMillis());
                    updateUI(parsedEntity);

                    // Update the weatherEntity in database
                    if (address != null) {
                        AddressRepository.getInstance().saveWeather(activityRef.get(), AddressRepository.getCacheKey(address), parsedEntity);
                    }

                    WeatherUtils.notifyDataUpdated(activityRef.get());
                }

                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                mainActivity.updateToolbarState(true);

            }
        }

        super.onSuccess(requestType, response, tag);
    }

    /**
     * Styles the line chart as a fixed, touch-free graphic with no description, legend or visible
     * axes. Without a chart or with an empty list it returns before touching anything.
     */
    public void showChart(ArrayList<Integer> temperatures) {

        if (mLineChart == null || temperatures.isEmpty()) return;

        applyChartMargins();

        mLineChart.getDescription().setEnabled(false);
        mLineChart.setDragEnabled(false);
        mLineChart.setScaleEnabled(false);
        mLineChart.setPinchZoom(false);
        mLineChart.setTouchEnabled(false);
        mLineChart.setDrawGridBackground(false);
        mLineChart.setDragDecelerationEnabled(false);

        drawTemperatureLine(temperatures);

        mLineChart.getLegend().setEnabled(false);

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(Color.TRANSPARENT);
        mLineChart.getXAxis().setEnabled(false);
    }

    /**
     * After the base handling, an attached fragment shows the default background and stops the
     * spinner.
     */
    @Override
    public void onRequestError(RequestError error) {
        super.onRequestError(error);
        if (isAdded()) {

            mainActivity.setBackgroundImage(R.drawable.bg1);
            swipeRefreshLayout.setRefreshing(false);

        }
    }

    /**
     * A tap on the day header opens the daily list and a tap on the hour header opens the hourly
     * list. Other ids are ignored. Unlike onClick, there is no empty-list check here.
     */
    @Override
    public void onViewClicked(View v, boolean isSwipeLeft) {
        int id = v.getId();
        if (id != R.id.ll_day) {
            if (id == R.id.ll_hour) {
                mainActivity.weatherListHourFragment = new WeatherListHourFragment();
                Bundle bu1 = new Bundle();
                bu1.putSerializable("KEY_HOURLY", hourlyList);
                bu1.putSerializable("KEY_DAY", dailyList);
                bu1.putString("KEY_TIMEZONE", timeZoneId);
                bu1.putInt("KEY_OFFSET", utcOffsetMillis);
                bu1.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.weatherListHourFragment.setArguments(bu1);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.addFragment(mainActivity.weatherListHourFragment, true);
                return;
            }
            return;
        }
        mainActivity.weatherListDayFragment = new WeatherListDayFragment();
        Bundle bu = new Bundle();
        bu.putSerializable("KEY_DAY", dailyList);
        bu.putString("KEY_TIMEZONE", timeZoneId);
        bu.putInt("KEY_OFFSET", utcOffsetMillis);
        bu.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
        mainActivity.weatherListDayFragment.setArguments(bu);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mainActivity.addFragment(mainActivity.weatherListDayFragment, true);
    }

    /**
     * Only taps on a day-of-week label act: they open the hourly view for that day. Any exception,
     * such as a missing geometry or a position past the list, is logged.
     */
    @Override
    public void onItemClicked(View v, int position, boolean isSwipeLeft) {
        if (v.getId() == R.id.tv_day_of_week) {
            try {
                if (weatherEntity != null) {

                    String addressName = address.getFormatted_address();
                    double latitude = address.getGeometry().getLocation().getLat();
                    double longitude = address.getGeometry().getLocation().getLng();
                    // The position indexes the entity's daily data, which is the same list the
                    // daily adapter shows. The day's time is in seconds.
                    long timeInSecond = weatherEntity.getDaily().getData().get(position).getTime();
                    mainActivity.hourlyByTimeFragment = HourlyByTimeFragment.newInstance(addressName, timeZoneId, latitude, longitude, timeInSecond);
                    mainActivity.hourlyByTimeFragment.setDataDay(weatherEntity.getDaily().getData().get(position));
                    mainActivity.hourlyByTimeFragment.setCurrentAddress(address.isCurrentAddress);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.addFragment(mainActivity.hourlyByTimeFragment, true);
                }
            } catch (Exception ex) {
                Logger.log(ex);
            }
        }

    }
}
