/*
 * A ViewPager whose swiping can be turned off at runtime and which catches exceptions from page
 * changes and touch handling. The setCurrentItem overloads log a caught exception through
 * DebugLog. The two touch methods turn a caught exception into false. Both touch methods read the
 * same pagingEnabled flag before deferring to ViewPager.
 */
package com.elretec.world.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.utility.DebugLog;

/**
 * Swiping works only while paging is enabled, the pager has children and the adapter's getCount() is not
 * 0; otherwise touches are refused.
 */
public class CustomViewPager extends ViewPager {
	/**
	 * Starts true, so swiping works until setPagingEnabled(false) is called.
	 */
	private boolean pagingEnabled = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}

	@Override
	public void setCurrentItem(int item) {
		try {
			// A thrown exception is logged and not rethrown, so the caller never sees the failure.
			super.setCurrentItem(item);
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		try {
			super.setCurrentItem(item, smoothScroll);
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			if ((this.pagingEnabled) && (getChildCount() != 0)) {
				// A null adapter does not block touches here; the event goes on to ViewPager's own
				// handling.
				if ((getAdapter() != null) && (getAdapter().getCount() == 0)) {
					return false;
				}
				return super.onTouchEvent(event);
			}
		} catch (Exception e) {
			// Returning false reports the event as not handled, so the pager does not consume this
			// gesture.
			return false;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			// Uses the same checks as onTouchEvent; returning false here lets child views receive
			// the touches.
			if ((this.pagingEnabled) && (getChildCount() != 0)) {
				if ((getAdapter() != null) && (getAdapter().getCount() == 0)) {
					return false;
				}
				return super.onInterceptTouchEvent(event);
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
}
