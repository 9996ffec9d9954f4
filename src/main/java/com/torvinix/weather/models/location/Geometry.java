/*
 * Wraps a Location so that Gson can map a nested geometry.location object. location stays null
 * until it is set.
 */
package com.torvinix.weather.models.location;

import java.io.Serializable;

public class Geometry implements Serializable {
    private Location location;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
