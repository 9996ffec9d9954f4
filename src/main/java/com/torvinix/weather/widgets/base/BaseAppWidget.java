/*
 * Records the maximum height the host reports for each widget, turns that height into small, large
 * and extra large size classes, and handles the widget's own button broadcasts. onUpdate counts
 * the saved addresses, loads the unit and clock settings into fields, and then asks the subclass
 * to render each widget id. onReceive sends each action extra to one of three paths: navigation, a
 * manual refresh through WidgetService, or paging of the hourly and daily lists. Heights are
 * written to Preferences by onAppWidgetOptionsChanged and read back by the size checks. The
 * remaining helpers format the date and wind speed, build broadcast pending intents and bind the
 * list adapters.
 */
package com.torvinix.weather.widgets.base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.blankj.utilcode.util.NetworkUtils;
import com.torvinix.weather.models.WindSpeed;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.service.WidgetService;
import com.torvinix.weather.v2.pro.R;
import com.torvinix.weather.widgets.hourly.WidgetDailyService;
import com.torvinix.weather.widgets.hourly.WidgetHourlyService;

import java.util.List;
import java.util.TimeZone;

import unnamed.AddressRepository;
import unnamed.ContextHelper;
import unnamed.DateFormatter;
import unnamed.Logger;
import unnamed.Preferences;
import unnamed.ToastHelper;
import unnamed.WeatherUtils;
import unnamed.WidgetNavigator;
import unnamed.WidgetState;

public abstract class BaseAppWidget extends AppWidgetProvider {

    /**
     * Number of saved addresses, recounted at the start of each onUpdate so that subclasses can
     * read it while they render.
     */
    public int addressCount;
    /**
     * Created lazily by onReceive or by a subclass on first use, then reused for later calls on
     * this provider instance.
     */
    public WidgetNavigator navigator;

    /**
     * Display units read by subclasses; these defaults hold until refreshPreferences runs, which
     * onUpdate does before any widget is rendered.
     */
    public String temperatureUnit = "C";
    public String timeFormat = "12h";

    public BaseAppWidget() {
        addressCount = 0;
    }

    /**
     * Concrete provider class passed to the navigator when the next or previous button is handled.
     */
    public abstract Class getWidgetClass();

    /**
     * Called from onReceive right after a manual refresh has been started for this widget.
     */
    public abstract void showRefreshState(Context context, int appWidgetId);

    /**
     * Renders one widget; onUpdate calls it once per id and catches anything it throws.
     */
    public abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Picks which stored height key and which set of thresholds the size checks and
     * onAppWidgetOptionsChanged use; a value outside 1 to 4 makes every size check return false.
     */
    public abstract int getRowCount();

    /**
     * Reads the height last stored by onAppWidgetOptionsChanged for this row count; when nothing
     * is stored, the default of 1 fails every threshold. For 1 and 2 rows, a device whose
     * Build.MODEL starts with the fixed prefix counts as small whatever its height.
     */
    public boolean isSmallHeight(Context context) {
        final String model = android.os.Build.MODEL;

        if (getRowCount() == 1) {
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 89 || model.startsWith("SM-G950F");
        }
        if (getRowCount() == 2) {
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 198 || model.startsWith("SM-G950F");
        }

        if (getRowCount() == 3) {
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 308;
        }

        if (getRowCount() == 4) {
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 417;
        }

        return false;
    }

    /**
     * A taller height passes all three checks. For 4 rows the thresholds are small 417, large 468,
     * extra large 560, so callers must test extra large, then large, then small.
     */
    public boolean isExtraLargeHeight(Context context) {

        if (getRowCount() == 1) {
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 125;
        }

        if (getRowCount() == 2) {
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 270;
        }

        if (getRowCount() == 3) {
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 415;
        }

        if (getRowCount() == 4) {
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 560;
        }

        return false;
    }

    /**
     * Uses the same thresholds that onAppWidgetOptionsChanged uses for the large-height flag, so
     * the two agree for the last stored height. Example for 2 rows: a stored 230 passes 224 but
     * fails the extra large 270.
     */
    public boolean isLargeHeight(Context context) {

        if (getRowCount() == 1) {
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 100;
        }

        if (getRowCount() == 2) {
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 224;
        }

        if (getRowCount() == 3) {
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 345;
        }

        if (getRowCount() == 4) {
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 468;
        }

        return false;
    }


    /**
     * Re-reads the 12/24-hour clock and the Fahrenheit setting into the fields; until it runs,
     * rendering uses the defaults C and 12h.
     */
    public void refreshPreferences(final Context context) {

        if (WeatherUtils.is12HourFormat(context)) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }

        if (WeatherUtils.isFahrenheit()) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        Context mContext = ContextHelper.wrap(context);

        // Both sizes must be in the bundle, because the casts unbox them; the width is only
        // logged.
        int maxWidth = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int maxHeight = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // The height is stored under this row count's key, where the size checks read it, and the
        // large flag uses the same thresholds as isLargeHeight. Example for 3 rows: a height of
        // 350 is stored and passes 345, so the flag is set.
        if (getRowCount() == 1) {
            Preferences.getInstance().putInt("APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);

            if (maxHeight >= 100) {
                WidgetState.setLargeHeight(mContext, true);
            } else {
                WidgetState.setLargeHeight(mContext, false);
            }
        }
        if (getRowCount() == 2) {
            Preferences.getInstance().putInt("APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);

            if (maxHeight >= 224) {
                WidgetState.setLargeHeight(mContext, true);
            } else {
                WidgetState.setLargeHeight(mContext, false);
            }
        }
        if (getRowCount() == 3) {
            Preferences.getInstance().putInt("APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);

            if (maxHeight >= 345) {
                WidgetState.setLargeHeight(mContext, true);
            } else {
                WidgetState.setLargeHeight(mContext, false);
            }
        }
        if (getRowCount() == 4) {
            Preferences.getInstance().putInt("APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);

            if (maxHeight >= 468) {
                WidgetState.setLargeHeight(mContext, true);
            } else {
                WidgetState.setLargeHeight(mContext, false);
            }
        }

        // Redraws the widgets so the new size takes effect at once.
        WeatherUtils.updateWidgets(mContext);

        Logger.error("---------------");
        Logger.error("appWidgetId: " + appWidgetId);
        Logger.error("maxWidth: " + maxWidth);
        Logger.error("maxHeight: " + maxHeight);
        Logger.error("---------------");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (intent == null || intent.getExtras() == null) return;

        Bundle extras = intent.getExtras();

        String action = "";
        // Stays -1 when the broadcast names no widget.
        int appWidgetId = -1;

        if (extras.containsKey("com.torvinix.weather.v2.proWIDGET_ACTION"))
            action = String.valueOf(extras.getString("com.torvinix.weather.v2.proWIDGET_ACTION", ""));

        if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID))
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // Standard broadcasts, which the superclass has already dispatched, carry no action extra
        // and end here.
        if (action.isEmpty()) return;

        Logger.error("[" + appWidgetId + "]: " + action);

        if (navigator == null) {
            navigator = new WidgetNavigator();
        }

        // These strings match the actions put in by createActionIntent; each broadcast carries a
        // single action, so at most one branch runs.
        if (action.equals("com.torvinix.weather.v2.proWIDGET_NEXT"))
            navigator.showNext(context, appWidgetId, getWidgetClass());

        if (action.equals("com.torvinix.weather.v2.proWIDGET_PREVIOUS"))
            navigator.showPrevious(context, appWidgetId, getWidgetClass());

        if (action.equals("com.torvinix.weather.v2.proWIDGET_REFRESH")) {

            // Checked before any state changes, so a tap while offline only shows a message.
            if (!NetworkUtils.isConnected()) {
                ToastHelper.show(R.string.network_not_found);
                return;
            }

            // Removing the id from the loading set lets a later updateWidget request this address
            // again. findAddress matches the stored id against formatted addresses or the
            // CURRENT_ADDRESS marker, and nothing further happens when no address matches.
            String string_id = WidgetState.getAddressId(context, appWidgetId);
            WidgetState.loadingAddressIds.remove(string_id);

            Logger.error("address_id: " + string_id);

            Address address = findAddress(context, string_id);

            if (address != null && NetworkUtils.isConnected()) {
                // The widget is marked as refreshing before showRefreshState runs, so that call
                // shows the animation.
                WidgetState.markRefreshing(appWidgetId, string_id);
                refreshWeather(context, address);
                showRefreshState(context, appWidgetId);
            }
        }

        if (action.equals("com.torvinix.weather.v2.proWIDGET_HOURLY_NEXT")) {
            // Records that this widget's hourly list should advance, then tells the list to reload
            // its data.
            WidgetState.hourlyNextIds.add(String.valueOf(appWidgetId));
            WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
        }

        if (action.equals("com.torvinix.weather.v2.proWIDGET_DAILY_NEXT")) {
            WidgetState.dailyNextIds.add(String.valueOf(appWidgetId));
            WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Counted before rendering because subclasses read it to decide whether to show the
        // navigation arrows.
        addressCount = AddressRepository.getAddresses(context).size();

        Context mContext = ContextHelper.wrap(context);

        refreshPreferences(mContext);

        for (int appWidgetId : appWidgetIds) {

            Logger.debug("appWidgetId: " + appWidgetId);

            // A failure in one widget is printed, and the loop goes on to the remaining widgets.
            try {
                updateWidget(mContext, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onUpdate(mContext, appWidgetManager, appWidgetIds);
    }

    /**
     * Adds the short weekday for the given zone at its current offset, unless the formatted date
     * already starts with it. Example: weekday Tue and date 12/03 give "Tue, 12/03", while a date
     * of "Tue 12/03" is left unchanged. A null zone becomes the text "null", which
     * TimeZone.getTimeZone treats as an unknown id and maps to GMT.
     */
    public String formatDate(Context context, String timezone) {

        StringBuilder builder = new StringBuilder();

        String dayOfWeek = DateFormatter.formatTime(System.currentTimeMillis(), TimeZone.getTimeZone(String.valueOf(timezone)).getOffset(System.currentTimeMillis()), "EEE");
        String date = DateFormatter.formatDate(context, System.currentTimeMillis(), timezone);

        if (!date.startsWith(dayOfWeek))
            builder.append(dayOfWeek)
                    .append(", ");

        builder.append(date);

        return builder.toString().trim();
    }

    /**
     * Reads the unit from the WIND_SPEED_UNIT preference, defaulting to km/h, converts with the
     * matching helper and rounds half up, so 12.5 becomes 13. Any other stored value shows the
     * input speed unconverted, with the miles label.
     */
    public String formatWindSpeed(Context context, double speed) {

        StringBuilder builder = new StringBuilder();

        if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            builder.append(String.valueOf(Math.round(WeatherUtils.toKmh(speed))))
                    .append(" ")
                    .append(context.getString(R.string.distance_km));
        } else if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            builder.append(String.valueOf(Math.round(WeatherUtils.toMs(speed))))
                    .append(" ")
                    .append(context.getString(R.string.distance_ms));
        } else if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
            builder.append(String.valueOf(Math.round(WeatherUtils.toKnot(speed))))
                    .append(" ")
                    .append(context.getString(R.string.distance_knot));
        } else if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
            builder.append(String.valueOf(Math.round(WeatherUtils.toFts(speed))))
                    .append(" ")
                    .append(context.getString(R.string.distance_fts));
        } else {
            builder.append(String.valueOf(Math.round(speed)))
                    .append(" ")
                    .append(context.getString(R.string.distance_mi));
        }

        return builder.toString().trim();
    }

    /**
     * A summary containing "Humid" (case-sensitive) replaces the icon chosen by name; the summary
     * must not be null.
     */
    public int getIconResource(String summary, String name) {

        int drawableResource = WeatherUtils.getWeatherIcon(name);

        if (summary.contains("Humid")) {
            drawableResource = R.drawable.humidity;
        }

        return drawableResource;
    }

    /**
     * Targets getClass(), the concrete provider, so that provider's own onReceive reads the action
     * extra. Every pending intent here shares request code 0, so with FLAG_UPDATE_CURRENT a new
     * intent with the same action string replaces the extras of the earlier one.
     */
    public PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.torvinix.weather.v2.proWIDGET_ACTION", action);

        // the widget id in the action keeps the pending intents of different widgets apart
        intent.setAction(action + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Binds both list views of this widget to their RemoteViewsService, with the same empty view
     * for each.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setRemoteAdapters(Context mContext, RemoteViews views, int appWidgetId) {

        Intent dailyIntent = new Intent(mContext, WidgetDailyService.class);
        dailyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent matching ignores extras, so the intent is written into its own data URI; because
        // that URI includes the widget id, each widget gets a separate adapter instead of sharing
        // one.
        dailyIntent.setData(Uri.parse(dailyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_daily_list, dailyIntent);
        views.setEmptyView(R.id.widget_daily_list, R.layout.view_widget_empty);

        Intent hourlyIntent = new Intent(mContext, WidgetHourlyService.class);
        hourlyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        hourlyIntent.setData(Uri.parse(hourlyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_hourly_list, hourlyIntent);
        views.setEmptyView(R.id.widget_hourly_list, R.layout.view_widget_empty);
    }

    /**
     * Asks WidgetService to fetch weather for this address, passing the id from AddressRepository;
     * a failure to start the service is logged and swallowed.
     */
    public void refreshWeather(Context context, Address address) {

        try {

            Intent action_intent = new Intent(context, WidgetService.class)
                    .putExtra("com.torvinix.weather.v2.proWIDGET_REFRESH", "com.torvinix.weather.v2.proWIDGET_REFRESH")
                    .putExtra("ADDRESS_ID", AddressRepository.getAddressId(address));

            WidgetService.start(context, action_intent);

        } catch (Exception ex) {

            Logger.error(ex);
        }
    }

    /**
     * Returns the current address for the CURRENT_ADDRESS marker in any case; otherwise the first
     * saved address whose formatted address matches the name ignoring case; otherwise null. A null
     * name throws inside the try, so it also yields null.
     */
    public Address findAddress(Context context, String name) {

        try {

            List<Address> addressList = AddressRepository.getAddresses(context);
            Address mAddress = null;

            if (name.equalsIgnoreCase("CURRENT_ADDRESS")) {

                return AddressRepository.getCurrentAddress(context);
            }

            for (int i = 0; i < addressList.size(); i++) {
                try {
                    if (addressList.get(i).getFormatted_address().equalsIgnoreCase(name)) {
                        mAddress = addressList.get(i);
                        break;
                    }
                } catch (Exception ex) {
                    // entries that cannot be compared are skipped
                }

            }

            return mAddress;

        } catch (Exception ex) {

            Logger.error(ex);

            return null;
        }
    }


}
