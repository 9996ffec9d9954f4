/*
 * Fills a list from WidgetNavigator's places plus, unless HIDE_FULL_VERSION is set, one entry
 * flagged as the ad view, and hands the tapped Address to MainActivity.showAddress. Adding looks a
 * name up over HTTP on an io thread, parses the first result with Gson and, back on the main
 * thread, saves it through AddressRepository and shows it with a load requested.
 */
package com.torvinix.weather.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.v2.pro.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import unnamed.AddressRepository;
import unnamed.BaseFragment;
import unnamed.BuildFlags;
import unnamed.HttpClient;
import unnamed.ToastHelper;
import unnamed.WidgetNavigator;

/**
 * The location screen: the current location first, then the saved places and, unpaid, the ad page. A place is added by
 * name through the geocoder while the add-location view allows it; choosing a row shows it on home.
 */
public class LocationFragment extends BaseFragment {

    /**
     * Kept in the same order as the list rows, so a row's position indexes it.
     */
    public List<Address> addresses = new ArrayList<>();

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_location;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        addresses.addAll(WidgetNavigator.getPlaces(getContext()));
        if (!BuildFlags.HIDE_FULL_VERSION) {
            // The ad row is an Address with only a name and the ad flag, and a tap on it goes
            // through showAddress like any other row.
            Address ad = new Address();
            ad.setFormatted_address(getString(R.string.txt_ad_page));
            ad.setAdView(true);
            addresses.add(ad);
        }
        List<String> names = new ArrayList<>();
        for (Address address : addresses) {
            names.add(address.getFormatted_address());
        }
        ListView list = rootView.findViewById(R.id.lv_locations);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        // Passes false for loadRequested, while addLocation passes true for a newly found place.
        list.setOnItemClickListener((parent, view, position, id) -> mainActivity.showAddress(addresses.get(position), false));

        // Copies the add-location view's visibility once, when the screen is built.
        rootView.findViewById(R.id.ll_add_location).setVisibility(mainActivity.getAddLocationView().getVisibility());
        EditText etName = rootView.findViewById(R.id.et_location_name);
        // trim turns a name made only of spaces into an empty string, which addLocation ignores.
        rootView.findViewById(R.id.btn_add_location).setOnClickListener(v -> addLocation(etName.getText().toString().trim()));
        mainActivity.setToolbarTitle(getString(R.string.txt_add_location));
    }

    /**
     * Takes the geocoder's first match, saves it and shows it on home.
     */
    public void addLocation(String name) {
        // Checked again at tap time, since the add-location view's visibility may have changed
        // after initViews.
        if (name.isEmpty() || mainActivity.getAddLocationView().getVisibility() != View.VISIBLE) {
            return;
        }
        // Any exception in the callable, from the network or from the JSON, skips the success
        // handler and ends in the error toast with its message.
        Observable.fromCallable(() -> {
            // The name is URL-encoded so spaces and symbols survive in the query; "New York"
            // becomes "New+York".
            String body = new HttpClient().get("http://localhost/geocode?address=" + URLEncoder.encode(name, "UTF-8"));
            JsonArray results = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("results");
            // No results give an empty Address, whose missing geometry is read below as not found;
            // otherwise only the first match is used.
            return results.size() == 0 ? new Address() : new Gson().fromJson(results.get(0), Address.class);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(address -> {
                    // A match without geometry counts as not found as well.
                    if (address.getGeometry() == null) {
                        ToastHelper.show(R.string.txt_location_not_found);
                        return;
                    }
                    // Saved before showAddress, which then stores this place's id as the selected
                    // one.
                    AddressRepository.addAddress(getContext(), address);
                    mainActivity.showAddress(address, true);
                }, error -> ToastHelper.showText(error.getMessage()));
    }
}
