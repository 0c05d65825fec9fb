/*
 * Hosts the home screen: a pager of saved addresses with an ad page kept last, a toolbar with
 * location and lock buttons, a navigation drawer, and a splash wait shown at launch. onCreate
 * registers five broadcast receivers, which onDestroy releases, builds the views, starts the
 * splash timer and delays ad and library setup by two seconds. When the splash ends,
 * checkLocationPermission starts the location service or an IP lookup. Their results come back
 * through locationReceiver or onSuccess, which refill the shared addressList in place and then
 * refresh or build the pager adapter. A single interstitial, exitInterstitial, serves the splash,
 * returns from stacked fragments and the exit flow; splashAdPending and exitAdPending tell its
 * listener which path to resume.
 */
package com.elretec.world;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.elretec.world.adapter.LocationPagerAdapter;
import com.elretec.world.activities.BaseActivity;
import com.elretec.world.activities.MyLocationActivity;
import com.elretec.world.request.LocationFinder;
import com.elretec.world.request.MoreAppsFetcher;
import com.elretec.world.request.RequestType;
import com.elretec.world.custom.CustomViewPager;
import com.elretec.world.utils.AddressStore;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.utils.AdFactory;
import com.elretec.world.utils.AppActions;
import com.elretec.world.utils.LockScreenManager;
import com.elretec.world.database.ApplicationModules;
import com.elretec.world.database.Preference;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.fragments.NavigationDrawerFragment;
import com.elretec.world.fragments.HourlyWeatherFragment;
import com.elretec.world.fragments.DailyListFragment;
import com.elretec.world.fragments.HourlyListFragment;
import com.elretec.world.models.FamousCity;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.Location.Geometry;
import com.elretec.world.models.Location.Location;
import com.elretec.world.models.LocationNetwork;
import com.elretec.world.news.WeatherNewsHelper;
import com.elretec.world.radar.RadarActivity;
import com.elretec.world.service.LocationService;
import com.elretec.world.service.NotificationService;
import com.elretec.world.service.ServiceLockScreen;
import com.elretec.world.weather.ForecastType;
import com.elretec.world.weather.listener.ToolbarClickListener;
import com.elretec.world.weather.listener.LockScreenListener;
import com.elretec.world.weather.customview.PageChangeListener;
import com.elretec.world.weather.indicator.CirclePageIndicator;
import com.google.android.gms.ads.InterstitialAd;
import com.tohsoft.lib.ExitPrompt;
import com.tohsoft.lib.LibInitializer;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends BaseActivity implements android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback,
        NavigationDrawerFragment.NavigationDrawerCallbacks, LockScreenListener {

    /**
     * Assigned this near the end of onCreate, after the splash timer has started, and handed out
     * by getInstance.
     */
    public static MainActivity instance;
    private static final String KEY_LOCATION_WIDGET = "KEY_LOCATION_WIDGET";
    private static final String KEY_HAS_WIDGET = "KEY_HAS_WIDGET";
    /**
     * Looked up from the layout in initViews; lockReceiver tells it about lock changes so the
     * drawer's lock entry matches the toolbar icon.
     */
    public static NavigationDrawerFragment drawerFragment;
    /**
     * Request code for the Wi-Fi settings screen; when it returns, onActivityResult dismisses the
     * network dialog and either reloads weather or locates the user.
     */
    private static final int RC_WIFI_SETTINGS = 115;
    /**
     * Shared by the GPS dialog and the low-accuracy dialog; on return, onActivityResult starts the
     * location service if GPS is now on, and otherwise falls back to the IP lookup.
     */
    private static final int RC_TURN_ON_LOW_ACCURACY_LOCATION = 116;
    /**
     * Minimum splash time in ms. startSplashTimer adds 5000 ms in the free build, giving the
     * interstitial time to load before the wait ends.
     */
    private static int splashDuration = 2000;
    /**
     * Loading overlay bound by ButterKnife. It stays up until the splash ends or the splash
     * interstitial closes, and handleBackPress ignores back presses while it is visible.
     */
    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;
    View splashView;
    /**
     * Read by SplashTimer, which cancels it once the interstitial is ready so that onFinish cannot
     * call onSplashFinished a second time.
     */
    CountDownTimer splashTimer;
    private CustomViewPager pager;
    private CirclePageIndicator pageIndicator;
    private TextView titleView;
    private Toolbar toolbar;
    private LinearLayout locationLayout;
    private LinearLayout titleToolbarLayout;
    private ImageView locationImage;
    private ImageView giftImage;
    private ImageView homeImage;
    private ImageView lockImage;
    Handler titleHandler;
    private LockScreenListener lockListener;
    private LinearLayout lockHomeLayout;
    private TextView lockHomeText;
    private RelativeLayout optionHomeLayout;
    /**
     * The one list given to the pager adapter and to PageChangeListener. It is always refilled in
     * place (clear, addAll, addAdToList) and then the adapter is notified or rebuilt. Replacing
     * the object would leave both holders reading a stale list.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    private PageChangeListener pageChangeListener;
    private LocationPagerAdapter pagerAdapter;
    private ProgressDialog progressDialog;
    private boolean currentLocationEnabled;
    /**
     * Mirrors the KEY_FIRT_SETTINGS preference. While it is true, the first check that finds GPS
     * off shows the GPS dialog and then clears both the field and the preference.
     */
    private boolean firstSettings = false;
    /**
     * Set when the user taps the location button. A later location result then moves the pager to
     * page 1. Cancelling the network or low-accuracy dialog, or denying the permission, clears it,
     * and so does onSuccess once it has jumped.
     */
    private boolean locationRequested = false;
    /**
     * Read from the launch intent; when true, the address passed as KEY_LOCATION_WIDGET is
     * selected once the pager exists and again after an IP result.
     */
    private boolean openedFromWidget = false;
    private boolean lockScreenOn = false;
    private AlertDialog networkDialog;
    private String currentTitle;
    InterstitialAd exitInterstitial;
    public HourlyListFragment hourlyListFragment;
    public DailyListFragment dailyListFragment;
    public HourlyWeatherFragment hourlyWeatherFragment;
    private ConnectivityManager connectivityManager;
    private InterstitialAd giftInterstitial;
    private int adLoadCount = 0;
    /**
     * Counts retries of the top banner after load failures; see loadTopAd.
     */
    private int adRetryCount = 0;
    private int loadAttempts = 0;
    /**
     * Counts returns from stacked fragments; maybeShowInterstitial shows the ad on counts 0, 3, 6
     * and so on.
     */
    private int adShowCount = 0;
    private String widgetLocation;
    /**
     * Stays 0 until setBackgroundImage runs; setSearchBackground treats 0 as "use bg1".
     */
    private int backgroundRes;
    /**
     * Set once maybeShowInterstitial has shown the ad. Nothing in this class sets it back to
     * false, so from then on showExitFlow goes straight to the exit dialog.
     */
    private volatile boolean interstitialPending = false;
    private static volatile boolean localeChanged = false;
    /**
     * Cleared in onDestroy. onError and onSuccess ignore IP lookup results that arrive after that.
     */
    private volatile boolean active = true;
    /**
     * Tells the interstitial's onAdClosed that the ad was shown at the end of the splash, so the
     * location checks must resume there.
     */
    private volatile boolean splashAdPending = false;
    /**
     * Tells the interstitial's onAdOpened that the ad was shown by showExitFlow, so the exit
     * dialog must follow.
     */
    private volatile boolean exitAdPending = false;
    private AlertDialog exitDialog;
    private com.afollestad.materialdialogs.MaterialDialog noticeDialog;
    /**
     * Used only to poll finishRunnable; it is set to null once the activity finishes.
     */
    private Handler handler = new Handler();
    /**
     * Posted by startMarquee 3 s after each title change. It swaps the end ellipsis for a marquee
     * with no repeat limit (-1), which scrolls long place names. The title was marked selected in
     * initViews, which a TextView marquee needs in order to run.
     */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setSingleLine(true);
            titleView.setFocusable(true);
        }
    };
    /**
     * Created in onCreate before initViews, because initViews can already start an IP lookup
     * through loadAddressesAndLocation.
     */
    private LocationFinder ipLocator;
    // Polls until the exit prompt has been closed, then finishes the activity
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (ExitPrompt.isClosed()) {
                ExitPrompt.setClosed(false);
                // Both the runnable and the handler are cleared, so nothing can post another poll
                // after finish().
                handler.removeCallbacks(finishRunnable);
                finishRunnable = null;
                handler = null;
                finish();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Handles broadcasts from the location service. An intent carrying DETECT_LOCATION asks for
     * the IP lookup; any other intent means stored addresses changed.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("DETECT_LOCATION")) {
                requestLocationByIp(true);
            } else {
                dismissProgressDialog();
                // The address store is the source of truth here, so the list is rebuilt from it,
                // with the ad page moved back to the end.
                List<Address> addresses = ApplicationModules.getAddressList(context);
                addressList.clear();
                addressList.addAll(addresses);
                addAdToList(addressList);
                if (pagerAdapter == null) {
                    setupPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                // Jumps to page 1 only after a user request and only when at least two pages
                // exist, which means one real address plus the ad page.
                if (pager != null && addressList.size() >= 2 && locationRequested) {
                    pager.setCurrentItem(1);
                }
                // Page 1 is loaded explicitly because setCurrentItem does not fetch weather when
                // the pager is already on that page.
                if (pager.getCurrentItem() == 1) {
                    pagerAdapter.loadWeather(1);
                }
            }
        }
    };
    /**
     * Only sets the static flag; onRestoreInstanceState acts on it when the activity comes back.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            localeChanged = true;
        }
    };
    /**
     * Runs on each connectivity change. Going online dismisses the network dialog, reloads banners
     * and either locates the user or reloads the shown page. Going offline closes any progress
     * dialog and shows a toast.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = false;
            // If the check throws, connected stays false, so the change is handled as offline.
            try {
                connected = WeatherFormatter.isNetworkAvailable(MainActivity.this);
            } catch (Exception e) {
            }
            try {
                if (connected) {
                    if (networkDialog != null && networkDialog.isShowing()) {
                        networkDialog.dismiss();
                    }
                    loadAds();
                    boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    // A missing current address while current location is on means the pager has
                    // nothing to show for it yet, so the IP lookup runs first. Otherwise only the
                    // visible page is refreshed.
                    if (ApplicationModules.getCurrentAddress(getContext()) == null && currentLocation) {
                        requestLocationByIp(true);
                    } else if (pagerAdapter != null) {
                        pagerAdapter.loadWeather(pager.getCurrentItem());
                    }
                } else {
                    dismissProgressDialog();
                    Toast.makeText(getContext(), getContext().getString(R.string.network_not_found), Toast.LENGTH_LONG)
                            .show();
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Keeps the toolbar lock icon and the drawer entry in step with KEY_LOCK_SCREEN when another
     * component broadcasts the unlock action.
     */
    private BroadcastReceiver lockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                lockImage.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockImage.setImageResource(R.drawable.ic_unlock_home);
            }
            if (drawerFragment != null) {
                drawerFragment.onLockStateChanged(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context), "LOCK_HOME");
            }
        }
    };
    /**
     * ACTION_TIME_TICK arrives once a minute, but only to receivers registered in code, which is
     * why this one is registered in onCreate. Each tick is passed on to the shared clock ticker.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ForecastType.clockTicker.onTimeTick();
        }
    };

    /**
     * Receives the lock-state callbacks that the lock button, the turn-off dialog and the overlay
     * permission result fire. With no listener set, those paths would throw.
     */
    public void setLockListener(LockScreenListener lockListener) {
        this.lockListener = lockListener;
    }

    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means no saved fragments or view state are
        // restored; the pager is rebuilt from stored addresses every time.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        // Binding must come before initViews and startSplashTimer, which both use the bound
        // loading overlay.
        ButterKnife.bind(this);
        UtilsLib.preventCrashError(this);
        ipLocator = new LocationFinder(this);

        // Widget launches carry KEY_HAS_WIDGET together with the address to show.
        openedFromWidget = getIntent().getBooleanExtra(KEY_HAS_WIDGET, false);
        firstSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);

        // The five registrations here are matched one for one by the unregisterReceiver calls in
        // onDestroy.
        registerReceiver(this.networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(this.localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(this.locationReceiver, new IntentFilter("com.elretec.world.location.service"));
        registerReceiver(this.lockReceiver, new IntentFilter("com.elretec.world.unlock"));
        registerReceiver(this.timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // initViews must run before startSplashTimer, since the timer shows splashView, which
        // initViews looks up.
        initViews();

        new Thread(() -> runOnUiThread(this::loadExitInterstitial)).run();

        // From here the splash timer decides when checkLocationPermission runs, through
        // onSplashFinished.
        startSplashTimer();
        loadFamousCities();
        updateLockScreenService();
        instance = this;

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // After 2 s the helper library is initialised and the three banners start loading. The
        // exit interstitial was requested earlier so that the splash can wait for it.
        new Handler().postDelayed(() -> {
            initLibrary();
            loadAds();
        }, 2000);

        WeatherFormatter.setBackground(this, R.drawable.bg1, homeImage);

        // The cleanup itself is delayed a further 3 s inside clearOldHourlyData.
        clearOldHourlyData();
        startBackgroundTask();
    }

    /**
     * Runs once the splash is over, either directly or after the splash interstitial closes.
     * Online with permission: GPS off on the first run shows the GPS dialog once; otherwise the
     * location service starts. Without permission, the system request follows, and its answer
     * arrives in onRequestPermissionsResult. The pro prompt, overlay notice and settings shortcut
     * are checked whether or not the device is online.
     */
    private void checkLocationPermission() {
        if (WeatherFormatter.isNetworkAvailable(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getContext())) {
                if (!isGpsEnabled() && firstSettings) {
                    firstSettings = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    showGpsSettingsDialog();
                } else
                    startLocationService();
            } else {
                RuntimePermissions.requestLocationPermission(getContext());
            }
        }

        trackProPrompt();
        showOverlayPermissionDialog();
        openSettingsIfRequested();
    }

    /**
     * If the launch intent has OPEN_APP_SETTINGS, calls onBackNavigation after 200 ms; with no
     * fragments stacked, that toggles the navigation drawer.
     */
    public void openSettingsIfRequested() {
        new Handler().postDelayed(() -> {
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
                onBackNavigation();
            }
        }, 200);

    }

    /**
     * Shows the interstitial only when it has loaded and maybeShowInterstitial has not already
     * used it. In the listener the exit dialog is opened from onAdOpened, so it sits under the ad
     * and is visible once the ad closes.
     */
    public void showExitFlow() {
        if (exitInterstitial != null && exitInterstitial.isLoaded() && !interstitialPending) {
            // Show the interstitial first; the exit dialog follows once it is closed
            exitAdPending = true;
            exitInterstitial.show();
        } else {
            showExitDialog();
        }
    }

    /**
     * Shown only when weather news is turned on, overlays are not yet allowed and no earlier
     * notice is still on screen, so repeated checks do not stack dialogs.
     */
    public void showOverlayPermissionDialog() {
        if (WeatherNewsHelper.isEnabled(getContext()) && !WeatherFormatter.canDrawOverlays(this)
                && (noticeDialog == null || !noticeDialog.isShowing())) {
            noticeDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext())
                    .title(R.string.lbl_today_weather_news)
                    .content(R.string.lbl_description_today_weather_news_permission)
                    .negativeText(R.string.button_cancel)
                    .positiveText(R.string.lbl_grant)
                    .onPositive((materialDialog, dialogAction) -> RuntimePermissions.requestOverlayPermission(this))
                    .build();

            noticeDialog.show();
        }
    }

    private void startBackgroundTask() {
        new MoreAppsFetcher(getApplicationContext()).fetch();
    }

    private void clearOldHourlyData() {
        // Old hourly rows are removed 3 s after launch, off the startup path.
        new Handler().postDelayed(() -> ApplicationModules.getInstance().clearOldDataOfHourlyWeather(getContext()), 3000);
    }

    /**
     * The service always starts. When GPS is on but the location mode is not high accuracy, a
     * dialog also offers the location settings. The method always returns true.
     */
    public boolean startLocationService() {
        if (!isLocationEnabled() && isGpsEnabled()) {
            showLowAccuracyDialog();
        }
        startService(new Intent(this, LocationService.class));
        return true;
    }

    /**
     * On KitKat and later, only LOCATION_MODE_HIGH_ACCURACY counts: battery-saving or device-only
     * modes return false, as does OFF, which is also assumed when the setting is missing. On older
     * releases any non-empty list of allowed providers counts.
     */
    public boolean isLocationEnabled() {
        int locationMode;
        String locationProviders;
        boolean isAvailable = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                locationMode = Settings.Secure.LOCATION_MODE_OFF;
            }

            isAvailable = (locationMode != Settings.Secure.LOCATION_MODE_OFF);
            if (isAvailable == true) {
                isAvailable = locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
            }

        } else {
            locationProviders = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isAvailable = !TextUtils.isEmpty(locationProviders);
        }

        return isAvailable;
    }

    /**
     * Cannot be dismissed by tapping outside. Cancel drops the pending user request and its
     * progress dialog. Settings opens the location screen, and onActivityResult handles the return
     * through RC_TURN_ON_LOW_ACCURACY_LOCATION.
     */
    private void showLowAccuracyDialog() {
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext())
                .content(R.string.lbl_alert_gps_low_accuracy_mode)
                .cancelable(false)
                .negativeText(R.string.button_cancel)
                .onNegative((materialDialog, dialogAction) -> {
                    locationRequested = false;
                    dismissProgressDialog();
                })
                .positiveText(R.string.settings)
                .onPositive((dialog, which) -> startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), RC_TURN_ON_LOW_ACCURACY_LOCATION))
                .build()
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app ready while this screen is in front; onPause clears it.
        BaseApplication.setReady();

        updateLockIcon();

        // Banners may have loaded while the activity was paused, so the current page and any open
        // list fragments rebuild their ad slots.
        refreshFragments();
        if (pagerAdapter != null) {
            pagerAdapter.resumePage(pager.getCurrentItem());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.clearReady();
    }

    @Override
    protected void onStop() {
        // Removes the home blur before the activity leaves the screen.
        WeatherFormatter.setHomeBlur(this, false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        active = false;
        // Each receiver from onCreate must be unregistered exactly once; unregistering one that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(this.locationReceiver);
        unregisterReceiver(this.localeReceiver);
        unregisterReceiver(this.networkReceiver);
        unregisterReceiver(this.lockReceiver);
        unregisterReceiver(this.timeTickReceiver);
        super.onDestroy();
    }

    /**
     * Only the free build prompts. Each launch adds one to GET_PRO_APP_VERSION, 0.5 s after the
     * location checks, until the user opts out. The dialog appears when the count reaches 3 and
     * then on multiples of 5. At 3 the stored count jumps to 5, so the next launches count 6, 7,
     * 8, 9 and the dialog returns at 10, 15, 20 and so on.
     */
    private void trackProPrompt() {
        if (FeatureFlags.isProVersion == false)
            new Handler().postDelayed(() -> {
                boolean disable = SharedPreference.getBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", false);
                if (!disable) {
                    int flurryShowProVersionPopup = SharedPreference.getInt(getContext(), "GET_PRO_APP_VERSION", 0).intValue();
                    flurryShowProVersionPopup++;
                    SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", flurryShowProVersionPopup);

                    if (flurryShowProVersionPopup > 0 && (flurryShowProVersionPopup == 3 || (flurryShowProVersionPopup % 5 == 0))) {
                        if (flurryShowProVersionPopup == 3) {
                            SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", 5);
                        }

                        showGetProDialog();
                    }
                }
            }, 500);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so the alarm is set up again each time.
        scheduleNotification();
    }

    /**
     * With the ongoing notification turned on, sets a repeating wake-up alarm every half hour
     * starting now, and starts NotificationService at once. FLAG_CANCEL_CURRENT cancels any
     * PendingIntent left from an earlier call before the new one is made.
     */
    public void scheduleNotification() {
        boolean enable = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        if (enable) {
            Calendar calendar = Calendar.getInstance();
            Intent notificationService = new Intent(this, NotificationService.class);

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationService, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
            startService(new Intent(this, NotificationService.class));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // A locale change while in the background restarts the activity in a fresh task. The flag
        // is static, since the change recreates the activity that the receiver set it on.
        super.onRestoreInstanceState(savedInstanceState);
        if (localeChanged) {
            localeChanged = false;
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Called from the delayed block in onCreate and on every connectivity broadcast that finds a
     * network, so each reconnect builds the three banners again. The network is checked here and
     * again inside each loader.
     */
    private void loadAds() {
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(getContext())) {
            new Thread(() -> runOnUiThread(this::loadTopAd)).run();
            new Thread(() -> runOnUiThread(this::loadBottomAd)).run();
            new Thread(() -> runOnUiThread(this::loadExitAd)).run();
        }
    }

    /**
     * Builds the top banner into the shared ForecastType slot. On failure it hides the banner and
     * retries: adRetryCount goes 0 to 1 to 2 over two retries, and the third failure resets it to
     * 0, so there are at most three attempts. On success the counter resets and the fragments
     * refresh so the banner appears.
     */
    private void loadTopAd() {
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(getContext())) {
            ForecastType.topAdView = AdFactory.createTopBanner(getContext(), new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    ForecastType.topAdView.setVisibility(View.GONE);
                    if (adRetryCount < 2) {
                        ++adRetryCount;
                        loadTopAd();
                    } else {
                        adRetryCount = 0;
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    ForecastType.topAdView.setVisibility(View.VISIBLE);
                    adRetryCount = 0;
                    refreshFragments();
                }
            });
        }
    }

    /**
     * Same pattern as the top banner but with no retry. A loaded banner refreshes the fragments,
     * which place it on screen.
     */
    private void loadBottomAd() {
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(getContext())) {
            ForecastType.bottomAdView = AdFactory.createBottomBanner(getContext(), new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (ForecastType.bottomAdView != null) {
                        ForecastType.bottomAdView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (ForecastType.bottomAdView != null) {
                        ForecastType.bottomAdView.setVisibility(View.VISIBLE);
                        refreshFragments();
                    }
                }
            });
        }
    }

    /**
     * The exit banner is not placed here; showExitDialog attaches it to the exit dialog when that
     * opens.
     */
    private void loadExitAd() {
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(getContext())) {
            ForecastType.exitAdView = AdFactory.createExitBanner(getContext(), new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (ForecastType.exitAdView != null) {
                        ForecastType.exitAdView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (ForecastType.exitAdView != null) {
                        ForecastType.exitAdView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Sets up the one interstitial used by the splash, stacked-fragment returns and the exit flow.
     * A failed load sets the field to null, so every caller takes its path without the ad and the
     * splash waits out its full time.
     */
    private void loadExitInterstitial() {
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(getContext())) {
            exitInterstitial = AdFactory.createInterstitial(getContext(), new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    exitInterstitial = null;
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (exitAdPending) {
                        exitAdPending = false;
                        showExitDialog();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (splashAdPending) {
                        splashAdPending = false;
                        mProgressLoading.setVisibility(View.GONE);
                        checkLocationPermission();
                    }
                }
            });
        }
    }

    /**
     * Asks the current page and each open list fragment to rebuild their banner slots. Fragment
     * references are null when none is open; handleBackPress clears them after popping.
     */
    private void refreshFragments() {
        if (pagerAdapter != null && pager != null) {
            pagerAdapter.refreshPage(pager.getCurrentItem());
        }
        if (dailyListFragment != null) {
            dailyListFragment.loadBanner();
        }
        if (hourlyListFragment != null) {
            hourlyListFragment.loadBanner();
        }
        if (hourlyWeatherFragment != null) {
            hourlyWeatherFragment.updateBanner();
        }
    }

    /**
     * Called once, either from SplashTimer.onTick when the ad becomes ready or from onFinish when
     * time runs out. With the ad ready, the overlay stays up and the checks continue when the ad
     * closes; otherwise both happen at once. The splash image is hidden either way.
     */
    final void onSplashFinished() {
        // With a loaded interstitial, the location checks continue from its listener
        if (exitInterstitial != null && exitInterstitial.isLoaded()) {
            splashAdPending = true;
            exitInterstitial.show();
        } else {
            checkLocationPermission();
            mProgressLoading.setVisibility(View.GONE);
        }
        splashView.setVisibility(View.GONE);
    }

    /**
     * Free build: 2000 + 5000 = 7000 ms in 100 ms ticks; pro build: 2000 ms. The splash image goes
     * after 2000 ms, and the loading overlay stays until the ad is ready or the 7000 ms run out.
     */
    private void startSplashTimer() {
        splashView.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);
        long duration = splashDuration + (FeatureFlags.isProVersion ? 0 : 5000);
        splashTimer = new SplashTimer(this, duration, 100, duration, splashDuration);
        splashTimer.start();
    }

    /**
     * Checks only the GPS provider, separate from the location mode that isLocationEnabled reads.
     */
    public boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Cannot be dismissed by tapping outside. Settings opens the location screen, and its result
     * is handled through RC_TURN_ON_LOW_ACCURACY_LOCATION. Cancel after a button tap falls back to
     * the IP lookup; otherwise the location service starts anyway, with whatever providers are on.
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, (dialog, id) -> {
            dialog.dismiss();
            startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), RC_TURN_ON_LOW_ACCURACY_LOCATION);

        });
        builder.setNegativeButton(R.string.button_cancel, (dialog, id) -> {
            if (locationRequested) {
                requestLocationByIp(true);
            } else {
                startLocationService();
            }
            dialog.dismiss();
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Answer to the location permission request. Granted with GPS on starts the service. Granted
     * with GPS off shows the GPS dialog and clears the first-run flag in storage. Denied clears
     * the pending request and uses the IP lookup instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case RuntimePermissions.RC_LOCATION:
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    boolean isGpsEnabled = isGpsEnabled();
                    if (isGpsEnabled) {
                        startLocationService();
                    } else {
                        showGpsSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    }
                } else {
                    locationRequested = false;
                    requestLocationByIp(true);
                    break;
                }
                break;
            // Request code 1010 only shows a toast when the permission is denied; nothing else
            // depends on it here.
            case 1010:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                break;
            default:
                break;
        }
    }

    /**
     * Opens the Wi-Fi settings only when there is no connected network, and returns whether it
     * did. RC_WIFI_SETTINGS brings the result back to onActivityResult.
     */
    public boolean openWifiSettingsIfOffline() {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean opened = false;
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), RC_WIFI_SETTINGS);
            opened = true;
        }
        return opened;
    }

    /**
     * Makes the lock screen service match KEY_LOCK_SCREEN at every launch.
     */
    private void updateLockScreenService() {
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startLockScreenService();
        } else {
            stopLockScreenService();
        }
    }

    private void startLockScreenService() {
        startService(new Intent(this, ServiceLockScreen.class));
        // LockScreenManager is started only when it is not running, so repeated calls do not start
        // a second instance.
        if (!LockScreenManager.getInstance().isRunning(getContext())) {
            LockScreenManager.getInstance().start(getContext());
        }
    }

    private void stopLockScreenService() {
        stopService(new Intent(this, ServiceLockScreen.class));
    }

    private void initLibrary() {
        try {
            // Failures here are logged and do not stop startup.
            LibInitializer.init(this);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Any earlier dialog is closed first, so at most one progress dialog is open. It cannot be
     * cancelled by the user; dismissProgressDialog closes it when a result or error arrives.
     * Exceptions from showing it are only logged.
     */
    private void showProgressDialog(String message) {
        try {
            dismissProgressDialog();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Runs from initViews before any view is looked up, so it only fills addressList and may start
     * the IP lookup; the pager is built 100 ms later. A current address without coordinates
     * triggers the lookup. The else branch covers both being offline and current location being
     * off.
     */
    private void loadAddressesAndLocation() {
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getContext()));
        addAdToList(addressList);
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (WeatherFormatter.isNetworkAvailable(this) && currentLocationEnabled) {
            Address currentAddress = ApplicationModules.getCurrentAddress(getContext());
            if (currentAddress == null || currentAddress.getGeometry() == null) {
                requestLocationByIp(true);
            }
        } else {
            showNetworkDialog();
        }
    }

    /**
     * Ignored while a lookup is already running, when offline, or when current location is off.
     * The result comes back through onSuccess or onError. showProgress puts up the blocking
     * "detecting" dialog until then.
     */
    private void requestLocationByIp(boolean showProgress) {
        if (ipLocator.isLocating()) {
            return;
        }
        boolean hasConnection = WeatherFormatter.isNetworkAvailable(this);
        if (hasConnection && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            DebugLog.loge("requestLocationIP");
            if (showProgress) {
                showProgressDialog(getString(R.string.alert_detecting_data));
            }
            ipLocator.findLocation(getContext());
        }
    }

    /**
     * Kept in networkDialog so that networkReceiver and the Wi-Fi settings result can close it
     * once a network appears. Each call builds a new dialog, and the field points to the latest
     * one.
     */
    private void showNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                openWifiSettingsIfOffline();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                locationRequested = false;
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        networkDialog = builder.create();
        networkDialog.show();
    }

    /**
     * Builds a new adapter over the shared addressList and wires the indicator and page listener
     * to it. The indicator radius is 5 dp in pixels, for example 10 px at density 2.0. With two or
     * more entries page 1 is shown; with a single entry, which is the ad page alone, page 0 is
     * loaded directly. Any exception here is swallowed.
     */
    private void setupPager() {
        try {
            pagerAdapter = new LocationPagerAdapter(getSupportFragmentManager(), addressList);
            pager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(pager);
            final float density = getResources().getDisplayMetrics().density;
            pageIndicator.setRadius(5 * density);
            pageChangeListener = new PageChangeListener(pager, pagerAdapter, addressList);
            pageIndicator.setOnPageChangeListener(pageChangeListener);
            if (addressList.size() >= 2) {
                pager.setCurrentItem(1);
            }
            // The title is taken from the first list entry when the pager is built.
            setTitleText(addressList.get(0).getFormatted_address());
            if (addressList.size() == 1) {
                pagerAdapter.loadWeather(0);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Matches formatted addresses case-insensitively and takes the first match. Address index i
     * maps to pager position i + 1, so "Paris" at index 0 shows page 1. With no match, or no pager
     * yet, the page does not change.
     */
    private void selectAddressPage(String address) {
        if (pager != null) {
            for (int i = 0; i < addressList.size(); ++i) {
                if (addressList.get(i).getFormatted_address().equalsIgnoreCase(address)) {
                    pager.setCurrentItem(i + 1);
                    break;
                }
            }
        }
    }

    private void initViews() {
        // Read before loadAddressesAndLocation so that the location button's visibility follows
        // the setting as stored at launch.
        boolean locationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        loadAddressesAndLocation();

        pager = (CustomViewPager) findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicatorHome);
        splashView = findViewById(R.id.rl_splash);
        locationLayout = (LinearLayout) findViewById(R.id.llLocation);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View navigationDrawer = findViewById(R.id.navigation_drawer);
        optionHomeLayout = (RelativeLayout) findViewById(R.id.rl_option_home);
        titleToolbarLayout = (LinearLayout) findViewById(R.id.llTitleToolbar);
        homeImage = (ImageView) findViewById(R.id.ivHome);
        locationImage = (ImageView) findViewById(R.id.ivLocation);
        giftImage = (ImageView) findViewById(R.id.iv_gift_home);
        lockImage = (ImageView) findViewById(R.id.iv_lock_home);
        lockHomeLayout = (LinearLayout) findViewById(R.id.ll_lock_home);
        lockHomeText = (TextView) findViewById(R.id.tv_lock_home);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleView = (TextView) toolbar.findViewById(R.id.tvTitle);
        // Placeholder title until setupPager sets the first address; setSelected lets the marquee
        // run later.
        titleView.setText(getString(R.string.txt_advertisement));
        titleView.setSelected(true);
        giftImage.setVisibility(View.GONE);

        // The drawer fragment is declared in the layout, so it already exists here; it reports
        // lock changes back through this activity's LockScreenListener.
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawerFragment.setLockListener(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        assert navigationDrawer != null;
        // The drawer takes 80% of the screen width, for example 864 px on a 1080 px wide screen.
        navigationDrawer.getLayoutParams().width = width * 8 / 10;

        if (locationEnabled) {
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
        splashView.setVisibility(View.VISIBLE);


        drawerFragment.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The pager is made unclickable while the drawer is open, so taps on the drawer do not
        // reach the page below.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                pager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                pager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        toolbar.setNavigationOnClickListener(view -> onBackNavigation());

        // Opens the address list, whose result comes back as request code 110. The drawer stays
        // locked closed until a back action unlocks it. Taps while the drawer is open do nothing,
        // and offline taps show the network dialog.
        titleToolbarLayout.setOnClickListener(new ToolbarClickListener() {
            @Override
            public void onViewClick(View v) {
                int drawer = Gravity.START;
                if (!NavigationDrawerFragment.drawerLayout.isDrawerOpen(drawer)) {
                    if (WeatherFormatter.isNetworkAvailable(MainActivity.this)) {
                        Intent addLocation = new Intent(MainActivity.this, MyLocationActivity.class);
                        startActivityForResult(addLocation, 110);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    } else {
                        showNetworkDialog();
                    }
                }
            }
        });
        assert locationLayout != null;
        // Marks a user-started request so that the result jumps to page 1, and cancels widget
        // selection. Without permission, the system request runs first. With permission and GPS
        // on, the progress dialog shows and the service starts. With GPS off, the GPS dialog
        // appears.
        locationImage.setOnClickListener(view -> {
            locationRequested = true;
            openedFromWidget = false;
            if (WeatherFormatter.isNetworkAvailable(MainActivity.this)) {
                boolean hasPermission = RuntimePermissions.checkAccessLocationPermission(getContext());
                if (!hasPermission) {
                    RuntimePermissions.requestLocationPermission(getContext());
                } else {
                    boolean isGpsEnabled = isGpsEnabled();
                    if (isGpsEnabled) {
                        showProgressDialog(getString(R.string.alert_detecting_data));
                        startLocationService();
                    } else {
                        showGpsSettingsDialog();
                    }
                }
            } else {
                showNetworkDialog();
            }
        });

        // Online taps show or load the gift interstitial; offline taps open the Wi-Fi settings.
        giftImage.setOnClickListener(view -> {
            if (WeatherFormatter.isNetworkAvailable(getContext())) {
                showGiftAd();
            } else {
                openWifiSettingsIfOffline();
            }
        });

        // Turning the lock on needs the overlay permission. With it, the preference, icon,
        // listener and service are updated together; without it, the permission request is made
        // and the result arrives in onActivityResult. Turning the lock off always goes through a
        // confirmation dialog.
        lockHomeLayout.setOnClickListener(view -> {
            lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
            ForecastType.lockPending = false;
            if (!lockScreenOn) {
                if (WeatherFormatter.canDrawOverlays(this)) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                    lockImage.setImageResource(R.drawable.ic_lock_home);
                    lockListener.onLockStateChanged(true, "LOCK_HOME");
                    Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                    startLockScreenService();
                } else {
                    WeatherFormatter.requestOverlayPermission(this);
                }
            } else {
                showTurnOffLockDialog();
            }

        });
        updateLockIcon();
        // The pager is built after 100 ms. The widget address is selected only once the pager
        // exists; its page is made at the next layout, and loads then.
        new Handler().postDelayed(() -> {
            setupPager();
            if (openedFromWidget) {
                widgetLocation = getIntent().getStringExtra(KEY_LOCATION_WIDGET);
                selectAddressPage(widgetLocation);
                // Loading after the next layout pass makes sure the selected page's fragment
                // exists.
                pager.post(() -> pagerAdapter.loadWeather(pager.getCurrentItem()));
            }
        }, 100L);
    }

    public TextView getLockHomeText() {
        return lockHomeText;
    }

    /** The home screen's bottom banner slot, shown or hidden by the weather pages. */
    public View getBottomAdBanner() {
        return findViewById(R.id.ll_banner_bottom_home);
    }

    /**
     * Runs the same back handling as the system back button before the default up navigation.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressedAction();
        return super.onSupportNavigateUp();
    }

    /**
     * Turn off updates the preference, icon, listener and service together; Keep does nothing.
     */
    private void showTurnOffLockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), (dialog, id) -> {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getContext());
            lockImage.setImageResource(R.drawable.ic_unlock_home);
            lockListener.onLockStateChanged(false, "LOCK_HOME");
            stopLockScreenService();
        });
        builder.setNegativeButton(getString(R.string.txt_keep), (dialog, id) -> {
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Reads KEY_LOCK_SCREEN again, since another screen may have changed it while this one was
     * paused.
     */
    private void updateLockIcon() {
        lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
        if (lockScreenOn) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    public void setLocationClickable(boolean click) {
        this.locationLayout.setClickable(click);
        titleToolbarLayout.setClickable(click);
    }

    public void setNavigationIcon(Drawable drawable) {
        toolbar.setNavigationIcon(drawable);
    }

    /**
     * The title is kept in currentTitle so that back navigation can restore it after a fragment
     * has changed it.
     */
    public void setTitleText(String title) {
        titleView.setText(title);
        startMarquee();
        currentTitle = title;
    }

    /**
     * Each title change first shows an end ellipsis. Removing the pending runnable before posting
     * it again restarts the 3 s wait, so only the latest title switches to a marquee.
     */
    public void startMarquee() {
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setFocusable(true);
        if (titleHandler == null) {
            titleHandler = new Handler();
        }
        titleHandler.removeCallbacks(marqueeRunnable);
        titleHandler.postDelayed(marqueeRunnable, 3000);
    }

    @TargetApi(16)
    public void showBackgroundOnly(int resId) {
        homeImage.setBackgroundResource(resId);
        locationImage.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        optionHomeLayout.setVisibility(View.GONE);
    }

    /**
     * false restores the stored weather background; true shows the search background.
     */
    public void setSearchBackground(boolean has) {
        if (has == false) {
            // 0 means setBackgroundImage was never called, so bg1 is the default.
            if (backgroundRes != 0) {
                homeImage.setBackgroundResource(backgroundRes);
            } else {
                homeImage.setBackgroundResource(R.drawable.bg1);
            }
        } else {
            homeImage.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    /**
     * Stored for setSearchBackground and onBackNavigation, which restore it as the view's
     * background, while here it is set as the image.
     */
    public void setBackgroundImage(int resId) {
        this.backgroundRes = resId;
        homeImage.setImageResource(resId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Read once for all the result branches below.
        boolean locationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (requestCode == RC_WIFI_SETTINGS) {
            Address currentAddress = ApplicationModules.getCurrentAddress(this);
            if (WeatherFormatter.isNetworkAvailable(this)) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }
                if (RuntimePermissions.checkAccessLocationPermission(getContext()) && locationEnabled) {
                    if (!isGpsEnabled() && firstSettings) {
                        showGpsSettingsDialog();
                    }
                }
                // && binds tighter than ||, so weather reloads when the current address has
                // coordinates, or whenever current location is off. Otherwise the location service
                // starts if location is available and allowed, and the IP lookup runs as a last
                // resort.
                if (currentAddress != null && currentAddress.getGeometry() != null || !locationEnabled) {
                    if (pagerAdapter != null) {
                        pagerAdapter.loadWeather(pager.getCurrentItem());
                    }
                } else if (WeatherFormatter.isLocationServiceAvailable(getContext()) && RuntimePermissions.checkAccessLocationPermission(getContext())) {
                    startLocationService();
                } else {
                    requestLocationByIp(true);
                }

            } else {
                showNetworkDialog();
            }
        }

        // Request code 110 is the address list opened from the toolbar, the drawer or
        // openMyLocation. A changed list rebuilds the pager and updates every widget, and a
        // returned address is then selected.
        if (resultCode == RESULT_OK && requestCode == 110) {
            updateLocationButton();
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddresses();
                setupPager();
                WeatherFormatter.updateAllWidgets(getContext());
                // The new pages are made at the next layout, after the selection: the shown one loads then.
                pager.post(() -> pagerAdapter.loadWeather(pager.getCurrentItem()));
            }
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                String address = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                selectAddressPage(address);
            }
        }
        // Back from the location settings opened by either GPS dialog. GPS on means the progress
        // dialog plus the location service; GPS still off means the IP lookup.
        if (requestCode == RC_TURN_ON_LOW_ACCURACY_LOCATION) {
            boolean isGpsEnabled = isGpsEnabled();
            if (isGpsEnabled) {
                showProgressDialog(getString(R.string.alert_detecting_data));
                startLocationService();
            } else {
                requestLocationByIp(true);
            }
        }

        // For request code 1102 the overlay permission is checked again. If granted, the lock
        // screen is turned on as the lock button would do; if not, the listener is told the lock
        // is off. The icon is then synced with the preference.
        if (requestCode == 1102) {
            if (!WeatherFormatter.canDrawOverlays(this)) {
                lockListener.onLockStateChanged(false, "LOCK_HOME");
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                lockImage.setImageResource(R.drawable.ic_lock_home);
                lockListener.onLockStateChanged(true, "LOCK_HOME");
                Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockScreenService();
            }
            updateLockIcon();
        }

        // Request code 888 is the radar screen. It can report a changed address list and which
        // address to show.
        if (resultCode == RESULT_OK && requestCode == 888) {
            if (data.getExtras() != null && data.getExtras().containsKey("ADDRESS_NAME")) {
                if (data.getExtras().containsKey("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    reloadAddresses();
                    setupPager();
                    WeatherFormatter.updateAllWidgets(getContext());
                }
                String address = data.getExtras().getString("ADDRESS_NAME");
                selectAddressPage(address);
            }
        }
    }

    /**
     * Same refill as in the receiver. It starts the IP lookup when the first entry is the
     * current-location address but has no coordinates yet.
     */
    private void reloadAddresses() {
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getContext()));
        addAdToList(addressList);

        if (!addressList.isEmpty() && addressList.get(0).isCurrentAddress && addressList.get(0).getGeometry() == null) {
            requestLocationByIp(true);
        }
    }

    /**
     * Safe to call when no dialog is open. Setting the field to null lets showProgressDialog make
     * a new one.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Fallback after a failed IP lookup: builds the pager from the addresses in Preference instead
     * of the address store. A null list leaves only the ad page.
     */
    private void loadAddressesFromPreference() {
        try {
            dismissProgressDialog();
            addressList.clear();
            if (Preference.getAddressList(this) != null) {
                addressList.addAll(Preference.getAddressList(this));
            }
            addAdToList(addressList);
            setupPager();
        } catch (Exception e) {
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Any failed network request closes the progress dialog, whatever started it.
        dismissProgressDialog();
    }

    /**
     * Only IP lookup errors that arrive while the activity is alive are handled. If the saved
     * current address has no coordinates, the pager is built from stored addresses and the error
     * message is shown.
     */
    @Override
    public void onError(RequestType requestType, int statusCode, String message) {
        super.onError(requestType, statusCode, message);
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && active) {
            dismissProgressDialog();
            Address currentAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new com.google.gson.reflect.TypeToken<Address>() {
            }.getType(), getContext());
            if (currentAddress == null || currentAddress.getGeometry() == null) {
                loadAddressesFromPreference();
                UtilsLib.showToast(this, message);
            }
        }
    }

    /**
     * A body containing "country_code" counts as a location answer. The current address is named
     * "City,Country" from the response, given coordinates and saved, and current location is
     * switched on. If parsing failed, the inner catch keeps or sets the default "current location"
     * name. The list and pager are then refreshed as in locationReceiver, and the widget address
     * is selected again if the app was opened from a widget.
     */
    @Override
    public void onSuccess(RequestType requestType, String response, String detectLocation) {
        super.onSuccess(requestType, response, detectLocation);

        try {
            if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && active) {
                if (response.contains("country_code")) {
                    locationImage.setVisibility(View.VISIBLE);
                    LocationNetwork locationNetwork = parseLocationNetwork(response);
                    Address currentAddress = ApplicationModules.getCurrentAddress(getContext());
                    if (currentAddress == null) {
                        currentAddress = new Address();
                    }
                    try {
                        currentAddress.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
                        currentAddress.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                        PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", getContext());
                        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
                    } catch (Exception e) {
                        if (currentAddress.getFormatted_address() == null || currentAddress.getFormatted_address().isEmpty()) {
                            currentAddress.setFormatted_address(getString(R.string.txt_current_location));
                        }
                    }
                    PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", getContext());
                    addressList.clear();
                    addressList.addAll(ApplicationModules.getAddressList(getContext()));
                    addAdToList(addressList);
                    dismissProgressDialog();
                    if (pagerAdapter == null) {
                        setupPager();
                    } else {
                        pagerAdapter.notifyDataSetChanged();
                    }

                    if (pager != null && addressList.size() >= 2 && locationRequested) {
                        // Cleared so that later refreshes do not keep pulling the user back to
                        // page 1.
                        locationRequested = false;
                        pager.setCurrentItem(1);
                    }

                    if (pager.getCurrentItem() == 1) {
                        pagerAdapter.loadWeather(1);
                    }

                    if (openedFromWidget) {
                        selectAddressPage(widgetLocation);
                    }

                    AddressStore.saveCountry(this, locationNetwork.getCountry());
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Parses in two steps, first to a JsonObject and then to LocationNetwork; it returns null when
     * either step throws.
     */
    private LocationNetwork parseLocationNetwork(String response) {
        LocationNetwork locationNetwork = null;
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            com.google.gson.JsonObject json = gson.fromJson(response, com.google.gson.JsonObject.class);
            locationNetwork = gson.fromJson(json, new com.google.gson.reflect.TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return locationNetwork;
    }

    /**
     * Replaces whatever is in fragment_container. With addToBackStack, the back actions can pop it
     * and restore the pager; a failed commit is swallowed.
     */
    public void showFragment(android.support.v4.app.Fragment fragment, boolean addToBackStack) {

        try {
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.replace(R.id.fragment_container, fragment);
            if (addToBackStack) {
                fm.addToBackStack(null);
            }
            fm.commit();
        } catch (Exception e) {

        }
    }

    /**
     * Shows the shared interstitial on return counts 0, 3, 6 and so on, if it is loaded. The count
     * goes up on every call, so an unloaded ad still uses up that turn: count 3 with no ad means
     * the next chance is 6. Showing it sets interstitialPending, which keeps showExitFlow from
     * using the ad again.
     */
    private void maybeShowInterstitial() {
        if (FeatureFlags.adsEnabled) {
            if ((adShowCount == 0 || adShowCount % 3 == 0) && exitInterstitial != null && exitInterstitial.isLoaded()) {
                exitInterstitial.show();
                interstitialPending = true;
            }
            adShowCount++;
        }
    }

    @Override
    public synchronized void onBackPressedAction() {
        handleBackPress();
    }

    /**
     * Order: ignore back while the loading overlay is up; pop a stacked fragment and restore the
     * home screen; close an open drawer; show the exit prompt; otherwise follow the "never show
     * again" choice from the exit dialog. The fragment fields are cleared after a pop so that
     * refreshFragments, called at the end, skips the fragments just removed.
     */
    public void handleBackPress() {
        try {
            if (mProgressLoading != null && mProgressLoading.getVisibility() == View.VISIBLE) {
                return;
            }
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                try {
                    dailyListFragment = null;
                    hourlyListFragment = null;
                    hourlyWeatherFragment = null;
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                pager.setVisibility(View.VISIBLE);
                optionHomeLayout.setVisibility(View.VISIBLE);
                maybeShowInterstitial();
                WeatherFormatter.setHomeBlur(this, false);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                setSearchBackground(false);
                setTitleText(currentTitle);
                setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                updateLocationButton();
                optionHomeLayout.setVisibility(View.VISIBLE);
                // Passing false makes the location and title views clickable again.
                setLocationViewsEnabled(false);
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else if (ExitPrompt.show(this, 1, ForecastType.exitPromptAppId, getString(R.string.app_name))) {
                // The exit prompt is showing; finish once it has been closed
                postExitRunnable();

            } else {

                // EXIT_APP_SEL is written by the exit dialog's checkbox; once set, back finishes
                // at once.
                SharedPreferences exitPreferences = getSharedPreferences("com.tohsoft.weatherforecast.EXIT_APP_PREF", Context.MODE_PRIVATE);
                if (!exitPreferences.getBoolean("EXIT_APP_SEL", false)) {
                    showExitFlow();
                } else {
                    finish();
                }
            }
            refreshFragments();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    private void postExitRunnable() {
        // The first check runs 100 ms later, and finishRunnable keeps posting itself until the
        // prompt closes.
        handler.postDelayed(finishRunnable, 100);
    }

    /**
     * The title bar is always enabled again; the location button shows only while current location
     * is on.
     */
    private void updateLocationButton() {
        titleToolbarLayout.setEnabled(true);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            locationImage.setEnabled(true);
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
    }

    /**
     * OK and No thanks both stop future prompts, and OK also opens the pro app. Later leaves the
     * flag unset, so trackProPrompt keeps counting.
     */
    public void showGetProDialog() {
        new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .content(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive((materialDialog, dialogAction) -> {
                    SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                    AppActions.openProApp(getContext());
                })
                .neutralText(getString(R.string.lbl_no_thanks))
                .onNeutral((materialDialog, dialogAction) -> SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true))
                .build().show();
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);

        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_exit_app_2, null);

        LinearLayout adLayout = (LinearLayout) view.findViewById(R.id.ll_ads_container_exit);
        // Reuses the shared exit banner loaded by loadExitAd.
        AdFactory.attachAdView(adLayout, ForecastType.exitAdView);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_never_show_again);
        //Define OnCheckedChange event for checkbox
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sharedPreferences = getSharedPreferences("com.tohsoft.weatherforecast.EXIT_APP_PREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("EXIT_APP_SEL", isChecked);
                editor.apply();
            }
        });

        builder.setView(view);

        builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The activity finishes 150 ms after the dialog closes, through finishDelayed.
                exitDialog.dismiss();
                finishDelayed();
            }
        });
        builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        exitDialog = builder.create();
        exitDialog.show();
    }

    /**
     * When the ad is not loaded yet this call only requests it; the user has to tap again once it
     * is ready.
     */
    public void showGiftAd() {
        if (giftInterstitial.isLoaded()) {
            giftInterstitial.show();
        } else {
            giftInterstitial.loadAd(AdFactory.createGiftRequest(getContext()));
        }

    }

    private void finishDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 150);

    }

    /**
     * Toolbar navigation button. Offline with an empty stored list it only shows a toast.
     * Otherwise it pops a fragment, or toggles the drawer. popBackStack runs asynchronously, so
     * the count read just after it still includes the popped entry: with 2 entries the count is 2,
     * more than 1, so the back icon stays; with 1 entry the home screen is restored.
     */
    public void onBackNavigation() {
        try {
            if (!WeatherFormatter.isNetworkAvailable(this) && Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() == 0) {
                Toast.makeText(getContext(), R.string.txt_detele_back, Toast.LENGTH_LONG).show();
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                pager.setVisibility(View.VISIBLE);
                optionHomeLayout.setVisibility(View.VISIBLE);
                homeImage.setBackgroundResource(backgroundRes);
                WeatherFormatter.setHomeBlur(this, false);
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setSearchBackground(false);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    updateLocationButton();
                    setTitleText(currentTitle);
                    setLocationViewsEnabled(false);
                    optionHomeLayout.setVisibility(View.VISIBLE);
                }
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else {
                NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Position 0 opens the address list as the toolbar title does, while position 1 jumps to the
     * first address page; any other position does nothing here.
     */
    @Override
    public void onDrawerItemSelected(int position) {
        switch (position) {
            case 0:
                if (WeatherFormatter.isNetworkAvailable(this)) {
                    Intent addLocation = new Intent(this, MyLocationActivity.class);
                    startActivityForResult(addLocation, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkDialog();
                }
                break;
            case 1:
                pager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * Same as the toolbar title click but without the network or drawer checks.
     */
    public void openMyLocation() {
        Intent addLocation = new Intent(this, MyLocationActivity.class);
        startActivityForResult(addLocation, 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * The flag works inversely to its name: true makes the location and title views unclickable,
     * and false makes them clickable.
     */
    public void setLocationViewsEnabled(boolean enabled) {
        if (enabled == true) {
            locationLayout.setClickable(false);
            titleToolbarLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleToolbarLayout.setClickable(true);
        }
    }

    // Moves the ad page to the end of the list, adding one if none exists
    private void addAdToList(ArrayList<Address> list) {
        try {
            if (list == null) {
                list = new ArrayList<>();
            }
            Address adAddress = null;
            // Only the first ad entry is moved: [ad, Paris, Rome] becomes [Paris, Rome, ad]. A
            // list with no ad entry gets a new "advertisement" entry appended, so the list always
            // ends with one ad page.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isAdView()) {
                    adAddress = list.get(i);
                    list.remove(i);
                    break;
                }
            }

            if (adAddress != null) {
                list.add(adAddress);
            } else {
                list.add(new Address(getString(R.string.txt_advertisement), true));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    /**
     * Called by the drawer fragment through setLockListener; only the toolbar icon is updated
     * here, while the preference and service are handled by the caller.
     */
    @Override
    public void onLockStateChanged(boolean isLock, String source) {
        if (isLock == true) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * Runs on an io thread. When the famous-city store is empty, it fills it from the
     * Famous_Cities asset. The result is ignored; errors are only logged.
     */
    public void loadFamousCities() {
        final MainActivity context = this;
        Observable.create((e) -> {
            try {
                List<FamousCity> cities = ApplicationModules.getInstance().getFamousCities(context);
                if (cities == null || cities.isEmpty()) {
                    String json = WeatherFormatter.readAsset(context, "Famous_Cities");
                    AddressStore.saveFamousCities(context, json);
                }
                // Emit a success value to downstream
                e.onNext(true);
            } catch (Exception exception) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
                //Emit an error to downstream
                e.onError(exception);
            }
            // No more value emitted to downstream
            e.onComplete();
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> {
                }, exception -> {
                    DebugLog.loge(exception.getMessage());
                });

    }

    public void openRadar() {
        if (!UtilsLib.isNetworkConnect(getContext())) {
            UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
        } else {
            // The adapter maps the pager position to an address index. The radar opens for that
            // address, or for the first address when the index points at the ad page at the end.
            // Its result comes back as request code 888.
            String address = addressList.get(pagerAdapter.getAddressIndex(pager.getCurrentItem())).getFormatted_address();
            if (pagerAdapter.getAddressIndex(pager.getCurrentItem()) == addressList.size() - 1) // the last entry is the ad page, use the first address
                address = addressList.get(0).getFormatted_address();
            Intent radarActivity = new Intent(this, RadarActivity.class);
            radarActivity.putExtra("ADDRESS_NAME", address);
            startActivityForResult(radarActivity, 888);
        }
    }
}
