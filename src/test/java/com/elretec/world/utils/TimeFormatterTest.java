/*
 * Robolectric test that TimeFormatter, DateUtils and WeatherFormatter render one fixed instant as
 * clock, weekday and date text, shifted by a UTC offset in milliseconds or placed in a named zone.
 * It also checks that a stored DATE_FORMAT preference replaces the default date pattern.
 */
package com.elretec.world.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** Times and dates of a place, by its UTC offset, in 12 and 24 hours and in the chosen date pattern. */
@RunWith(RobolectricTestRunner.class)
public class TimeFormatterTest {
    private static final long TIME = 1700000000000L; // 2023-11-14 22:13:20 UTC
    /**
     * 5.5 × 3,600,000 = 19,800,000 ms, which moves 22:13 UTC to 03:43 on the following day.
     */
    private static final int OFFSET = (int) (5.5f * 60 * 60 * 1000);

    @Test
    public void timeAndDateIn12And24Hours() {
        Locale.setDefault(Locale.US);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("03:43", TimeFormatter.formatTime(TIME, OFFSET, "HH:mm"));
        assertEquals("03:43 AM", TimeFormatter.formatTime(TIME, OFFSET, "hh:mm a"));
        assertEquals("10:13 PM", TimeFormatter.formatTime(TIME, 0, "hh:mm a"));
        assertEquals("Wed, Nov 15 03:43", DateUtils.formatDate(TIME, OFFSET, false));
        assertEquals("Wed, Nov 15 03:43 AM", DateUtils.formatDate(TIME, OFFSET, true));
        assertEquals("Wednesday", TimeFormatter.formatDay(context, TIME, OFFSET));
        assertEquals("11/15/2023", TimeFormatter.formatDate(context, TIME, OFFSET));
        SharedPreference.setString(context, "DATE_FORMAT", "dd.MM.yyyy");
        assertEquals("15.11.2023", TimeFormatter.formatDate(context, TIME, OFFSET));
        // Takes seconds and a zone id rather than a millisecond offset. In New York the instant is
        // still on the 14th, and it is printed with the pattern stored just above.
        assertEquals("14.11.2023", WeatherFormatter.formatDayDate(TIME / 1000, "America/New_York", context));
    }
}
