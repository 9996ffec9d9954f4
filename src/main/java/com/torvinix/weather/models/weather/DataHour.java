package com.torvinix.weather.models.weather;

/**
 * One forecast hour; it carries the same values as the current conditions.
 */
public class DataHour extends Currently {
}
