/*
 * Runs the app under Robolectric with a faked GPS fix, waits for a forecast, then dumps the
 * visible text and, in native graphics mode, a screenshot. The coordinates come from system
 * properties, with defaults in the code. Nothing is asserted, so a forecast that never arrives
 * still yields output.
 */
package com.torvinix.weather;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * The start command's launcher (start.sh), not a test: opens MainActivity on a device whose last
 * known location is start.lat/start.lon, waits for the forecast, prints what the screen shows
 * and, where Robolectric draws natively, saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(System.getProperty("start.lat", "48.8566")));
        location.setLongitude(Double.parseDouble(System.getProperty("start.lon", "2.3522")));
        location.setTime(System.currentTimeMillis());
        // The provider must be enabled as well as given a last known location.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At most 100 rounds of 100 ms, about ten seconds; each round idles the main looper so
        // results posted from background work are delivered.
        for (int i = 0; i < 100 && activity.homeFragment.weatherEntity == null; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        // The decor view is the whole window, action bar included.
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getSupportActionBar().getTitle() + " ==");
        print(root);
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            // Measured and laid out by hand at 1080 by 2340 pixels so the views fill the bitmap
            // drawn below.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 2340);
            Bitmap bitmap = Bitmap.createBitmap(1080, 2340, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved target/start-screen.png");
        }
    }

    private static void print(View view) {
        // A hidden view is skipped together with all of its children.
        if (!view.isShown()) {
            return;
        }
        // Prints only non-empty texts, depth first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
