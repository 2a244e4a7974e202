/*
 * Draws and drives a circular Android control: a gradient arc between a start and an end handle
 * ("dogs"), camera icons on an inner radius, a dashed inner circle, direction arrows and centre
 * text, plus an overlay with an OK label, a direction toggle and one-degree step arrows. Every
 * position is a PolarPoint in unbounded radians around a centre that onDraw recomputes each frame,
 * and onDraw gives any point whose radius is 0 its real radius, so points built with r 0 are sized
 * at the next draw. In Editable mode onTouchEvent decides what an ACTION_DOWN hit, and
 * updateDogsPositions turns later touches into wrapped angle deltas that move a handle or the
 * active icon and notify the listeners. Angles traded with callers are measured from the start_pos
 * attribute angle, and the hit tests read rectangles and positions that only the last draw filled
 * in.
 */
package nz.co.zenmeto.geniemini.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.ui.model.EuclideanPoint;
import nz.co.zenmeto.geniemini.ui.model.PolarPoint;
import nz.co.zenmeto.geniemini.utils.MathUtils;
import nz.co.zenmeto.geniemini.utils.TypefaceUtils;

public class CircularControlViewOld extends View {

    //Custom constants
    private static final int FULL_ALPHA = 255;
    /**
     * Alpha given to the leash, handles, inner circle and camera icons while the spinner overlay
     * is visible, so the overlay buttons stand out over a faded dial.
     */
    private static final int DEFAULT_UNDER_SPINNER_LAY_ALPHA = 10;
    /**
     * Start handle angle in degrees when the start_pos attribute is absent; init turns it into
     * radians, and every relative angle the view exchanges with callers is measured from it.
     */
    private static final int DEFAULT_START_POSITION_DEGREES = 225;
    /**
     * Largest radian span allowed between the two handles while the end handle is dragged;
     * updateDogsPositions clamps to it. It equals 4π, the same as the "720" sample
     * drawSpinnerOverlay uses to measure the widest degrees text.
     */
    private static final float DEFAULT_MAX_ANGLE_RADS = 12.566371f;
    /**
     * Offset in radians from the start handle where the single arrow arc of the Normal type
     * begins; drawArrows adds or subtracts it depending on mClockwise.
     */
    private static final float DEFAULT_ARROW_START_ANGLE_RADS = 0.2617994f;
    /**
     * Offset where that arrow arc ends; onDraw also treats it as the smallest handle span for
     * which the arrow is drawn and can be tapped.
     */
    private static final float DEFAULT_ARROW_END_ANGLE_RADS = 0.62831855f;
    /**
     * Both camera icon radii are mLeashLength times this factor, e.g. 300 px gives 195 px; onDraw
     * sets them lazily and an icon drag seeds its reference with it.
     */
    private static final double CAMERA_ICON_POSITION_RADIAL_SHIFT = 0.65;                 //(65% from center)
    /**
     * Leash stroke width is this factor times mDogRadius; a handle radius of 23.08 px gives a
     * stroke about 41.96 px wide, so the leash is a little narrower than a handle.
     */
    private static final float LEASH_WIDTH_TO_DOG_RADIUS_RATIO = 1.8181819f;
    private static final float CAMERA_AT_START_MAX_DIFFERENCE = 0.1f;
    /**
     * Tolerance handed to MathUtils.isThetasSameAngle for the start, end and sync checks; its unit
     * is whatever that helper compares in.
     */
    private static final int CAMERA_SYNC_MAX_DIFFERENCE = 3;
    //gradient default colors
    private static final int DEFAULT_GRADIENT_ALPHA = 180;
    /**
     * Fallback colours when the start_color and end_color attributes are absent; they fill the
     * matching handle and the two ends of the leash gradient.
     */
    private static final int DEFAULT_START_GRADIENT_COLOR = 0xff00ff00;
    private static final int DEFAULT_END_GRADIENT_COLOR = 0xff0000ff;
    //parameters
    private int mCameraIconPreferedSize = 0;
    /**
     * Leash paint alpha used while the overlay is hidden; read from the alpha attribute with 180
     * as the default.
     */
    private int mAlphaGradientColor;
    private int mStartGradientColor;
    private int mEndGradientColor;
    /**
     * Canvas size captured at the start of each onDraw; the centre, leash length and all sizes
     * derived from them change only when a draw happens.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Start angle attribute in degrees. Besides seeding the start handle it is the zero of
     * getEndOffsetTheta, getActiveThetaForCameraSync, updateGenieActualCameraIconPosition and
     * initWithSequence.
     */
    private int mStartDogAttrPosition = DEFAULT_START_POSITION_DEGREES;
    /**
     * End angle attribute in degrees, relative to the start attribute; init is the only place it
     * is read.
     */
    private int mEndDogAttrPosition = 0;
    /**
     * Handle radius, mLeashLength / 13, recomputed every draw; it also sets the camera bitmap
     * size, the leash stroke width and the inner circle radius.
     */
    private float mDogRadius;
    /**
     * Radius of the leash circle, 3/7 of the canvas width; the handles, arrow arcs and icon radius
     * all sit on or inside it.
     */
    private float mLeashLength;
    /**
     * Filled only by checkCameraAtStartOrEnd. While one is true a handle drag carries the active
     * icon along, and drawCameraIcons shows green or blue; at most one is true because the end
     * test runs only when the start test fails.
     */
    private boolean mCameraStuckToStart = false;
    private boolean mCameraStuckToEnd = false;
    /**
     * Editable accepts touches and draws the draggable active icon; InSession draws only the red
     * icon at the externally reported position, shows mCurrentSessionDegrees and makes
     * onTouchEvent return false.
     */
    private SpinnerMode mSpinnerMode;
    /**
     * Normal shows two handles with an arc between them; Continuous draws a full ring with two
     * fixed arrows, no handles, no degrees text, and leaves the active icon unconstrained.
     */
    private SpinnerType mSpinnerType;
    /**
     * Degrees shown in the centre in InSession mode in place of the handle span.
     */
    private int mCurrentSessionDegrees = 0;

    /**
     * When true, Editable mode also draws the shadow bitmap at mGenieActualCameraIconPosition
     * underneath the active icon.
     */
    private boolean mDrawPassiveCameraIcon;

    //view flags
    private boolean mSpinnerOverlayVisible = false;
    /**
     * Pressed states of the overlay buttons, set on ACTION_DOWN and cleared on release; the
     * long-press tasks poll the left and right flags to decide when to stop stepping.
     */
    private boolean mLeftArrowPressed = false;
    private boolean mRightArrowPressed = false;
    private boolean mDirectionArrowPressed = false;
    /**
     * Direction of travel from start to end handle. Drags and updateEndDogPosition recompute it as
     * end theta > start theta, the direction controls toggle it, and it picks the arc sweep sign,
     * the arrow side, the arrow bitmap and the cw/ccw text.
     */
    private boolean mClockwise = true;

    //touch handling stuff
    private TapTypeMode mTapMode = TapTypeMode.NoneTapMode;

    //Paint
    private Paint mLeashPaint = new Paint();
    /**
     * Paints are reused across frames and reconfigured on each draw, so their colour, style and
     * alpha always reflect the current state.
     */
    private Paint mArrowPaint = new Paint();
    private Paint mStartDogPaint = new Paint();
    private Paint mEndDogPaint = new Paint();
    private Paint mDegreesTextPaint = new Paint();
    private Paint mDirectionTextPaint = new Paint();
    private Paint mOkTextPaint = new Paint();
    private Paint mCameraIconsPaint = new Paint();

    //RECTS
    private Rect mDegreesTextBounds = new Rect();
    /**
     * Measured by getTextBounds and then overwritten with the direction text hit box in view
     * coordinates, which isOnDirectionText and getLocationOnScreenUnderDirectionText read.
     */
    private Rect mDirectionTextBounds = new Rect();
    private Rect mOkTextBounds = new Rect();
    /**
     * Arrow touch areas filled by drawArrow on each draw; the first is zeroed when the Normal
     * arrow is hidden, and the second is used only by the Continuous type.
     */
    private Rect mDirectionalArrowRect = new Rect();
    private Rect mDirectionalArrowTwoRect = new Rect();

    //phase gradients
    private SweepGradient mLeashPhaseGradientPositive = null;
    /**
     * Gradient pair rebuilt each draw; drawLeash uses the positive one when start theta < end
     * theta and the negative one otherwise.
     */
    private SweepGradient mLeashPhaseGradientNegative = null;

    //sizes
    private EuclideanPoint mCenter = null;
    //dog points
    private PolarPoint mEndDogPosition = null;
    /**
     * Handle angles are not wrapped, so they can exceed 2π or go below 0 after drags; the end
     * handle can be up to DEFAULT_MAX_ANGLE_RADS away from the start one.
     */
    private PolarPoint mStartDogPosition = null;
    /**
     * Last raw touch angle of the current drag, or null between drags; the first sample of a drag
     * only seeds it, so nothing moves until the second sample.
     */
    private PolarPoint mPrevEndDogPosition = null;
    private PolarPoint mPrevStartDogPosition = null;
    private PolarPoint mPrevActiveCameraIconPosition = null;
    /**
     * Fixed point with theta 0 passed to toPolar as the reference when touches are converted to
     * angles.
     */
    private PolarPoint mAbsoluteZeroPosition = null;
    //camera icon points
    private PolarPoint mActiveCameraIconPosition = null;
    /**
     * Camera angle reported from outside through updateGenieActualCameraIconPosition; drawn red in
     * InSession mode and as a shadow in Editable mode when enabled.
     */
    private PolarPoint mGenieActualCameraIconPosition = null;

    //overlay spinner specific points
    private EuclideanPoint mDirectionArrowPosition = null;
    /**
     * Overlay button centres recomputed by drawSpinnerOverlay; the overlay hit tests read them, so
     * they hold values only after the overlay has been drawn once.
     */
    private EuclideanPoint mSettingArrowLeftPosition = null;
    private EuclideanPoint mSettingArrowRightPosition = null;
    /**
     * Centre of the OK label, set by drawSpinnerOverlay and read by isOnOkText.
     */
    private EuclideanPoint mOkTextPosition = null;
    /**
     * Draw point of the cw/ccw text, recomputed by whichever centre text method ran last.
     */
    private EuclideanPoint mDirectionTextPosition = null;

    //Bitmaps
    private Bitmap mGreenCameraBitmap = null;
    /**
     * Camera bitmaps are decoded on the first draw, scaled to twice the handle radius, and kept
     * afterwards; a null field is what makes createCameraIconBitmaps build it.
     */
    private Bitmap mShadowCameraBitmap = null;
    private Bitmap mRedCameraBitmap = null;
    private Bitmap mWhiteCameraBitmap = null;
    private Bitmap mBlueCameraBitmap = null;

    /**
     * Overlay arrow bitmaps are decoded at natural size on the first overlay draw; the clockwise
     * active one also sizes the direction arrow hit box in both directions.
     */
    private Bitmap mDirectionArrowCWActiveBitmap = null;
    private Bitmap mDirectionArrowCWPassiveBitmap = null;
    private Bitmap mDirectionArrowAntiCWActiveBitmap = null;
    private Bitmap mDirectionArrowAntiCWPassiveBitmap = null;

    private Bitmap mSettingArrowLeftActiveBitmap = null;
    private Bitmap mSettingArrowLeftPassiveBitmap = null;
    private Bitmap mSettingArrowRightActiveBitmap = null;
    private Bitmap mSettingArrowRightPassiveBitmap = null;

    //CONSTANTS
    private static final float FLOAT_PI = (float) Math.PI;
    /**
     * Full turn in radians, used to wrap touch angles and to turn a span into a gradient stop.
     */
    private static final float FLOAT_2_PI = 2 * FLOAT_PI;
    private static final char DEGREE = '\u00B0';
    /**
     * Half the side, in pixels, of the square tap area around each handle and the active icon;
     * drawArrow pads arrow touch boxes by this amount overall.
     */
    private static final int TAP_AREA_RADIUS = 60;
    /**
     * Equals π: a wrapped per-sample delta larger than this is taken as a move the other way round
     * the circle.
     */
    private static final float ODD_DELTA_THETA = Double.valueOf(Math.PI).floatValue();
    //events handling
    private OnPositionPhaseChangedListener mOnEndDogPositionChangedListener = null;
    /**
     * Notified when the start handle, the end handle or the active camera icon moves; the callback
     * carries no data, so listeners read positions back through the getters.
     */
    private OnPositionPhaseChangedListener mOnStartDogPositionChangedListener = null;
    private OnPositionPhaseChangedListener mOnActiveCameraIconPositionChangedListener = null;
    /**
     * Told when the overlay opens from a tap on the degrees text and when hideSpinnerOverlay
     * closes it.
     */
    private OnSpinnerOverlayLifeCycleEventListener mOnSpinnerOverlayLifeCycleEventListener = null;

    // Gesture detection
    private GestureDetector mGestureDetector = null;
    /**
     * Fed every Editable touch event; only its long-press callback is acted on, to auto-repeat the
     * overlay step arrows.
     */
    private CircularControlGestureListener mGestureListener = null;

    /**
     * Builds the view without attributes, so init falls back to every default colour, alpha and
     * angle.
     */
    public CircularControlViewOld(Context context) {
        super(context);
        init(null);
    }

    public CircularControlViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CircularControlViewOld(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void setOnEndDogPositionChangedListener(OnPositionPhaseChangedListener eventListener) {
        mOnEndDogPositionChangedListener = eventListener;
    }

    public void setOnStartDogPositionChangedListener(OnPositionPhaseChangedListener eventListener) {
        mOnStartDogPositionChangedListener = eventListener;
    }

    public void setOnActiveCameraIconPositionChangedListener(OnPositionPhaseChangedListener eventListener) {
        mOnActiveCameraIconPositionChangedListener = eventListener;
    }

    public void setOnSpinnerOverlayLifeCycleEventListener(OnSpinnerOverlayLifeCycleEventListener listener) {
        mOnSpinnerOverlayLifeCycleEventListener = listener;
    }

    /**
     * Reads the styled attributes, builds all positions with radius 0 so onDraw sizes them later,
     * puts both camera positions on the start handle and creates the gesture detector.
     */
    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.controlView);
        mSpinnerMode = SpinnerMode.Editable;
        mSpinnerType = SpinnerType.Normal;
        mDrawPassiveCameraIcon = false;
        mStartGradientColor = typedArray.getColor(R.styleable.controlView_start_color, DEFAULT_START_GRADIENT_COLOR);
        mEndGradientColor = typedArray.getColor(R.styleable.controlView_end_color, DEFAULT_END_GRADIENT_COLOR);
        mAlphaGradientColor = typedArray.getInteger(R.styleable.controlView_alpha, DEFAULT_GRADIENT_ALPHA);
        mStartDogAttrPosition = typedArray.getInteger(R.styleable.controlView_start_pos, mStartDogAttrPosition);
        mEndDogAttrPosition = typedArray.getInteger(R.styleable.controlView_end_pos, mEndDogAttrPosition);
        // Attribute positions are degrees. The start dog's angle becomes the reference for the end
        // dog. Example with defaults: start 225° = 3.927 rad, end theta = 0 + 3.927.
        mStartDogPosition = new PolarPoint(0, (float) Math.toRadians(mStartDogAttrPosition));
        mEndDogPosition = new PolarPoint(0, (float) (Math.toRadians(mEndDogAttrPosition) + mStartDogPosition.theta));
        mAbsoluteZeroPosition = new PolarPoint(0, 0.0f);
        mGenieActualCameraIconPosition = new PolarPoint(0, mStartDogPosition.theta);          //by default position camera at start
        mActiveCameraIconPosition = new PolarPoint(0, mStartDogPosition.theta);             //by default position camera at start
        mGestureListener = new CircularControlGestureListener();
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        mGestureDetector.setIsLongpressEnabled(true);

        // Both camera angles equal the start angle here, so the icon is marked stuck to start and
        // will follow the start handle until it is dragged off.
        checkCameraAtStartOrEnd();

        // The TypedArray is recycled only after every attribute has been read, since it must not
        // be used once returned.
        typedArray.recycle();
    }

    /**
     * Places the handles from a sequence, taking offset and movement angle in degrees relative to
     * the start attribute. Example: offset 10, angle 90, direction 0, start_pos 225: start =
     * rad(235) ≈ 4.102, end = rad(325) ≈ 5.672.
     */
    public void initWithSequence(GenieSequence sequence, float offset) {
        float startPosition = offset;
        float endPosition;
        // Direction 0 means clockwise and adds the angle; any other value subtracts it.
        if (sequence.getPanningDirection() == 0) {
            mClockwise = true;
            endPosition = startPosition + sequence.getMovementAngle();
        } else {
            mClockwise = false;
            endPosition = startPosition - sequence.getMovementAngle();
        }
        // New points have radius 0 so the next onDraw gives them mLeashLength; the camera
        // positions, stuck flags and listeners are left alone here.
        mStartDogPosition = new PolarPoint(0, (float) Math.toRadians((double) startPosition + mStartDogAttrPosition));
        mEndDogPosition = new PolarPoint(0, (float) Math.toRadians((double) endPosition + mStartDogAttrPosition));
        invalidate();
    }

    /**
     * Wraps the active and externally reported camera angles before comparing them, so angles a
     * whole turn apart still count as in sync.
     */
    public boolean isActivePassiveCamerasInSync() {
        return MathUtils.isThetasSameAngle(MathUtils.getThetaAs0To2Pi(mActiveCameraIconPosition.theta), MathUtils.getThetaAs0To2Pi(mGenieActualCameraIconPosition.theta), CAMERA_SYNC_MAX_DIFFERENCE);
    }

    public void setSpinnerMode(SpinnerMode spinnerMode) {
        mSpinnerMode = spinnerMode;
        invalidate();
    }

    public SpinnerType getSpinnerType() {
        return mSpinnerType;
    }

    public void setSpinnerType(SpinnerType spinnerType) {
        mSpinnerType = spinnerType;
        invalidate();
    }

    private PolarPoint getStartDogPosition() {
        return mStartDogPosition;
    }

    /**
     * Reduces theta with Java %, which keeps the sign: 7.0 becomes about 0.717, while -1.0 stays
     * -1.0. Returns null only if the end handle has not been built.
     */
    private PolarPoint getEndDogPhasePosition() {
        return (mEndDogPosition != null) ? new PolarPoint(mEndDogPosition.r, mEndDogPosition.theta % FLOAT_2_PI) : null;
    }

    /**
     * Signed end angle relative to the start attribute, the counterpart of initWithSequence: end
     * 5.672 with start_pos 225 (3.927 rad) gives about 1.745 rad.
     */
    public float getEndOffsetTheta() {
        return mEndDogPosition.theta - (float) Math.toRadians(mStartDogAttrPosition);
    }

    /**
     * Unsigned span from start to end handle in radians, with the end radius; an empty PolarPoint
     * comes back only if a handle is null.
     */
    public PolarPoint getEndDogRelativePosition() {
        return (mEndDogPosition != null && mStartDogPosition != null) ? new PolarPoint(mEndDogPosition.r, getRadsBetween(mStartDogPosition, mEndDogPosition)) : new PolarPoint();
    }

    /**
     * Sets the end handle at a signed offset from the start handle, drops any drag reference,
     * notifies the end listener, which must be set, and redraws. Example: start 3.927,
     * newRelativeTheta -0.5 gives end 3.427 and mClockwise false.
     */
    public void updateEndDogPosition(float newRelativeTheta) {
        float delta = getRadsBetween(mStartDogPosition, mEndDogPosition);
        mEndDogPosition.theta = mStartDogPosition.theta + newRelativeTheta;
        mPrevEndDogPosition = null;
        mOnEndDogPositionChangedListener.onPositionChanged();
        invalidate();
        mClockwise = mEndDogPosition.theta > mStartDogPosition.theta;
    }

    // don't convert to degrees
    public float getActiveThetaForCameraSync() {
        // Active icon angle relative to the start attribute, passed through
        // MathUtils.getThetaAs0To2Pi; this is the inverse of the offset added in
        // updateGenieActualCameraIconPosition.
        return MathUtils.getThetaAs0To2Pi(mActiveCameraIconPosition.theta - (float) Math.toRadians(mStartDogAttrPosition));
    }

    /**
     * Snaps the active icon onto the start handle and refreshes the stuck flags so later start
     * handle drags carry it along.
     */
    public void setActiveCameraPositionToStart() {
        mActiveCameraIconPosition.theta = mStartDogPosition.theta;
        checkCameraAtStartOrEnd();
        invalidate();
    }

    /**
     * Takes radians relative to the start attribute: start_pos 225 (3.927 rad) and theta 0.5 place
     * the icon at 4.427.
     */
    public void updateGenieActualCameraIconPosition(float theta) {
        mGenieActualCameraIconPosition.theta = (float) Math.toRadians(mStartDogAttrPosition) + theta;
        invalidate();
    }

    /**
     * Compares the raw, unwrapped angles through MathUtils with the sync tolerance.
     */
    public boolean isCameraAtStart() {
        return MathUtils.isThetasSameAngle(mStartDogPosition.theta, mActiveCameraIconPosition.theta, CAMERA_SYNC_MAX_DIFFERENCE);
    }

    public boolean isCameraAtEnd() {
        return MathUtils.isThetasSameAngle(mEndDogPosition.theta, mActiveCameraIconPosition.theta, CAMERA_SYNC_MAX_DIFFERENCE);
    }

    /**
     * The value only shows in InSession mode with the Normal type.
     */
    public void updateCurrentSessionDegrees(int degrees) {
        mCurrentSessionDegrees = degrees;
        invalidate();
    }

    /**
     * Returns the view's screen x and, as y, the bottom of the direction text hit box left by the
     * last draw, so it reflects that draw's layout.
     */
    public int[] getLocationOnScreenUnderDirectionText() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        final int yPos = mDirectionTextBounds.bottom;
        location[1] = yPos;
        return location;
    }

    /**
     * Start takes precedence: when the icon matches both handles it is counted as stuck to start
     * only.
     */
    public void checkCameraAtStartOrEnd() {
        mCameraStuckToStart = isCameraAtStart();
        mCameraStuckToEnd = (mCameraStuckToStart) ? false : isCameraAtEnd();
    }

    /**
     * Recomputes geometry before painting because the touch hit tests read the centre, radii and
     * rectangles set here. Paint order is leash, inner circle, arrows, handles, camera icons,
     * centre text and finally the overlay on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mWidth = canvas.getWidth();
        mHeight = canvas.getHeight();
        // Example: a 700 px wide canvas gives a 300 px leash radius and a 23.08 px handle radius.
        mLeashLength = 3 * ((float) mWidth) / 7.0f;

        if (mCenter == null) {
            mCenter = new EuclideanPoint();
        }
        mCenter.x = ((float) mWidth) / 2.0f;
        // The centre sits a tenth of the height above the middle: a 1000 px tall canvas puts it at
        // y 400.
        mCenter.y = ((float) mHeight) / 2.0f - ((float) mHeight) / 10.0f;

        //default dog position
        mDogRadius = (mLeashLength / 13.0f);
        // Radius 0 marks a point not yet sized, so points created by init or initWithSequence pick
        // up the current leash length here.
        if (mStartDogPosition.r == 0.0f)
            mStartDogPosition.r = mLeashLength;
        if (mEndDogPosition.r == 0.0f)
            mEndDogPosition.r = mLeashLength;
        if (mAbsoluteZeroPosition.r == 0.0f)
            mAbsoluteZeroPosition.r = mLeashLength;
        if (mGenieActualCameraIconPosition.r == 0.0f)
            mGenieActualCameraIconPosition.r = (float) (mLeashLength * CAMERA_ICON_POSITION_RADIAL_SHIFT);
        // The active icon is moved to the start handle only while its radius is still 0, which is
        // before its first draw.
        if (mActiveCameraIconPosition.r == 0.0f) {
            mActiveCameraIconPosition.r = (float) (mLeashLength * CAMERA_ICON_POSITION_RADIAL_SHIFT);
            mActiveCameraIconPosition.theta = mStartDogPosition.theta;   //initial camera play min position
        }

        //Configure leash gradients
        if (mSpinnerType == SpinnerType.Normal) {
            configLeashGradientsForNormalType();
        } else {
            configLeashGradientsForContinuousType();
        }
        drawLeash(canvas);

        drawInnerLines(canvas);

        //no directional arrow (and no touch area) when the leash is too short for it
        if (mSpinnerType != SpinnerType.Continuous && !(getRadsBetween(mStartDogPosition, mEndDogPosition) > DEFAULT_ARROW_END_ANGLE_RADS)) {
            // An all-zero rectangle can never satisfy the strict comparisons in
            // isOnDirectionalArrow, so the hidden arrow cannot be tapped.
            mDirectionalArrowRect.left = 0;
            mDirectionalArrowRect.right = 0;
            mDirectionalArrowRect.top = 0;
            mDirectionalArrowRect.bottom = 0;
        } else {
            drawArrows(canvas);
        }

        // Handles are drawn only for the Normal type; Continuous shows the ring without them.
        if (mSpinnerType == SpinnerType.Normal) {

            //draw start dog logic
            mStartDogPaint.setColor(mStartGradientColor);
            mStartDogPaint.setStyle(Paint.Style.FILL);
            mStartDogPaint.setAntiAlias(true);
            if (mSpinnerOverlayVisible) {
                mStartDogPaint.setAlpha(DEFAULT_UNDER_SPINNER_LAY_ALPHA);
            } else {
                mStartDogPaint.setAlpha(FULL_ALPHA);
            }
            canvas.drawCircle(mStartDogPosition.toEuclidian(mCenter).x, mStartDogPosition.toEuclidian(mCenter).y, mDogRadius, mStartDogPaint);

            //draw end dog logic
            mEndDogPaint.setColor(mEndGradientColor);
            mEndDogPaint.setStyle(Paint.Style.FILL);
            mEndDogPaint.setAntiAlias(true);
            if (mSpinnerOverlayVisible) {
                mEndDogPaint.setAlpha(DEFAULT_UNDER_SPINNER_LAY_ALPHA);
            } else {
                mEndDogPaint.setAlpha(FULL_ALPHA);
            }
            canvas.drawCircle(getEndDogPhasePosition().toEuclidian(mCenter).x, mEndDogPosition.toEuclidian(mCenter).y, mDogRadius, mEndDogPaint);
        }

        if (mSpinnerOverlayVisible) {
            mCameraIconsPaint.setAlpha(DEFAULT_UNDER_SPINNER_LAY_ALPHA);
        } else {
            mCameraIconsPaint.setAlpha(FULL_ALPHA);
        }
        // Bitmap creation needs mDogRadius, which is known only after the geometry above has been
        // computed.
        if (!cameraIconBitmapsCreated()) {
            createCameraIconBitmaps();
        }
        drawCameraIcons(canvas);

        if (mSpinnerType == SpinnerType.Normal) {
            drawCenterTextForNormalType(canvas);
        } else if (mSpinnerType == SpinnerType.Continuous) {
            drawCenterTextForContinuousType(canvas);
        }

        // Overlay bitmaps are decoded the first time the overlay is shown and drawn last so they
        // sit above the faded dial.
        if (mSpinnerOverlayVisible) {
            if (!spinnerOverlayBitmapsCreated()) {
                createSpinnerOverlayBitmaps();
            }
            drawSpinnerOverlay(canvas);
        }

    }

    /**
     * True only when all five camera bitmaps exist; otherwise the missing ones are built.
     */
    private boolean cameraIconBitmapsCreated() {
        return (mShadowCameraBitmap != null) && (mGreenCameraBitmap != null) && (mRedCameraBitmap != null)
                && (mWhiteCameraBitmap != null) && (mBlueCameraBitmap != null);
    }

    /**
     * Centres the bitmap on the point; the half sizes use integer division, so odd sizes shift it
     * half a pixel left and up.
     */
    private void drawBitmap(Canvas canvas, EuclideanPoint position, Bitmap bitmap, Paint paint) {
        canvas.drawBitmap(bitmap, position.x - bitmap.getWidth() / 2, position.y - bitmap.getHeight() / 2, paint);
    }

    /**
     * Editable: optional shadow at the reported position, then the active icon in green for
     * Continuous or when stuck to start, blue when stuck to end, white otherwise. InSession: only
     * the red icon at the reported position.
     */
    private void drawCameraIcons(Canvas canvas) {
        if (mSpinnerMode == SpinnerMode.Editable) {
            if (mDrawPassiveCameraIcon) {
                drawBitmap(canvas, mGenieActualCameraIconPosition.toEuclidian(mCenter), mShadowCameraBitmap, mCameraIconsPaint);
            }
            if (mSpinnerType == SpinnerType.Continuous || mCameraStuckToStart) {
                drawBitmap(canvas, mActiveCameraIconPosition.toEuclidian(mCenter), mGreenCameraBitmap, mCameraIconsPaint);
            } else if (mCameraStuckToEnd) {
                drawBitmap(canvas, mActiveCameraIconPosition.toEuclidian(mCenter), mBlueCameraBitmap, mCameraIconsPaint);
            } else {
                drawBitmap(canvas, mActiveCameraIconPosition.toEuclidian(mCenter), mWhiteCameraBitmap, mCameraIconsPaint);
            }
        } else {
            drawBitmap(canvas, mGenieActualCameraIconPosition.toEuclidian(mCenter), mRedCameraBitmap, mCameraIconsPaint);
        }
    }

    /**
     * Decodes the resource and scales it to a square of the given side without filtering.
     */
    private Bitmap createBitmap(int resourceId, int preferedSize) {
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), resourceId), preferedSize, preferedSize, false);
    }

    private void createCameraIconBitmaps() {
        // The side is twice the truncated handle radius: 23.08 px becomes 23, giving 46 px icons.
        mCameraIconPreferedSize = ((int) mDogRadius) * 2;
        if (mShadowCameraBitmap == null) {
            mShadowCameraBitmap = createBitmap(R.drawable.ic_camera_shadow, mCameraIconPreferedSize);
        }
        if (mWhiteCameraBitmap == null) {
            mWhiteCameraBitmap = createBitmap(R.drawable.ic_camera_record_white, mCameraIconPreferedSize);
        }
        if (mGreenCameraBitmap == null) {
            mGreenCameraBitmap = createBitmap(R.drawable.ic_camera_green, mCameraIconPreferedSize);
        }
        if (mBlueCameraBitmap == null) {
            mBlueCameraBitmap = createBitmap(R.drawable.ic_camera_end, mCameraIconPreferedSize);
        }
        if (mRedCameraBitmap == null) {
            mRedCameraBitmap = createBitmap(R.drawable.ic_camera_record, mCameraIconPreferedSize);
        }
    }

    /**
     * True only when all eight overlay arrow bitmaps have been decoded.
     */
    private boolean spinnerOverlayBitmapsCreated() {
        return (mDirectionArrowAntiCWActiveBitmap != null) && (mDirectionArrowAntiCWPassiveBitmap != null) && (mDirectionArrowCWActiveBitmap != null) && (mDirectionArrowCWPassiveBitmap != null)
                && (mSettingArrowLeftActiveBitmap != null) && (mSettingArrowLeftPassiveBitmap != null) && (mSettingArrowRightActiveBitmap != null) && (mSettingArrowRightPassiveBitmap != null);
    }

    /**
     * Each bitmap is decoded only if its field is still null, so repeated calls cost nothing once
     * all exist.
     */
    private void createSpinnerOverlayBitmaps() {

        if (mDirectionArrowAntiCWActiveBitmap == null) {
            mDirectionArrowAntiCWActiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_direction_arrows_anti_clockwise_active);
        }
        if (mDirectionArrowAntiCWPassiveBitmap == null) {
            mDirectionArrowAntiCWPassiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_direction_arrows_anti_clockwise_passive);
        }
        if (mDirectionArrowCWActiveBitmap == null) {
            mDirectionArrowCWActiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_direction_arrows_clockwise_active);
        }
        if (mDirectionArrowCWPassiveBitmap == null) {
            mDirectionArrowCWPassiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_direction_arrows_clockwise_passive);
        }

        if (mSettingArrowLeftActiveBitmap == null) {
            mSettingArrowLeftActiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_settings_arrows_left_active);
        }
        if (mSettingArrowLeftPassiveBitmap == null) {
            mSettingArrowLeftPassiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_settings_arrows_left_passive);
        }

        if (mSettingArrowRightActiveBitmap == null) {
            mSettingArrowRightActiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_settings_arrows_right_active);
        }
        if (mSettingArrowRightPassiveBitmap == null) {
            mSettingArrowRightPassiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_settings_arrows_right_passive);
        }

    }

    /**
     * Treats position as the text centre: x is shifted left by half the width and the baseline
     * down by half the height, both with integer division.
     */
    private void drawText(Canvas canvas, String text, EuclideanPoint position, int textWidth, int textHeight, Paint paint) {
        canvas.drawText(text, position.x - textWidth / 2, position.y + textHeight / 2, paint);
    }

    /**
     * Lays out and draws the overlay: the OK label near the bottom, the direction arrow above the
     * centre and the two step arrows either side of it.
     */
    private void drawSpinnerOverlay(Canvas canvas) {

        //draw ok text logic
        mOkTextPaint.setColor(Color.WHITE);
        mOkTextPaint.setStyle(Paint.Style.STROKE);
        mOkTextPaint.setAntiAlias(true);
        mOkTextPaint.setTextSize(getResources().getDimension(R.dimen.ok_text_size));
        mOkTextPaint.setTypeface(Typeface.SANS_SERIF);

        String okText = getResources().getString(R.string.ok);
        mOkTextPaint.getTextBounds(okText, 0, okText.length(), mOkTextBounds);
        float textWidth = mOkTextPaint.measureText(okText);
        mOkTextPaint.setTypeface(
                TypefaceUtils.sharedInstance().getTypefaceForFilename(
                        getContext(), getContext().getString(R.string.font_melbourne_light)
                )
        );

        // The OK label sits above the bottom margin dimension, raised by half its own height.
        mOkTextPosition = new EuclideanPoint(mCenter.x,
                mHeight - getResources().getDimension(R.dimen.activity_bottom_margin) - (mOkTextBounds.height() / 2));
        drawText(canvas, okText, mOkTextPosition, mOkTextBounds.width(), mOkTextBounds.height(), mOkTextPaint);

        //measure widest degrees text to place the setting arrows
        String degree = "720" + DEGREE;
        // Reuses the degrees paint as the last centre text draw left it and overwrites
        // mDegreesTextBounds with the sample bounds; the next centre text draw measures the real
        // text again.
        mDegreesTextPaint.getTextBounds(degree, 0, degree.length(), mDegreesTextBounds);
        textWidth = mDegreesTextPaint.measureText(degree);
        mDegreesTextPaint.setAntiAlias(true);

        // The direction arrow sits above the centre by the degrees text height plus a margin, and
        // the step arrows one sample width to the left and right of the centre.
        mDirectionArrowPosition = new EuclideanPoint(mCenter.x, mCenter.y - mDegreesTextBounds.height() - getResources().getDimension(R.dimen.circular_control_direction_arrow_bottom_margin));
        mSettingArrowLeftPosition = new EuclideanPoint(mCenter.x - mDegreesTextBounds.width(), mCenter.y);
        mSettingArrowRightPosition = new EuclideanPoint(mCenter.x + mDegreesTextBounds.width(), mCenter.y);

        // The bitmap shows the current direction, in its active form while the direction arrow is
        // held.
        if (mClockwise) {
            Bitmap directionArrowBitmap = (mDirectionArrowPressed) ? mDirectionArrowCWActiveBitmap : mDirectionArrowCWPassiveBitmap;
            drawBitmap(canvas, mDirectionArrowPosition, directionArrowBitmap, null);
        } else {
            Bitmap directionArrowBitmap = (mDirectionArrowPressed) ? mDirectionArrowAntiCWActiveBitmap : mDirectionArrowAntiCWPassiveBitmap;
            drawBitmap(canvas, mDirectionArrowPosition, directionArrowBitmap, null);
        }

        Bitmap bitmap = (mLeftArrowPressed) ? mSettingArrowLeftActiveBitmap : mSettingArrowLeftPassiveBitmap;
        drawBitmap(canvas, mSettingArrowLeftPosition, bitmap, null);

        bitmap = (mRightArrowPressed) ? mSettingArrowRightActiveBitmap : mSettingArrowRightPassiveBitmap;
        drawBitmap(canvas, mSettingArrowRightPosition, bitmap, null);

    }

    /**
     * Draws the degrees text at the centre and the cw/ccw text below it, then turns the direction
     * text bounds into the hit box used for taps.
     */
    private void drawCenterTextForNormalType(Canvas canvas) {
        //draw text logic for degrees
        String degrees;
        if (mSpinnerMode == SpinnerMode.Editable) {
            // Editable shows the rounded handle span: 1.745 rad shows as 100 degrees. Spans past a
            // full turn show values above 360.
            int degreesCount = (int) Math.round(Math.toDegrees(Math.abs(getRadsBetween(mStartDogPosition, mEndDogPosition))));
            degrees = String.valueOf(degreesCount) + DEGREE;
        } else {
            degrees = String.valueOf(mCurrentSessionDegrees) + DEGREE;
        }

        mDegreesTextPaint.setColor(getResources().getColor(R.color.start_position_color));
        mDegreesTextPaint.setStyle(Paint.Style.STROKE);
        mDegreesTextPaint.setTypeface(Typeface.SERIF);
        mDegreesTextPaint.setTextSize(getResources().getDimension(R.dimen.control_degrees_text_size));
        mDegreesTextPaint.setAntiAlias(true);
        // Bounds are taken before the custom typeface is set, and drawText centres the text with
        // them.
        mDegreesTextPaint.getTextBounds(degrees, 0, degrees.length(), mDegreesTextBounds);
        float textWidth = mDegreesTextPaint.measureText(degrees);
        mDegreesTextPaint.setTypeface(
                TypefaceUtils.sharedInstance().getTypefaceForFilename(
                        getContext(), getContext().getString(R.string.font_helvetica_ultra_light)
                )
        );
        drawText(canvas, degrees, mCenter, mDegreesTextBounds.width(), mDegreesTextBounds.height(), mDegreesTextPaint);

        int directionXPos;
        int directionYPos;
        int directionTextWidth;
        int directionTextHeight;
        //draw text logic for direction
        mDirectionTextPaint.setColor(getResources().getColor(R.color.active));
        mDirectionTextPaint.setStyle(Paint.Style.STROKE);
        mDirectionTextPaint.setTextSize(getResources().getDimension(R.dimen.control_direction_text_size));
        mDirectionTextPaint.setTypeface(Typeface.DEFAULT);
        mDirectionTextPaint.setAntiAlias(true);

        String direction = (mClockwise) ? getResources().getString(R.string.cw) : getResources().getString(R.string.ccw);
        mDirectionTextPaint.getTextBounds(direction, 0, direction.length(), mDirectionTextBounds);
        textWidth = mDirectionTextPaint.measureText(direction);
        mDirectionTextPaint.setTypeface(
                TypefaceUtils.sharedInstance().getTypefaceForFilename(
                        getContext(), getContext().getString(R.string.font_helvetica_ultra_light)
                )
        );
        directionXPos = (int) mCenter.x;
        // The direction text goes below the centre by half of each text height plus two margin
        // dimensions.
        directionYPos = (int) (mCenter.y
                + (mDegreesTextBounds.height() / 2)
                + (mDirectionTextBounds.height() / 2)
                + getResources().getDimension(R.dimen.circular_control_direction_text_top_margin)
                + getResources().getDimension(R.dimen.activity_text_vertical_margin));
        mDirectionTextPosition = new EuclideanPoint(directionXPos, directionYPos);
        drawText(canvas, direction, mDirectionTextPosition, mDirectionTextBounds.width(), mDirectionTextBounds.height(), mDirectionTextPaint);

        // The hit box spans twice the text size around the draw point: width 80, height 30 at
        // (540, 520) gives left 460, right 620, top 490, bottom 550.
        directionTextWidth = mDirectionTextBounds.width();
        directionTextHeight = mDirectionTextBounds.height();
        mDirectionTextBounds.left = directionXPos - directionTextWidth;
        mDirectionTextBounds.right = directionXPos + directionTextWidth;
        mDirectionTextBounds.top = directionYPos - directionTextHeight;
        mDirectionTextBounds.bottom = directionYPos + directionTextHeight;

    }

    /**
     * Continuous has no degrees text, so only the cw/ccw text is drawn near the centre and its hit
     * box is rebuilt from it.
     */
    private void drawCenterTextForContinuousType(Canvas canvas) {
        int directionXPos;
        int directionYPos;
        int directionTextWidth;
        int directionTextHeight;
        //draw text logic for direction
        mDirectionTextPaint.setColor(getResources().getColor(R.color.active));
        mDirectionTextPaint.setStyle(Paint.Style.STROKE);
        mDirectionTextPaint.setTextSize(getResources().getDimension(R.dimen.control_direction_text_size));
        mDirectionTextPaint.setTypeface(Typeface.DEFAULT);
        mDirectionTextPaint.setAntiAlias(true);

        String direction = (mClockwise) ? getResources().getString(R.string.cw) : getResources().getString(R.string.ccw);
        mDirectionTextPaint.getTextBounds(direction, 0, direction.length(), mDirectionTextBounds);
        float textWidth = mDirectionTextPaint.measureText(direction);
        mDirectionTextPaint.setTypeface(
                TypefaceUtils.sharedInstance().getTypefaceForFilename(
                        getContext(), getContext().getString(R.string.font_helvetica_ultra_light)
                )
        );
        directionXPos = (int) mCenter.x;
        directionYPos = (int) (mCenter.y - (mDirectionTextBounds.height() / 2) + getResources().getDimension(R.dimen.activity_text_vertical_margin));
        mDirectionTextPosition = new EuclideanPoint(directionXPos, directionYPos);
        drawText(canvas, direction, mDirectionTextPosition, mDirectionTextBounds.width(), mDirectionTextBounds.height(), mDirectionTextPaint);

        directionTextWidth = mDirectionTextBounds.width();
        directionTextHeight = mDirectionTextBounds.height();

        // Here the box matches the text size: width 80, height 30 at (540, 520) gives 500 to 580
        // across and 505 to 535 down.
        mDirectionTextBounds.left = directionXPos - directionTextWidth / 2;
        mDirectionTextBounds.right = directionTextWidth / 2 + directionXPos;
        mDirectionTextBounds.top = directionYPos - directionTextHeight / 2;
        mDirectionTextBounds.bottom = directionTextHeight / 2 + directionYPos;
    }

    /**
     * Unsigned difference of raw angles with no wrapping, so spans above 2π are kept: 0.5 and 7.0
     * give 6.5.
     */
    private float getRadsBetween(PolarPoint pos1, PolarPoint pos2) {
        return Math.abs(pos1.theta - pos2.theta);
    }

    /**
     * Strokes an arc on the leash circle from startAngle sweeping sweepAngle, both in degrees,
     * adds a V-shaped tip at the end point and stores a padded touch box around the chord into
     * touchRect.
     */
    private void drawArrow(Canvas canvas,
                           PolarPoint startArrowPosition,
                           PolarPoint midArrowPosition,
                           PolarPoint endArrowPosition,
                           float startAngle,
                           float sweepAngle,
                           Rect touchRect) {
        Path arrowPath = new Path();
        // Bounding square of the leash circle, which addArc and drawArc need to place the arc.
        RectF circleBox = new RectF(mCenter.x - mLeashLength,
                mCenter.y - mLeashLength,
                mCenter.x + mLeashLength,
                mCenter.y + mLeashLength);
        arrowPath.addArc(circleBox, startAngle, sweepAngle);
        mArrowPaint.setStyle(Paint.Style.STROKE);
        mArrowPaint.setColor(getContext().getResources().getColor(R.color.text_dark));
        mArrowPaint.setStrokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.circular_control_arrow_stroke_width));
        canvas.drawPath(arrowPath, mArrowPaint);

        // Half-opening of the tip: π/24 rad on each side of the tip direction.
        final float arrowTipAngleRads = (FLOAT_PI / 2.0f) / 12.0f;

        // The chord between start and end points sets both the touch box size and the tip length.
        final float deltaX = Math.abs(endArrowPosition.toEuclidian(mCenter).x - startArrowPosition.toEuclidian(mCenter).x);
        final float deltaY = Math.abs(endArrowPosition.toEuclidian(mCenter).y - startArrowPosition.toEuclidian(mCenter).y);
        final float length = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        // Box centred on the arc midpoint, chord size plus TAP_AREA_RADIUS: deltaX 40, deltaY 30
        // at (500, 200) gives left 450, right 550, top 155, bottom 245.
        touchRect.left = (int) midArrowPosition.toEuclidian(mCenter).x - (int) (deltaX / 2.0f) - TAP_AREA_RADIUS / 2;
        touchRect.right = touchRect.left + (int) deltaX + TAP_AREA_RADIUS;
        touchRect.top = (int) midArrowPosition.toEuclidian(mCenter).y - (int) (deltaY / 2.0f) - TAP_AREA_RADIUS / 2;
        touchRect.bottom = touchRect.top + (int) deltaY + TAP_AREA_RADIUS;

        // A quarter-turn tilt from the arc's middle angle lines the tip up with the circle's
        // tangent; its sign follows the direction of travel.
        float arrowTiltTheta = 0.0f;
        if (mClockwise) {
            arrowTiltTheta = (FLOAT_PI / 2.0f);
        } else {
            arrowTiltTheta = -(FLOAT_PI / 2.0f);
        }
        // Tip ends are polar offsets from the arc start point, three quarters of the chord long,
        // then turned by the tilted middle angle.
        EuclideanPoint zeroShift = startArrowPosition.toEuclidian(mCenter);
        PolarPoint shiftedRotatedLeftArrowTip = new PolarPoint((length * 3.0f) / 4.0f, 0.0f);
        PolarPoint shiftedRotatedRightArrowTip = new PolarPoint((length * 3.0f) / 4.0f, 0.0f);

        PolarPoint zeroTurn = null;
        PolarPoint zeroTurnOuter = null;

        if (mClockwise) {
            shiftedRotatedLeftArrowTip.theta = -arrowTipAngleRads;
            shiftedRotatedRightArrowTip.theta = +arrowTipAngleRads;
            zeroTurn = new PolarPoint(startArrowPosition.r, (endArrowPosition.theta + startArrowPosition.theta) / 2.0f + arrowTiltTheta);
            // The left tip uses an extra 0.08 rad tilt, subtracted for clockwise and added for
            // counter-clockwise, while the right tip uses the plain tilt.
            zeroTurnOuter = new PolarPoint(startArrowPosition.r, (endArrowPosition.theta + startArrowPosition.theta) / 2.0f + (arrowTiltTheta - 0.08f));
        } else {
            shiftedRotatedLeftArrowTip.theta = +arrowTipAngleRads;
            shiftedRotatedRightArrowTip.theta = -arrowTipAngleRads;
            zeroTurn = new PolarPoint(startArrowPosition.r, (endArrowPosition.theta + startArrowPosition.theta) / 2.0f + arrowTiltTheta);
            zeroTurnOuter = new PolarPoint(startArrowPosition.r, (endArrowPosition.theta + startArrowPosition.theta) / 2.0f + (0.08f + arrowTiltTheta));
        }

        EuclideanPoint leftArrowTip = shiftedRotatedLeftArrowTip.appendTheta(zeroTurnOuter.theta).toEuclidian(zeroShift);
        EuclideanPoint rightArrowTip = shiftedRotatedRightArrowTip.appendTheta(zeroTurn.theta).toEuclidian(zeroShift);

        // The path still holds the arc, so this second drawPath strokes the arc again together
        // with the two lines from the end point to each tip.
        arrowPath.moveTo(endArrowPosition.toEuclidian(mCenter).x, endArrowPosition.toEuclidian(mCenter).y);
        arrowPath.lineTo(leftArrowTip.x, leftArrowTip.y);
        arrowPath.moveTo(endArrowPosition.toEuclidian(mCenter).x, endArrowPosition.toEuclidian(mCenter).y);
        arrowPath.lineTo(rightArrowTip.x, rightArrowTip.y);

        canvas.drawPath(arrowPath, mArrowPaint);
    }

    /**
     * Continuous draws two fixed arrows on opposite sides of the ring; Normal draws one arrow just
     * past the start handle on the side the leash runs to.
     */
    private void drawArrows(Canvas canvas) {
        //draw direction arrow
        if (mSpinnerType == SpinnerType.Continuous) {

            PolarPoint startArrowPositionOne = null;
            PolarPoint midArrowPositionOne = null;
            PolarPoint endArrowPositionOne = null;

            PolarPoint startArrowPositionTwo = null;
            PolarPoint midArrowPositionTwo = null;
            PolarPoint endArrowPositionTwo = null;

            float sweepAngleRadsOne = 0.0f;
            float sweepAngleRadsTwo = 0.0f;

            // The fixed arrows are centred on 3.927 and 0.785 rad and each spans about 0.314 rad;
            // counter-clockwise swaps their ends and negates the sweep so the tip lands on the
            // other end.
            if (mClockwise) {
                startArrowPositionOne = new PolarPoint(mLeashLength, 3.7699115f);
                midArrowPositionOne = new PolarPoint(mLeashLength, 3.926991f);
                endArrowPositionOne = new PolarPoint(mLeashLength, 4.08407f);

                startArrowPositionTwo = new PolarPoint(mLeashLength, 0.62831855f);
                midArrowPositionTwo = new PolarPoint(mLeashLength, 0.7853982f);
                endArrowPositionTwo = new PolarPoint(mLeashLength, 0.9424779f);

                sweepAngleRadsOne = getRadsBetween(startArrowPositionOne, endArrowPositionOne);
                sweepAngleRadsTwo = getRadsBetween(startArrowPositionTwo, endArrowPositionTwo);
            } else {
                startArrowPositionOne = new PolarPoint(mLeashLength, 4.08407f);
                midArrowPositionOne = new PolarPoint(mLeashLength, 3.926991f);
                endArrowPositionOne = new PolarPoint(mLeashLength, 3.7699115f);

                startArrowPositionTwo = new PolarPoint(mLeashLength, 0.9424779f);
                midArrowPositionTwo = new PolarPoint(mLeashLength, 0.7853982f);
                endArrowPositionTwo = new PolarPoint(mLeashLength, 0.62831855f);

                sweepAngleRadsOne = -getRadsBetween(startArrowPositionOne, endArrowPositionOne);
                sweepAngleRadsTwo = -getRadsBetween(startArrowPositionTwo, endArrowPositionTwo);
            }
            // drawArc and addArc take degrees, so angles are converted here.
            float startAngleOne = (float) Math.toDegrees(startArrowPositionOne.theta);
            float sweepAngleOne = (float) Math.toDegrees(sweepAngleRadsOne);

            float startAngleTwo = (float) Math.toDegrees(startArrowPositionTwo.theta);
            float sweepAngleTwo = (float) Math.toDegrees(sweepAngleRadsTwo);

            drawArrow(canvas, startArrowPositionOne, midArrowPositionOne, endArrowPositionOne,
                    startAngleOne, sweepAngleOne, mDirectionalArrowRect);
            drawArrow(canvas, startArrowPositionTwo, midArrowPositionTwo, endArrowPositionTwo,
                    startAngleTwo, sweepAngleTwo, mDirectionalArrowTwoRect);

        } else {
            // All three points start at the start handle angle on the leash circle and are then
            // shifted by the arrow offsets.
            PolarPoint startArrowPosition = new PolarPoint(mLeashLength, mStartDogPosition.theta);
            PolarPoint midArrowPosition = new PolarPoint(mLeashLength, mStartDogPosition.theta);
            PolarPoint endArrowPosition = new PolarPoint(mLeashLength, mStartDogPosition.theta);

            float sweepAngleRads = 0.0f;
            if (mClockwise) {
                startArrowPosition.appendTheta(DEFAULT_ARROW_START_ANGLE_RADS);
                // Clockwise gives offsets of 0.2618, 0.4451 and 0.6283 rad; the midpoint is
                // halfway between the two constants.
                midArrowPosition.appendTheta((DEFAULT_ARROW_END_ANGLE_RADS - DEFAULT_ARROW_START_ANGLE_RADS) / 2.0f + DEFAULT_ARROW_START_ANGLE_RADS);
                endArrowPosition.appendTheta(DEFAULT_ARROW_END_ANGLE_RADS);
                sweepAngleRads = getRadsBetween(startArrowPosition, endArrowPosition);
            } else {
                // Counter-clockwise mirrors the offsets to the other side of the start handle and
                // makes the sweep negative.
                startArrowPosition.appendTheta(-DEFAULT_ARROW_START_ANGLE_RADS);
                midArrowPosition.appendTheta(-((DEFAULT_ARROW_END_ANGLE_RADS - DEFAULT_ARROW_START_ANGLE_RADS) / 2.0f + DEFAULT_ARROW_START_ANGLE_RADS));
                endArrowPosition.appendTheta(-DEFAULT_ARROW_END_ANGLE_RADS);
                sweepAngleRads = -getRadsBetween(startArrowPosition, endArrowPosition);
            }

            float startAngle = (float) Math.toDegrees(startArrowPosition.theta);
            float sweepAngle = (float) Math.toDegrees(sweepAngleRads);

            drawArrow(canvas, startArrowPosition, midArrowPosition, endArrowPosition,
                    startAngle, sweepAngle, mDirectionalArrowRect);
        }
    }

    /**
     * Draws the leash arc starting at the start handle: Normal covers the span between the
     * handles, Continuous the whole circle.
     */
    private void drawLeash(Canvas canvas) {
        float startAngle = 0.0f;
        float sweepAngle = 0.0f;

        if (mSpinnerType == SpinnerType.Continuous) {
            startAngle = 0.0f;
            sweepAngle = 360.0f;
        } else {
            startAngle = (float) Math.toDegrees(mStartDogPosition.theta);
            sweepAngle = (float) Math.toDegrees(getRadsBetween(mStartDogPosition, mEndDogPosition));
        }

        // The shader depends only on the numeric order of the two angles, not on mClockwise.
        if (mStartDogPosition.theta < mEndDogPosition.theta) {
            //draw leash 1
            configPhaseLeashPaintPositive();
        } else {
            //draw leash 2
            configPhaseLeashPaintNegative();
        }

        // A negative sweep draws counter-clockwise from the start angle: start 225, span 90,
        // counter-clockwise covers 135 to 225.
        if (!mClockwise) {
            sweepAngle = -sweepAngle;
        }

        RectF circleBox = new RectF(mCenter.x - mLeashLength,
                mCenter.y - mLeashLength,
                mCenter.x + mLeashLength,
                mCenter.y + mLeashLength);
        canvas.drawArc(circleBox, startAngle, sweepAngle, false, mLeashPaint);
    }

    /**
     * Draws a dashed circle inside the leash at mLeashLength minus a handle diameter, e.g. 300 -
     * 46.15 ≈ 253.85 px, with a paint created on each call.
     */
    private void drawInnerLines(Canvas canvas) {
        final float boxHalfSize = mLeashLength - mDogRadius * 2.0f;
        Paint p = new Paint();
        p.setColor(getContext().getResources().getColor(R.color.text_light_grey));
        p.setAntiAlias(true);
        float[] gaps = new float[2];
        gaps[0] = 2;
        gaps[1] = getContext().getResources().getDimensionPixelSize(R.dimen.circular_control_inner_lines_gap);
        // Dashes are 2 px long with a gap from the dimension resource and a phase of 1.
        DashPathEffect dashedPathEffect = new DashPathEffect(gaps, 1);
        p.setPathEffect(dashedPathEffect);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.circular_control_inner_lines_width));
        if (mSpinnerOverlayVisible) {
            p.setAlpha(DEFAULT_UNDER_SPINNER_LAY_ALPHA);
        } else {
            p.setAlpha(FULL_ALPHA);
        }
        canvas.drawCircle(mCenter.x, mCenter.y, boxHalfSize, p);
    }

    /**
     * Square hit test 120 px wide around the handle's on-screen point, with strict bounds.
     */
    private boolean isOnDog(EuclideanPoint tapPosition, PolarPoint dogPosition) {
        EuclideanPoint eucDogPosition = dogPosition.toEuclidian(mCenter);
        return tapPosition.x > eucDogPosition.x - TAP_AREA_RADIUS && tapPosition.x < eucDogPosition.x + TAP_AREA_RADIUS &&
                tapPosition.y > eucDogPosition.y - TAP_AREA_RADIUS && tapPosition.y < eucDogPosition.y + TAP_AREA_RADIUS;
    }

    /**
     * Same square test around the icon's on-screen point, using the icon's shorter radius.
     */
    private boolean isOnIcon(EuclideanPoint tapPosition, PolarPoint iconPosition) {
        EuclideanPoint eucIconPosition = iconPosition.toEuclidian(mCenter);
        return tapPosition.x > eucIconPosition.x - TAP_AREA_RADIUS && tapPosition.x < eucIconPosition.x + TAP_AREA_RADIUS &&
                tapPosition.y > eucIconPosition.y - TAP_AREA_RADIUS && tapPosition.y < eucIconPosition.y + TAP_AREA_RADIUS;
    }

    /**
     * Uses the box written by the last centre text draw; strict bounds.
     */
    private boolean isOnDirectionText(EuclideanPoint eucPoint) {
        return (eucPoint.x > mDirectionTextBounds.left && eucPoint.x < mDirectionTextBounds.right &&
                eucPoint.y > mDirectionTextBounds.top && eucPoint.y < mDirectionTextBounds.bottom);
    }

    /**
     * Continuous accepts either fixed arrow; Normal checks only the first box, which is all zero
     * while its arrow is hidden.
     */
    private boolean isOnDirectionalArrow(EuclideanPoint eucPoint) {
        boolean onFirstArrow = (eucPoint.x > mDirectionalArrowRect.left && eucPoint.x < mDirectionalArrowRect.right &&
                eucPoint.y > mDirectionalArrowRect.top && eucPoint.y < mDirectionalArrowRect.bottom);

        if (mSpinnerType == SpinnerType.Continuous) {
            boolean onSecondArrow = (eucPoint.x > mDirectionalArrowTwoRect.left && eucPoint.x < mDirectionalArrowTwoRect.right &&
                    eucPoint.y > mDirectionalArrowTwoRect.top && eucPoint.y < mDirectionalArrowTwoRect.bottom);
            return onFirstArrow || onSecondArrow;
        } else {
            return onFirstArrow;
        }

    }

    /**
     * Box of the degrees text size centred on the view centre, from bounds measured in the last
     * draw.
     */
    private boolean isOnDegreesText(EuclideanPoint eucPoint) {
        int left = (int) (mCenter.x - mDegreesTextBounds.width() / 2);
        int right = (int) (mCenter.x + mDegreesTextBounds.width() / 2);
        int top = (int) (mCenter.y - mDegreesTextBounds.height() / 2);
        int bottom = (int) (mCenter.y + mDegreesTextBounds.height() / 2);
        return (eucPoint.x > left && eucPoint.x < right &&
                eucPoint.y > top && eucPoint.y < bottom);
    }

    /**
     * Box of twice the OK text size around its draw point; mOkTextPosition is set only once the
     * overlay has been drawn.
     */
    private boolean isOnOkText(EuclideanPoint eucPoint) {
        int left = (int) (mOkTextPosition.x - mOkTextBounds.width());
        int right = (int) (mOkTextPosition.x + mOkTextBounds.width());
        int top = (int) (mOkTextPosition.y - mOkTextBounds.height());
        int bottom = (int) (mOkTextPosition.y + mOkTextBounds.height());
        return (eucPoint.x > left && eucPoint.x < right &&
                eucPoint.y > top && eucPoint.y < bottom);
    }

    /**
     * The clockwise active bitmap sizes the box for both directions, as all direction arrow
     * bitmaps share one position.
     */
    private boolean isOnDirectionArrow(EuclideanPoint eucPoint) {
        int left = (int) (mDirectionArrowPosition.x - mDirectionArrowCWActiveBitmap.getWidth() / 2);
        int right = (int) (mDirectionArrowPosition.x + mDirectionArrowCWActiveBitmap.getWidth() / 2);
        int top = (int) (mDirectionArrowPosition.y - mDirectionArrowCWActiveBitmap.getHeight() / 2);
        int bottom = (int) (mDirectionArrowPosition.y + mDirectionArrowCWActiveBitmap.getHeight() / 2);
        return (eucPoint.x > left && eucPoint.x < right &&
                eucPoint.y > top && eucPoint.y < bottom);
    }

    private boolean isOnLeftArrow(EuclideanPoint eucPoint) {
        int left = (int) (mSettingArrowLeftPosition.x - mSettingArrowLeftActiveBitmap.getWidth() / 2);
        int right = (int) (mSettingArrowLeftPosition.x + mSettingArrowLeftActiveBitmap.getWidth() / 2);
        int top = (int) (mSettingArrowLeftPosition.y - mSettingArrowLeftActiveBitmap.getHeight() / 2);
        int bottom = (int) (mSettingArrowLeftPosition.y + mSettingArrowLeftActiveBitmap.getHeight() / 2);
        return (eucPoint.x > left && eucPoint.x < right &&
                eucPoint.y > top && eucPoint.y < bottom);
    }

    private boolean isOnRightArrow(EuclideanPoint eucPoint) {
        int left = (int) (mSettingArrowRightPosition.x - mSettingArrowRightActiveBitmap.getWidth() / 2);
        int right = (int) (mSettingArrowRightPosition.x + mSettingArrowRightActiveBitmap.getWidth() / 2);
        int top = (int) (mSettingArrowRightPosition.y - mSettingArrowRightActiveBitmap.getHeight() / 2);
        int bottom = (int) (mSettingArrowRightPosition.y + mSettingArrowRightActiveBitmap.getHeight() / 2);
        return (eucPoint.x > left && eucPoint.x < right &&
                eucPoint.y > top && eucPoint.y < bottom);
    }

    /**
     * Clears the overlay flag, tells the lifecycle listener if set, and redraws the dial at full
     * alpha.
     */
    public void hideSpinnerOverlay() {
        mSpinnerOverlayVisible = false;
        if (mOnSpinnerOverlayLifeCycleEventListener != null) {
            mOnSpinnerOverlayLifeCycleEventListener.onDisappear();
        }
        invalidate();
    }

    /**
     * Editable mode: ACTION_DOWN picks a target, ACTION_MOVE and ACTION_UP move it, ACTION_UP also
     * releases overlay buttons and clears drag state. InSession returns false without touching
     * anything.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mSpinnerMode == SpinnerMode.Editable) {
            EuclideanPoint tapPosition = new EuclideanPoint(event.getX(), event.getY());
            boolean consumed = false;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // While the overlay is shown only its four buttons react, checked in this order,
                // and dial taps fall through with nothing selected.
                if (mSpinnerOverlayVisible) {
                    if (isOnOkText(tapPosition)) {
                        hideSpinnerOverlay();
                    } else if (isOnDirectionArrow(tapPosition)) {
                        onDirectionArrowPressed();
                    } else if (isOnLeftArrow(tapPosition)) {
                        onLeftArrowPressed();
                    } else if (isOnRightArrow(tapPosition)) {
                        onRightArrowPressed();
                    }
                } else {
                    // The degrees text wins first, then the end handle before the start one, so
                    // where the handles overlap the end handle is grabbed.
                    if (mSpinnerType != SpinnerType.Continuous) {
                        if (isOnDegreesText(tapPosition)) {
                            consumed = true;
                            mSpinnerOverlayVisible = true;
                            if (mOnSpinnerOverlayLifeCycleEventListener != null) {
                                mOnSpinnerOverlayLifeCycleEventListener.onAppear();
                            }
                        } else if (isOnDog(tapPosition, mEndDogPosition)) {
                            consumed = true;
                            mTapMode = TapTypeMode.EndDogTapMode;
                        } else if (isOnDog(tapPosition, mStartDogPosition)) {
                            consumed = true;
                            mTapMode = TapTypeMode.StartDogTapMode;
                        }
                    }

                    // These checks also run for the Continuous type, where the handle checks above
                    // are skipped.
                    if (!consumed) {
                        if (isOnDirectionText(tapPosition)) {
                            consumed = true;
                            // Tapping the direction text or arrow flips the direction at once on
                            // ACTION_DOWN; no drag mode is set.
                            onDirectionArrowReleased();
                        } else if (isOnIcon(tapPosition, mActiveCameraIconPosition)) {
                            consumed = true;
                            mTapMode = TapTypeMode.IconTapMode;
                        } else if (isOnDirectionalArrow(tapPosition)) {
                            consumed = true;
                            onDirectionArrowReleased();
                        }
                    }

                    if (!consumed) {
                        mTapMode = TapTypeMode.NoneTapMode;

                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Java precedence groups this as (not Continuous and a handle mode) or icon mode,
                // so the icon can be dragged for both types.
                if ((mSpinnerType != SpinnerType.Continuous) && (mTapMode == TapTypeMode.StartDogTapMode || mTapMode == TapTypeMode.EndDogTapMode) ||
                        mTapMode == TapTypeMode.IconTapMode) {
                    updateDogsPositions(tapPosition, false);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!mSpinnerOverlayVisible) {
                    if (mTapMode == TapTypeMode.StartDogTapMode || mTapMode == TapTypeMode.EndDogTapMode || mTapMode == TapTypeMode.IconTapMode) {
                        // The final sample passes callListener true, so the icon listener hears
                        // about the drag when the finger lifts.
                        updateDogsPositions(tapPosition, true);
                    }
                } else {
                    // Releasing a held overlay button performs its single step or direction flip.
                    if (mDirectionArrowPressed) {
                        onDirectionArrowReleased();
                    } else if (mLeftArrowPressed) {
                        onLeftArrowReleased();
                    } else if (mRightArrowPressed) {
                        onRightArrowReleased();
                    }
                }
                // Clearing the references makes the next drag seed a fresh reference instead of
                // jumping by the gap between drags.
                mPrevEndDogPosition = null;
                mPrevStartDogPosition = null;
                mPrevActiveCameraIconPosition = null;
                mTapMode = TapTypeMode.NoneTapMode;
            }
            invalidate();
            // The gesture detector sees every Editable event for long presses; both paths return
            // true, so the view keeps receiving the rest of the gesture.
            if (mGestureDetector.onTouchEvent(event)) {
                return true;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns a touch into a signed angle change for whatever the tap mode selected, applies it,
     * refreshes the stuck flags, fires listeners and recomputes mClockwise.
     */
    private void updateDogsPositions(EuclideanPoint tapPoint, boolean callListener) {
        // The touch angle comes from toPolar against the zero reference, plus π.
        float newTheta = FLOAT_PI + tapPoint.toPolar(mCenter, mAbsoluteZeroPosition).theta;

        if (mTapMode == TapTypeMode.StartDogTapMode) {
            if (mPrevStartDogPosition == null) {
                mPrevStartDogPosition = new PolarPoint(mLeashLength, newTheta);
            } else {
                // Wraps the change into one turn and then takes the short way round: new 0.1,
                // previous 6.2 gives +0.1832; new 6.2, previous 0.1 gives 6.1, above π, so
                // -0.1832.
                float deltaTheta = (newTheta + FLOAT_2_PI - mPrevStartDogPosition.theta % FLOAT_2_PI) % FLOAT_2_PI;
                deltaTheta = (Math.abs(deltaTheta) > ODD_DELTA_THETA) ? deltaTheta - FLOAT_2_PI : deltaTheta;
                // Both handles move by the same delta, so dragging the start handle rotates the
                // whole leash and keeps its span.
                mStartDogPosition.appendTheta(deltaTheta);
                mPrevStartDogPosition.theta = newTheta;
                mEndDogPosition.appendTheta(deltaTheta);
                mPrevEndDogPosition = null;

                // The start listener fires only for changes above this small threshold and only if
                // set.
                if (Math.abs(deltaTheta) > 0.008702472724625467 && mOnStartDogPositionChangedListener != null) {
                    mOnStartDogPositionChangedListener.onPositionChanged();
                }

                // A stuck icon follows the handle it is stuck to, so the flags must be checked
                // before being refreshed below.
                if (mCameraStuckToStart) {
                    mActiveCameraIconPosition.theta = mStartDogPosition.theta;
                } else if (mCameraStuckToEnd) {
                    mActiveCameraIconPosition.theta = mEndDogPosition.theta;
                }
                checkCameraAtStartOrEnd();

                if (callListener) {
                    mOnActiveCameraIconPositionChangedListener.onPositionChanged();
                }
            }
        } else if (mTapMode == TapTypeMode.EndDogTapMode) {
            if (mPrevEndDogPosition == null) {
                mPrevEndDogPosition = new PolarPoint(mLeashLength, newTheta);
            } else {

                float deltaTheta = (newTheta + FLOAT_2_PI - mPrevEndDogPosition.theta % FLOAT_2_PI) % FLOAT_2_PI;
                deltaTheta = (Math.abs(deltaTheta) > ODD_DELTA_THETA) ? deltaTheta - FLOAT_2_PI : deltaTheta;

                // Clamp: if the move would push the span past the maximum, the end moves only by
                // what is left in the delta's direction. Span 12.5 and delta +0.1 move it by
                // 0.0664. The reference is not updated, so later deltas are measured from the last
                // accepted touch.
                PolarPoint newDogPosition = new PolarPoint(mEndDogPosition.r, mEndDogPosition.theta + deltaTheta);
                if (getRadsBetween(mStartDogPosition, newDogPosition) > DEFAULT_MAX_ANGLE_RADS) {
                    mEndDogPosition.appendTheta(Math.signum(deltaTheta) * (DEFAULT_MAX_ANGLE_RADS - getRadsBetween(mStartDogPosition, mEndDogPosition)));
                } else {
                    mEndDogPosition.appendTheta(deltaTheta);
                    mPrevEndDogPosition.theta = newTheta;
                }

                // Only the end-stuck case matters here, because the start handle does not move in
                // this mode.
                if (mCameraStuckToEnd) {
                    mActiveCameraIconPosition.theta = mEndDogPosition.theta;
                }
                checkCameraAtStartOrEnd();

                // The end listener is called on every sample after the first and must be set.
                mOnEndDogPositionChangedListener.onPositionChanged();
                if (callListener) {
                    mOnActiveCameraIconPositionChangedListener.onPositionChanged();
                }
            }
        } else if (mTapMode == TapTypeMode.IconTapMode) {
            if (mPrevActiveCameraIconPosition == null) {
                // The reference sits on the icon radius; only its angle is used for the deltas.
                mPrevActiveCameraIconPosition = new PolarPoint((float) (CAMERA_ICON_POSITION_RADIAL_SHIFT * mLeashLength), newTheta);
            } else {
                float deltaTheta = (newTheta + FLOAT_2_PI - mPrevActiveCameraIconPosition.theta % FLOAT_2_PI) % FLOAT_2_PI;
                deltaTheta = (Math.abs(deltaTheta) > ODD_DELTA_THETA) ? deltaTheta - FLOAT_2_PI : deltaTheta;

                // Candidate angle before any snapping; the icon itself is moved right after and
                // snapped back below if the candidate leaves the leash.
                PolarPoint newIconPosition = new PolarPoint(mActiveCameraIconPosition.r, mActiveCameraIconPosition.theta + deltaTheta);
                mActiveCameraIconPosition.appendTheta(deltaTheta);
                mPrevActiveCameraIconPosition.theta = newTheta;

                if (!(mSpinnerType == SpinnerType.Continuous)) {
                    // The icon is inside the leash only when its angle lies between the two dogs'
                    // angles. If not, it is snapped onto one of the dogs.
                    if (newIconPosition.theta < Math.min(mStartDogPosition.theta, mEndDogPosition.theta)
                            || newIconPosition.theta > Math.max(mStartDogPosition.theta, mEndDogPosition.theta)) {

                        // Snaps to the handle on the side the icon left. Example: start 4.0, end
                        // 5.0, icon dragged to 3.9: the first condition holds, the icon returns to
                        // 4.0 and the reference is raised by 0.1.
                        if ((mActiveCameraIconPosition.theta < mStartDogPosition.theta && mEndDogPosition.theta > mStartDogPosition.theta) ||
                                (mActiveCameraIconPosition.theta > mStartDogPosition.theta && mEndDogPosition.theta < mStartDogPosition.theta)) {
                            float dif = mStartDogPosition.theta - mActiveCameraIconPosition.theta;
                            mActiveCameraIconPosition.theta = mStartDogPosition.theta;
                            mPrevActiveCameraIconPosition.theta += dif; //keep real delta
                        } else {
                            float dif = mEndDogPosition.theta - mActiveCameraIconPosition.theta;
                            mActiveCameraIconPosition.theta = mEndDogPosition.theta;
                            mPrevActiveCameraIconPosition.theta += dif; //keep real delta
                        }
                    }
                }

                // Distance between the touch and the icon's final angle; with callListener false
                // on MOVE this notifies only on ACTION_UP.
                float deltaThetaCam = (newTheta + FLOAT_2_PI - mActiveCameraIconPosition.theta % FLOAT_2_PI) % FLOAT_2_PI;
                if (Math.abs(deltaThetaCam) > 0.008702472724625467 && (mOnActiveCameraIconPositionChangedListener != null) && callListener) {
                    mOnActiveCameraIconPositionChangedListener.onPositionChanged();
                }

            }
            // Refreshing here means dropping the icon on a handle makes it follow that handle in
            // later handle drags.
            checkCameraAtStartOrEnd();
        }

        // Runs for every mode, including icon drags, which leave the handles unchanged.
        mClockwise = mEndDogPosition.theta > mStartDogPosition.theta;
    }

    /**
     * Builds two-stop sweep gradients covering the handle span: the positive one runs start colour
     * to end colour from the start handle, the negative one end colour to start colour from the
     * end handle.
     */
    private void configLeashGradientsForNormalType() {
        int[] colors = new int[2];
        float[] stops = new float[2];
        colors[0] = mStartGradientColor;
        colors[1] = mEndGradientColor;
        stops[0] = 0;
        // The second stop is the span as a fraction of a turn: a span of π/2 gives 0.25, and the
        // rest of the sweep keeps the end colour.
        stops[1] = getRadsBetween(mEndDogPosition, mStartDogPosition) / FLOAT_2_PI;
        mLeashPhaseGradientPositive = new SweepGradient(mCenter.x,
                mCenter.y, colors, stops);
        Matrix matrix = new Matrix();
        mLeashPhaseGradientPositive.getLocalMatrix(matrix);
        // Rotating by the start angle makes the gradient begin at the start handle rather than at
        // angle zero.
        matrix.setRotate((float) Math.toDegrees(mStartDogPosition.theta), mCenter.x, mCenter.y);
        mLeashPhaseGradientPositive.setLocalMatrix(matrix);
        colors[0] = mEndGradientColor;
        colors[1] = mStartGradientColor;
        mLeashPhaseGradientNegative = new SweepGradient(mCenter.x,
                mCenter.y, colors, stops);
        matrix = new Matrix();
        mLeashPhaseGradientNegative.getLocalMatrix(matrix);
        // Used when end theta is below start theta, so along the arc the end colour sits at the
        // end handle and the start colour at the start handle.
        matrix.setRotate((float) Math.toDegrees(mEndDogPosition.theta),
                mCenter.x, mCenter.y);
        mLeashPhaseGradientNegative.setLocalMatrix(matrix);
    }

    /**
     * Three stops going start, end, start colour around the full ring, so both ends of the sweep
     * match and no seam shows; the 360-degree rotation leaves it starting at angle zero.
     */
    private void configLeashGradientsForContinuousType() {
        int[] colors = new int[3];
        float[] stops = new float[3];
        colors[0] = mStartGradientColor;
        colors[1] = mEndGradientColor;
        colors[2] = mStartGradientColor;
        stops[0] = 0;
        stops[1] = 0.5f;
        stops[2] = 1.0f;
        mLeashPhaseGradientPositive = new SweepGradient(mCenter.x,
                mCenter.y, colors, stops);
        Matrix matrix = new Matrix();
        mLeashPhaseGradientPositive.getLocalMatrix(matrix);
        matrix.setRotate((float) Math.toDegrees(FLOAT_2_PI), mCenter.x, mCenter.y);
        mLeashPhaseGradientPositive.setLocalMatrix(matrix);

        colors[0] = mEndGradientColor;
        colors[1] = mStartGradientColor;
        colors[2] = mEndGradientColor;
        mLeashPhaseGradientNegative = new SweepGradient(mCenter.x,
                mCenter.y, colors, stops);
        matrix = new Matrix();
        mLeashPhaseGradientNegative.getLocalMatrix(matrix);
        matrix.setRotate((float) Math.toDegrees(FLOAT_2_PI),
                mCenter.x, mCenter.y);
        mLeashPhaseGradientNegative.setLocalMatrix(matrix);
    }


    /**
     * Shared leash paint setup: faded alpha under the overlay, otherwise mAlphaGradientColor, and
     * a stroke width tied to the handle radius.
     */
    private void configPhaseLeashPaint() {
        mLeashPaint.setStyle(Paint.Style.STROKE);
        if (mSpinnerOverlayVisible) {
            mLeashPaint.setAlpha(DEFAULT_UNDER_SPINNER_LAY_ALPHA);
        } else {
            mLeashPaint.setAlpha(mAlphaGradientColor);
        }
        mLeashPaint.setDither(true);
        mLeashPaint.setStrokeJoin(Paint.Join.BEVEL);
        mLeashPaint.setAntiAlias(true);
        mLeashPaint.setStrokeWidth(LEASH_WIDTH_TO_DOG_RADIUS_RATIO * mDogRadius);
    }

    private void configPhaseLeashPaintPositive() {
        configPhaseLeashPaint();
        mLeashPaint.setShader(mLeashPhaseGradientPositive);
    }

    private void configPhaseLeashPaintNegative() {
        configPhaseLeashPaint();
        mLeashPaint.setShader(mLeashPhaseGradientNegative);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Colour and alpha setters store the value without redrawing; the change shows at the next
     * draw, which rebuilds the gradients.
     */
    public void setStartGradientColor(int startGradientColor) {
        this.mStartGradientColor = startGradientColor;
    }

    public void setEndGradientColor(int endGradientColor) {
        this.mEndGradientColor = endGradientColor;
    }

    public void setAlphaGradientColor(int alphaGradientColor) {
        this.mAlphaGradientColor = alphaGradientColor;
    }


    /**
     * Redraws at once so the shadow icon appears or disappears immediately.
     */
    public void setDrawPassiveCameraIcon(boolean drawPassiveCameraIcon) {
        this.mDrawPassiveCameraIcon = drawPassiveCameraIcon;
        invalidate();
    }

    public boolean isClockWise() {
        return mClockwise;
    }

    /**
     * Pressing only marks the button; the step happens on release or through the long-press
     * repeater.
     */
    public void onLeftArrowPressed() {
        mLeftArrowPressed = true;
    }

    public void onRightArrowPressed() {
        mRightArrowPressed = true;
    }

    public void onDirectionArrowPressed() {
        mDirectionArrowPressed = true;
    }

    /**
     * Moves the end handle 1 degree towards lower angles. If the span rounds to 0 degrees the
     * direction is first set to counter-clockwise; otherwise mClockwise is left unchanged, so a
     * clockwise span of 10 degrees shrinks to 9.
     */
    private void onLeftArrowAction() {
        float angle = getRadsBetween(mStartDogPosition, mEndDogPosition);
        if (Math.round(Math.toDegrees(angle)) == 0) {
            mClockwise = false;
        }
        mEndDogPosition.appendTheta((float) Math.toRadians(-1));
        if (mOnEndDogPositionChangedListener != null) {
            mOnEndDogPositionChangedListener.onPositionChanged();
        }
    }

    /**
     * Releasing clears the flag, which also stops a running long-press loop, and performs one more
     * step.
     */
    public void onLeftArrowReleased() {
        mLeftArrowPressed = false;
        onLeftArrowAction();
    }

    /**
     * Mirror of the left step: 1 degree towards higher angles, switching to clockwise when the
     * span rounds to 0 degrees.
     */
    private void onRightArrowAction() {
        float angle = getRadsBetween(mStartDogPosition, mEndDogPosition);
        if (Math.round(Math.toDegrees(angle)) == 0) {
            mClockwise = true;
        }
        mEndDogPosition.appendTheta((float) Math.toRadians(1));
        if (mOnEndDogPositionChangedListener != null) {
            mOnEndDogPositionChangedListener.onPositionChanged();
        }
    }

    public void onRightArrowReleased() {
        mRightArrowPressed = false;
        onRightArrowAction();
    }

    /**
     * Toggles the direction and mirrors the end handle about the start one, keeping the span:
     * start 3.927, end 4.927, going counter-clockwise puts the end at 2.927.
     */
    public void onDirectionArrowReleased() {
        mDirectionArrowPressed = false;
        mClockwise = !mClockwise;
        mEndDogPosition.theta = mStartDogPosition.theta + getRadsBetween(mStartDogPosition, mEndDogPosition) * ((!mClockwise) ? -1 : 1);
        if (mOnEndDogPositionChangedListener != null) {
            mOnEndDogPositionChangedListener.onPositionChanged();
        }
    }

    /**
     * Auto-repeat for the left step: doInBackground polls mLeftArrowPressed every 50 ms and
     * publishes progress, and onProgressUpdate runs on the UI thread and steps 1 degree, about 20
     * steps per second until release clears the flag.
     */
    public void onLeftArrowLongPressed() {
        AsyncTask<Void, Integer, Void> task = new AsyncTask<Void, Integer, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                int i = 0;
                while (mLeftArrowPressed) {
                    publishProgress(i);
                    i += 1;
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            protected void onProgressUpdate(Integer... progress) {
                onLeftArrowAction();
            }

        };
        task.execute();
    }

    /**
     * Same auto-repeat for the right step, polling mRightArrowPressed.
     */
    public void onRightArrowLongPressed() {
        AsyncTask<Void, Integer, Void> task = new AsyncTask<Void, Integer, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                int i = 0;
                while (mRightArrowPressed) {
                    publishProgress(i);
                    i += 1;
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            protected void onProgressUpdate(Integer... progress) {
                onRightArrowAction();
            }

        };
        task.execute();
    }

    private class CircularControlGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Acts only while the overlay is shown and a step arrow is held; a long press on the
         * direction arrow does nothing.
         */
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

    /**
     * What the current drag moves; NoneTapMode makes MOVE and UP samples ignored.
     */
    private enum TapTypeMode {
        StartDogTapMode, EndDogTapMode, IconTapMode, NoneTapMode
    }

    public enum SpinnerType {
        Normal, Continuous
    }

    public enum SpinnerMode {
        Editable, InSession
    }


    /**
     * Carries no arguments; listeners read the new state through the view's getters.
     */
    public interface OnPositionPhaseChangedListener {
        void onPositionChanged();
    }

    /**
     * Called when the overlay opens from a degrees text tap and when hideSpinnerOverlay closes it.
     */
    public interface OnSpinnerOverlayLifeCycleEventListener {
        void onAppear();
        void onDisappear();
    }

}
