/*
 * Counts down MainActivity's splash wait. On each tick it ends the wait early once the exit
 * interstitial has loaded; otherwise it hides the splash image after splashDurationMillis, leaving
 * the loading overlay. onFinish ends the wait when the full time runs out.
 */
package com.elretec.world;

import android.os.CountDownTimer;
import android.view.View;

class SplashTimer extends CountDownTimer {
    final MainActivity activity;
    final long totalMillis;
    final long splashDurationMillis;

    SplashTimer(MainActivity activity, long millisInFuture, long countDownInterval, long totalMillis, long splashDurationMillis) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.totalMillis = totalMillis;
        this.splashDurationMillis = splashDurationMillis;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Ends the wait early as soon as exitInterstitial.isLoaded() returns true. Cancelling stops
        // onFinish, so onSplashFinished runs once.
        if (activity.exitInterstitial != null && activity.exitInterstitial.isLoaded()) {
            activity.splashTimer.cancel();
            activity.onSplashFinished();
        }
        else if (totalMillis - millisUntilFinished >= splashDurationMillis) {
            activity.splashView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFinish() {
        activity.onSplashFinished();
    }
}
