/*
 * Three toggle values as plain public booleans, false until set or read from JSON.
 */
package com.torvinix.weather.models;

/**
 * First-run defaults of the drawer toggles, stored as JSON under KEY_SETTINGS.
 */
public class Settings {
    public boolean isDailyNotification;
    public boolean isOngoingNotification;
    public boolean isLockScreen;
}
