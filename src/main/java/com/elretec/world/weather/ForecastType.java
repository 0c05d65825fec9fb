/*
 * Holds app-wide static state and a set of small publish–subscribe registries. A screen registers
 * a listener with the notifier for the setting it shows, and a settings screen calls the matching
 * notify method after a change. Each registered listener is then called in turn on the caller's
 * thread. A listener stays registered, and is reached by every later notify, until unregister is
 * called with the same object. clockTicker reuses the date-time registry to reach the clocks.
 */
package com.elretec.world.weather;

import com.elretec.world.weather.listener.LockActionListener;
import com.elretec.world.weather.listener.item.PressurePrecipitationListener;
import com.elretec.world.weather.listener.refresh.TemperatureUnitListener;
import com.elretec.world.weather.listener.scroll.WindSpeedUnitListener;
import com.elretec.world.weather.listener.touch.UnitsRefreshListener;
import com.elretec.world.weather.listener.update.DateTimeFormatListener;
import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app-wide holder: the list kinds of WeatherDetailAdapter, the shared ad views and ad unit ids,
 * and the registries through which a settings change reaches every open weather screen.
 */
public class ForecastType {
    public static final String DAILY = "DAILY";
    public static final String HOURLY = "HOURLY";

    /**
     * These are static, so every screen that reads these fields shares one instance of each ad
     * view until something assigns a new one.
     */
    public static AdView topAdView;
    public static AdView bottomAdView;
    public static AdView exitAdView;
    public static AdView bannerAdView;
    public static AdView nativeAdView;

    /**
     * Default ad unit keys. They are mutable statics, so a later assignment changes the key for
     * every reader.
     */
    public static String adKey = "banner_home";
    public static String nativeAdKey = "native_home";

    public static int viewCount;
    public static boolean lockPending;
    /** The app the more-apps entries show, as request/MoreAppsFetcher got it. */
    public static String exitPromptAppId;

    public interface TimeTickListener {
        void onTimeTick();
    }

    /** Each minute tick redraws the clocks of the open weather pages. */
    public static final TimeTickListener clockTicker = () -> {
        for (DateTimeFormatListener listener : DateTimeNotifier.listeners) {
            if (listener instanceof LockActionListener) {
                ((LockActionListener) listener).updateTime();
            }
        }
    };

    /** Temperature unit: onTemperatureUnitChanged. */
    public static final class TemperatureUnitNotifier {
        /**
         * CopyOnWriteArrayList iterates over a snapshot, so a listener that registers or
         * unregisters during notifyChanged does not cause ConcurrentModificationException, and the
         * change takes effect on the next notify.
         */
        private static final List<TemperatureUnitListener> listeners = new CopyOnWriteArrayList<>();

        public static void register(TemperatureUnitListener listener) {
            // There is no duplicate check, so registering the same listener twice makes it be
            // called twice per notify.
            listeners.add(listener);
        }

        public static void unregister(TemperatureUnitListener listener) {
            // Removes one occurrence, matched by equals. A listener that was never registered is
            // ignored.
            listeners.remove(listener);
        }

        public static void notifyChanged() {
            // Listeners run in registration order. An exception from one stops the loop and
            // reaches the caller, so later listeners miss that change.
            for (TemperatureUnitListener listener : listeners) {
                listener.onTemperatureUnitChanged();
            }
        }
    }

    /** Time format: onTimeFormatChanged; date format: onDateFormatChanged. */
    public static final class DateTimeNotifier {
        private static final List<DateTimeFormatListener> listeners = new CopyOnWriteArrayList<>();

        public static void register(DateTimeFormatListener listener) {
            listeners.add(listener);
        }

        public static void unregister(DateTimeFormatListener listener) {
            listeners.remove(listener);
        }

        /**
         * Time and date formats have separate calls, so a listener can redraw only what changed.
         */
        public static void notifyTimeFormatChanged() {
            for (DateTimeFormatListener listener : listeners) {
                listener.onTimeFormatChanged();
            }
        }

        public static void notifyDateFormatChanged() {
            for (DateTimeFormatListener listener : listeners) {
                listener.onDateFormatChanged();
            }
        }
    }

    /** Wind speed unit: onWindSpeedUnitChanged. */
    public static final class WindSpeedNotifier {
        private static final List<WindSpeedUnitListener> listeners = new CopyOnWriteArrayList<>();

        public static void register(WindSpeedUnitListener listener) {
            listeners.add(listener);
        }

        public static void unregister(WindSpeedUnitListener listener) {
            listeners.remove(listener);
        }

        public static void notifyChanged() {
            for (WindSpeedUnitListener listener : listeners) {
                listener.onWindSpeedUnitChanged();
            }
        }
    }

    /** Pressure unit: onPressureUnitChanged; precipitation unit: onPrecipitationUnitChanged. */
    public static final class PressurePrecipitationNotifier {
        private static final List<PressurePrecipitationListener> listeners = new CopyOnWriteArrayList<>();

        public static void register(PressurePrecipitationListener listener) {
            listeners.add(listener);
        }

        public static void unregister(PressurePrecipitationListener listener) {
            listeners.remove(listener);
        }

        /**
         * Pressure and precipitation share one registry, but each has its own notify method.
         */
        public static void notifyPressureChanged() {
            for (PressurePrecipitationListener listener : listeners) {
                listener.onPressureUnitChanged();
            }
        }

        public static void notifyPrecipitationChanged() {
            for (PressurePrecipitationListener listener : listeners) {
                listener.onPrecipitationUnitChanged();
            }
        }
    }

    /** Units set anew (the setup screen's Done): onUnitsRefreshed. */
    public static final class UnitsRefresher {
        private static final List<UnitsRefreshListener> listeners = new CopyOnWriteArrayList<>();

        public static void register(UnitsRefreshListener listener) {
            listeners.add(listener);
        }

        public static void unregister(UnitsRefreshListener listener) {
            listeners.remove(listener);
        }

        /**
         * A listener here gets one call for the whole set of units, with no hint of which unit
         * changed.
         */
        public static void refresh() {
            for (UnitsRefreshListener listener : listeners) {
                listener.onUnitsRefreshed();
            }
        }
    }
}
