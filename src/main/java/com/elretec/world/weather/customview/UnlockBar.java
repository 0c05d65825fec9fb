/*
 * Draws a rounded track with a round thumb and moves the thumb with horizontal drags. thumbOffset
 * is the only state shared between onTouchEvent and onDraw, and every change to it is followed by
 * invalidate so the thumb is redrawn.
 */
package com.elretec.world.weather.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide to unlock: a round thumb at the left of a track. Dragged to the right end and let go, it
 * tells the listener; let go anywhere else, it springs back.
 */
public class UnlockBar extends View {

    public interface OnUnlockListener {
        void onUnlock();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private OnUnlockListener unlockListener;
    /** How far the thumb has been dragged from its start, in pixels. */
    private float thumbOffset;
    private float downX;

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        unlockListener = listener;
    }

    public void reset() {
        thumbOffset = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The thumb's diameter equals the view's height, so it can travel width minus height; on a
        // 300 by 60 px bar that is 240 px.
        float travel = getWidth() - getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a drag that starts on the thumb moves it.
                if (event.getX() > getHeight()) {
                    // Returning false on ACTION_DOWN means the view gets no further events of that
                    // gesture.
                    return false;
                }
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset is clamped to 0..travel. On the 300 by 60 bar, a drag from x 30 to x
                // 300 gives 270, which is held at 240.
                thumbOffset = Math.max(0, Math.min(travel, event.getX() - downX));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // This is read before reset, which zeroes thumbOffset. The listener is called
                // after the thumb is back at its start.
                boolean unlocked = thumbOffset >= travel;
                reset();
                if (unlocked && unlockListener != null) {
                    unlockListener.onUnlock();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(0x55FFFFFF);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // At the full offset the thumb's centre is at width minus radius, so the thumb touches the
        // track's right end.
        canvas.drawCircle(radius + thumbOffset, radius, radius, paint);
    }
}
