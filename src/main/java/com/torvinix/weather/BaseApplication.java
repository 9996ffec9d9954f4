/*
 * Sets up the utility library with the application as the process starts, and offers a static
 * helper that starts the lock-screen service from any context.
 */
package com.torvinix.weather;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.Utils;
import com.torvinix.weather.service.ServiceLockScreen;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // utilcode's NetworkUtils, ActivityUtils and the app's Preferences read the app from here.
        Utils.init(this);
    }

    public static void startLockScreen(Context context) {
        context.startService(new Intent(context, ServiceLockScreen.class));
    }
}
