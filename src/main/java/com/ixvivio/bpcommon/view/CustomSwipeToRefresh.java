/*
 * Swipe refresh layout that stops intercepting a gesture once it has moved sideways more than the
 * touch slop, leaving it to the child views.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 *  A {@link SwipeRefreshLayout} which does not consume touchevents with more xDiff than slop
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    public final int touchSlop;
    public float touchStartX;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    
    @Override
    public final boolean onInterceptTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The x where each gesture starts is the reference for its later moves.
                touchStartX = MotionEvent.obtain(event).getX();
                break;
                
            case MotionEvent.ACTION_MOVE:
                final float xDiff = Math.abs(event.getX() - touchStartX);
                // Only horizontal travel is checked. With a slop of 16 px, a move 20 px sideways
                // is not intercepted whatever its vertical travel; smaller moves go to the
                // parent's own interception logic.
                if (xDiff > touchSlop) {
                	// X is majority, does not intercept
                	return false;
                }
                break;
        }

        return super.onInterceptTouchEvent(event);
    }
}
