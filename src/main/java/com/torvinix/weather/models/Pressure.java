/*
 * Pressure units, whose names match the strings DialogUnitSettings stores.
 */
package com.torvinix.weather.models;

public enum Pressure {
    mbar, hPa, mmHg, inHg
}
