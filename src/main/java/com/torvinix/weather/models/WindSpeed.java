/*
 * Wind speed units, whose names match the strings DialogUnitSettings stores.
 */
package com.torvinix.weather.models;

public enum WindSpeed {
    Kmh, Ms, Knot, Fts, Mph
}
