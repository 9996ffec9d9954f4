/*
 * Robolectric tests of the main screen against a local forecast server, with the device placed in
 * Tokyo by a faked GPS fix. Before each test, startOnAPhoneInTokyo points the server preference at
 * that server, builds MainActivity and waits until the home fragment holds a forecast. waitFor
 * drains the main looper between polls so results posted from background work arrive. The tests
 * then drive taps, the location list, back navigation and recreation, and check titles, visible
 * fragments and the drawer lock.
 */
package com.torvinix.weather;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.torvinix.weather.fragments.LocationFragment;
import com.torvinix.weather.fragments.NavigationDrawerFragment;
import com.torvinix.weather.v2.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import forecast.ForecastServer;
import unnamed.AddressRepository;
import unnamed.Preferences;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startOnAPhoneInTokyo() throws Exception {
        // The value start returns becomes the port in the server URL the app reads.
        Preferences.getInstance().putString("KEY_SERVER_URL", "http://127.0.0.1:" + ForecastServer.start(0));
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.68);
        location.setLongitude(139.69);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // setup drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> activity.homeFragment.weatherEntity != null);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void startShowsTheCurrentLocationsWeather() {
        assertEquals("Current location", activity.getSupportActionBar().getTitle());
        assertTrue(activity.homeFragment.address.isCurrentAddress);
    }

    @Test
    public void addTwoPlacesByNameAndSwitchBetweenThem() throws Exception {
        // The names differ in case; the check below compares lowercase prefixes of the formatted
        // address.
        for (String name : new String[]{"london", "Sydney"}) {
            activity.getAddLocationView().performClick();
            shadowOf(getMainLooper()).idle();
            Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            assertTrue(screen instanceof LocationFragment);
            ((EditText) screen.getView().findViewById(R.id.et_location_name)).setText(name);
            screen.getView().findViewById(R.id.btn_add_location).performClick();
            // Waits until home is visible again and shows the place just added.
            waitFor(() -> activity.homeFragment.isVisible() && activity.homeFragment.weatherEntity
                    .getAddressFormatted().toLowerCase().startsWith(name.toLowerCase()));
        }

        activity.openLocationManager();
        shadowOf(getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lv_locations);
        // Two added places plus two other rows; position 1 must be London, the first place added.
        assertEquals(4, list.getCount());
        shadowOf(list).performItemClick(1);
        waitFor(() -> activity.homeFragment.weatherEntity.getAddressFormatted().startsWith("London"));
        assertTrue(activity.getSupportActionBar().getTitle().toString().startsWith("London"));
    }

    @Test
    public void theLocationListEndsWithTheAdPage() {
        activity.openLocationManager();
        shadowOf(getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lv_locations);
        // The last row opens the ad page.
        shadowOf(list).performItemClick(list.getCount() - 1);
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.homeFragment.scrollPageAds.isShown());
        assertEquals("Sponsored", activity.getSupportActionBar().getTitle());
        assertTrue(((TextView) ((ViewGroup) activity.homeFragment.madView).getChildAt(0)).getText().toString().startsWith("Ad slot"));
        // Opening the ad page adds no saved address.
        assertTrue(AddressRepository.getAddresses(activity).isEmpty());
    }

    @Test
    public void backFromAPushedScreenReturnsHomeAndUnlocksTheDrawer() {
        // Pushing a screen must lock the drawer closed and hide the home fragment.
        activity.findViewById(R.id.llMoreDay).performClick();
        shadowOf(getMainLooper()).idle();
        DrawerLayout drawer = NavigationDrawerFragment.drawerLayout;
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(drawer.findViewById(R.id.navigation_drawer)));
        assertFalse(activity.homeFragment.isVisible());

        activity.getAddLocationView().performClick();
        shadowOf(getMainLooper()).idle();
        // Recreation builds a new drawer, so the static drawerLayout is read again.
        activity = controller.recreate().get(); // rotation keeps the location screen's title
        drawer = NavigationDrawerFragment.drawerLayout;
        assertEquals(activity.getString(R.string.txt_add_location), activity.getSupportActionBar().getTitle());
        // Back must land on the same homeFragment instance the container holds, restoring its
        // title and unlocking the drawer.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.homeFragment.isVisible());
        assertSame(activity.homeFragment, activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals("Current location", activity.getSupportActionBar().getTitle());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(drawer.findViewById(R.id.navigation_drawer)));
    }
}
