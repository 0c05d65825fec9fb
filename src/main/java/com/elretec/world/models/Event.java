/*
 * Enum with one constant, WEATHER_NEWS_STATUS_CHANGED.
 */
package com.elretec.world.models;

public enum Event {
    WEATHER_NEWS_STATUS_CHANGED
}
