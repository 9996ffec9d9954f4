package com.torvinix.weather.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Daily implements Serializable {
    private String summary;
    private String icon;
    private ArrayList<DataDay> data;

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public ArrayList<DataDay> getData() {
        return data;
    }
}
