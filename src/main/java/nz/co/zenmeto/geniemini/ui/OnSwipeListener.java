/*
 * A GestureDetector hands this class its flings. Each fling's result, whether it was consumed, is
 * either false for a fling that does not count as a swipe or whatever the SwipeListener's matching
 * method returns.
 */
package nz.co.zenmeto.geniemini.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a fling into a swipe in one of four directions, along the axis the finger moved most.
 * A fling shorter or slower than the thresholds below is no swipe.
 */
public class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {

    public interface SwipeListener {
        public boolean onLeftSwipe();
        public boolean onRightSwipe();
        public boolean onUpSwipe();
        public boolean onDownSwipe();
    }

    /**
     * Distance is in pixels from the down event to the last event; velocity is in pixels per
     * second, as GestureDetector reports it.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;

    SwipeListener mSwipeListener;

    public OnSwipeListener(SwipeListener listener) {
        if (listener == null) throw new RuntimeException("OnSwipeListener must be initialized with valid SwipeListener");
        mSwipeListener = listener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // GestureDetector can report a fling without its starting down event; such a fling is
        // ignored.
        if (e1 == null || e2 == null) {
            return false;
        }

        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();

        // Ties go to the vertical checks: a move of dx 120 and dy 120 is judged against velocityY.
        if (Math.abs(dx) > Math.abs(dy)) {
            if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_MIN_VELOCITY) {
                return false;
            }
            // Screen x grows to the right, so a negative dx is a left swipe.
            return dx < 0 ? mSwipeListener.onLeftSwipe() : mSwipeListener.onRightSwipe();
        }

        if (Math.abs(dy) < SWIPE_MIN_DISTANCE || Math.abs(velocityY) < SWIPE_MIN_VELOCITY) {
            return false;
        }
        // Screen y grows downward, so a negative dy is an upward swipe.
        return dy < 0 ? mSwipeListener.onUpSwipe() : mSwipeListener.onDownSwipe();
    }
}
