/*
 * The parsed forecast for one place, plus two fields the app adds after a fetch: updatedTime and
 * addressFormatted. WidgetService sets both and saves the whole object as JSON. The services read
 * it back from the cache by coordinates.
 */
package com.torvinix.weather.models.weather;

import java.io.Serializable;

/**
 * A forecast answer for one place, with the time it was fetched and the place's name.
 */
public class WeatherEntity implements Serializable {
    private String timezone;
    private String offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    /**
     * Milliseconds from System.currentTimeMillis at save time. fetchFirst compares this value
     * against its 30-minute age limit.
     */
    private long updatedTime;
    private String addressFormatted;

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }
}
