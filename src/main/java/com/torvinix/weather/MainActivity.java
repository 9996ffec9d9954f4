/*
 * Keeps one home fragment for the whole life of the activity and layers other screens over it
 * through the back stack, while the drawer, toolbar and background are shared by whatever is
 * shown. A place handed over by NotificationService waits in pendingAddress until home is on top;
 * then onResume or the back-stack listener passes it to home and clears it. Opening the location
 * screen locks the drawer closed, and the listener unlocks it and restores the title once the
 * stack is empty. A time-tick receiver is registered only between onResume and onPause, to keep
 * home's clock current.
 */
package com.torvinix.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torvinix.weather.fragments.HomeFragment;
import com.torvinix.weather.fragments.HourlyByTimeFragment;
import com.torvinix.weather.fragments.LocationFragment;
import com.torvinix.weather.fragments.NavigationDrawerFragment;
import com.torvinix.weather.fragments.WeatherListDayFragment;
import com.torvinix.weather.fragments.WeatherListHourFragment;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.service.NotificationService;
import com.torvinix.weather.v2.pro.R;

import unnamed.AddressRepository;
import unnamed.ContextHelper;
import unnamed.LockScreenCallback;
import unnamed.Preferences;

/**
 * The launcher screen: toolbar, drawer menu and the home page of the selected place. Pushed
 * screens (day list, hour list, a day's hours, locations) go on top of home and back returns to it.
 */
public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, LockScreenCallback {

    public WeatherListDayFragment weatherListDayFragment;
    public WeatherListHourFragment weatherListHourFragment;
    public HourlyByTimeFragment hourlyByTimeFragment;
    public HomeFragment homeFragment;
    public NavigationDrawerFragment navigationDrawerFragment;
    public boolean skipWeatherNewsConfirm;
    /**
     * Receives the lock-screen changes that the drawer reports to this activity; while it is null
     * those reports are dropped.
     */
    public LockScreenCallback lockScreenCallback;

    private Toolbar toolbar;
    private ImageView ivBackground;
    /**
     * Place from the notification still waiting to be shown on home; it stays non-null only until
     * showPendingAddress or showAddress clears it.
     */
    private Address pendingAddress;

    /**
     * ACTION_TIME_TICK arrives once a minute while registered; isAdded is checked because home may
     * not be attached when a tick lands.
     */
    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (homeFragment != null && homeFragment.isAdded()) {
                homeFragment.updateCurrentTime();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        ivBackground = findViewById(R.id.iv_background);
        setSupportActionBar(toolbar);
        getAddLocationView().setOnClickListener(v -> openLocationManager());

        FragmentManager fm = getSupportFragmentManager();
        // Read on every creation, recreation included, so a place chosen from the notification is
        // not lost; null means nothing is waiting.
        pendingAddress = NotificationService.selectedAddress(this);
        if (savedInstanceState == null) {
            navigationDrawerFragment = new NavigationDrawerFragment();
            // Home gets the pending place here, yet pendingAddress stays set, so the first
            // onResume, with an empty stack, also calls setAddress and showAdsPage for it once.
            homeFragment = HomeFragment.newInstance(pendingAddress, false);
            // commitNow runs the transaction at once, so both fragments are attached before
            // setupDrawer is called on the drawer fragment below.
            fm.beginTransaction()
                    .replace(R.id.navigation_drawer, navigationDrawerFragment)
                    .add(R.id.container, homeFragment, "home")
                    .commitNow();
        } else {
            // Recreated (language change): the fragment manager has brought both back.
            navigationDrawerFragment = (NavigationDrawerFragment) fm.findFragmentById(R.id.navigation_drawer);
            // The tag "home" given at the first add is what lets recreation find the same
            // instance.
            homeFragment = (HomeFragment) fm.findFragmentByTag("home");
        }
        // Runs on both paths, because after setContentView the toolbar and drawer layout are new
        // views on this new activity.
        navigationDrawerFragment.setupDrawer(R.id.navigation_drawer, findViewById(R.id.drawer_layout), toolbar);
        navigationDrawerFragment.setLockScreenCallback(this);

        // Called on every push and pop; only an empty stack, meaning home is on top again, is
        // acted on.
        fm.addOnBackStackChangedListener(() -> {
            if (fm.getBackStackEntryCount() == 0) {
                // Undoes the LOCK_MODE_LOCKED_CLOSED that openLocationManager sets.
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                if (pendingAddress != null) {
                    showPendingAddress();
                } else if (homeFragment.address != null) {
                    setToolbarTitle(homeFragment.address.getFormatted_address());
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapped context becomes this activity's base, so its resources and configuration
        // come from whatever ContextHelper.wrap returns.
        super.attachBaseContext(ContextHelper.wrap(base));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause, so ticks arrive only while the activity is in
        // front.
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // recreated under another screen (rotation): home gets its place when back shows it
        if (pendingAddress != null && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            showPendingAddress();
        }
    }

    private void showPendingAddress() {
        // Passes false for loadRequested, as a tap on a saved place in LocationFragment does.
        homeFragment.setAddress(pendingAddress, false);
        homeFragment.showAdsPage();
        // Cleared afterwards so the next onResume or back-stack change does not apply the same
        // place again.
        pendingAddress = null;
    }

    @Override
    protected void onPause() {
        // Must mirror the register in onResume: unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(timeTickReceiver);
        super.onPause();
    }

    /**
     * Shows a place on home and remembers it for the next start.
     */
    public void showAddress(Address address, boolean loadRequested) {
        // Cleared before the pop below, because emptying the stack runs the back-stack listener,
        // which would otherwise show the notification's place over this one.
        pendingAddress = null;
        // Pops every pushed screen synchronously, so home is visible before it is updated; with an
        // empty stack nothing changes.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Stores the place's id from AddressRepository, not the Address itself.
        Preferences.getInstance().putString("KEY_SELECTED_ADDRESS", AddressRepository.getAddressId(address));
        homeFragment.setAddress(address, loadRequested);
        homeFragment.showAdsPage();
    }

    @Override
    public void onDrawerItemSelected(int position) {
        // Without home there is nothing to show or return to, so the selection is dropped.
        if (homeFragment == null) {
            return;
        }
        // Item 0 opens the location screen; every other item just returns to home by emptying the
        // back stack.
        if (position == 0) {
            openLocationManager();
        } else {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void setToolbarTitle(String title) {
        // The action bar is set by setSupportActionBar in onCreate, so this is valid only after
        // onCreate.
        getSupportActionBar().setTitle(title);
    }

    /**
     * The add-location action is usable only while no load is running.
     */
    public void updateToolbarState(boolean enabled) {
        getAddLocationView().setEnabled(enabled);
    }

    public void setBackgroundImage(int drawableRes) {
        ivBackground.setImageResource(drawableRes);
    }

    public View getAddLocationView() {
        // Looked up on each call rather than cached; LocationFragment reads its visibility to
        // decide whether adding a place is offered.
        return findViewById(R.id.tv_add_location);
    }

    /**
     * Puts a screen over home. Home is hidden, not destroyed, so back shows it as it was.
     */
    public void addFragment(Fragment fragment, boolean addToBackStack) {
        // hide keeps home's view and state; the new screen is added without a tag, so it is
        // reached only through the back stack.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
                .hide(homeFragment)
                .add(R.id.container, fragment);
        // Only back-stack entries are removed by back and by the pop-all calls; a screen added
        // without one stays over the hidden home.
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        // commit is asynchronous, so the screen is attached shortly after this returns, unlike the
        // commitNow in onCreate.
        ft.commit();
    }

    public void openRadar() {
        Address address = homeFragment.address;
        // No place yet, or one without coordinates: the call does nothing.
        if (address == null || address.getGeometry() == null) {
            return;
        }
        double lat = address.getGeometry().getLocation().getLat();
        double lng = address.getGeometry().getLocation().getLng();
        // Hands the coordinates to whatever app handles the web link; if none is installed,
        // startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.windy.com/-Weather-radar-radar?radar," + lat + "," + lng + ",8")));
    }

    public void openWeatherRadar() {
        // Delegates unchanged to openRadar.
        openRadar();
    }

    public void openLocationManager() {
        // Empties the stack first so at most one location screen sits on home, then keeps the
        // drawer locked until the back-stack listener sees the stack empty again.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        addFragment(new LocationFragment(), true);
    }

    public void setLockScreenCallback(LockScreenCallback lockScreenCallback) {
        this.lockScreenCallback = lockScreenCallback;
    }

    @Override
    public void onLockScreenChanged(boolean isLockScreenEnabled, String fromClassName) {
        // Forwards to whichever callback was set last through setLockScreenCallback.
        if (lockScreenCallback != null) {
            lockScreenCallback.onLockScreenChanged(isLockScreenEnabled, fromClassName);
        }
    }

    /**
     * AppSettings.setWeatherNewsOn already posts WEATHER_NEWS_STATUS_CHANGED on every change; this
     * app shows no news of its own to reload.
     */
    public void refreshWeatherNews(boolean fromUser) {
    }
}
