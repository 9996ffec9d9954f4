/*
 * A place with a name and coordinates. The field names formatted_address and geometry match the
 * JSON keys Gson maps, and Serializable lets the object travel in a Bundle. AddressRepository
 * derives both the place id and the weather cache key from these values.
 */
package com.torvinix.weather.models.location;

import java.io.Serializable;

/**
 * A place as the geocoder returns it. The current location has isCurrentAddress set.
 */
public class Address implements Serializable {
    private String formatted_address;
    private Geometry geometry;
    public boolean isCurrentAddress;
    private boolean adView;

    public Address() {
    }

    /**
     * Builds the whole geometry and location chain, because the no-argument form leaves geometry
     * null and getCacheKey would then fail on it.
     */
    public Address(String formattedAddress, double lat, double lng) {
        this.formatted_address = formattedAddress;
        Location location = new Location();
        location.setLat(lat);
        location.setLng(lng);
        geometry = new Geometry();
        geometry.setLocation(location);
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public boolean isAdView() {
        return adView;
    }

    public void setAdView(boolean adView) {
        this.adView = adView;
    }
}
