/*
 * One forecast day filled by Gson; there are no setters. AlarmService uses time to find the day
 * still running, then reads that day's summary and its temperature range for the alert.
 */
package com.torvinix.weather.models.weather;

import java.io.Serializable;

/**
 * One forecast day; times in unix seconds, moonPhase 0..1 as text, units as in Currently.
 */
public class DataDay implements Serializable {
    /**
     * AlarmService reads this as the day's start and counts the day as current until time plus
     * 86400 seconds.
     */
    private long time;
    private long sunriseTime;
    private long sunsetTime;
    private String summary;
    private String icon;
    private String moonPhase;
    private double temperatureMax;
    private double temperatureMin;

    public long getTime() {
        return time;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }
}
