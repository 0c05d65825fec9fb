/*
 * Pressure units, each carrying a value string equal to its name.
 */
package com.elretec.world.models;

import android.content.Context;

import com.elretec.world.utils.WeatherFormatter;

import java.util.ArrayList;
import java.util.List;

public enum Pressure {
    mmHg("mmHg"),
    inHg("inHg"),
    hPa("hPa"),
    mbar("mbar");

    protected String value;

    public String getValue() {
        return this.value;
    }

    Pressure(String value) {
        this.value = value;
    }

    /**
     * Returns four labels in declaration order (mmHg, inHg, hPa, mbar), so a list index equals the
     * unit's ordinal(); the text of each comes from WeatherFormatter.getUnitLabel.
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (Pressure pressure : Pressure.values()) {
            list.add(WeatherFormatter.getUnitLabel(context, pressure));
        }

        return list;
    }
}
