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
 * Binds the home fragment's views that initViews does not look up itself (those depend on the
 * style) and routes its links and buttons to onClick, which dispatches by view id.
 */
public class HomeFragment_ViewBinding extends BaseFragment_ViewBinding {
  public HomeFragment target;

  public View viewDetailWeatherDetail;
  public View viewMoreHour;
  public View viewMoreDay;
  public View viewDetailCurrently;
  public View viewRadarAddress;
  public View viewClickLocation;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.scrollWeather = Utils.findRequiredViewAsType(source, R.id.scroll_weather, "field 'scrollWeather'", ScrollView.class);
    target.scrollPageAds = Utils.findRequiredViewAsType(source, R.id.scroll_page_ads, "field 'scrollPageAds'", ScrollView.class);
    target.recyclerViewHour = Utils.findRequiredViewAsType(source, R.id.rv_hourly, "field 'recyclerViewHour'", RecyclerView.class);
    target.mLineChart = Utils.findRequiredViewAsType(source, R.id.line_chart, "field 'mLineChart'", LineChart.class);
    target.recyclerViewDay = Utils.findRequiredViewAsType(source, R.id.rv_daily, "field 'recyclerViewDay'", RecyclerView.class);
    target.rvChartDaily = Utils.findRequiredViewAsType(source, R.id.rv_chart_daily, "field 'rvChartDaily'", RecyclerView.class);
    target.mCircularSeekBar = Utils.findRequiredViewAsType(source, R.id.circular_seek_bar, "field 'mCircularSeekBar'", CircularSeekBar.class);
    target.ivWeatherHome = Utils.findRequiredViewAsType(source, R.id.iv_weather_home, "field 'ivWeatherHome'", ImageView.class);
    target.llDetailCurrently = Utils.findRequiredViewAsType(source, R.id.ll_detail_currently, "field 'llDetailCurrently'", LinearLayout.class);
    target.tvHumidityHome = Utils.findRequiredViewAsType(source, R.id.tv_humidity_home, "field 'tvHumidityHome'", TextView.class);
    target.tvChanceOfRainHome = Utils.findRequiredViewAsType(source, R.id.tv_chance_of_rain_home, "field 'tvChanceOfRainHome'", TextView.class);
    target.tvCloudCoverHome = Utils.findRequiredViewAsType(source, R.id.tv_cloud_cover_home, "field 'tvCloudCoverHome'", TextView.class);
    target.tvDewPointHome = Utils.findRequiredViewAsType(source, R.id.tv_dew_point_home, "field 'tvDewPointHome'", TextView.class);
    target.tvWindchillHome = Utils.findRequiredViewAsType(source, R.id.tv_windchill_home, "field 'tvWindchillHome'", TextView.class);
    target.tvWind = Utils.findRequiredViewAsType(source, R.id.tv_wind_home, "field 'tvWind'", TextView.class);
    target.tvPressureHome = Utils.findRequiredViewAsType(source, R.id.tv_pressure_home, "field 'tvPressureHome'", TextView.class);
    target.tvPrecipitationHome = Utils.findRequiredViewAsType(source, R.id.tv_precipitation_home, "field 'tvPrecipitationHome'", TextView.class);
    target.tvUVIndexHome = Utils.findRequiredViewAsType(source, R.id.tv_uv_index_home, "field 'tvUVIndexHome'", TextView.class);
    target.tvMoonPhasesHome = Utils.findRequiredViewAsType(source, R.id.tv_moon_phases_home, "field 'tvMoonPhasesHome'", TextView.class);
    target.ivMoonPhasesHome = Utils.findRequiredViewAsType(source, R.id.iv_moon_phases_home, "field 'ivMoonPhasesHome'", ImageView.class);
    target.tvSunriseHome = Utils.findRequiredViewAsType(source, R.id.tv_sunrise_home, "field 'tvSunriseHome'", TextView.class);
    target.tvSunsetHome = Utils.findRequiredViewAsType(source, R.id.tv_sunset_home, "field 'tvSunsetHome'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_detail_weather_detail, "field 'tvDetailWeatherDetail' and method 'onClick'");
    target.tvDetailWeatherDetail = Utils.castView(view, R.id.tv_detail_weather_detail, "field 'tvDetailWeatherDetail'", TextView.class);
    viewDetailWeatherDetail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llMoreHour, "field 'llMoreHour' and method 'onClick'");
    target.llMoreHour = Utils.castView(view, R.id.llMoreHour, "field 'llMoreHour'", TextView.class);
    viewMoreHour = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llMoreDay, "field 'llMoreDay' and method 'onClick'");
    target.llMoreDay = Utils.castView(view, R.id.llMoreDay, "field 'llMoreDay'", TextView.class);
    viewMoreDay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_detail_currently, "method 'onClick'");
    viewDetailCurrently = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_radar_address, "method 'onClick'");
    viewRadarAddress = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_click_location, "method 'onClick'");
    viewClickLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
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

    viewDetailWeatherDetail.setOnClickListener(null);
    viewDetailWeatherDetail = null;
    viewMoreHour.setOnClickListener(null);
    viewMoreHour = null;
    viewMoreDay.setOnClickListener(null);
    viewMoreDay = null;
    viewDetailCurrently.setOnClickListener(null);
    viewDetailCurrently = null;
    viewRadarAddress.setOnClickListener(null);
    viewRadarAddress = null;
    viewClickLocation.setOnClickListener(null);
    viewClickLocation = null;

    super.unbind();
  }
}
