package com.elretec.world.models;

import android.content.Context;

import com.elretec.world.utils.WeatherFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Precipitation units, each carrying a short value string equal to its name.
 */
public enum Precipitation {
    mm("mm"),
    in("in");

    protected String value;

    public String getValue() {
        return this.value;
    }

    private Precipitation(String value) {
        this.value = value;
    }

    /**
     * Walks values() in declaration order, so index 0 is mm and index 1 is in; each list index
     * matches ordinal() of the unit it labels, with the text taken from
     * WeatherFormatter.getUnitLabel.
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (Precipitation precipitation : Precipitation.values()) {
            list.add(WeatherFormatter.getUnitLabel(context, precipitation));
        }

        return list;
    }
}
