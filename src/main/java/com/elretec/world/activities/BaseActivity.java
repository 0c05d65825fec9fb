package com.elretec.world.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elretec.world.request.RequestType;
import com.elretec.world.request.WeatherCallback;

import java.util.Iterator;

/**
 * Base screen that records the latest created or resumed activity, guards finishing on the back
 * key, and gives the request callbacks empty defaults.
 */
public class BaseActivity extends AppCompatActivity implements Response.ErrorListener, WeatherCallback {
    /**
     * Set in onCreate and onResume and never cleared here, so it can still refer to an activity
     * that has already finished.
     */
    private static BaseActivity currentActivity = null;
    private boolean finishCalled = false;

    // Hides the soft keyboard when a touch ends outside the focused EditText
    public boolean dispatchTouchEvent(MotionEvent event) {
        View view = this.getCurrentFocus();
        // The touch is dispatched first, so the focus read below is the one after the touch has
        // been handled.
        boolean ret = super.dispatchTouchEvent(event);
        View w = this.getCurrentFocus();
        // A touch that took the focus away with no view taking it leaves nothing to measure.
        if(view instanceof EditText && w != null) {
            int[] scrcoords = new int[2];
            w.getLocationOnScreen(scrcoords);
            // This converts the touch into the parent's coordinates. For example, with left 20 at
            // screen x 40, a raw x of 100 gives x = 80.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];
            // The keyboard is hidden only when a touch is released
            // outside the field.
            if(event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(this.getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ignored) {
                }
            }
        }

        return ret;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Passing null means the saved bundle is never handed to the framework, so its saved view
        // and fragment state is not restored.
        super.onCreate(null);
        currentActivity = this;
    }

    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    // Forwards the result to every attached fragment
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Iterator<Fragment> iterator = this.getSupportFragmentManager().getFragments().iterator();

            while(iterator.hasNext()) {
                Fragment fragment = iterator.next();
                if(fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception ignored) {
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onStop() {
        super.onStop();
        // Cleared on stop so finishOnce can finish the activity again after it comes back.
        this.finishCalled = false;
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean r = false;
        switch(keyCode) {
            // The back key goes to onBackPressedAction and returns false.
            case KeyEvent.KEYCODE_BACK:
                this.onBackPressedAction();
                break;
            default:
                r = super.onKeyDown(keyCode, event);
        }

        return r;
    }

    public Context getContext() {
        return this;
    }

    // What the back key does; here it finishes the activity once
    public synchronized void onBackPressedAction() {
        finishOnce();
    }

    public void onSuccess(RequestType type, String response, String errorMessage) {
    }

    public void onErrorResponse(VolleyError error) {
    }

    public void onError(RequestType type, int responseCode, String errorMessage) {
    }

    public static BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    // Finishes the activity only once until it is stopped again
    protected synchronized void finishOnce() {
        if(!this.finishCalled) {
            this.finishCalled = true;
            super.finish();
        }

    }
}
