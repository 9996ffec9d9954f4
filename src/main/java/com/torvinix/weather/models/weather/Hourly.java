/*
 * The list of forecast hours. data stays null when the JSON has no hourly block.
 */
package com.torvinix.weather.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Hourly implements Serializable {
    private ArrayList<DataHour> data;

    public ArrayList<DataHour> getData() {
        return data;
    }
}
