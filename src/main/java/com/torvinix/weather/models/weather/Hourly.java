package com.torvinix.weather.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Hourly implements Serializable {
    private String summary;
    private String icon;
    private ArrayList<DataHour> data;

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public ArrayList<DataHour> getData() {
        return data;
    }
}
