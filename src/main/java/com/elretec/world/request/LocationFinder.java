/*
 * Detects the current location with an IP lookup request that needs an API key stored through
 * PreferenceHelper. findLocation sends the lookup when a key is stored or one was already fetched;
 * otherwise fetchApiKey requests a key, saves it and calls findLocation again. Each stage arms a
 * 10000 ms Handler timeout that cancels its tagged request and reports failure, and only one of
 * the two timeouts is pending at a time. Every outcome reaches the WeatherCallback with
 * CURRENT_LOCATION_IP, and every failure uses code -101 with the same message.
 */
package com.elretec.world.request;

import android.content.Context;
import android.os.Handler;

import com.elretec.world.BaseApplication;
import com.elretec.world.database.PreferenceHelper;
import com.utility.DebugLog;

public class LocationFinder {
    private WeatherCallback listener;
    /**
     * Set when a key fetch starts, so the retry from fetchApiKey goes straight to the lookup;
     * cleared on every key failure so the next findLocation fetches a key again.
     */
    private boolean keyRequested = false;
    private static int timeoutMs = 10 * 1000;
    private Handler handler;
    private RequestType requestType = RequestType.CURRENT_LOCATION_IP;
    /**
     * The timeout runnables read these flags and report failure only if their stage's flag still
     * shows the request unfinished.
     */
    private volatile boolean locating = false;
    private volatile boolean keyReady = true;
    private volatile boolean networkDone = true;
    Runnable networkTimeout = new Runnable() {
        @Override
        public void run() {
            if (!networkDone) {
                DebugLog.loge("Cancel get location from network");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                locating = false;
                if (listener != null) {
                    listener.onError(requestType, -101, "Detect current location failed.");

                }
            }
        }
    };
    Runnable keyTimeout = new Runnable() {
        @Override
        public void run() {
            if (!keyReady) {
                DebugLog.loge("Cancel get API key");
                BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                locating = false;
                // Unlike the network timeout, this also clears keyRequested, so the next
                // findLocation retries the key fetch.
                keyRequested = false;
                if (listener != null) {
                    listener.onError(requestType, -101, "Detect current location failed.");

                }
            }
        }
    };

    public LocationFinder(WeatherCallback listener) {
        this.listener = listener;
        // The Handler binds to the Looper of the constructing thread, so the finder must be
        // created on a thread that has one, and the timeouts run there.
        handler = new Handler();
    }

    public boolean isLocating() {
        return locating;
    }

    public void findLocation(final Context context) {
        if (context != null) {
            String ipFindAuth = PreferenceHelper.getApiKeyFindLocation(context);
            // A null context makes the call do nothing and send no callback. The lookup goes out
            // when a key is stored or keyRequested is already true; only a call with neither
            // fetches a key.
            if (!ipFindAuth.isEmpty() || keyRequested) {
                DebugLog.loge("getAddressFromNetwork");
                networkDone = false;
                locating = true;
                new RequestHelper().requestWithContext(context, UrlBuilder.ipFindUrl(ipFindAuth), "GET_ADDRESS_FROM_NETWORK", true, new ResponseCallback() {
                    @Override
                    public void onResult(boolean isSuccess, Object response) {
                        locating = false;
                        networkDone = true;
                        handler.removeCallbacks(networkTimeout);
                        handler.removeCallbacks(keyTimeout);
                        // A successful response counts only if its text contains "country_code";
                        // anything else is reported as a failure.
                        if (isSuccess && String.valueOf(response).contains("country_code")) {
                            listener.onSuccess(requestType, String.valueOf(response), "");
                        } else {
                            if (listener != null) {
                                listener.onError(requestType, -101, "Detect current location failed.");
                            }
                        }
                    }
                });
                try {
                    // Both timeouts are cleared before the network one is armed, so a key timeout
                    // left from the previous stage cannot fire during the lookup.
                    handler.removeCallbacks(networkTimeout);
                    handler.removeCallbacks(keyTimeout);
                    handler.postDelayed(networkTimeout, timeoutMs);
                } catch (Exception ignored) {
                }
            } else {
                fetchApiKey(context);
            }
        }
    }

    private void fetchApiKey(final Context context) {
        keyRequested = true;
        keyReady = false;
        locating = true;
        new RequestHelper().request(UrlBuilder.apiKeyUrl(), "REQUEST_TAG_GET_KEY", true, new ResponseCallback() {
            @Override
            public void onResult(boolean isSuccess, Object response) {
                keyReady = true;
                handler.removeCallbacks(networkTimeout);
                handler.removeCallbacks(keyTimeout);
                if (isSuccess) {
                    String key = String.valueOf(response);
                    DebugLog.loge("apiKey received");
                    // A body that is empty or contains "com.android.volley" or "Exception" counts
                    // as a failed key fetch. The stored key is rewritten only when it differs.
                    if (!key.isEmpty() && !key.contains("com.android.volley") && !key.contains("Exception")) {
                        if (!key.equals(PreferenceHelper.getApiKeyFindLocation(context))) {
                            PreferenceHelper.saveApiKeyFindLocation(context, key);
                        }
                    } else {
                        keyRequested = false;
                        if (listener != null) {
                            locating = false;
                            listener.onError(requestType, -101, "Detect current location failed.");

                        }
                        return;
                    }
                } else {
                    locating = false;
                    keyRequested = false;
                    if (listener != null) {
                        listener.onError(requestType, -101, "Detect current location failed.");

                    }
                    return;
                }
                // Reached only with a usable key; keyRequested is still true, so this call takes
                // the lookup branch.
                findLocation(context);
            }
        });
        try {
            handler.removeCallbacks(networkTimeout);
            handler.removeCallbacks(keyTimeout);
            handler.postDelayed(keyTimeout, timeoutMs);
        } catch (Exception ignored) {
        }
    }
}
