/*
 * Three spans of one day, split at sunrise, sunset and midnight.
 */
package com.torvinix.weather.models;

public enum SunRiseSetEnum {
    MIDNIGHT_TO_SUNRISE, SUNRISE_TO_SUNSET, SUNSET_TO_MIDNIGHT
}
