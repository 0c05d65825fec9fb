/*
 * Fetches forecast data for a point through RequestHelper and reports it to a WeatherCallback. Two
 * independent channels, current and hourly, each allow one request at a time through a loading
 * flag. Each channel arms a 10000 ms Handler timeout that cancels its request by tag and reports
 * -101 if no result has cleared the flag by then. The getWeatherData entry points first skip the
 * request when the previous update, given as a millisecond timestamp, is too recent. A response
 * counts only when its text contains both "timezone" and "hourly".
 */
package com.elretec.world.request;

import android.os.Handler;
import android.util.Log;

import com.elretec.world.BaseApplication;
import com.elretec.world.utils.WeatherFormatter;
import com.utility.DebugLog;

public class WeatherFetcher {
    /**
     * requestType can be replaced through the two-argument constructor; hourlyRequestType is
     * fixed.
     */
    private RequestType requestType = RequestType.WEATHER_REQUEST,
            hourlyRequestType = RequestType.WEATHER_REQUEST_HOURLY;
    private boolean loading = false, hourlyLoading = false;
    private WeatherCallback listener;
    /**
     * Sent as the extra argument with every successful current-forecast result; empty until
     * setExtra is called.
     */
    private String extra = "";
    private Handler timeoutHandler, hourlyTimeoutHandler;
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Acts only if the request is still in flight. The task is not removed when a response
            // arrives; a response that came first has already cleared loading, so this run does
            // nothing.
            if (loading) {
                DebugLog.loge("Cancel get weather data");
                // The request's tag is built at request time, and cancelAll(tag) compares tags by
                // identity, so the tag is matched by its text.
                BaseApplication.getInstance().getRequestQueue().cancelAll(request -> ("GET_WEATHER_DATA" + requestType.toString()).equals(request.getTag()));
                loading = false;
                if (listener != null) {
                    listener.onError(requestType, -101, "");
                }
            }
        }
    };
    Runnable hourlyTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (hourlyLoading) {
                DebugLog.loge("Cancel get weather data hourly");
                BaseApplication.getInstance().getRequestQueue().cancelAll(request -> ("GET_WEATHER_DATA" + hourlyRequestType.toString()).equals(request.getTag()));
                hourlyLoading = false;
                if (listener != null) {
                    listener.onError(hourlyRequestType, -101, "");
                }
            }
        }
    };

    public WeatherFetcher(WeatherCallback listener) {
        this.listener = listener;
    }

    public WeatherFetcher(RequestType type, WeatherCallback listener) {
        this.listener = listener;
        requestType = type;
    }

    public void setExtra(String param) {
        extra = param;
    }

    /**
     * Lets a caller override the guard; clearing it, for example, lets the next requestWeather go
     * out while one is still outstanding.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void getWeatherData(double latitude, double longitude, long timeSpan) {
        DebugLog.loge("getWeatherData");
        // Requests are refused for 900000 ms, or 15 minutes, after timeSpan. With timeSpan ten
        // minutes ago, the difference is 600000, below the limit, so onError with -101 is reported
        // instead. A timeSpan of zero or less always sends the request.
        if (timeSpan > 0 && System.currentTimeMillis() - timeSpan < 900000L) {
            Log.d(getClass().getSimpleName(),
                    "\nRETURN WHEN request lower 15 minutes:: \nCurrent Time: "
                            + WeatherFormatter.formatTime(System.currentTimeMillis(), "HH:mm:ss") + "\nUpdated Time: " + WeatherFormatter.formatTime(timeSpan, "HH:mm:ss"));
            if (listener != null) {
                listener.onError(requestType, -101, "");
            }
        } else {
            requestWeather(latitude, longitude);
        }
    }

    public void getWeatherDataHourly(double latitude, double longitude, long timeSpan) {
        // Same rule with a window of 1800000 ms, or 30 minutes.
        if (timeSpan > 0 && System.currentTimeMillis() - timeSpan < 1800000L) {
            Log.e(getClass().getSimpleName(),
                    "\nRETURN WHEN request lower 30 minutes:: \nCurrent Time: "
                            + WeatherFormatter.formatTime(System.currentTimeMillis(), "HH:mm:ss") + "\nUpdated Time: " + WeatherFormatter.formatTime(timeSpan, "HH:mm:ss"));
            if (listener != null) {
                listener.onError(requestType, -101, "");
            }
        } else {
            requestWeather(latitude, longitude);
        }
    }

    private void requestWeather(double latitude, double longitude) {
        // A call made while a request is loading is rejected with onError, not queued and not used
        // to replace the first.
        if (loading) {
            if (listener != null) {
                listener.onError(requestType, -101, "");
            }
            return;
        }
        loading = true;
        new RequestHelper().request(UrlBuilder.forecastUrl(latitude, longitude), "GET_WEATHER_DATA" + requestType.toString(), true, new ResponseCallback() {
            @Override
            public void onResult(boolean isSuccess, Object response) {
                loading = false;
                if (isSuccess) {
                    String r = String.valueOf(response);
                    if (r != null && !r.isEmpty() && r.contains("timezone") && r.contains("hourly")) {
                        if (listener != null) {
                            listener.onSuccess(requestType, r, extra);
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.onError(requestType, -101, "");
                }
            }
        });
        // The Handler is created on first use and binds to that thread's Looper, so the first
        // request must come from a thread that has one. Removing before posting keeps a single
        // pending timeout per channel.
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        timeoutHandler.removeCallbacks(timeoutTask);
        timeoutHandler.postDelayed(timeoutTask, 10000L);
    }

    public void requestWeatherHourly(double latitude, double longitude, final long timeSpan) {
        if (hourlyLoading) {
            if (listener != null) {
                listener.onError(hourlyRequestType, -101, "");
            }
            return;
        }
        hourlyLoading = true;
        new RequestHelper().request(UrlBuilder.historyForecastUrl(latitude, longitude, timeSpan), "GET_WEATHER_DATA" + hourlyRequestType.toString(), true, new ResponseCallback() {
            @Override
            public void onResult(boolean isSuccess, Object response) {
                hourlyLoading = false;
                if (isSuccess) {
                    String r = String.valueOf(response);
                    if (r != null && !r.isEmpty() && r.contains("timezone") && r.contains("hourly")) {
                        if (listener != null) {
                            // The requested timestamp comes back as extra, so the receiver knows
                            // which time the hourly data covers.
                            listener.onSuccess(hourlyRequestType, r, String.valueOf(timeSpan));
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.onError(hourlyRequestType, -101, "");
                }

            }
        });
        if (hourlyTimeoutHandler == null) {
            hourlyTimeoutHandler = new Handler();
        }
        hourlyTimeoutHandler.removeCallbacks(hourlyTimeoutTask);
        hourlyTimeoutHandler.postDelayed(hourlyTimeoutTask, 10000L);
    }
}
