/*
 * An abstract Android view base that holds the shared state and behaviour for a control drawing
 * start and end dog markers joined by a leash, arrows, text and camera icons, while subclasses
 * supply geometry, hit tests and the actual drawing steps. Mode, type, pressed-arrow flags,
 * paints, text bounds, camera bitmaps and listeners all live here as protected fields that
 * subclasses read and update. Pressing an arrow only sets a flag; releasing clears it and runs one
 * arrow action. A long press, while the spinner overlay is visible, starts a background loop that
 * repeats the action until release clears the flag. mDogRadius must be set before the camera
 * bitmaps or leash paint are configured, because both derive their sizes from it.
 */
package nz.co.zenmeto.geniemini.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.ui.model.EuclideanPoint;

/**
 * Subclasses implement every abstract hit test, position query and draw step; this class only
 * wires them into paint setup, bitmap loading and the arrow press flow.
 */
public abstract class ControlView extends View {

    public enum ControlType { Normal, Continuous }
    public enum ControlMode { Editable, InSession }

    public enum TapTypeMode {
        StartDogTapMode, EndDogTapMode, IconTapMode, NoneTapMode
    }

    /**
     * Code point 176 is the degree sign in Unicode, appended to angle text.
     */
    public static final char DEGREE = 176;

    /**
     * Opaque green and opaque blue in ARGB form, used as default gradient ends.
     */
    protected static final int DEFAULT_START_GRADIENT_COLOR = 0xFF00FF00;
    protected static final int DEFAULT_END_GRADIENT_COLOR = 0xFF0000FF;
    public static final int FULL_ALPHA = 255;
    /**
     * Alphas run from 0 to 255, so 180 is about 70% opaque and 10 is nearly transparent.
     */
    protected static final int DEFAULT_GRADIENT_ALPHA = 180;
    /**
     * Applied to the leash paint while the spinner overlay is visible, so the leash fades behind
     * it.
     */
    protected static final int DEFAULT_UNDER_SPINNER_LAY_ALPHA = 10;

    protected static final int TAP_AREA_RADIUS = 60;
    protected static final float CAMERA_AT_START_MAX_DIFFERENCE = 0.1f;
    /**
     * The float cast keeps the fraction: without it 5 / 3 is integer 1. With a dog radius of 30
     * the leash stroke becomes 50 pixels wide.
     */
    protected static final float LEASH_WIDTH_TO_DOG_RADIUS_RATIO = (float)5 / 3;
    protected static final int CAMERA_SYNC_MAX_DIFFERENCE = 3;

    // define events
    public interface OnPositionPhaseChangedListener {
        void onPositionChanged();
    }

    public interface OnControlOverlayLifeCycleEventListener {
        void onAppear();
        void onDisappear();
    }

    // attributes
    protected ControlMode mControlMode;
    protected ControlType mControlType;
    protected boolean mReturningHome = false;
    /**
     * Set by checkCameraAtStartOrEnd; the two flags are never both true.
     */
    protected boolean mCameraStuckToStart = false;
    protected boolean mCameraStuckToEnd = false;

    protected int mCurrentSessionPosition = 0;
    protected boolean mClockwise = true;

    protected boolean mDrawPassiveCameraIcon;

    protected int mWidth;
    protected int mHeight;

    protected boolean mSpinnerOverlayVisible = false;
    protected boolean mLeftArrowPressed = false;
    protected boolean mRightArrowPressed = false;
    protected boolean mDirectionArrowPressed = false;

    protected int mStartGradientColor;
    protected int mEndGradientColor;
    protected int mAlphaGradientColor;
    protected TapTypeMode mTapMode = TapTypeMode.NoneTapMode;

    protected Paint mArrowPaint = new Paint();
    protected Paint mStartDogPaint = new Paint();
    protected Paint mEndDogPaint = new Paint();
    protected Paint mDegreesTextPaint = new Paint();
    protected Paint mDirectionTextPaint = new Paint();
    protected Paint mOkTextPaint = new Paint();
    protected Paint mCameraIconsPaint = new Paint();
    protected Paint mLeashPaint = new Paint();

    protected Rect mDegreesTextBounds = new Rect();
    protected int mDegreesTextHeight = -1;
    protected Shader mLeashPhaseGradientPositive = null;
    protected Shader mLeashPhaseGradientNegative = null;

    protected Rect mDirectionTextBounds = new Rect();

    protected Rect mOkTextBounds = new Rect();

    protected Rect mDirectionalArrowRect = new Rect();
    protected Rect mDirectionalArrowTwoRect = new Rect();
    /**
     * Drives both the leash stroke width and the camera icon size, so it must be set before those
     * are configured.
     */
    protected float mDogRadius;

    protected Bitmap mGreenCameraBitmap = null;
    protected Bitmap mShadowCameraBitmap = null;
    protected Bitmap mRedCameraBitmap = null;
    protected Bitmap mWhiteCameraBitmap = null;
    protected Bitmap mBlueCameraBitmap = null;
    /**
     * Starts as twice the dog radius, then ends as the loaded green bitmap's real width.
     */
    protected int mCameraIconPreferedSize;

    protected OnPositionPhaseChangedListener mOnEndDogPositionChangedListener = null;
    protected OnPositionPhaseChangedListener mOnStartDogPositionChangedListener = null;
    protected OnPositionPhaseChangedListener mOnActiveCameraIconPositionChangedListener = null;

    protected OnControlOverlayLifeCycleEventListener mOnControlOverlayLifeCycleEventListener = null;

    protected GestureDetector mGestureDetector = null;
    protected ControlGestureListener mGestureListener = null;

    // constructors
    public ControlView(Context context) {
        super(context);
    }

    public ControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void initWithSequence(GenieSequence sequence);

    public void setControlMode(ControlMode controlMode) {
        mControlMode = controlMode;
        invalidate();
    }

    public ControlMode getControlMode() {
        return mControlMode;
    }

    public void setControlType(ControlType controlType) {
        mControlType = controlType;
        invalidate();
    }

    public ControlType getControlType() {
        return mControlType;
    }

    public void setReturningHome(boolean returningHome) {
        mReturningHome = returningHome;
    }

    public boolean isReturningHome() {
        return mReturningHome;
    }

    public abstract void updateCurrentSessionPosition(int currentPosition);

    public abstract void setActualCameraIconPosition(float progress);

    public abstract float getActivePositionForCameraSync();

    public abstract float getDistanceBetweenStartAndEnd();

    protected abstract String getDirectionTextString();

    /**
     * Returns the location under the direction text.
     */
    public int[] getLocationOnScreenUnderDirectionText() {
        // The x value stays the view's on-screen x; only y is replaced with the bottom edge stored
        // in mDirectionTextBounds.
        int[] locationOnScreen = new int[2];
        getLocationOnScreen(locationOnScreen);
        locationOnScreen[1] = mDirectionTextBounds.bottom;
        return locationOnScreen;
    }

    public abstract void onDirectionArrowReleased();

    public abstract void setActiveCameraIconPosition(float progress);

    public abstract float getStartPosition();

    public abstract float getEndPosition();

    public abstract void setActiveCameraPositionToStart();

    public abstract boolean isActiveCameraAtStart();

    public abstract boolean isActiveCameraAtEnd();

    public abstract boolean isActivePassiveCamerasInSync();

    /**
     * The start check takes priority: when the camera is at the start, isActiveCameraAtEnd is not
     * called and the end flag is forced false.
     */
    protected void checkCameraAtStartOrEnd() {
        mCameraStuckToStart = isActiveCameraAtStart();
        mCameraStuckToEnd = !mCameraStuckToStart && isActiveCameraAtEnd();
    }

    /**
     * Enables/disables drawing of passive camera icon
     */
    public void setDrawPassiveCameraIcon(boolean drawPassiveCameraIcon) {
        mDrawPassiveCameraIcon = drawPassiveCameraIcon;
        invalidate();
    }

    public boolean isClockWise() {
        return mClockwise;
    }

    /**
     * True only once all five icons are loaded, so callers can tell whether
     * createCameraIconBitmaps still needs to run.
     */
    protected boolean cameraIconBitmapsCreated() {
        return (
                mShadowCameraBitmap != null &&
                mGreenCameraBitmap != null &&
                mRedCameraBitmap != null &&
                mWhiteCameraBitmap != null &&
                mBlueCameraBitmap != null
        );
    }

    /**
     * Loads each missing icon once. The shadow icon decides whether all of them are scaled, and a
     * bitmap that is already loaded is kept.
     */
    protected void createCameraIconBitmaps() {
        mCameraIconPreferedSize = (int)(mDogRadius * 2);
        boolean scaleCameraIcons = false;

        // The scale decision is made only when the shadow icon is created in this call; otherwise
        // scaleCameraIcons stays false and the other icons load at their decoded size.
        if (mShadowCameraBitmap == null) {
            mShadowCameraBitmap = loadBitmap(R.drawable.ic_camera_shadow);
            // Example: with a radius of 30 the threshold is 48, so a 40-pixel shadow is recycled
            // and decoded again at 60 by 60, and the other four icons follow at that size.
            if (mShadowCameraBitmap.getWidth() < mDogRadius * 1.6f) {
                scaleCameraIcons = true;
                mShadowCameraBitmap.recycle();
                mShadowCameraBitmap = createBitmap(R.drawable.ic_camera_shadow, (int)(mDogRadius * 2));
            }
        }
        if (mWhiteCameraBitmap == null) {
            mWhiteCameraBitmap = scaleCameraIcons ?
                    createBitmap(R.drawable.ic_camera_record_white, (int)(mDogRadius * 2)) :
                    loadBitmap(R.drawable.ic_camera_record_white);
        }
        if (mGreenCameraBitmap == null) {
            mGreenCameraBitmap = scaleCameraIcons ?
                    createBitmap(R.drawable.ic_camera_green, (int)(mDogRadius * 2)) :
                    loadBitmap(R.drawable.ic_camera_green);
        }
        if (mBlueCameraBitmap == null) {
            mBlueCameraBitmap = scaleCameraIcons ?
                    createBitmap(R.drawable.ic_camera_end, (int)(mDogRadius * 2)) :
                    loadBitmap(R.drawable.ic_camera_end);
        }
        if (mRedCameraBitmap == null) {
            mRedCameraBitmap = scaleCameraIcons ?
                    createBitmap(R.drawable.ic_camera_record, (int)(mDogRadius * 2)) :
                    loadBitmap(R.drawable.ic_camera_record);
        }

        // The green icon's real width becomes the size later drawing relies on, whether or not
        // scaling happened.
        mCameraIconPreferedSize = mGreenCameraBitmap.getWidth();
    }

    protected Bitmap loadBitmap(int drawableRes) {
        return BitmapFactory.decodeResource(getResources(), drawableRes);
    }

    /**
     * The result is always square, size by size with filtering, so a non-square source would be
     * stretched.
     */
    protected Bitmap createBitmap(int drawableRes, int size) {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableRes);
        return Bitmap.createScaledBitmap(bm, size, size, true);
    }

    protected abstract void resetPreviousTouchPositions();

    protected abstract boolean isOnLeftArrow(EuclideanPoint touchPosition);
    protected abstract boolean isOnRightArrow(EuclideanPoint touchPosition);
    protected abstract boolean isOnDirectionArrow(EuclideanPoint touchPosition);
    protected abstract boolean isOnDirectionalArrow(EuclideanPoint touchPosition);
    protected abstract boolean isOnDirectionText(EuclideanPoint touchPosition);
    protected abstract boolean isOnDegreesText(EuclideanPoint touchPosition);

    /**
     * Centers the text on the point: x moves left by half the width, and the baseline moves down
     * by half the height. Integer division rounds down, so a width of 75 shifts by 37.
     */
    protected void drawText(Canvas canvas, String text, EuclideanPoint start, int textWidth, int textHeight, Paint textPaint) {
        canvas.drawText(text, start.x - textWidth / 2, start.y + textHeight / 2, textPaint);
    }

    protected abstract boolean isOnOkText(EuclideanPoint touchPosition);

    /**
     * Shared leash setup for both gradient directions; alpha depends on whether the spinner
     * overlay is showing, and the stroke width follows the dog radius.
     */
    protected void configPhaseLeashPaint() {
        mLeashPaint.setStyle(Paint.Style.STROKE);
        if (mSpinnerOverlayVisible)
            mLeashPaint.setAlpha(DEFAULT_UNDER_SPINNER_LAY_ALPHA);
        else
            mLeashPaint.setAlpha(mAlphaGradientColor);
        mLeashPaint.setDither(true);
        mLeashPaint.setStrokeJoin(Paint.Join.BEVEL);
        mLeashPaint.setAntiAlias(true);
        mLeashPaint.setStrokeWidth(mDogRadius * LEASH_WIDTH_TO_DOG_RADIUS_RATIO);
    }

    /**
     * The base configuration runs first, then the positive gradient shader is attached. The
     * negative variant below differs only in its shader.
     */
    protected void configPhaseLeashPaintPositive() {
        configPhaseLeashPaint();
        mLeashPaint.setShader(mLeashPhaseGradientPositive);
    }

    protected void configPhaseLeashPaintNegative() {
        configPhaseLeashPaint();
        mLeashPaint.setShader(mLeashPhaseGradientNegative);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Offsets by half the bitmap's width and height so the icon is centered on the given position.
     */
    protected void drawBitmap(Canvas canvas, EuclideanPoint position, Bitmap icon, Paint transparencyPaint) {
        canvas.drawBitmap(icon, position.x - icon.getWidth() / 2, position.y - icon.getHeight() / 2, transparencyPaint);
    }

    protected abstract void configLeashGradientsForNormalType();
    protected abstract void drawLeash(Canvas canvas);
    protected abstract void drawArrows(Canvas canvas);
    protected abstract void drawCameraIcons(Canvas canvas);
    protected abstract void drawTextForNormalType(Canvas canvas);
    protected abstract void drawTextForContinuousType(Canvas canvas);

    /**
     * Hides spinner overlay
     */
    public void hideSpinnerOverlay() {
        // The listener is optional; invalidate redraws the view without the overlay.
        mSpinnerOverlayVisible = false;
        if (mOnControlOverlayLifeCycleEventListener != null)
            mOnControlOverlayLifeCycleEventListener.onDisappear();
        invalidate();
    }

    /**
     * A press only records state. The action runs on release or through the long-press loop.
     */
    public void onLeftArrowPressed(){
        mLeftArrowPressed = true;
    }

    public void onRightArrowPressed(){
        mRightArrowPressed = true;
    }

    public void onDirectionArrowPressed(){
        mDirectionArrowPressed = true;
    }

    /**
     * The flag is cleared before the action, which also ends any running long-press loop at its
     * next check.
     */
    public void onLeftArrowReleased(){
        mLeftArrowPressed = false;
        onLeftArrowAction();
    }

    /**
     * Same order as the left arrow: clear the flag so the repeat loop stops, then run one
     * right-arrow action.
     */
    public void onRightArrowReleased(){
        mRightArrowPressed = false;
        onRightArrowAction();
    }

    protected abstract void onLeftArrowAction();
    protected abstract void onRightArrowAction();
    protected abstract boolean isOnStartDog(EuclideanPoint touchPosition);
    protected abstract boolean isOnEndDog(EuclideanPoint touchPosition);
    protected abstract boolean isOnActiveCameraIcon(EuclideanPoint touchPosition);
    protected abstract void updateDogsPositions(EuclideanPoint touchPosition, boolean updateStartDog);

    // repeats the left arrow action every 50 ms while the arrow stays pressed
    public void onLeftArrowLongPressed() {
        // doInBackground polls the flag on a worker thread. Each publishProgress leads AsyncTask
        // to call onProgressUpdate on the UI thread, so onLeftArrowAction always runs there.
        AsyncTask<Void, Integer, Void> longPressedLeftTask = new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                int i = 0;
                while (mLeftArrowPressed) {
                    this.publishProgress(i);
                    i++;
                    try {
                        // A 50 ms sleep per pass gives roughly twenty actions a second for as long
                        // as the arrow stays pressed.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // An interrupt only skips the rest of that sleep; the loop keeps going
                        // while the flag is still set.
                        e.printStackTrace();
                    }
                }
                return null;
            }
            @Override
            protected void onProgressUpdate(Integer... params) {
                onLeftArrowAction();
            }
        };
        longPressedLeftTask.execute();
    }

    // repeats the right arrow action every 50 ms while the arrow stays pressed
    public void onRightArrowLongPressed() {
        // Mirrors the left-arrow loop: repeats onRightArrowAction on the UI thread until
        // onRightArrowReleased clears mRightArrowPressed.
        AsyncTask<Void, Integer, Void> longPressedRightTask = new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                int i = 0;
                while (mRightArrowPressed) {
                    this.publishProgress(i);
                    i++;
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
            @Override
            protected void onProgressUpdate(Integer... params) {
                onRightArrowAction();
            }
        };
        longPressedRightTask.execute();
    }

    /**
     * Sets {@link ControlView.OnPositionPhaseChangedListener} for the End Dog
     */
    public void setOnEndDogPositionChangedListener(OnPositionPhaseChangedListener listener) {
        mOnEndDogPositionChangedListener = listener;
    }

    /**
     * Sets {@link ControlView.OnPositionPhaseChangedListener} for the Start Dog
     */
    public void setOnStartDogPositionChangedListener(OnPositionPhaseChangedListener listener) {
        mOnStartDogPositionChangedListener = listener;
    }

    /**
     * Sets {@link ControlView.OnPositionPhaseChangedListener} for the Active Camera Icon
     */
    public void setOnActiveCameraIconPositionChangedListener(OnPositionPhaseChangedListener listener) {
        mOnActiveCameraIconPositionChangedListener = listener;
    }

    /**
     * Sets {@link ControlView.OnControlOverlayLifeCycleEventListener} for the overlay
     */
    public void setOnSpinnerOverlayLifeCycleEventListener(OnControlOverlayLifeCycleEventListener listener) {
        mOnControlOverlayLifeCycleEventListener = listener;
    }

    /**
     * Long presses matter only while the spinner overlay is visible. The left arrow is checked
     * first, so if both flags are set, only the left loop starts.
     */
    public class ControlGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            if (mSpinnerOverlayVisible) {
                if (mLeftArrowPressed) {
                    onLeftArrowLongPressed();
                } else if (mRightArrowPressed) {
                    onRightArrowLongPressed();
                }
            }
        }
    }
}
