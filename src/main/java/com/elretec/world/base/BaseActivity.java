/*
 * Base class for the app's activities. On creation it builds a dialog through WeatherFormatter and
 * registers itself with both ForecastType notifiers; onDestroy dismisses the dialogs, drops them
 * and undoes both registrations. Touches are checked after normal dispatch so the soft keyboard
 * can be hidden, and activity results are passed on to attached fragments. The two notifier
 * callbacks are empty here, so only subclasses that override them react.
 */
package com.elretec.world.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.weather.ForecastType;
import com.elretec.world.weather.listener.touch.UnitsRefreshListener;
import com.elretec.world.weather.listener.scroll.WindSpeedUnitListener;

public abstract class BaseActivity extends AppCompatActivity implements ActivityView,
        UnitsRefreshListener, WindSpeedUnitListener {
    private ProgressDialog progressDialog;
    private com.afollestad.materialdialogs.MaterialDialog dialog;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch because super.dispatchTouchEvent may move it, for example
        // to another field that was tapped. The keyboard check runs only when an EditText held
        // focus as the touch arrived.
        View view = getCurrentFocus();
        boolean dispatch = super.dispatchTouchEvent(ev);

        if (view instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the touch's screen position into the parent's coordinates so it compares
            // with getLeft and getRight: a field at screen x 100 with left 20 and a touch at raw x
            // 90 gives 90 + 20 - 100 = 10, left of 20, so outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // Hide the keyboard when the touch ends outside the focused field
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                            .getWindowToken(), 0);
                } catch (Exception ignored) {
                }
            }
        }
        // The result of the normal dispatch is returned unchanged, so hiding the keyboard never
        // consumes the event.
        return dispatch;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createDialog();
        ForecastType.UnitsRefresher.register(this);
        ForecastType.WindSpeedNotifier.register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Every non-null fragment gets the result, whatever its request code, before the
        // activity's own handling runs.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f != null) {
                f.onActivityResult(requestCode, responseCode, intent);
            }
        }
        super.onActivityResult(requestCode, responseCode, intent);
    }

    private void createDialog() {
        dialog = WeatherFormatter.buildDialog(this);
    }

    public void onReady() {
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void onUnitsRefreshed() {

    }

    @Override
    public void onWindSpeedUnitChanged() {

    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        dismissDialog();
        dialog = null;
        progressDialog = null;
        ForecastType.UnitsRefresher.unregister(this);
        ForecastType.WindSpeedNotifier.unregister(this);
        super.onDestroy();
    }
}
