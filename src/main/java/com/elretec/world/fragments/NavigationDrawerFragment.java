/*
 * Navigation drawer panel that shows menu rows and settings toggles, persists toggle changes
 * through PreferenceHelper and triggers their side effects (notifications, widgets, lock-screen
 * service, weather news). Setup runs in order: onAttach takes the activity as
 * NavigationDrawerCallbacks, onCreate registers an unlock broadcast receiver and an EventBus
 * subscription, onCreateView builds the toggles and their listeners, and the activity calls setUp
 * to wire the DrawerLayout. Toggle states are later re-read from preferences by onResume, the
 * unlock receiver, the EventBus handler and the unit-change callbacks. The suppressListener flag
 * is shared by all code that sets the lock-screen toggle programmatically and is consumed by that
 * toggle's listener.
 */
package com.elretec.world.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elretec.world.FeatureFlags;
import com.elretec.world.MainActivity;
import com.elretec.world.R;
import com.elretec.world.custom.UnitSettingsDialog;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.Event;
import com.elretec.world.models.Settings;
import com.elretec.world.news.WeatherNewsHelper;
import com.elretec.world.service.ServiceLockScreen;
import com.elretec.world.utils.AppActions;
import com.elretec.world.utils.LockScreenManager;
import com.elretec.world.utils.NotificationChecker;
import com.elretec.world.utils.NotificationHelper;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.weather.ForecastType;
import com.elretec.world.weather.listener.LockScreenListener;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends BaseWeatherFragment implements View.OnClickListener ,LockScreenListener {

    /**
     * Preference key for whether the user has learned about the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private static ActionBarDrawerToggle drawerToggle;
    /**
     * Set in onCreate; onCreateView, onDestroy and the delayed unit dialog runnable all use it.
     */
    private MainActivity hostActivity;

    /**
     * Static, so both fields are shared by every instance; setUp assigns them, and the location
     * item uses drawerLayout without a null check.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    private boolean drawerLearned;

    private View rootView;
    private ToggleButton temperatureToggle, timeFormatToggle, dailyNewsToggle;
    private View fullVersionLayout;
    private ToggleButton lockScreenToggle;
    private ToggleButton notificationToggle;
    private ToggleButton ongoingNotificationToggle;
    private NotificationChecker notificationChecker;
    private String lockSource;
    /**
     * Starts at 1, the home item; onCreate replaces it with the saved value after recreation.
     */
    private int selectedPosition = 1;
    private LockScreenListener lockListener;

    public void setLockListener(LockScreenListener listener) {
        this.lockListener = listener;
    }

    /** Flag to prevent listener triggering during programmatic updates. */
    private boolean suppressListener = false;
    /** The unit dialog was asked for while the activity's state was saved; onResume shows it. */
    private boolean unitSettingsPending = false;

    /**
     * Refresh toggle button states from the saved preferences.
     * Ensures consistent UI even if preferences changed elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only the lock-screen listener reads this flag; the notification listeners run normally
        // if these calls change their toggle's value.
        suppressListener = true;
        // KEY_NOTIFICATION is stored as the string "true" or "false"; unset gives "fail", which
        // parses to false.
        notificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION",this.getActivity())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING",this.getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN",this.getActivity()));
        dailyNewsToggle.setChecked(WeatherNewsHelper.isEnabled(this.getContext()));
        // Cleared explicitly because setChecked with an unchanged value fires no callback that
        // would clear it.
        suppressListener = false;
        // Picks up a unit dialog the delayed runnable could not show because the state was already
        // saved.
        if (unitSettingsPending) {
            unitSettingsPending = false;
            showUnitSettingsDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // dailyNewsToggle stays null until setupViews has run, and this subscription is registered
        // separately, in onCreate(Bundle).
        if (event == Event.WEATHER_NEWS_STATUS_CHANGED && dailyNewsToggle != null) {
            dailyNewsToggle.setChecked(WeatherNewsHelper.isEnabled(this.getContext()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before onCreateView, because setupViews queries it.
        notificationChecker = new NotificationChecker(getContext());

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        drawerLearned = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            // Restores the drawer position written by onSaveInstanceState under the same key.
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        // Throws ClassCastException unless the host is a MainActivity. The receiver is registered
        // on this object so that onDestroy() can unregister it from the same one.
        hostActivity = (MainActivity) getActivity();
        // The receiver refreshes the lock-screen and notification toggles from preferences each
        // time this action is broadcast.
        hostActivity.registerReceiver(unlockReceiver, new IntentFilter("com.elretec.world.unlock"));
        setHasOptionsMenu(true);
        // Paired with the unregister in onDestroy(). Both this and the receiver must be undone there, or
        // they keep a reference to this fragment.
        EventBus.getDefault().register(this);
    }

    private BroadcastReceiver unlockReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            suppressListener = true;
            lockScreenToggle.setChecked(Boolean
                    .valueOf(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity())));
            // Cleared here too: an unchanged value fires no callback that would consume the flag.
            suppressListener = false;
            // Set after the flag is cleared; this toggle's listener does not consult it anyway.
            notificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
        }
    };

    @Override
    public void onDestroy() {
        // Undoes both registrations from onCreate; hostActivity is still set here because onCreate
        // assigned it.
        hostActivity.unregisterReceiver(unlockReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);
        // Also called in onCreate.
        setHasOptionsMenu(true);
        setupViews();
        // Relies on hostActivity having been set in onCreate(Bundle).
        hostActivity.setLockListener(this);
        return rootView;
    }


    public void setupViews() {
        final TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
        try {
            PackageInfo pInfo = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);
            // Any failure is swallowed, leaving tv_version with its layout text.
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + pInfo.versionName);
        } catch (Exception e) {
        }
        final LinearLayout llNavigation, llHome, llShare, llRate, llMoreApp, llLocation, llGetFullVersion,
                llWeatherRadar, llUnitSettings;
        llNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        llHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        llShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        llRate = (LinearLayout) rootView.findViewById(R.id.llRate);
        llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        llLocation = (LinearLayout) rootView.findViewById(R.id.llLocation);
        llGetFullVersion = (LinearLayout) rootView.findViewById(R.id.ll_get_full_version);
        llWeatherRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
        llUnitSettings = (LinearLayout) rootView.findViewById(R.id.ll_unit_settings);
        fullVersionLayout = rootView.findViewById(R.id.rl_get_full_version);
        temperatureToggle = (ToggleButton) rootView.findViewById(R.id.tgTemperature);
        timeFormatToggle = (ToggleButton) rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        notificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);
        dailyNewsToggle = (ToggleButton) rootView.findViewById(R.id.tg_daily_weather_news);

        // Hide radar if below KitKat
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            llWeatherRadar.setVisibility(View.GONE);
        }
        // Áp dụng listener click cho các item trong Navigation Drawer
        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llGetFullVersion.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);

        // Settings are read as JSON from the default preferences; null (absent or malformed) falls
        // back to a new Settings.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS",
                new TypeToken<Settings>(){}.getType(), getContext());
        if (settings == null) {
            settings = new Settings();
        }
        // Read once here and captured by the temperature and time-format listeners: when it is
        // false, toggling those two saves nothing and refreshes nothing.
        boolean isRemember = Boolean.parseBoolean(PreferenceHelper.getStringKey(
                "KEY_REMEMBER", getActivity()));
        // No listener is attached yet, so the initial setChecked calls from here to the else
        // branch below run no side effects.
        if (notificationChecker.isNotificationEnabled()) {
            notificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            notificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }

        // Remember on: states come from the individual preference keys; otherwise they come from
        // the Settings object.
        if (isRemember) {
            timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
            temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", getActivity())));
            notificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
            ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));

        } else {
            timeFormatToggle.setChecked(settings.isTimeFormat12);
            temperatureToggle.setChecked(settings.isTemperatureF);
            notificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }
        temperatureToggle
                .setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isRemember) {
                        if (isChecked) {
                            PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", getActivity());
                        } else {
                            PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "false", getActivity());
                        }
                        // The ongoing notification is cancelled and shown again so it displays the
                        // new unit.
                        if (ongoingNotificationToggle.isChecked()) {
                            NotificationHelper.cancelOngoingNotification(getContext());
                            NotificationHelper.showOngoingNotification(getContext());
                        }
                        WeatherFormatter.updateAllWidgets(getContext());
                        ForecastType.TemperatureUnitNotifier.notifyChanged();
                    }
                });
        timeFormatToggle
                .setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isRemember) {
                        if (isChecked) {
                            PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());
                        } else {
                            PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());
                        }
                        WeatherFormatter.updateAllWidgets(getContext());
                        ForecastType.DateTimeNotifier.notifyTimeFormatChanged();
                        if (ongoingNotificationToggle.isChecked()) {
                            NotificationHelper.showOngoingNotification(getContext());
                        }
                    }
                });
        lockScreenToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Consumes a flag set before a programmatic change. Example: choosing Keep in the off
            // dialog sets the flag and re-checks the toggle; this callback clears the flag and
            // returns without restarting the service.
            if (suppressListener) {
                suppressListener = false;  // Reset flag and skip processing
                return;
            }
            if (!isChecked) {
                showLockScreenOffDialog();
            } else {
                if (WeatherFormatter.canDrawOverlays(getActivity())) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                    // setLockListener must have been called before the user can toggle, since
                    // lockListener is used here without a check.
                    lockListener.onLockStateChanged(true, "LOCK_SETTINGS");
                    startLockScreenService();
                } else {
                    // No overlay permission: KEY_LOCK_SCREEN is not saved, and the flag swallows
                    // the next callback, such as onResume setting the toggle back to the stored
                    // value after the permission screen.
                    suppressListener = true;
                    WeatherFormatter.requestOverlayPermission(getActivity());
                }
            }
        });

        notificationToggle.setOnCheckedChangeListener((buttonView,isChecked) -> {
            // With system notifications disabled only a toast is shown; the toggle keeps its new
            // state without it being saved, and onResume restores it from the preference.
            if (notificationChecker.isNotificationEnabled()) {
                if (isChecked) {
                    NotificationHelper.startDailyNotification(getContext());
                    PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", getActivity());
                } else {
                    NotificationHelper.cancelDailyNotification(getContext());
                    PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", getActivity());
                }
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification,
                        Toast.LENGTH_LONG).show();
            }
        });
        ongoingNotificationToggle
                .setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (notificationChecker.isNotificationEnabled()) {
                        if (isChecked) {
                            NotificationHelper.showOngoingNotification(getContext());
                            PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                        } else {
                            NotificationHelper.cancelOngoingNotification(getContext());
                            PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.txt_enable_notification,
                                Toast.LENGTH_LONG).show();
                    }
                });
        dailyNewsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // The isEnabled checks make programmatic changes no-ops: when the toggle is set to
                // match the stored state, neither branch acts.
                if (!WeatherNewsHelper.isEnabled(getContext())) {
                    WeatherNewsHelper.setEnabled(getContext(), true);
                    ((MainActivity) getContext()).showOverlayPermissionDialog();
                }
            } else {
                if (WeatherNewsHelper.isEnabled(getContext())) {
                    showTurnOffNewsDialog();
                }
            }
        });
        updateFullVersionVisibility();
    }


    public void showTurnOffNewsDialog() {
        // Re-checks the toggle until the user confirms. Trace: unchecking calls this;
        // setChecked(true) reaches the listener with isEnabled still true and does nothing; Turn
        // off then disables news first, so setChecked(false) also does nothing in the listener.
        dailyNewsToggle.setChecked(true);
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative((dialog, which) -> {
                    WeatherNewsHelper.setEnabled(getContext(), false);
                    dailyNewsToggle.setChecked(false);
                })
                .positiveText(R.string.txt_keep)
                .build()
                .show();
    }

    public void updateFullVersionVisibility() {
        // In the pro build the full-version row is hidden; otherwise it keeps its layout
        // visibility.
        if (FeatureFlags.isProVersion) {
            fullVersionLayout.setVisibility(View.GONE);
        }
    }

    private void startLockScreenService() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        // Starts ServiceLockScreen each time, and LockScreenManager only when it reports it is not
        // already running.
        Intent intent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(intent);
        if (!LockScreenManager.getInstance().isRunning(getContext())) {
            LockScreenManager.getInstance().start(getContext());
        }
    }


    private void showLockScreenOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getContext().getString(R.string.txt_turn_off),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming stops the service, saves false and reports the change through
                        // lockListener, which must already be set.
                        getActivity().stopService(
                                new Intent(getActivity(), ServiceLockScreen.class));
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN",false,getActivity());
                        lockListener.onLockStateChanged(false, "LOCK_SETTINGS");
                    }
                });
        builder.setNegativeButton(getContext().getString(R.string.txt_keep),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Mark that the next listener callback is a programmatic revert
                        suppressListener = true;
                        lockScreenToggle.setChecked(true);

                    }
                });
        // The dialog must be answered, since cancelling it would leave the toggle unchecked while
        // KEY_LOCK_SCREEN stays true.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Shows the unit settings dialog.
     * Shown after a 500 ms delay.
     */
    private void showUnitSettingsDialog() {
        // The transaction is built now, removing any earlier "dialog" fragment and joining the
        // back stack, but only committed by show() when the runnable runs.
        final android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        final android.support.v4.app.Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);

        // The Handler is bound to the calling (main) thread's looper, so the runnable runs there
        // 500 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Once the activity has saved its state (the user left within the delay) a commit
                // throws, so the dialog waits for onResume.
                if (hostActivity.getSupportFragmentManager().isStateSaved()) {
                    unitSettingsPending = true;
                } else {
                    UnitSettingsDialog.newInstance().show(transaction, "dialog");
                }
            }
        }, 500);
    }

    private void closeDrawer() {
        if (drawerLayout != null) {
            // Uses the static drawerView from setUp.
            drawerLayout.closeDrawer(drawerView);
        }
    }

    @Override
    public void onClick(View v) {
        // Xử lý sự kiện click cho các item trong Navigation Drawer
        switch (v.getId()) {
            case R.id.llLocation:
                closeDrawer();
                // The drawer stays locked closed after switching to location 0; this code never
                // unlocks it.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;

            case R.id.llHome:
                // Item 1 is the home position, matching the default of selectedPosition.
                selectItem(1, true);
                closeDrawer();
                break;

            case R.id.ll_get_full_version:
                closeDrawer();
                AppActions.openProApp(getContext());
                break;

            case R.id.llMoreApp:
                closeDrawer();
                AppActions.openMoreApps(getContext());
                break;

            case R.id.llShare:
                closeDrawer();
                AppActions.shareApp(getActivity());
                break;

            case R.id.llRate:
                closeDrawer();
                AppActions.rateApp(getContext());
                break;

            case R.id.llWeatherRadar:
                closeDrawer();
                // The radar opens only when the context is a MainActivity; otherwise the click
                // only closes the drawer.
                if (getContext() instanceof MainActivity) {
                    final MainActivity mainActivity = (MainActivity) getContext();
                    mainActivity.openRadar();
                }
                break;

            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettingsDialog();
                break;
        }
    }


    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Both values are written to the static fields, so they are shared with any other
        // instance.
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,  toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Both callbacks stop here when isAdded() is false.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // Saved only the first time the drawer opens; apply() writes asynchronously,
                // unlike the commit() used in PreferenceHelper.
                if (!drawerLearned) {
                    drawerLearned = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };

        // Post the toggle setup to the drawer layout's message queue.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // With the indicator off, the toggle draws no drawer icon on the toolbar.
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails fast when the host does not implement the callbacks; selectItem relies on them
            // being set.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach selectItem still records the position but reports nothing.
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // drawerToggle is static and set only in setUp, so this method needs setUp to have run.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void selectItem(int position, boolean fromWeatherList) {
        // Stored even without callbacks, so onSaveInstanceState keeps the latest choice.
        selectedPosition = position;

        // The drawer is closed only when asked and once setUp has provided it.
        if (drawerLayout != null && fromWeatherList) {
            drawerLayout.closeDrawer(drawerView);

        }
        if (callbacks != null) {
            callbacks.onDrawerItemSelected(position);
        }
    }

    @Override
    public void onLockStateChanged(boolean lock, String source) {
        // Reflects a lock change reported elsewhere without re-running the service start or stop;
        // reset afterwards because an unchanged value fires no callback.
        suppressListener = true;  // Prevent callback from triggering service start/stop
        lockScreenToggle.setChecked(lock);
        suppressListener = false;
        // Records who reported the change, e.g. "LOCK_SETTINGS" from this fragment's own toggle
        // handlers.
        lockSource = source;
    }
    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onDrawerItemSelected(int position);
    }

    @Override
    public void onUnitsRefreshed() {
        super.onUnitsRefreshed();
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // If the value differs, this runs the temperature listener, which with remember on saves
        // the same value back and refreshes widgets, the ongoing notification and unit listeners.
        temperatureToggle.setChecked(Boolean
                .parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", getActivity())));
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // If the value differs, this runs the time-format listener, which with remember on saves
        // the value back and refreshes widgets and time-format listeners.
        timeFormatToggle.setChecked(Boolean
                .parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
    }

}
