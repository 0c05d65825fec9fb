/*
 * Builds and fills a floating weather card for the first stored address, shown as a system alert
 * window that needs no activity. show() inflates and binds the layout, builds the settings link
 * text and creates a non-cancelable dialog. It then shows the dialog and calls loadWeather, which
 * reads stored weather, fills date, time, temperature, wind and precipitation, and dismisses on
 * any failure. The owner passes a dismiss listener and calls unbindViews after dismissal.
 * showInstallAd and showContentAd attach ad views at any time and enlarge the background. The
 * buttons start MainActivity where needed, stop the LockScreen service and dismiss.
 */
package com.elretec.world.news;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.elretec.world.BaseApplication;
import com.elretec.world.MainActivity;
import com.elretec.world.R;
import com.elretec.world.database.ApplicationModules;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.WindSpeed;
import com.elretec.world.models.weather.Currently;
import com.elretec.world.models.weather.DataDay;
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.service.LockScreen;
import com.elretec.world.utils.AdFactory;
import com.elretec.world.utils.TimeFormatter;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.weather.customview.TextViewIos;
import com.jrummyapps.android.util.HtmlBuilder;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class WeatherNewsDialog {

    /**
     * Set by show(); every other method relies on it, so show must run first.
     */
    private Context context;

    private Unbinder unbinder;

    /**
     * Null before show and after dismissDialog; show() checks it after loadWeather to detect a
     * failed load.
     */
    private Dialog dialog;

    @BindView(R.id.tv_address_name)
    TextView tvAddressName;
    @BindView(R.id.tvTemperature)
    TextViewIos tvTemperature;
    @BindView(R.id.tvTypeTemperature)
    TextView tvTypeTemperature;
    @BindView(R.id.tvMinTemperature)
    TextView tvMinTemperature;
    @BindView(R.id.tvMaxTemperature)
    TextView tvMaxTemperature;
    @BindView(R.id.tvSummary)
    TextView tvSummary;
    @BindView(R.id.tvDate)
    TextView tvDate;

    @BindView(R.id.iv_background_weather_news)
    ImageView ivBackgroundWeatherNews;
    @BindView(R.id.container_weather_news)
    CardView containerWeatherNews;
    @BindView(R.id.ivPrecipType)
    ImageView ivSummary;
    @BindView(R.id.tvHour)
    TextView tvHour;
    @BindView(R.id.tvHourType)
    TextView tvHourType;
    @BindView(R.id.ll_turn_off_feature)
    LinearLayout llTurnOffFeature;
    @BindView(R.id.tv_link_app_settings)
    TextView tvLinkToAppSettings;
    @BindView(R.id.tvWind)
    TextView tvWind;
    @BindView(R.id.tv_rain_probability)
    TextView tvRainProbability;
    @BindView(R.id.ll_ads_weather_news)
    LinearLayout llAdsWeatherNews;

    /**
     * Read by loadWeather from ApplicationModules for the first address, not taken from the
     * caller.
     */
    private WeatherEntity weather;
    private Currently currently;
    private Address address;

    /**
     * Milliseconds added to the current time for the date and clock labels; loadWeather sets it to
     * the selected zone's current offset.
     */
    private int timeOffset = 0;

    public void show(Context context, DialogInterface.OnDismissListener onDismissListener) {
        try {
            DebugLog.loge("");

            this.context = context;
            // Inflated with a null parent because the view becomes the dialog's content below.
            View view = LayoutInflater.from(context).inflate(R.layout.view_weather_news, null);
            // Binding must precede any use of the annotated fields, including tvLinkToAppSettings
            // a few lines down.
            unbinder = ButterKnife.bind(this, view);
            HtmlBuilder htmlBuilder = new HtmlBuilder();
            // Produces one HTML string: white description text, a space, then the settings label
            // underlined in a separate colour.
            htmlBuilder.font().color(Color.WHITE).text(context.getString(R.string.lbl_turn_off_feature_description))
                    .close().append(" ");
            htmlBuilder.u().font().color(Color.parseColor("#42A8D0"))
                    .text(context.getString(R.string.lbl_app_settings))
                    .close();

            // API 24 and later take the mode flag; older releases only offer the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvLinkToAppSettings.setText(Html.fromHtml(htmlBuilder.toString(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvLinkToAppSettings.setText(Html.fromHtml(htmlBuilder.toString()));
            }

            dialog = new Dialog(this.context);
            // Must come before setContentView, since a window feature cannot be requested after
            // content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Transparent window background so only the card layout is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back presses and outside taps do nothing; only the buttons or a failed load close
            // it, and each route reaches the dismiss listener.
            dialog.setCancelable(false);
            dialog.setContentView(view);
            // The system alert window type lets a caller without an activity window, such as a
            // service, draw the dialog over other apps, which requires the overlay permission.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.setOnDismissListener(onDismissListener);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // Starts from the window's current attributes so only width, height and gravity
            // change.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);

            // Shown first, so that a failed load can dismiss it (which stops GetDataService through
            // the dismiss listener); the views are filled before it is drawn.
            dialog.show();
            loadWeather();
            // dismissDialog nulls the field, so null here means loadWeather closed the dialog.
            if (dialog == null) {
                return;
            }

            if (WeatherNewsHelper.canShowTurnOffDescription(this.context)) {
                llTurnOffFeature.setVisibility(View.VISIBLE);
            } else {
                llTurnOffFeature.setVisibility(View.GONE);
            }
            // These run only after a successful show and load; a failure above skips both updates.
            WeatherNewsHelper.markWeatherNewsShownToday(this.context);
            WeatherNewsHelper.incrementTurnOffCount(this.context);

        } catch (Exception e) {
            // Exceptions are only logged, so the caller cannot tell whether the dialog appeared.
            DebugLog.loge(e);
        }
    }

    public void unbindViews() {
        // Call only when the dialog is finished with: GetDataService does so in onDismiss and then
        // drops its reference.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public void showInstallAd(NativeAppInstallAdView nativeAppInstallAdView) {
        // Null views are ignored; otherwise the ad goes into the ad container and the background
        // grows to 310 + 160 = 470 dp.
        if (nativeAppInstallAdView != null) {
            AdFactory.attachAdView(llAdsWeatherNews, nativeAppInstallAdView);
            setBackgroundHeight(160);
        }
    }

    public void showContentAd(NativeContentAdView nativeContentAdView) {
        // Content ads get 180 dp, so the background becomes 310 + 180 = 490 dp.
        if (nativeContentAdView != null) {
            AdFactory.attachAdView(llAdsWeatherNews, nativeContentAdView);
            setBackgroundHeight(180);
        }
    }

    private void setBackgroundHeight(int adHeightDp) {
        // The cast requires the background image to sit in a FrameLayout; the dp total is
        // converted to pixels for the current screen density.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivBackgroundWeatherNews.getLayoutParams();
        lp.height = UtilsLib.convertDPtoPixel(context, 310 + adHeightDp);
        ivBackgroundWeatherNews.setLayoutParams(lp);
    }

    public void loadWeather() {
        // The card stays hidden until the weather, current and first daily entries have been read
        // without error.
        containerWeatherNews.setVisibility(View.GONE);
        List<Address> addressList = ApplicationModules.getAddressList(context);
        if (addressList == null || addressList.isEmpty()) {
            // Closing the dialog here also fires the dismiss listener passed to show().
            dismissDialog();
            return;
        }

        try {
            //get current address
            address = addressList.get(0);
            // A null entity or empty daily data throws inside this try and ends in dismissDialog
            // in the catch.
            weather = ApplicationModules.getInstance().getWeatherData(context,
                    address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());
            currently = weather.getCurrently();
            DataDay today = weather.getDaily().getData().get(0);

            containerWeatherNews.setVisibility(View.VISIBLE);

            try {
                timeOffset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
            }


            // Both branches compute the zone's current offset from UTC in ms, raw offset plus DST
            // savings while daylight time applies; e.g. a zone one hour ahead with one hour of DST
            // gives 3600000 + 3600000 = 7200000 in summer. The current address uses the device
            // zone, any other address the weather's zone ID.
            if (address.isCurrentAddress) {
                int timeZoneOffset = TimeZone.getDefault().getRawOffset();
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    timeZoneOffset = timeZoneOffset + TimeZone.getDefault().getDSTSavings();
                }

                if (timeOffset != timeZoneOffset) {
                    timeOffset = timeZoneOffset;
                }
            } else {
                // An unrecognised ID gives GMT, making the offset 0.
                TimeZone timeZone = TimeZone.getTimeZone(weather.getTimezone());
                int timeZoneOffset = timeZone.getRawOffset();
                if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                    timeZoneOffset = timeZoneOffset + timeZone.getDSTSavings();
                }

                if (timeOffset != timeZoneOffset) {
                    timeOffset = timeZoneOffset;
                }

            }

            int weatherIcon = WeatherFormatter.getWeatherIcon(currently.getIcon());
            // A summary containing "Humid" replaces the icon mapped from the icon code with the
            // humidity drawable.
            if (currently.getSummary().contains("Humid")) {
                weatherIcon = R.drawable.humidity;
            }

            int backgroundIcon = WeatherFormatter.getBackgroundResource(currently.getIcon());
            ivBackgroundWeatherNews.setImageResource(backgroundIcon);
            ivSummary.setImageResource(weatherIcon);

            //Date
            tvDate.setText(TimeFormatter.formatWithOffset(timeOffset, "EEE." + WeatherFormatter.getDatePattern(context)));
            // The 24-hour text is set first and replaced below when 12-hour format is on, with the
            // AM/PM marker going into tvHourType.
            tvHour.setText(TimeFormatter.formatWithOffset(timeOffset, "HH:mm"));
            tvHourType.setText("");

            if (WeatherFormatter.is12HourFormat(context)) {
                tvHour.setText(TimeFormatter.formatWithOffset(timeOffset, "hh:mm"));
                tvHourType.setText(TimeFormatter.formatWithOffset(timeOffset, "a"));
            }

            //Summary
            tvSummary.setText(WeatherFormatter.translateSummary(currently.getSummary(), context));
            //Address name
            tvAddressName.setText(address.getFormatted_address());

            //Temperature
            if (WeatherFormatter.isFahrenheit(context)) {
                // The stored temperature is shown as-is for Fahrenheit and through
                // fahrenheitToCelsius otherwise, then rounded; e.g. 68.4 shows as 68 F or,
                // converted, 20 C.
                tvTemperature.setText("" + Math.round(currently.getTemperature()));
                tvMinTemperature.setText("" + Math.round(today.getTemperatureMin()));
                tvMaxTemperature.setText("" + Math.round(today.getTemperatureMax()));
                tvTypeTemperature.setText("F");

            } else {
                // Only the main value goes through toTemperatureText; min and max are plain
                // rounded numbers.
                tvTemperature.setText(WeatherFormatter.toTemperatureText(
                        Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature()))
                ));
                tvMinTemperature.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(today.getTemperatureMin())));
                tvMaxTemperature.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(today.getTemperatureMax())));
                tvTypeTemperature.setText("C");

            }

            StringBuilder windSpeed = new StringBuilder();
            // The unit defaults to Kmh, so a missing preference shows km/h; 10 through mphToKmh
            // gives 16. Any value other than Kmh or Ms falls to the last branch, which prints the
            // speed unconverted with the miles label.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                windSpeed.append(String.valueOf(Math.round(WeatherFormatter.mphToKmh(currently.getWindSpeed()))));
                windSpeed.append(" ").append(context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                windSpeed.append(String.valueOf(Math.round(WeatherFormatter.mphToMs(currently.getWindSpeed()))));
                windSpeed.append(" ").append(context.getString(R.string.distance_ms));
            } else {
                windSpeed.append(String.valueOf(Math.round(currently.getWindSpeed())));
                windSpeed.append(" ").append(context.getString(R.string.distance_mi));
            }

            // The direction derived from the bearing follows a comma, whatever unit was chosen.
            windSpeed.append(", ").append(WeatherFormatter.getWindDirection(currently.getWindBearing(), context));
            tvWind.setText(windSpeed.toString());

            StringBuilder precipitationDescription = new StringBuilder();
            // Produces "(type) N%": a probability of "0.357" becomes 35 by truncation, and a null
            // or unparsable value gives 0.
            precipitationDescription.append("(").append(WeatherFormatter.getPrecipTypeName(context, currently.getPrecipType())).append(")");
            try {
                float probability = Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability());
                precipitationDescription.append(" ").append((int) (probability * 100f));
            } catch (NumberFormatException e) {
                precipitationDescription.append(" ").append(0);
            }
            precipitationDescription.append("%");
            tvRainProbability.setText(precipitationDescription.toString().trim());

        } catch (Exception e) {
            // Any failure while reading or formatting closes the dialog, which makes show() stop
            // early and fires the dismiss listener.
            dismissDialog();
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    private void dismissDialog() {
        // Only a showing dialog is dismissed and cleared; otherwise the field keeps its value.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void stopLockScreen() {
        try {
            // Stops the LockScreen service only when WeatherFormatter reports it running; failures
            // are only logged.
            if (WeatherFormatter.isServiceRunning(context, LockScreen.class)) {
                context.stopService(new Intent(context, LockScreen.class));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    //open app settings
    @OnClick(R.id.tv_link_app_settings)
    void onOpenAppSettings() {
        // When BaseApplication.isReady() is false, starts MainActivity with the OPEN_APP_SETTINGS
        // extra. NEW_TASK is required because the context is not an activity, as with
        // GetDataService. The lock screen service is stopped and the dialog dismissed either way.
        if (!BaseApplication.isReady()) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("OPEN_APP_SETTINGS", "OPEN_APP_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
        stopLockScreen();
        dismissDialog();
    }

    //button got it
    @OnClick(R.id.btn_got_it)
    void onGotIt() {
        // Only closes the dialog; the dismiss listener handles the rest.
        dismissDialog();
    }

    @OnClick(R.id.btn_more_details)
    void onMoreDetails() {
        // Same as onOpenAppSettings without the extra, so MainActivity opens on its normal screen.
        if (!BaseApplication.isReady()) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
        stopLockScreen();
        dismissDialog();
    }
}
