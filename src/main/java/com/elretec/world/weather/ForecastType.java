package com.elretec.world.weather;

import com.elretec.world.weather.listener.LockActionListener;
import com.elretec.world.weather.listener.item.ItemListener;
import com.elretec.world.weather.listener.refresh.WeatherListenerB;
import com.elretec.world.weather.listener.scroll.ScrollListener;
import com.elretec.world.weather.listener.touch.ItemTouchListener;
import com.elretec.world.weather.listener.update.WeatherListenerC;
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

    public static AdView topAdView;
    public static AdView bottomAdView;
    public static AdView exitAdView;
    public static AdView bannerAdView;
    public static AdView nativeAdView;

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
        for (WeatherListenerC listener : DateTimeNotifier.listeners) {
            if (listener instanceof LockActionListener) {
                ((LockActionListener) listener).updateTime();
            }
        }
    };

    /** Temperature unit: onDataRefresh. */
    public static final class WeatherUpdater {
        private static final List<WeatherListenerB> listeners = new CopyOnWriteArrayList<>();

        public static void register(WeatherListenerB listener) {
            listeners.add(listener);
        }

        public static void unregister(WeatherListenerB listener) {
            listeners.remove(listener);
        }

        public static void notifyChanged() {
            for (WeatherListenerB listener : listeners) {
                listener.onDataRefresh();
            }
        }
    }

    /** Time format: onUpdateUi; date format: onDataClear. */
    public static final class DateTimeNotifier {
        private static final List<WeatherListenerC> listeners = new CopyOnWriteArrayList<>();

        public static void register(WeatherListenerC listener) {
            listeners.add(listener);
        }

        public static void unregister(WeatherListenerC listener) {
            listeners.remove(listener);
        }

        public static void notifyTimeFormatChanged() {
            for (WeatherListenerC listener : listeners) {
                listener.onUpdateUi();
            }
        }

        public static void notifyDateFormatChanged() {
            for (WeatherListenerC listener : listeners) {
                listener.onDataClear();
            }
        }
    }

    /** Wind speed unit: onLoadFinish. */
    public static final class WindSpeedNotifier {
        private static final List<ScrollListener> listeners = new CopyOnWriteArrayList<>();

        public static void register(ScrollListener listener) {
            listeners.add(listener);
        }

        public static void unregister(ScrollListener listener) {
            listeners.remove(listener);
        }

        public static void notifyChanged() {
            for (ScrollListener listener : listeners) {
                listener.onLoadFinish();
            }
        }
    }

    /** Pressure unit: onViewReady; precipitation unit: onEmptyData. */
    public static final class ItemRegistry {
        private static final List<ItemListener> listeners = new CopyOnWriteArrayList<>();

        public static void register(ItemListener listener) {
            listeners.add(listener);
        }

        public static void unregister(ItemListener listener) {
            listeners.remove(listener);
        }

        public static void notifyPressureChanged() {
            for (ItemListener listener : listeners) {
                listener.onViewReady();
            }
        }

        public static void notifyPrecipitationChanged() {
            for (ItemListener listener : listeners) {
                listener.onEmptyData();
            }
        }
    }

    /** Units set anew (the setup screen's Done): onLoadStart. */
    public static final class UnitsRefresher {
        private static final List<ItemTouchListener> listeners = new CopyOnWriteArrayList<>();

        public static void register(ItemTouchListener listener) {
            listeners.add(listener);
        }

        public static void unregister(ItemTouchListener listener) {
            listeners.remove(listener);
        }

        public static void refresh() {
            for (ItemTouchListener listener : listeners) {
                listener.onLoadStart();
            }
        }
    }
}
