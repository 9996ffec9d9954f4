/*
 * A single app-wide event, for a change in weather news status.
 */
package com.torvinix.weather.models;

public enum Event {
    WEATHER_NEWS_STATUS_CHANGED
}
