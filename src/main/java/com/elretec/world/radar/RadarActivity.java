/*
 * Shows a weather radar map in a WebView for the address name passed in the launching intent, with
 * a menu for switching the radar overlay and an optional banner ad. RadarPresenter, attached in
 * onCreate, calls back through RadarView: onRadarUrlReady loads the page and onAddressChanged
 * fills the title bar. Once a page has been handed to the WebView, an overlay change from the drop
 * menu is applied by injected JavaScript instead of a reload. updateLayoutSizes publishes the map
 * size to RadarUtils and asks the presenter to reload when the banner or navigation-bar height
 * changes, so callers pass new heights in first and store them in fields only afterwards.
 */
package com.elretec.world.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elretec.world.FeatureFlags;
import com.elretec.world.R;
import com.elretec.world.base.BaseActivity;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.AppSettings;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.radar.RadarType;
import com.elretec.world.radar.menu.RadarDropMenu;
import com.elretec.world.utils.AdFactory;
import com.elretec.world.utils.NavigationBarHelper;
import com.elretec.world.utils.ScreenUtils;
import com.elretec.world.utils.radar.RadarRepository;
import com.elretec.world.utils.radar.RadarUtils;
import com.elretec.world.weather.ForecastType;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class RadarActivity extends BaseActivity implements RadarView {

    @BindView(R.id.btn_back_radar)
    LinearLayout btnBackRadar;
    @BindView(R.id.tv_address_radar)
    TextView tvAddressRadar;
    @BindView(R.id.tv_type_radar)
    TextView tvTypeRadar;
    @BindView(R.id.iv_drop_menu)
    ImageView ivDropMenu;
    @BindView(R.id.iv_close_radar)
    ImageView ivCloseRadar;
    @BindView(R.id.btn_drop_menu_radar)
    LinearLayout btnDropMenuRadar;
    @BindView(R.id.view_title_radar)
    LinearLayout viewTitleRadar;
    @BindView(R.id.web_view_radar)
    WebView webViewRadar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.btn_radar_reload)
    ImageView btnRadarReload;
    @BindView(R.id.btn_radar_gift)
    ImageView btnRadarGift;
    @BindView(R.id.fr_drop_menu_radar)
    FrameLayout frDropMenuRadar;
    @BindView(R.id.rl_content_radar)
    RelativeLayout rlContentRadar;
    @BindView(R.id.ll_ads_radar)
    LinearLayout llAdsRadar;

    private Context activityContext;
    /**
     * Menu state that toggleDropMenu flips; the overlay and the open and close icons are shown or
     * hidden to match it.
     */
    private boolean dropMenuOpen = false;
    private String addressName;
    private RadarPresenter radarPresenter;
    private RadarDropMenu dropMenuView;
    private InterstitialAd interstitialAd;
    private boolean navBarAdjusted = false;
    private Handler handler;
    /**
     * Set as soon as onRadarUrlReady hands a page to the WebView, not when loading finishes; it
     * decides between script injection and a full reload.
     */
    private boolean pageLoaded = false;
    private int bannerHeight = 0; // 0 or 50
    /**
     * Navigation-bar height in dp last passed to updateLayoutSizes, or 0 while the bar is hidden.
     */
    private int navBarHeight = 0;
    private int extraOffset = 0;

    /**
     * Runs 90 seconds after a page starts loading: it stops the load and hides the progress
     * overlay, while the WebView stays hidden because only onPageFinished makes it visible.
     */
    Runnable loadTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        ButterKnife.bind(this);

        activityContext = this;
        readAddressName();

        // The presenter must exist before updateLayoutSizes, which may call loadRadar on it. With
        // (0, 0) both heights match the initial fields, so that call only sets RadarUtils.widthDp
        // and heightDp before refresh().
        radarPresenter = new RadarPresenter(activityContext, addressName);
        radarPresenter.attachView(this);
        updateLayoutSizes(0, 0);
        radarPresenter.refresh();
        setupImmersiveMode();
        loadBanner();
    }

    /**
     * addressName stays null when the extra is absent, and is passed to the presenter that way.
     */
    private void readAddressName() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("ADDRESS_NAME")) {
                addressName = getIntent().getStringExtra("ADDRESS_NAME");
            }
        }
    }

    @OnClick(R.id.btn_back_radar)
    void onBack() {
        this.onBackPressed();
    }

    private void toggleDropMenu() {
        // Closing is always allowed. Opening needs a network connection; otherwise only a toast is
        // shown and dropMenuOpen is unchanged.
        if (dropMenuOpen || UtilsLib.isNetworkConnect(activityContext)) {
            dropMenuOpen = !dropMenuOpen;

            if (dropMenuOpen)
                showDropMenu();
            else hideDropMenu();
        } else {
            UtilsLib.showToast(activityContext, activityContext.getString(R.string.network_not_found));
        }

    }

    private void showDropMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);

        if(frDropMenuRadar!=null){
            // A new menu view is created on every open, with this activity passed as the second
            // argument; hideDropMenu removes it again with removeAllViews.
            dropMenuView = new RadarDropMenu(getContext(), this);
            frDropMenuRadar.addView(dropMenuView);
        }
    }

    private void hideDropMenu() {
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);

    }

    /**
     * Both the open and the close icon lead here, and which one is visible follows dropMenuOpen.
     */
    @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar})
    void onShowMenuRadarOverlayType() {
        toggleDropMenu();
    }

    @OnClick(R.id.btn_radar_reload)
    void onReload() {
        radarPresenter.loadRadar();
    }

    @OnClick(R.id.btn_radar_gift)
    void onShowGift() {
        // Does nothing until an interstitial has loaded.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onRadarTypeSelected(RadarType type) {
        // Selecting a type closes the menu, so dropMenuOpen is reset here directly instead of
        // going through toggleDropMenu.
        dropMenuOpen = false;
        tvTypeRadar.setText(type.title);
        hideDropMenu();

        // With a page already in the WebView, the overlay is switched by running a script built by
        // RadarUtils for this type through a javascript: URL; before that, a full load is
        // requested instead.
        if (pageLoaded) {
            String javascriptTemplate = RadarUtils.getScript(getContext(), type.type);
            String method = RadarUtils.getMethodName(type.type);
            String finalScript = RadarUtils.buildScript(method, javascriptTemplate);
            String js = "javascript:" + finalScript;
            webViewRadar.loadUrl(js);
        } else {
            radarPresenter.loadRadar();
        }
    }

    @Override
    public void onRadarUrlReady(String url) {
        pageLoaded = true;
        // JavaScript is enabled so that the scripts injected by onRadarTypeSelected can run; a
        // color of 0 makes the background transparent.
        webViewRadar.getSettings().setJavaScriptEnabled(true);
        webViewRadar.setBackgroundColor(0);

        // When RadarRepository.useHtmlData is set, the url argument holds page markup and is
        // loaded with an empty base URL; otherwise it is an address, and zoom and content access
        // are turned on.
        if (RadarRepository.useHtmlData) {
            webViewRadar.loadDataWithBaseURL("", url, "text/html", "UTF-8", null);
            webViewRadar.getSettings().setAppCacheEnabled(true);
        } else {
            webViewRadar.loadUrl(url);

            webViewRadar.getSettings().setBuiltInZoomControls(true);
            webViewRadar.getSettings().setSupportZoom(true);
            webViewRadar.getSettings().setAllowContentAccess(true);
        }

        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    // Errors while updating the percentage label are ignored.
                    tvProgress.setText(newProgress + "%");
                } catch (Exception ex) {
                }
            }
        });

        webViewRadar.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DebugLog.loge("url: " + url);
                // Every load hides the map behind the progress overlay and restarts the 90 second
                // timeout.
                webViewRadar.setVisibility(View.GONE);
                rlProgress.setVisibility(View.VISIBLE);
                startLoadTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    rlProgress.setVisibility(View.GONE);
                    webViewRadar.setVisibility(View.VISIBLE);
                    // The handler is created here too if it does not exist yet; removing the
                    // callback cancels the pending timeout.
                    if (handler == null) {
                        handler = new Handler();
                    }
                    handler.removeCallbacks(loadTimeoutRunnable);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });

    }

    private void startLoadTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        // Removing first keeps at most one timeout pending when loads start back to back; 90000 ms
        // is 90 seconds.
        handler.removeCallbacks(loadTimeoutRunnable);
        handler.postDelayed(loadTimeoutRunnable, 90000);
    }

    @Override
    public void onAppSettingsChanged(AppSettings settings) {

    }

    @Override
    public void onAddressChanged(Address address) {
        tvAddressRadar.setText(address.getFormatted_address());
        // The radar title comes from the radar type saved in PreferenceHelper, not from the
        // address.
        tvTypeRadar.setText(RadarUtils.getRadarTitle(activityContext, PreferenceHelper.getRadarType(activityContext)));

    }

    public void loadBanner() {

        // The gift button is always hidden here. The banner is requested only when ads are enabled
        // and a network connection exists.
        btnRadarGift.setVisibility(View.GONE);
        if (FeatureFlags.adsEnabled) {
            if (UtilsLib.isNetworkConnect(activityContext)) {
                // The banner goes into the static ForecastType.bannerAdView, so its reference is
                // shared beyond this activity.
                ForecastType.bannerAdView = AdFactory.createBanner(getContext(), new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // The layout is resized before bannerHeight is updated, so updateLayoutSizes
                        // sees the change from the old value and reloads the map.
                        updateLayoutSizes(0, navBarHeight);
                        bannerHeight = 0;
                        if (ForecastType.bannerAdView != null) {
                            ForecastType.bannerAdView.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Example: bannerHeight is still 0, so the call with 50 differs from it
                        // and reloads the map for the smaller space; bannerHeight becomes 50 only
                        // afterwards.
                        updateLayoutSizes(50, navBarHeight);
                        bannerHeight = 50;
                        if (ForecastType.bannerAdView != null) {
                            ForecastType.bannerAdView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                AdFactory.attachAdView(llAdsRadar, ForecastType.bannerAdView);
            }
        }
    }

    private void setupImmersiveMode() {
        // The navigation bar is hidden only on devices that have one, and the visibility observer
        // is skipped only on a device that is both LGE and Nexus 5.
        if (ScreenUtils.hasNavigationBar(getResources())) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            if (!Build.MANUFACTURER.equalsIgnoreCase("LGE") || !Build.MODEL.equalsIgnoreCase("Nexus 5")) {
                NavigationBarHelper.observe(RadarActivity.this, new NavigationBarHelper.VisibilityListener() {
                    @Override
                    public void onVisibilityChanged(boolean visible) {
                        // navBarAdjusted lets each shown or hidden transition apply once, so
                        // repeated callbacks with the same visibility do nothing.
                        if (visible && !navBarAdjusted) {
                            navBarAdjusted = true;
                            // Example: a real height of 1920 px and a visible height of 1776 px
                            // give 1920 - 1776 - 48 = 96 px before conversion.
                            int screenHeight = ScreenUtils.getRealScreenHeight(getContext());
                            int rectHeight = ScreenUtils.getScreenHeight(getContext());
                            // In dp, as updateLayoutSizes takes it.
                            int navHeight = (int) UtilsLib.convertPixelsToDp(getContext(), screenHeight - rectHeight - 48); // status hide navigation
                            // Passed before navBarHeight is updated, so updateLayoutSizes sees the
                            // change and reloads.
                            updateLayoutSizes(bannerHeight, navHeight);
                            DebugLog.loge("navHeight: " + navHeight);
                            navBarHeight = navHeight;
                        } else if (!visible && navBarAdjusted) {
                            navBarAdjusted = false;
                            updateLayoutSizes(bannerHeight, 0);
                            navBarHeight = 0;
                        }
                    }
                });
            }
        }
    }

    /**
     * Heights are in dp. Without a navigation bar, the map height is the screen height minus the
     * status bar and 56 dp plus the banner height; with one, the real screen height is used and
     * the navigation height is also subtracted. Example: a 50 dp banner and no bar remove 106 dp
     * plus the status bar.
     */
    private void updateLayoutSizes(int adHeight, int navBarHeight) {
        int screenWidth = ScreenUtils.getScreenWidth(activityContext);
        int screenHeight = ScreenUtils.getScreenHeight(activityContext) - (UtilsLib.convertDPtoPixel(activityContext, 56 + adHeight) + ScreenUtils.getStatusBarHeight(activityContext));

        if (ScreenUtils.hasNavigationBar(getResources())) {
            int screenHeightAfterRemoveNav = ScreenUtils.getRealScreenHeight(activityContext); // includeNav
            screenHeight = screenHeightAfterRemoveNav - (UtilsLib.convertDPtoPixel(activityContext, adHeight + (56 + navBarHeight)) + ScreenUtils.getStatusBarHeight(activityContext));

        }
        // The results are published in dp through static RadarUtils fields.
        RadarUtils.widthDp = (int) UtilsLib.convertPixelsToDp(activityContext, screenWidth);
        RadarUtils.heightDp = (int) UtilsLib.convertPixelsToDp(activityContext, screenHeight);

        // Only a change against the stored heights triggers a reload; callers update bannerHeight
        // and navBarHeight after this call, so the comparison sees the old values.
        if (bannerHeight != adHeight || this.navBarHeight != navBarHeight) {
            radarPresenter.loadRadar();
        }

    }


    @Override
    protected void onDestroy() {
        try {
            // The load and its pending timeout are stopped and the presenter detached before
            // super.onDestroy().
            if (handler != null) handler.removeCallbacks(loadTimeoutRunnable);
            webViewRadar.stopLoading();
            radarPresenter.detachView();
        } catch (Exception e) {
        }
        // super.onDestroy() still runs if the cleanup above throws, because those exceptions are
        // swallowed.
        super.onDestroy();

    }
}
