/*
 * Covers the screen with a full-window overlay of the selected place's cached current weather
 * whenever the screen turns off. The screen-off receiver lives from onCreate to onDestroy.
 * showOverlay keeps at most one overlay in the overlay field, and unlock removes it and broadcasts
 * ACTION_UNLOCK.
 */
package com.torvinix.weather.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.Currently;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.pro.R;

import unnamed.Preferences;
import unnamed.WeatherUtils;

/** Screen off shows the weather over all; a tap unlocks. The unlock broadcast reloads the drawer's toggles. */
public class ServiceLockScreen extends Service {
    private static final String ACTION_UNLOCK = "com.torvinix.weather.v2.pro.weather.unlock";
    private TextView overlay;

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showOverlay();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With the lock-screen preference off, the service stops at once. START_STICKY lets the
        // system restart it if it is killed while enabled.
        if (!Preferences.getInstance().getBoolean("KEY_LOCK_SCREEN")) {
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // unlock runs here so that an overlay still showing is removed and ACTION_UNLOCK is still
        // sent.
        unregisterReceiver(screenOffReceiver);
        unlock();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showOverlay() {
        // The null check stops repeated screen-off events from stacking a second view. Without
        // overlay permission, addView would throw.
        if (overlay != null || !Settings.canDrawOverlays(this)) {
            return;
        }
        Address place = NotificationService.selectedAddress(this);
        WeatherEntity weather = NotificationService.cachedWeather(this, place);
        // With no place or no cached current weather, the overlay shows only the tap-to-unlock
        // text, so it can still be dismissed.
        Currently now = weather == null ? null : weather.getCurrently();
        overlay = new TextView(this);
        overlay.setText((now == null ? "" : place.getFormatted_address() + "\n"
                + NotificationService.temperature(now.getTemperature()) + "\n"
                + WeatherUtils.translateSummary(now.getSummary(), this) + "\n\n") + getString(R.string.msg_tap_to_unlock));
        overlay.setGravity(Gravity.CENTER);
        overlay.setTextColor(Color.WHITE);
        overlay.setTextSize(22);
        overlay.setBackgroundColor(0xEE102040);
        overlay.setOnClickListener(v -> unlock());
        // TYPE_APPLICATION_OVERLAY is the overlay type allowed from Android 8 on; older systems
        // use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        getSystemService(WindowManager.class).addView(overlay, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT));
    }

    private void unlock() {
        if (overlay != null) {
            getSystemService(WindowManager.class).removeView(overlay);
            // Clearing the field lets the next screen-off build a fresh overlay.
            overlay = null;
        }
        // Sent even when no overlay was showing. setPackage keeps the broadcast within this app.
        sendBroadcast(new Intent(ACTION_UNLOCK).setPackage(getPackageName()));
    }
}
