/*
 * Holds one set of weather values that Gson fills by field name. There are no setters, so the
 * values come only from parsing. DataHour extends this class, so the same fields describe every
 * hourly entry. The services read temperature and summary from the current block for the ongoing
 * notification and the lock overlay.
 */
package com.torvinix.weather.models.weather;

import java.io.Serializable;

/**
 * Conditions at one moment: temperatures in °F, wind in mph, precipitation in in/h, pressure in mbar, fractions for humidity, cloud cover and precipProbability.
 */
public class Currently implements Serializable {
    private long time;
    private String summary;
    private String icon;
    private String precipType;
    /**
     * Held as a String while the other measures are numbers, so it must be parsed before any
     * arithmetic.
     */
    private String precipProbability;
    private double precipIntensity;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    /**
     * Read as an int, so Gson rejects a fractional value here.
     */
    private int uvIndex;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public String getPrecipType() {
        return precipType;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public int getUvIndex() {
        return uvIndex;
    }
}
