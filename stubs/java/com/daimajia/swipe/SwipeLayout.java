// Stand-in for daimajia's AndroidSwipeLayout (com.daimajia.swipe.SwipeLayout, not served): a FrameLayout whose
// surface view (its last child) is dragged sideways to uncover the bottom view of the enabled left or right edge.
package com.daimajia.swipe;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Only the horizontal edges are rebuilt: the top and bottom switches are kept but nothing drags vertically.
 * Let go past half way (or flung that way) the surface settles open, else closed; reaching either end tells
 * the listeners onOpen or onClose.
 */
public class SwipeLayout extends FrameLayout {

    public enum DragEdge {
        Left, Top, Right, Bottom
    }

    public enum ShowMode {
        LayDown, PullOut
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final ViewDragHelper dragHelper;
    private final Map<DragEdge, View> bottomViews = new EnumMap<>(DragEdge.class);
    private final boolean[] swipesEnabled = {true, true, true, true};
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private ShowMode showMode = ShowMode.PullOut;
    /** How far the surface stands from its laid-out place; a layout pass puts it back there. */
    private int surfaceOffset;
    private boolean moving;
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(false)) {
                postOnAnimation(this);
            }
        }
    };

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Swipe attributes in the XML, such as drag edge and show mode, are not read here, unlike
        // the library, which takes them from attrs. Edges exist only through addDrag.
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
        requestLayout();
    }

    /** Makes child the bottom view of the edge, adding it behind the others when it is not a child yet. */
    public void addDrag(DragEdge dragEdge, View child) {
        bottomViews.put(dragEdge, child);
        if (child.getParent() != this) {
            addView(child, 0);
        }
        requestLayout();
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        setSwipeEnabled(DragEdge.Left, enabled);
    }

    public void setRightSwipeEnabled(boolean enabled) {
        setSwipeEnabled(DragEdge.Right, enabled);
    }

    public void setTopSwipeEnabled(boolean enabled) {
        setSwipeEnabled(DragEdge.Top, enabled);
    }

    public void setBottomSwipeEnabled(boolean enabled) {
        setSwipeEnabled(DragEdge.Bottom, enabled);
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    private void setSwipeEnabled(DragEdge edge, boolean enabled) {
        swipesEnabled[edge.ordinal()] = enabled;
        requestLayout();
    }

    private View surfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /**
     * When both horizontal edges have an enabled bottom view, Left always wins, so the right one
     * can never be uncovered. The library instead picks the edge from the direction of each drag.
     */
    private DragEdge currentEdge() {
        for (DragEdge edge : new DragEdge[]{DragEdge.Left, DragEdge.Right}) {
            if (swipesEnabled[edge.ordinal()] && bottomViews.get(edge) != null) {
                return edge;
            }
        }
        return null;
    }

    private int dragDistance() {
        DragEdge edge = currentEdge();
        return edge == null ? 0 : bottomViews.get(edge).getWidth();
    }

    /** PullOut keeps the bottom view against the surface's side; LayDown leaves it at the layout's edge. */
    private void placeBottomView() {
        DragEdge edge = currentEdge();
        View surface = surfaceView();
        View bottom = edge == null ? null : bottomViews.get(edge);
        if (bottom == null || bottom == surface) {
            return;
        }
        int left;
        if (showMode == ShowMode.PullOut) {
            left = edge == DragEdge.Left ? surface.getLeft() - bottom.getWidth() : surface.getRight();
        } else {
            left = edge == DragEdge.Left ? getPaddingLeft() : getWidth() - getPaddingRight() - bottom.getWidth();
        }
        bottom.offsetLeftAndRight(left - bottom.getLeft());
    }

    private void dispatchSwipeEvent(int dx) {
        boolean opening = currentEdge() == DragEdge.Left ? dx > 0 : dx < 0;
        for (SwipeListener listener : swipeListeners) {
            if (!moving) {
                if (opening) {
                    listener.onStartOpen(this);
                } else {
                    listener.onStartClose(this);
                }
            }
            listener.onUpdate(this, surfaceOffset, 0);
        }
        moving = true;
        if (surfaceOffset == 0) {
            moving = false;
            for (SwipeListener listener : swipeListeners) {
                listener.onClose(this);
            }
        } else if (Math.abs(surfaceOffset) >= dragDistance()) {
            moving = false;
            for (SwipeListener listener : swipeListeners) {
                listener.onOpen(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = surfaceView();
        if (surface != null) {
            surface.offsetLeftAndRight(surfaceOffset);
            placeBottomView();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return currentEdge() != null && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (currentEdge() == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == surfaceView() && currentEdge() != null;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return dragDistance();
        }

        /** The surface moves only towards its open side, and no further than the bottom view is wide. */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int home = child.getLeft() - surfaceOffset;
            int offset = left - home;
            if (currentEdge() == DragEdge.Left) {
                offset = Math.max(0, Math.min(offset, dragDistance()));
            } else {
                offset = Math.max(-dragDistance(), Math.min(offset, 0));
            }
            return home + offset;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (dx == 0) {
                return;
            }
            surfaceOffset += dx;
            placeBottomView();
            dispatchSwipeEvent(dx);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            for (SwipeListener listener : swipeListeners) {
                listener.onHandRelease(SwipeLayout.this, xvel, yvel);
            }
            boolean fromLeft = currentEdge() == DragEdge.Left;
            float openVelocity = fromLeft ? xvel : -xvel;
            boolean open = Math.abs(openVelocity) > dragHelper.getMinVelocity()
                    ? openVelocity > 0 : Math.abs(surfaceOffset) > dragDistance() / 2;
            int home = releasedChild.getLeft() - surfaceOffset;
            int target = !open ? home : fromLeft ? home + dragDistance() : home - dragDistance();
            if (dragHelper.settleCapturedViewAt(target, releasedChild.getTop())) {
                postOnAnimation(settle);
            }
        }
    }
}
