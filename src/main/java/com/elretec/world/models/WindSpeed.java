/*
 * Wind speed units whose value string equals the constant name, so getValue(), name() and
 * toString() all give the same text, e.g. "Kmh".
 */
package com.elretec.world.models;

import android.content.Context;

import com.elretec.world.utils.WeatherFormatter;

import java.util.ArrayList;
import java.util.List;

public enum WindSpeed {
  Mph("Mph"),
  Kmh("Kmh"),
  Ms("Ms");

  protected String value;

    public String getValue() {
        return this.value;
    }

    private WindSpeed(String value) {
        this.value = value;
    }

    /**
     * Labels follow declaration order (Mph, Kmh, Ms), so each index matches the unit's ordinal().
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (WindSpeed windSpeed : WindSpeed.values()) {
            list.add(WeatherFormatter.getUnitLabel(context, windSpeed));
        }

        return list;
    }
}
