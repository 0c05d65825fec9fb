/*
 * Robolectric tests of WeatherFormatter's conversions from the forecast's units, the unit labels
 * it reads through the context, and the text it picks for temperature, precipitation type, wind
 * direction, UV index and moon phase. Each test pins the boundary values of one conversion or
 * lookup.
 */
package com.elretec.world.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.elretec.world.R;
import com.elretec.world.models.Precipitation;
import com.elretec.world.models.Pressure;
import com.elretec.world.models.WindSpeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The unit and text rules the screens show; the forecast comes in °F, mph, in/h and mbar. */
@RunWith(RobolectricTestRunner.class)
public class WeatherFormatterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void temperature() {
        assertEquals(100, WeatherFormatter.fahrenheitToCelsius(212), 1e-9);
        assertEquals(0, WeatherFormatter.fahrenheitToCelsius(32), 1e-9);
        assertEquals(-40, WeatherFormatter.fahrenheitToCelsius(-40), 1e-9);
        // Positive single-digit temperatures get a leading zero, while 0 and negatives are left as
        // they are: 5 gives "05" but -3 gives "-3".
        assertEquals("05", WeatherFormatter.toTemperatureText(5));
        assertEquals("0", WeatherFormatter.toTemperatureText(0));
        assertEquals("-3", WeatherFormatter.toTemperatureText(-3));
        assertEquals("21", WeatherFormatter.toTemperatureText(21));
    }

    @Test
    public void wind() {
        // 10 mph is about 16.09 km/h (×1.609) and about 4.47 m/s (×0.447).
        assertEquals(16.09, WeatherFormatter.mphToKmh(10), 0.01);
        assertEquals(4.47, WeatherFormatter.mphToMs(10), 0.01);
        assertEquals("mph", WeatherFormatter.getUnitLabel(context, WindSpeed.Mph));
        assertEquals("km/h", WeatherFormatter.getUnitLabel(context, WindSpeed.Kmh));
        assertEquals("m/s", WeatherFormatter.getUnitLabel(context, WindSpeed.Ms));
    }

    @Test
    public void pressure() {
        // 1013.25 hPa is one standard atmosphere, which is 760 mmHg and 29.92 inHg.
        assertEquals(760.0, WeatherFormatter.toMmHg(1013.25), 0.1);
        assertEquals(29.92, WeatherFormatter.toInHg(1013.25), 0.01);
        assertEquals("mmHg", WeatherFormatter.getUnitLabel(context, Pressure.mmHg));
        assertEquals("inHg", WeatherFormatter.getUnitLabel(context, Pressure.inHg));
        assertEquals("hPa", WeatherFormatter.getUnitLabel(context, Pressure.hPa));
        assertEquals("mbar", WeatherFormatter.getUnitLabel(context, Pressure.mbar));
    }

    @Test
    public void precipitation() {
        // 0.1 in/h times 25.4 mm per inch gives 2.54 mm/h.
        assertEquals(2.54, WeatherFormatter.toMillimeters(0.1), 1e-9);
        assertEquals("mm", WeatherFormatter.getUnitLabel(context, Precipitation.mm));
        assertEquals("in", WeatherFormatter.getUnitLabel(context, Precipitation.in));
        assertEquals("Snow", WeatherFormatter.getPrecipTypeName(context, "snow"));
        assertEquals("Sleet", WeatherFormatter.getPrecipTypeName(context, "sleet"));
        // A null type falls back to Rain.
        assertEquals("Rain", WeatherFormatter.getPrecipTypeName(context, null));
    }

    @Test
    public void windDirection() {
        // The expected values fit sixteen sectors of 22.5° centred on each point. 200 / 22.5 ≈ 8.9
        // rounds to sector 9, SSW, and 355 / 22.5 ≈ 15.8 rounds to 16, which wraps back to N.
        assertEquals("N", WeatherFormatter.getWindDirection(0, context));
        assertEquals("NE", WeatherFormatter.getWindDirection(45, context));
        assertEquals("SSW", WeatherFormatter.getWindDirection(200, context));
        assertEquals("W", WeatherFormatter.getWindDirection(270, context));
        assertEquals("N", WeatherFormatter.getWindDirection(355, context));
    }

    @Test
    public void uvLevel() {
        // 3 and 11 are the lowest values checked for Moderate and Extreme, and 2.4 shows that a
        // fraction below 3 stays Low.
        assertEquals("Low", WeatherFormatter.getUvIndexText(context, 2.4));
        assertEquals("Moderate", WeatherFormatter.getUvIndexText(context, 3));
        assertEquals("High", WeatherFormatter.getUvIndexText(context, 7));
        assertEquals("Very high", WeatherFormatter.getUvIndexText(context, 10));
        assertEquals("Extreme", WeatherFormatter.getUvIndexText(context, 11));
    }

    @Test
    public void moonPhase() {
        // The phase is a fraction of the lunar cycle from 0 to 1. 0.25, 0.5 and 0.75 hit the
        // quarters and full moon, and 0.98, near the cycle's end, names New moon again.
        assertEquals("New moon", WeatherFormatter.getMoonPhaseName(0, context));
        assertEquals("First quarter", WeatherFormatter.getMoonPhaseName(0.25, context));
        assertEquals("Full moon", WeatherFormatter.getMoonPhaseName(0.5, context));
        assertEquals("Last quarter", WeatherFormatter.getMoonPhaseName(0.75, context));
        assertEquals("New moon", WeatherFormatter.getMoonPhaseName(0.98, context));
        assertEquals(R.drawable.ic_moon_full, WeatherFormatter.getMoonPhaseIcon(0.5));
    }
}
