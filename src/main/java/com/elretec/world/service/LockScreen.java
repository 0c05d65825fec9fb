/*
 * Shows a weather screen over other apps as a system overlay window, run from a service. onCreate
 * stops at once if the lock-screen preference is off, then inflates the layout and either adds the
 * windows or opens the overlay-permission settings and stops. After the views are bound, cached
 * weather from preferences is shown, and refreshWeather either reuses a recent database entry or
 * fetches new data, which comes back in onSuccess. LockScreenAdapter fills the ViewPager; the page
 * shown decides whether the screen is swiped away to the left or to the right. Every exit path
 * calls stopSelf and then onDestroy directly, which removes both windows and releases the adapter.
 */
package com.elretec.world.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elretec.world.BaseApplication;
import com.elretec.world.MainActivity;
import com.elretec.world.R;
import com.elretec.world.adapter.LockScreenAdapter;
import com.elretec.world.database.ApplicationModules;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.request.RequestType;
import com.elretec.world.request.WeatherCallback;
import com.elretec.world.request.WeatherFetcher;
import com.elretec.world.utils.AppActions;
import com.elretec.world.utils.NotificationChecker;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.weather.indicator.CirclePageIndicatorLockScreen;
import com.elretec.world.weather.indicator.IndicatorListener;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.elretec.world.weather.listener.LockActionHandler;
import com.daimajia.swipe.SwipeLayout;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class LockScreen extends Service implements Response.ErrorListener,LockScreenAdapter.AdCallback,WeatherCallback,LockActionHandler,IndicatorListener {


    /**
     * Holds this service; used wherever a Context is passed.
     */
    private Context context;
    /**
     * The inflated lock-screen layout, added full screen by addLockViews. It stays null when the
     * preference check stops the service, and onDestroy then skips window removal.
     */
    private View contentView;
    /**
     * A zero-size view added as its own overlay window before the content window; onDestroy
     * removes it first.
     */
    private View overlayView;
    private ViewPager viewPager;
    private CirclePageIndicatorLockScreen pageIndicator;
    private WindowManager windowManager;
    private LockScreenAdapter pagerAdapter;
    private KenBurnsView background;
    private SwipeRefreshLayout refreshLayout;
    private NotificationChecker helper;
    private WeatherEntity weatherEntity;
    private SwipeLayout swipeLayout;
    /**
     * Guards bindWeather so the page and swipe listeners are attached only on its first call.
     */
    private boolean listenersAdded;
    /**
     * Starts as an empty Address so refreshWeather and onSuccess have an object before any saved
     * address exists. Without geometry, refreshWeather just stops the spinner.
     */
    private Address currentAddress = new Address();



    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Returns false only on Marshmallow and later when overlay permission is missing, after
     * opening the settings screen; in every other case it adds the windows and returns true.
     */
    public boolean requestOverlayPermission() {
        boolean status = true;
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!WeatherFormatter.canDrawOverlays(this)) {
                // The package URI opens this app's own entry. FLAG_ACTIVITY_NEW_TASK is required
                // because the activity is started from a service rather than an activity.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,Uri.parse("package:" + getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                status = false;
            }else {
                addLockViews();
            }
        }else {
            addLockViews();
        }
        return status;
    }

    public void addLockViews() {
        // The permission is checked again, so nothing is added without it. An exception is only
        // printed, which can leave the windows unattached; onDestroy catches the failed removal.
        if(WeatherFormatter.canDrawOverlays(this)) {
            try {
                WindowManager.LayoutParams trickLayoutParams = new WindowManager.LayoutParams(0, 0,WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,PixelFormat.TRANSLUCENT);

                WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
                manager.addView(overlayView, trickLayoutParams);
                WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 0x00040020,PixelFormat.TRANSLUCENT);
                // Uses the windowManager field, which onCreate sets before calling
                // requestOverlayPermission.
                windowManager.addView(contentView, localLayoutParams);
            }catch (Exception ex) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Returning here leaves every view null. onDestroy then skips window removal, and the
        // adapter release fails inside its catch.
        if (!PreferenceHelper.isLockScreenEnable(context)) {
            stopSelf();
            return;
        }
        helper = new NotificationChecker(context);
        // The overlay and content views must exist before requestOverlayPermission, because it may
        // add them right away.
        overlayView = new View(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.activity_lock_screen, null);
        // initViews must run before bindWeather, which uses viewPager, background and
        // pageIndicator. Cached weather is shown first and then replaced by the refresh.
        if(requestOverlayPermission()) {
            initViews();
            weatherEntity = (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER",
                                                    new com.google.gson.reflect.TypeToken<WeatherEntity>(){}.getType(), context);
            bindWeather(weatherEntity);
            refreshWeather();
            int keyguardVisibility;
            // Honeycomb up to but not including Ice Cream Sandwich only gets low-profile mode;
            // newer versions hide the navigation bar and lay out full screen with sticky immersive
            // mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                keyguardVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
                contentView.setSystemUiVisibility(keyguardVisibility);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                keyguardVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                contentView.setSystemUiVisibility(keyguardVisibility);
            }
        }else {
            stopSelf();
        }
    }

    /**
     * The pull-to-refresh gesture is disabled, so refreshWeather runs only from code, though the
     * spinner is still shown through setRefreshing. The indicator radius is 5 dp converted to
     * pixels; for example, density 3.0 gives 15 px.
     */
    private void initViews() {
        swipeLayout = (SwipeLayout)contentView.findViewById(R.id.view_main_lock_screen);
        refreshLayout=(SwipeRefreshLayout)contentView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = (ViewPager) contentView.findViewById(R.id.viewpager_lock_screen);
        background=(KenBurnsView)contentView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator=(CirclePageIndicatorLockScreen)contentView.findViewById(R.id.indicator_lock);
        float density = getResources().getDisplayMetrics().density;
        pageIndicator.setRadius(5 * density);
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshWeather();
            }
        });
        // the indicator consumes all touches
        pageIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Page 0 is shown first, so the left-edge swipe is set up to match it.
        enableLeftSwipe();
    }

    /**
     * Only the left edge drags out img_background; every other direction is turned off.
     */
    private void enableLeftSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left,swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }
    /**
     * Mirror of enableLeftSwipe for the right edge.
     */
    private void enableRightSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right,swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    /**
     * Only pages 0 and 1 are mapped; any other page keeps the previous swipe direction.
     */
    private void updateSwipeForPage() {
        if (viewPager.getCurrentItem() == 0) {
            enableLeftSwipe();
        } else if (viewPager.getCurrentItem() == 1) {
            enableRightSwipe();
        }
    }

    /**
     * The spinner stays on until one of three things happens: fresh cached data is bound, the
     * fetch reply or error arrives, or the offline or no-location branch stops it.
     */
    private void refreshWeather() {
        refreshLayout.setRefreshing(true);
        List<Address> addressList = ApplicationModules.getAddressList(context);
        if (addressList != null && !addressList.isEmpty()) {
            // The first saved address is the one used; an empty list keeps the previous
            // currentAddress.
            currentAddress = addressList.get(0);

        }

        if (currentAddress != null && currentAddress.getGeometry()!= null && currentAddress.getGeometry().getLocation() != null) {
            double lat = currentAddress.getGeometry().getLocation().getLat();
            double lng = currentAddress.getGeometry().getLocation().getLng();
            if (WeatherFormatter.isNetworkAvailable(LockScreen.this)) {
                 // The database entry replaces weatherEntity even when it is stale; in that case
                 // the fetch below replaces it again.
                 weatherEntity = ApplicationModules.getInstance().getWeatherData(LockScreen.this,lat, lng);
                // stored data younger than 15 minutes is reused
                if (weatherEntity != null) {
                    long updatedTime = weatherEntity.getUpdatedTime();
                    long duration = System.currentTimeMillis() - updatedTime;
                    // For example, an entry updated 600000 ms ago is reused, while one updated
                    // 1200000 ms ago leads to a new request.
                    if (duration < 900000L) {
                        DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(updatedTime,"dd-MM-yyyy HH:mm:ss"));
                        // The current saved address overrides whatever address the stored entry
                        // carried.
                        weatherEntity.setAddressFormatted(currentAddress.getFormatted_address());
                        bindWeather(weatherEntity);
                        refreshLayout.setRefreshing(false);
                        return;
                    }
                }
                new WeatherFetcher(RequestType.LOCK_WEATHER,LockScreen.this).getWeatherDataHourly(lat, lng, 0L);
            } else {
                refreshLayout.setRefreshing(false);
                Toast.makeText(LockScreen.this, context.getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
            }
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onViewClick(View view, boolean isNotification) {
        // Every action except Done with the lock-screen preference set removes the overlay, so
        // whatever it launches is visible.
        switch (view.getId()) {
            case R.id.iv_camera_lock:
                // If the package named here is installed, its launcher activity opens. Otherwise,
                // MainActivity's current instance is finished and a new task for it is started,
                // but only while BaseApplication is not ready.
                if (WeatherFormatter.isAppInstalled(context, "com.elretec.world")) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.elretec.world");
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else {
                    if (!BaseApplication.isReady()) {
                        MainActivity.getInstance().finish();
                        Intent adsIntent = new Intent(LockScreen.this, MainActivity.class);
                        adsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(adsIntent);
                    }
                }
                stopSelf();
                onDestroy();
                break;
            case R.id.tvDoneLock:
                // Done acts only when KEY_LOCK_SCREEN is false; the unlock broadcast goes out
                // after the windows are removed.
                if (!PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                    stopSelf();
                    onDestroy();
                    sendBroadcast(new Intent("com.elretec.world.unlock"));
                }
                break;
            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                AppActions.shareApp(context);
                break;
            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                AppActions.rateApp(context);
                break;
            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;
        }
    }


    /**
     * Can run more than once, because the click handlers call it directly before the system does.
     * Removing views that are not attached throws, and the exception is logged rather than
     * rethrown.
     */
    @Override
    public void onDestroy() {
        try {
            if (contentView != null && windowManager != null) {
                windowManager.removeView(overlayView);
                windowManager.removeView(contentView);
            }
        } catch (Exception ex) {
             DebugLog.loge(ex);
        }
        try {
            // pagerAdapter is null when bindWeather never ran, and the resulting exception is
            // ignored.
            pagerAdapter.release();
        } catch (Exception e) {

        }
        super.onDestroy();
    }



    @Override
    public void onSuccess(RequestType type, String response, String extra) {
        // The reply is parsed and stamped with the current time, so refreshWeather reuses it for
        // the next 15 minutes. A null parse result binds and saves nothing.
        if (type.equals(RequestType.LOCK_WEATHER)) {
            refreshLayout.setRefreshing(false);
            weatherEntity  = WeatherFormatter.parseWeatherEntity(response);
            if(weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                weatherEntity.setAddressFormatted(currentAddress.getFormatted_address());
                bindWeather(weatherEntity);
                if (currentAddress != null) {
                    weatherEntity.setAddressFormatted(currentAddress.getFormatted_address());
                    // Saved under the coordinates of the address that started the request, which
                    // is where refreshWeather looks it up.
                    ApplicationModules.getInstance().saveWeatherData(LockScreen.this,
                            currentAddress.getGeometry().getLocation().getLat(),
                            currentAddress.getGeometry().getLocation().getLng(), weatherEntity);
                }
            }
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * The background always follows the current icon. The adapter is created once, with a null
     * entity if no weather is known yet, and each call then refreshes the pages with the given
     * entity, which may be null.
     */
    private void bindWeather(WeatherEntity weatherEntity) {
         if (weatherEntity != null) {
            final int resource = WeatherFormatter.getWeatherIcon(weatherEntity.getCurrently().getIcon());
            background.setImageResource(resource);
            final String address = weatherEntity.getAddressFormatted();
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenAdapter(this, weatherEntity, address, LockScreen.this, LockScreen.this, LockScreen.this, helper, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        } else if (pagerAdapter == null) {
            pagerAdapter = new LockScreenAdapter(this, null, null, LockScreen.this, LockScreen.this, LockScreen.this, helper, viewPager);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
        }
        pagerAdapter.refreshPages(weatherEntity);
        // The page and swipe listeners are added once, so a swipe dismisses once.
        if (listenersAdded) return;
        listenersAdded = true;
        // Switches the dismiss swipe direction whenever the shown page changes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                updateSwipeForPage();
            }
        });


        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout parent) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // A fully opened swipe closes the lock screen.
                dismissLockScreen();
            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {

                // A swipe that closes without dismissing restores full opacity.
                viewPager.setAlpha(1.0f);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

                // The pager fades as the surface moves; for example, a left offset of 150 px gives
                // alpha (300 - 150) / 300 = 0.5, and 0 px gives 1.0.
                viewPager.setAlpha((float) (300 - Math.abs(leftOffset)) / 300);
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float surfaceLeft, float surfaceTop) {

            }
        });


    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Failed requests only stop the spinner, keeping whatever weather is already shown.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String message) {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Uses the same launch rules as the camera button, then stops the service and removes the
     * overlay.
     */
    @Override
    public void onAdFinished() {
        if (WeatherFormatter.isAppInstalled(context, "com.elretec.world")) {
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.elretec.world");
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            if (!BaseApplication.isReady()) {
                MainActivity.getInstance().finish();
                Intent adsIntent = new Intent(LockScreen.this, MainActivity.class);
                adsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(adsIntent);
            }
        }
        stopSelf();
        onDestroy();
    }

    @Override
    public void disallowTouchIntercept() {
        // Stops the pager's parents, including the swipe layout, from intercepting the current
        // touch gesture, so the child handling it keeps it.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }


    @Override
    public void dismissLockScreen() {
        // Removes the windows at once through the direct onDestroy call instead of waiting for the
        // system to destroy the service.
        stopSelf();
        onDestroy();
    }
}
