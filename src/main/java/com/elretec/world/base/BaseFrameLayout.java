/*
 * FrameLayout base that keeps its context for getBaseActivity and calls onReady on it when that
 * context is a BaseActivity; otherwise the reference stays null. init is declared here but never
 * called.
 */
package com.elretec.world.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFrameLayout extends FrameLayout implements FrameView {
    private BaseActivity activity;

    public BaseFrameLayout(Context context) {
        super(context);
        bindActivity(context);
    }

    private void bindActivity(Context context) {
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
            activity.onReady();
        }
    }

    protected abstract void init();

    public BaseActivity getBaseActivity() {
        return activity;
    }
}
