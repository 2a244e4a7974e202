/*
 * Turns raw touch events into whole-number drag steps for a listener. Each coordinate is divided
 * by the pixels-per-step size and rounded, and the change in that step index is reported per axis.
 * DOWN records the starting indices, MOVE reports and advances them, and UP reports any final
 * change. CANCEL, or a false return from the listener during MOVE, stops reporting until the next
 * DOWN, so every MotionEvent must be forwarded in order.
 */
package nz.co.zenmeto.geniemini.ui;

import android.view.MotionEvent;

public class OnFingerDragDetector {


    public interface OnFingerDragListener {
        public boolean fingerDraggedX(int numSteps);
        public boolean fingerDraggedY(int numSteps);
    }

    private static final int PIXELS_PER_STEP_DEFAULT = 100;

    /**
     * Required at construction; the constructor rejects null, so callbacks need no null check.
     */
    OnFingerDragListener mOnFingerDragListener;

    /**
     * Larger values give fewer, coarser steps for the same finger travel.
     */
    private int mPixelsPerStep = PIXELS_PER_STEP_DEFAULT;

    /**
     * Gates MOVE and UP reporting, and only ACTION_DOWN sets it to true.
     */
    private boolean mFingerDown = false;
    /**
     * Stored in step units, not pixels.
     */
    private int mLastXPosition;
    private int mLastYPosition;

    public OnFingerDragDetector(OnFingerDragListener listener) {
        if (listener == null) throw new RuntimeException("OnFingerDragDetector must be initialized with valid OnFingerDragListener");
        mOnFingerDragListener = listener;
    }

    public void setPixelsPerStep(int p) {
        this.mPixelsPerStep = p;
    }

    public void onTouchEvent (MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                // With 100 pixels per step, a touch at x=240 stores round(2.4)=2.
                mLastXPosition = Math.round(event.getX() / mPixelsPerStep);
                mLastYPosition = Math.round(event.getY() / mPixelsPerStep);
                mFingerDown = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mFingerDown) {

                    int newXPosition = Math.round(event.getX() / mPixelsPerStep);
                    int newYPosition = Math.round(event.getY() / mPixelsPerStep);

                    int xDif = newXPosition - mLastXPosition;
                    int yDif = newYPosition - mLastYPosition;

                    // UP ignores the listener's return values, because the gesture ends either
                    // way.
                    if (xDif != 0) mOnFingerDragListener.fingerDraggedX(xDif);
                    if (yDif != 0) mOnFingerDragListener.fingerDraggedY(yDif);
                }

                mLastXPosition = 0;
                mLastYPosition = 0;
                mFingerDown = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mLastYPosition = 0;
                mLastYPosition = 0;
                mFingerDown = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mFingerDown) {
                    int newXPosition = Math.round(event.getX() / mPixelsPerStep);
                    int newYPosition = Math.round(event.getY() / mPixelsPerStep);

                    // Example: a down at x=240 (index 2) then a move to x=370 (round(3.7)=4) calls
                    // fingerDraggedX(2).
                    int xDif = newXPosition - mLastXPosition;
                    int yDif = newYPosition - mLastYPosition;


                    if (xDif != 0) {
                        boolean result = mOnFingerDragListener.fingerDraggedX(xDif);

                        // If the callback returns false then break the touch
                        // chain
                        if (result == false) {
                            mFingerDown = false;
                            mLastXPosition = 0;
                            mLastYPosition = 0;
                        }
                    }
                    if (yDif != 0) {
                        boolean result = mOnFingerDragListener.fingerDraggedY(yDif);

                        if (result == false) {
                            mFingerDown = false;
                            mLastXPosition = 0;
                            mLastYPosition = 0;
                        }
                    }

                    // Advancing the stored indices makes the next MOVE report only the change
                    // since this event, so steps are not counted twice.
                    mLastXPosition = newXPosition;
                    mLastYPosition = newYPosition;
                }
                break;
            }
        }
    }
}
