/*
 * An image button that, while held, fires a press-down callback once and then repeating interval
 * callbacks that speed up the longer the press lasts. A touch DOWN creates a PressedAction that
 * reposts itself on the main looper every 25 ms and counts ticks. UP, CANCEL, a new DOWN or
 * cancelPress sets that action's cancel flag, so the loop stops at its next tick. Every tenth tick
 * the button briefly shows its pressed state as visual feedback.
 */
package nz.co.zenmeto.geniemini.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class PressableImageButton extends ImageButton  {

    public interface OnPressListener {
        public void onPressDown();
        public void onPressInterval();
    }

    class PressedAction {

        /**
         * Tick period in milliseconds, so tick n runs about (n+1)*25 ms after the press starts.
         */
        private final int LOOP_TIME = 25;

        int mCount;
        boolean mCanceled;
        Handler mHandler;
        /**
         * Runs one tick and then reposts itself. Once canceled it returns without reposting, so an
         * already-queued run still executes but does nothing.
         */
        Runnable mLoopRunnable = new Runnable() {
            @Override
            public void run() {
                if (!mCanceled) {
                    loopAction();
                    postLoop(this);
                }

            }
        };

        public PressedAction() {
            mCount = 0;
            mCanceled = false;
            mHandler = new Handler(Looper.getMainLooper());
        }

        public void startLooping() {
            postLoop(mLoopRunnable);
        }


        public void cancel() {
            mCanceled = true;
        }

        private void postLoop(Runnable r) {
            mHandler.postDelayed(r, LOOP_TIME);
        }

        private void doIntervalRipple() {
            PressableImageButton.this.setPressed(true);
            PressableImageButton.this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PressableImageButton.this.setPressed(false);
                }
            }, 20);
        }

        private void loopAction() {
            // Tick 0 fires onPressDown. Ticks 20-59 fire an interval every 4 ticks (100 ms) and
            // ticks 60-139 every 2 ticks (50 ms). From tick 140 on it fires every tick, because
            // odd counts fall through to the last branch.
            if (mCount == 0) {

                if (mOnPressListener != null) mOnPressListener.onPressDown();

            } else if (mCount >= 20 && mCount < 60 && mCount % 4 == 0 ) {

                if (mOnPressListener != null) mOnPressListener.onPressInterval();

            } else if (mCount >= 60 && mCount % 2 == 0) {

                if (mOnPressListener != null) mOnPressListener.onPressInterval();
            } else if (mCount >= 140) {

                if (mOnPressListener != null) mOnPressListener.onPressInterval();
            }


            // Every 10 ticks (250 ms), tick 0 included, the pressed state flashes for 20 ms.
            if (mCount % 10 == 0) {
                doIntervalRipple();
            }

            mCount++;
        }
    }

    private PressedAction mPressedAction;
    private OnPressListener mOnPressListener;

    public PressableImageButton(Context context) {
        this(context, null);
    }

    public PressableImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);

    }

    public PressableImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        setLongClickable(true);
    }

    public void setOnPressListener(OnPressListener p) {
        mOnPressListener = p;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Cancels any leftover loop so that two PressedActions never tick at once.
            if (mPressedAction != null) {
                mPressedAction.cancel();
                mPressedAction = null;
            }

            mPressedAction = new PressedAction();
            mPressedAction.startLooping();

            handled = true;

        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
            if (mPressedAction != null) {
                mPressedAction.cancel();
                mPressedAction = null;
            }

        }
        return handled;

    }

    public void cancelPress() {
        if (mPressedAction != null) {
            mPressedAction.cancel();
            mPressedAction = null;
        }
    }


}
