/*
 * Looks up home's views in the inflated layout, stores each in a field of the fragment and gives
 * six views one debounced click listener that forwards to onClick. Every lookup is required, so a
 * layout that lacks one of these ids, or has a view of another class there, fails at bind time.
 * unbind undoes this: the fields go to null, the listeners are removed, and then the base clears
 * its target so a second unbind throws.
 */
package com.torvinix.weather.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.utils.base.BaseFragment_ViewBinding;
import com.torvinix.weather.v2.pro.R;
import com.torvinix.weather.weather.customview.CircularSeekBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the views initViews does not look up itself (those depend on the style) and routes the
 * links and buttons to onClick.
 */
public class HomeFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Separate from the base class's own target; both are set on bind and both are cleared on
   * unbind.
   */
  public HomeFragment target;

  /**
   * Kept so unbind removes the listener from the very views it was set on, including the three
   * that have no field.
   */
  private View[] clickViews;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    // The base constructor runs first and keeps its own reference to the target.
    super(target, source);

    this.target = target;
    // The field name goes into the exception thrown when the id is missing or the view has another
    // class.
    target.swipeRefreshLayout = find(source, R.id.swipe_refresh, "swipeRefreshLayout", SwipeRefreshLayout.class);
    target.scrollWeather = find(source, R.id.scroll_weather, "scrollWeather", ScrollView.class);
    target.scrollPageAds = find(source, R.id.scroll_page_ads, "scrollPageAds", ScrollView.class);
    target.recyclerViewHour = find(source, R.id.rv_hourly, "recyclerViewHour", RecyclerView.class);
    target.mLineChart = find(source, R.id.line_chart, "mLineChart", LineChart.class);
    target.recyclerViewDay = find(source, R.id.rv_daily, "recyclerViewDay", RecyclerView.class);
    target.rvChartDaily = find(source, R.id.rv_chart_daily, "rvChartDaily", RecyclerView.class);
    target.mCircularSeekBar = find(source, R.id.circular_seek_bar, "mCircularSeekBar", CircularSeekBar.class);
    target.ivWeatherHome = find(source, R.id.iv_weather_home, "ivWeatherHome", ImageView.class);
    target.llDetailCurrently = find(source, R.id.ll_detail_currently, "llDetailCurrently", LinearLayout.class);
    target.tvHumidityHome = find(source, R.id.tv_humidity_home, "tvHumidityHome", TextView.class);
    target.tvChanceOfRainHome = find(source, R.id.tv_chance_of_rain_home, "tvChanceOfRainHome", TextView.class);
    target.tvCloudCoverHome = find(source, R.id.tv_cloud_cover_home, "tvCloudCoverHome", TextView.class);
    target.tvDewPointHome = find(source, R.id.tv_dew_point_home, "tvDewPointHome", TextView.class);
    target.tvWindchillHome = find(source, R.id.tv_windchill_home, "tvWindchillHome", TextView.class);
    target.tvWind = find(source, R.id.tv_wind_home, "tvWind", TextView.class);
    target.tvPressureHome = find(source, R.id.tv_pressure_home, "tvPressureHome", TextView.class);
    target.tvPrecipitationHome = find(source, R.id.tv_precipitation_home, "tvPrecipitationHome", TextView.class);
    target.tvUVIndexHome = find(source, R.id.tv_uv_index_home, "tvUVIndexHome", TextView.class);
    target.tvMoonPhasesHome = find(source, R.id.tv_moon_phases_home, "tvMoonPhasesHome", TextView.class);
    target.ivMoonPhasesHome = find(source, R.id.iv_moon_phases_home, "ivMoonPhasesHome", ImageView.class);
    target.tvSunriseHome = find(source, R.id.tv_sunrise_home, "tvSunriseHome", TextView.class);
    target.tvSunsetHome = find(source, R.id.tv_sunset_home, "tvSunsetHome", TextView.class);
    target.tvDetailWeatherDetail = find(source, R.id.tv_detail_weather_detail, "tvDetailWeatherDetail", TextView.class);
    // Bound as TextView; the views with these ids must be TextViews or the cast fails.
    target.llMoreHour = find(source, R.id.llMoreHour, "llMoreHour", TextView.class);
    target.llMoreDay = find(source, R.id.llMoreDay, "llMoreDay", TextView.class);
    // The first three are views just stored in fields; the last three are looked up only to
    // receive the listener and are not kept on the fragment.
    clickViews = new View[] {target.tvDetailWeatherDetail, target.llMoreHour, target.llMoreDay,
        Utils.findRequiredView(source, R.id.tv_detail_currently, "method 'onClick'"),
        Utils.findRequiredView(source, R.id.btn_radar_address, "method 'onClick'"),
        Utils.findRequiredView(source, R.id.ll_click_location, "method 'onClick'")};
    // One shared instance; the debouncing drops further clicks until the main thread has handled
    // the first, so a quick double tap across these views calls onClick once.
    DebouncingOnClickListener click = new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    };
    // Setting a click listener also makes each view clickable.
    for (View view : clickViews) view.setOnClickListener(click);
  }

  /**
   * Wraps the required lookup so every field is named the same way in its error message.
   */
  private static <T> T find(View source, int id, String field, Class<T> cls) {
    return Utils.findRequiredViewAsType(source, id, "field '" + field + "'", cls);
  }

  @Override
  public void unbind() {
    // Copied to a local because the field is nulled before the fragment's views are cleared below.
    HomeFragment target = this.target;
    // A second unbind fails here, before any field or listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.scrollWeather = null;
    target.scrollPageAds = null;
    target.recyclerViewHour = null;
    target.mLineChart = null;
    target.recyclerViewDay = null;
    target.rvChartDaily = null;
    target.mCircularSeekBar = null;
    target.ivWeatherHome = null;
    target.llDetailCurrently = null;
    target.tvHumidityHome = null;
    target.tvChanceOfRainHome = null;
    target.tvCloudCoverHome = null;
    target.tvDewPointHome = null;
    target.tvWindchillHome = null;
    target.tvWind = null;
    target.tvPressureHome = null;
    target.tvPrecipitationHome = null;
    target.tvUVIndexHome = null;
    target.tvMoonPhasesHome = null;
    target.ivMoonPhasesHome = null;
    target.tvSunriseHome = null;
    target.tvSunsetHome = null;
    target.tvDetailWeatherDetail = null;
    target.llMoreHour = null;
    target.llMoreDay = null;

    // Removing the listeners stops these views from calling into the fragment after unbind.
    for (View view : clickViews) view.setOnClickListener(null);
    clickViews = null;

    // Called last: the base throws if its own target is already null, and here it clears that
    // reference.
    super.unbind();
  }
}
