/*
 * The list of forecast days. data stays null when the JSON has no daily block.
 */
package com.torvinix.weather.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Daily implements Serializable {
    private ArrayList<DataDay> data;

    public ArrayList<DataDay> getData() {
        return data;
    }
}
