/*
 * Fetches weather for the first stored address, shows it in a WeatherNewsDialog, then stops
 * itself. onCreate either reuses cached weather younger than 15 minutes or asks a WeatherFetcher.
 * Both routes end in onSuccess, which parses, stores, refreshes widgets and opens the dialog,
 * while onError and each early failure call stopSelf. A native ad loads in parallel. Whichever of
 * the dialog and the ad view exists first, the later one attaches the ad through the shared
 * newsDialog, installAdView and contentAdView fields. Dismissing the dialog is the normal end of
 * the service.
 */
package com.elretec.world.news;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;

import com.elretec.world.FeatureFlags;
import com.elretec.world.R;
import com.elretec.world.database.ApplicationModules;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.request.RequestType;
import com.elretec.world.request.WeatherCallback;
import com.elretec.world.request.WeatherFetcher;
import com.elretec.world.utils.AdFactory;
import com.elretec.world.utils.WeatherFormatter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.gson.Gson;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class GetDataService extends Service implements DialogInterface.OnDismissListener, WeatherCallback {

    /**
     * Set to the service itself in onCreate; the ad callbacks check it before building views.
     */
    private Context context;

    private WeatherEntity weather;

    private WeatherFetcher weatherRequest;

    /**
     * Null until showNewsDialog runs and again after onDismiss; ad callbacks attach their view
     * only while it is non-null.
     */
    private WeatherNewsDialog newsDialog;

    /**
     * The content ad is requested only after the install ad fails, so showNewsDialog tries the
     * install view first.
     */
    private NativeAppInstallAdView installAdView;
    private NativeContentAdView contentAdView;

    /**
     * First entry of the stored address list; onSuccess reads its formatted address and
     * coordinates from it.
     */
    private Address address;

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        List<Address> addressList = ApplicationModules.getAddressList(context);
        // Nothing to show without an address; the return also keeps the ad load below from
        // starting.
        if (addressList == null || addressList.isEmpty()) {
            stopSelf();
            return;
        }

        try {
            //get current address
            address = addressList.get(0);
            weather = ApplicationModules.getInstance().getWeatherData(context,
                    address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());
            // 15 * 60 * 1000 = 900000 ms; data stamped 10 minutes ago (600000 ms) is reused
            // without a request, while data 16 minutes old is fetched again.
            if (weather != null && System.currentTimeMillis()- weather.getUpdatedTime() <= 15 * 60 * 1000) {
                // The cached entity is turned back into JSON so it takes the same parse, save and
                // widget path in onSuccess as a network response.
                Gson gson = new Gson();
                String jsonWeatherEntity = gson.toJson(weather);
                onSuccess(RequestType.WEATHER_REQUEST, jsonWeatherEntity, "");
            } else {
                // The result arrives later in onSuccess or onError, both implemented by this
                // service.
                weatherRequest = new WeatherFetcher(RequestType.WEATHER_REQUEST, this);
                weatherRequest.getWeatherData(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(), 0L);
            }
        } catch (Exception e) {
            // A missing geometry or location, or a failure starting the request, ends the service
            // here; the return also skips the ad load.
            ThrowableExtension.printStackTrace(e);
            stopSelf();
            return;
        }

        // Starts while the weather step may still be pending, so the ad can arrive before or after
        // the dialog exists; both orders are covered by the shared fields.
        loadInstallAd();

    }

    private void showNewsDialog() {
        // The service is passed as dismiss listener, so closing the dialog reaches onDismiss; an
        // ad already loaded is attached right away, and later ones by their callbacks.
        newsDialog = new WeatherNewsDialog();
        newsDialog.show(context, this);
        if (installAdView != null) {
            newsDialog.showInstallAd(installAdView);
        } else if (contentAdView != null) {
            newsDialog.showContentAd(contentAdView);
        }
    }

    /**
     * Skipped when ads are disabled or there is no network. The second listener's onAdFailedToLoad(int) override
     * falls back to loadContentAd.
     */
    private void loadInstallAd() {
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(context)) {
            DebugLog.loge("");
            AdFactory.loadAd(context, context.getString(R.string.advanced_native_weather_news),
                    (com.google.android.gms.ads.formats.NativeAppInstallAd.OnAppInstallAdLoadedListener) nativeAppInstallAd -> {
                        // The view is built and kept even when no dialog is open yet, so
                        // showNewsDialog can attach it afterwards.
                        if (context != null) {
                            installAdView = AdFactory.createInstallAdView(context, nativeAppInstallAd);
                            if (newsDialog != null) {
                                newsDialog.showInstallAd(installAdView);
                            }
                        }
                    },
                    new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            loadContentAd();
                        }
                    });
        }
    }

    private void loadContentAd() {
        // Same flow as loadInstallAd in the content format; its failure listener only calls super,
        // so there is no further fallback and the dialog stays without an ad.
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(context)) {
            DebugLog.loge("");
            AdFactory.loadAd(context, context.getString(R.string.advanced_native_weather_news),
                    (com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener) nativeContentAd -> {
                        if (context != null) {
                            contentAdView = AdFactory.createContentAdView(context, nativeContentAd);
                            if (newsDialog != null) {
                                newsDialog.showContentAd(contentAdView);
                            }
                        }
                    },
                    new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                        }
                    });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Unbinding and dropping the reference stop late ad callbacks from attaching to a closed
        // dialog; then the service ends.
        if (newsDialog != null) {
            newsDialog.unbindViews();
            newsDialog = null;
        }
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is started, not bound.
        return null;
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extra) {
        switch (requestType) {
            case WEATHER_REQUEST:
                // A null or empty response shows no dialog, and the service ends.
                if (response == null || response.isEmpty()) {
                    stopSelf();
                    return;
                }

                try {
                    // Parses JSON from either the cache or the network; a null result skips saving
                    // and widget refresh, but the dialog is still opened.
                    weather = WeatherFormatter.parseWeatherEntity(response);
                    if (weather != null) {
                        weather.setAddressFormatted(address.getFormatted_address());
                        // Fresh network data is stamped here, which starts the 15-minute reuse
                        // window checked in onCreate; the cached entity keeps its own time.
                        if (weather.getUpdatedTime() == 0) weather.setUpdatedTime(System.currentTimeMillis());
                        if (address != null) {
                            // The coordinates become string keys; the dialog reads weather back
                            // from ApplicationModules rather than from this field, so saving must
                            // happen before showNewsDialog.
                            String latKey = String.valueOf(address.getGeometry().getLocation().getLat());
                            String lngKey = String.valueOf(address.getGeometry().getLocation().getLng());
                            ApplicationModules.getInstance().saveWeatherData(context, latKey, lngKey, weather);
                        }

                        // Refreshes all widgets so they reflect the data just saved.
                        WeatherFormatter.updateAllWidgets(context);

                    }
                    showNewsDialog();

                } catch (Exception e) {
                    // An exception while parsing, saving or refreshing ends the service without a
                    // dialog.
                    ThrowableExtension.printStackTrace(e);
                    stopSelf();
                }
                break;
        }
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String errorMessage) {
        // Any request failure ends the service with no dialog.
        stopSelf();
    }

}
