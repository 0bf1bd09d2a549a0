/*
 * A touch listener that turns the touches on a view into taps, double taps, long presses and the
 * four swipes; a screen overrides the ones it needs.
 */
package com.aldeza.camera.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Every gesture is recognised by one GestureDetector, fed from onTouch; subclasses override only
 * the empty callbacks they need.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * The distance is in raw pixels and the velocity in pixels per second, not density-scaled.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector mGestureDetector;

    public OnSwipeTouchListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is needed, because onTouch returns the detector's
                // result; returning false here would stop the rest of the gesture from reaching
                // this listener, so no taps or flings would be seen.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                onDoubleClick();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                onLongClick();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the detector did not see the down event of this fling.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
                // The larger movement picks the axis. For example, dx = 150 and dy = -40 counts as
                // horizontal, and a tie goes to the vertical branch.
                if (Math.abs(dx) > Math.abs(dy)) {
                    // Both at least 100 px of travel and at least 100 px/s along that axis are
                    // required; a shorter or slower fling returns false and calls nothing.
                    if (Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY) {
                        return false;
                    }
                    if (dx > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                } else {
                    if (Math.abs(dy) < SWIPE_DISTANCE || Math.abs(velocityY) < SWIPE_VELOCITY) {
                        return false;
                    }
                    // Screen y grows downward, so a positive dy is a swipe down.
                    if (dy > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public void onClick() {
    }

    public void onDoubleClick() {
    }

    public void onLongClick() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }
}
