/*
 * Connects the fragment to its layout. Six views are looked up by id and stored in the fragment's
 * public fields. Eleven clickable rows get debouncing listeners that all forward to the fragment's
 * onClick, which tells them apart by view id. Each clickable view is also kept in a field here so
 * that unbind can remove its listener; unbind then nulls every reference and may run only once.
 */
package com.torvinix.weather.fragments;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.utils.base.BaseFragment_ViewBinding;
import com.torvinix.weather.v2.pro.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NavigationDrawerFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set to null by unbind; a second unbind call sees null and throws.
   */
  public NavigationDrawerFragment target;

  /**
   * Each of these view fields is kept only so unbind can clear its click listener.
   */
  public View viewMoreApp;

  public View viewHome;

  public View viewWeatherRadar;

  public View viewLocation;

  public View viewShare;

  public View viewRate;

  public View viewLanguagesSettings;

  public View viewGetFullVersion;

  public View viewWeatherWidgets;

  public View viewReportProblem;

  public View viewUnitSettings;

  /**
   * Any missing id throws immediately, with the field or method name in the message.
   */
  public NavigationDrawerFragment_ViewBinding(NavigationDrawerFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The full-version row is both stored in the fragment and routed to onClick.
    view = Utils.findRequiredView(source, R.id.ll_get_full_version, "field 'rlGetFullVersion' and method 'onClick'");
    target.rlGetFullVersion = view;
    viewGetFullVersion = view;
    // Collapses rapid repeated clicks into a single call to the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Typed lookups also fail if the view is not of the expected class.
    target.tgDailyNotification = Utils.findRequiredViewAsType(source, R.id.tg_alarm, "field 'tgDailyNotification'", ToggleButton.class);
    target.tgDailyWeatherNews = Utils.findRequiredViewAsType(source, R.id.tg_daily_weather_news, "field 'tgDailyWeatherNews'", ToggleButton.class);
    target.tgLockScreen = Utils.findRequiredViewAsType(source, R.id.tg_lock_screen, "field 'tgLockScreen'", ToggleButton.class);
    target.tgOngoingNotification = Utils.findRequiredViewAsType(source, R.id.tg_notifi_ongoing, "field 'tgOngoingNotification'", ToggleButton.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    // The remaining rows are click-only, and the fragment keeps no field for them.
    view = Utils.findRequiredView(source, R.id.ll_languages_settings, "method 'onClick'");
    viewLanguagesSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llHome, "method 'onClick'");
    viewHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_unit_settings, "method 'onClick'");
    viewUnitSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_weather_widgets, "method 'onClick'");
    viewWeatherWidgets = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llLocation, "method 'onClick'");
    viewLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llMoreApp, "method 'onClick'");
    viewMoreApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llRate, "method 'onClick'");
    viewRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llShare, "method 'onClick'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llWeatherRadar, "method 'onClick'");
    viewWeatherRadar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_report_problem, "method 'onClick'");
    viewReportProblem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Clears the fragment's view fields, then detaches and drops every click listener, and only then
   * lets the base class unbind.
   */
  @Override
  public void unbind() {
    NavigationDrawerFragment target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlGetFullVersion = null;
    target.tgDailyNotification = null;
    target.tgDailyWeatherNews = null;
    target.tgLockScreen = null;
    target.tgOngoingNotification = null;
    target.tvVersion = null;

    // Detaching the listeners stops taps from reaching the fragment after unbind.
    viewGetFullVersion.setOnClickListener(null);
    viewGetFullVersion = null;
    viewLanguagesSettings.setOnClickListener(null);
    viewLanguagesSettings = null;
    viewHome.setOnClickListener(null);
    viewHome = null;
    viewUnitSettings.setOnClickListener(null);
    viewUnitSettings = null;
    viewWeatherWidgets.setOnClickListener(null);
    viewWeatherWidgets = null;
    viewLocation.setOnClickListener(null);
    viewLocation = null;
    viewMoreApp.setOnClickListener(null);
    viewMoreApp = null;
    viewRate.setOnClickListener(null);
    viewRate = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewWeatherRadar.setOnClickListener(null);
    viewWeatherRadar = null;
    viewReportProblem.setOnClickListener(null);
    viewReportProblem = null;

    super.unbind();
  }
}
