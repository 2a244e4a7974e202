/*
 * Draws and edits a circular range control: a leash arc between a start dog and an end dog on a
 * circle around mCenter, a draggable active camera icon kept on that arc, and a second icon for
 * the reported actual camera position. Angles are stored as raw radian thetas that may run past
 * one turn, and the public getters and setters convert them to degrees measured from the
 * configured start angle. In Editable mode, onTouchEvent hit-tests a tap on down to choose a tap
 * mode, passes each move and the final up to updateDogsPositions, and invalidates so the draw
 * methods repaint. Hit boxes for the text and overlay buttons are written by the draw methods, so
 * the hit tests depend on an earlier draw.
 */
package nz.co.zenmeto.geniemini.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Date;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.ui.model.EuclideanPoint;
import nz.co.zenmeto.geniemini.ui.model.PolarPoint;
import nz.co.zenmeto.geniemini.utils.MathUtils;
import nz.co.zenmeto.geniemini.utils.TypefaceUtils;

/**
 * Abstract base; subclasses supply getDefaultMaxAngleDegrees and isOnDirectionalArrow, and the
 * rest of the circular geometry, drawing and touch handling is here.
 */
public abstract class CircularControlView extends ControlView
{
    private static final String TAG = CircularControlView.class.getSimpleName();

    /**
     * Default start angle in degrees, read into mStartDogAttrPosition; reported positions are
     * measured from it, so with 225 a dog at theta 225° reports 0.
     */
    protected static final int DEFAULT_START_POSITION_DEGREES = 225;
    /**
     * 12.566371 rad is 720 degrees, two full turns; updateDogsPositions stops an end-dog drag from
     * stretching the leash past this.
     */
    protected static final float DEFAULT_MAX_ANGLE_RADS = 12.566371F;

    /**
     * Radius factor used to seed the previous icon touch position: a leash length of 400 gives
     * 248.
     */
    protected static final double CAMERA_ICON_POSITION_RADIAL_SHIFT = 0.62;
    /**
     * Minimum gap in milliseconds between listener notifications while a finger moves;
     * onTouchEvent compares it with mLastNotifyPositionUpdatedTime.
     */
    protected static final long NOTIFY_POSITION_UPDATED_ON_MOVE_INTERVAL_MILLIS = 750;

    /**
     * These two constants are 10 and 36 degrees expressed in radians.
     */
    protected static final float DEFAULT_ARROW_START_ANGLE_RADS = 0.17453294F;
    protected static final float DEFAULT_ARROW_END_ANGLE_RADS = 0.62831855F;

    // control positions
    protected int mStartDogAttrPosition = DEFAULT_START_POSITION_DEGREES;
    /**
     * Offset in degrees of the end dog from the start dog; init adds it to the start theta.
     */
    protected int mEndDogAttrPosition = 0;
    /**
     * Theta here is raw radians and can drop below zero or pass 2π, because drag deltas are added
     * without wrapping.
     */
    protected PolarPoint mEndDogPosition = null; // position on circle
    protected PolarPoint mStartDogPosition = null; // position on circle
    /**
     * Camera icon the user drags; updateDogsPositions keeps it between the dogs unless the type is
     * Continuous.
     */
    protected PolarPoint mActiveCameraIconPosition = null; // position on circle
    /**
     * Last touch angle of an icon drag; null means the next update only seeds it.
     */
    protected PolarPoint mPrevActiveCameraIconPosition = null;
    /**
     * Pole passed to toPolar when a touch point is turned into an angle.
     */
    protected PolarPoint mAbsoluteZeroPosition = null; // position on circle

    /**
     * Radius of the leash arc, used for the seeded drag positions and the arrow arcs; it is not
     * assigned in this class.
     */
    protected float mLeashLength;

    // debounce
    protected long mLastNotifyPositionUpdatedTime = 0;
    /**
     * Set when an icon drag pushed the icon past the start or end dog and it was snapped back;
     * while set, steps further outward are refused.
     */
    protected boolean mStuckToStartPointWhileMoving = false;
    protected boolean mStuckToEndPointWhileMoving = false;

    protected Paint mInnerLinesPaint = new Paint();

    protected EuclideanPoint mCenter = null;
    /**
     * Last touch angles for dog drags; a start-dog drag clears mPrevEndDogPosition so the next
     * end-dog drag seeds from its own first touch.
     */
    protected PolarPoint mPrevEndDogPosition = null;
    protected PolarPoint mPrevStartDogPosition = null;
    /**
     * Position reported for the real camera through setActualCameraIconPosition, drawn as the
     * shadow or red icon.
     */
    protected PolarPoint mGenieActualCameraIconPosition = null;

    /**
     * Centres of the overlay text and buttons, recomputed by drawSpinnerOverlay and the
     * drawTextFor methods and read back by the hit tests.
     */
    protected EuclideanPoint mDirectionArrowPosition = null;
    protected EuclideanPoint mSettingArrowLeftPosition = null;
    protected EuclideanPoint mSettingArrowRightPosition = null;
    protected EuclideanPoint mOkTextPosition = null;
    protected EuclideanPoint mDirectionTextPosition = null;

    /**
     * Overlay bitmaps, loaded lazily by createSpinnerOverlayBitmaps; each control has an active
     * image shown while pressed and a passive one.
     */
    protected Bitmap mDirectionArrowCWActiveBitmap = null;
    protected Bitmap mDirectionArrowCWPassiveBitmap = null;
    protected Bitmap mDirectionArrowAntiCWActiveBitmap = null;
    protected Bitmap mDirectionArrowAntiCWPassiveBitmap = null;
    protected Bitmap mSettingArrowLeftActiveBitmap = null;
    protected Bitmap mSettingArrowLeftPassiveBitmap = null;
    protected Bitmap mSettingArrowRightActiveBitmap = null;
    protected Bitmap mSettingArrowRightPassiveBitmap = null;

    /**
     * Degree sign appended to the numbers drawn at the centre.
     */
    public static final char DEGREE = '\u00B0';

    public CircularControlView(Context context)
    {
        super(context);
    }

    public CircularControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CircularControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Sets Editable mode and Normal type, then reads gradient colours, alpha and both dog angles
     * from the controlView attributes, falling back to green, blue, DEFAULT_GRADIENT_ALPHA, 225
     * and 0. The dogs and both camera icons start with radius 0 at the start theta, and the
     * TypedArray is recycled only after its last read.
     */
    protected void init(AttributeSet attrs)
    {
        TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.controlView);
        mControlMode = ControlMode.Editable;
        mControlType = ControlType.Normal;
        mDrawPassiveCameraIcon = false;
        mStartGradientColor = styledAttrs.getColor(R.styleable.controlView_startColorGradient, Color.GREEN);
        mEndGradientColor = styledAttrs.getColor(R.styleable.controlView_endColorGradient, Color.BLUE);
        mAlphaGradientColor = styledAttrs.getInteger(R.styleable.controlView_alphaGradientColor, DEFAULT_GRADIENT_ALPHA);
        mStartDogAttrPosition = styledAttrs.getInteger(R.styleable.controlView_startPositionInDegrees, mStartDogAttrPosition);
        mEndDogAttrPosition = styledAttrs.getInteger(R.styleable.controlView_endPositionInDegrees, 0);
        // Start theta in radians from the attribute degrees; 225 gives about 3.927.
        mStartDogPosition = new PolarPoint(0f,(float)Math.toRadians(mStartDogAttrPosition));
        // The end theta is the attribute angle plus the start theta. With the defaults (start
        // 225°, end 0°) it equals the start theta, 225° in radians, about 3.93.
        mEndDogPosition = new PolarPoint(0f, (float)(Math.toRadians(mEndDogAttrPosition) + mStartDogPosition.theta));
        mAbsoluteZeroPosition = new PolarPoint(0,0); // center circle
        // Both camera icons begin on the start dog, so right after init the active and actual
        // icons coincide.
        mGenieActualCameraIconPosition = new PolarPoint(0f, mStartDogPosition.theta);
        mActiveCameraIconPosition = new PolarPoint(0f, mStartDogPosition.theta);
        mGestureListener = new ControlView.ControlGestureListener();
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        // Every editable touch is also fed to this detector by onTouchEvent, and long presses are
        // reported to mGestureListener.
        mGestureDetector.setIsLongpressEnabled(true);
        checkCameraAtStartOrEnd();
        styledAttrs.recycle();
    }

    @Override
    public boolean isActivePassiveCamerasInSync()
    {
        // Raw thetas can lie outside one turn because drags add deltas without wrapping, so both
        // pass through MathUtils.getThetaAs0To2Pi before MathUtils compares them.
        return MathUtils.isThetasSameAngle(MathUtils.getThetaAs0To2Pi(mActiveCameraIconPosition.theta),
                                           MathUtils.getThetaAs0To2Pi(mGenieActualCameraIconPosition.theta),
                                           3);
    }

    @Override
    public float getStartPosition()
    {
        // Degrees from the configured start angle: with start attribute 225, a start dog dragged
        // to 255° returns 30; right after init it returns 0.
        return (float)Math.toDegrees(mStartDogPosition.theta) - mStartDogAttrPosition;
    }

    @Override
    public float getEndPosition()
    {
        // Measured from the start attribute, not from the current start dog: with start 225 and
        // the end dog at 315° this returns 90, and it can be negative or above 360 because theta
        // is not wrapped.
        return (float)Math.toDegrees(mEndDogPosition.theta) - mStartDogAttrPosition;
    }

    @Override
    public float getDistanceBetweenStartAndEnd()
    {
        // The attribute offset cancels out, so this is the leash length in degrees: start 30 and
        // end −45 give 75.
        float startDegrees = getStartPosition();
        float endDegrees = getEndPosition();
        float distance = Math.abs(endDegrees - startDegrees);
        return distance;
    }

    @Override
    public float getActivePositionForCameraSync()
    {
        // Inverse of setActiveCameraIconPosition, wrapped by MathUtils into one turn: an icon at
        // 315° with start attribute 225 gives 90.
        return (float)Math.toDegrees(
                MathUtils.getThetaAs0To2Pi(
                        mActiveCameraIconPosition.theta - (float)Math.toRadians(mStartDogAttrPosition)));
    }

    @Override
    public void setActiveCameraPositionToStart()
    {
        // Only the theta is copied, so later dog moves carry the icon only where
        // updateDogsPositions sets it.
        mActiveCameraIconPosition.theta = mStartDogPosition.theta;
        checkCameraAtStartOrEnd();
        invalidate();
    }

    @Override
    public void setActiveCameraIconPosition(float degrees)
    {
        // 90 degrees with start attribute 225 becomes 315° in radians, about 5.50; the result is
        // not wrapped.
        float rads = (float)Math.toRadians(degrees);
        float controlViewTheta = rads + (float)Math.toRadians(mStartDogAttrPosition);
        mActiveCameraIconPosition.theta = controlViewTheta;
        checkCameraAtStartOrEnd();
        invalidate();
    }

    @Override
    public void setActualCameraIconPosition(float degrees)
    {
        // Uses the same degree-to-theta mapping as setActiveCameraIconPosition but does not call
        // checkCameraAtStartOrEnd.
        Log.i(TAG, "setActionCameraIconPosition: " + degrees);
        float rads = (float)Math.toRadians(degrees);
        float controlViewTheta = rads + (float)Math.toRadians(mStartDogAttrPosition);
        mGenieActualCameraIconPosition.theta = controlViewTheta;
        invalidate();
    }

    @Override
    public boolean isActiveCameraAtStart() {
        // Continuous type always reports true; other types hand the raw, unwrapped thetas to
        // MathUtils with argument 3.
        return mControlType == ControlType.Continuous || MathUtils.isThetasSameAngle(mStartDogPosition.theta,
                mActiveCameraIconPosition.theta, 3f);
    }

    @Override
    public boolean isActiveCameraAtEnd() {
        return MathUtils.isThetasSameAngle(mEndDogPosition.theta, mActiveCameraIconPosition.theta, 3f);
    }

    @Override
    public void updateCurrentSessionPosition(int currentPosition)
    {
        // This value becomes the centre degree text whenever the control is not Editable.
        mCurrentSessionPosition = currentPosition;
        invalidate();
    }

    protected PolarPoint getEndDogPhasePosition()
    {
        // Float % keeps the sign of theta: 7.0 gives about 0.717, while −1.0 stays −1.0; returns
        // null when the end dog is unset.
        return (mEndDogPosition != null) ? new PolarPoint(mEndDogPosition.r, mEndDogPosition.theta % 6.2831855F) : null;
    }

    protected boolean spinnerOverlayBitmapsCreated()
    {
        // True only when all eight overlay bitmaps are loaded; the overlay hit tests read the
        // active bitmaps' sizes.
        return mDirectionArrowAntiCWActiveBitmap != null &&
                mDirectionArrowAntiCWPassiveBitmap != null &&
                mDirectionArrowCWActiveBitmap != null &&
                mDirectionArrowCWPassiveBitmap != null &&
                mSettingArrowLeftActiveBitmap != null &&
                mSettingArrowLeftPassiveBitmap != null &&
                mSettingArrowRightActiveBitmap != null &&
                mSettingArrowRightPassiveBitmap != null;
    }

    protected void createSpinnerOverlayBitmaps()
    {
        // Each bitmap is decoded only while still null, so repeated calls load just the missing
        // ones.
        if (mDirectionArrowAntiCWActiveBitmap == null)
            mDirectionArrowAntiCWActiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_direction_arrows_anit_clockwise_active);

        if (mDirectionArrowAntiCWPassiveBitmap == null)
            mDirectionArrowAntiCWPassiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_direction_arrows_anti_clockwise_passive);

        if (mDirectionArrowCWActiveBitmap == null)
            mDirectionArrowCWActiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_direction_arrows_clockwise_active);

        if (mDirectionArrowCWPassiveBitmap == null)
            mDirectionArrowCWPassiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_direction_arrows_clockwise_passive);

        if (mSettingArrowLeftActiveBitmap == null)
            mSettingArrowLeftActiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minus_icon_active);

        if (mSettingArrowLeftPassiveBitmap == null)
            mSettingArrowLeftPassiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minus_icon_passive);

        if (mSettingArrowRightActiveBitmap == null)
            mSettingArrowRightActiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.plus_icon_active);

        if (mSettingArrowRightPassiveBitmap == null)
            mSettingArrowRightPassiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.plus_icon_passive);
    }

    /**
     * In Editable mode the active icon is green when the type is Continuous or the camera is stuck
     * to start, blue when stuck to end and white otherwise, with an optional shadow at the actual
     * position. In other modes only the actual position is drawn, as a shadow while returning home
     * and red otherwise.
     */
    @Override
    protected void drawCameraIcons(Canvas canvas)
    {
        EuclideanPoint point;

        if (mControlMode == ControlMode.Editable)
        {
            // The shadow is drawn first so the active icon paints over it where they overlap.
            if (mDrawPassiveCameraIcon) {
                point = mGenieActualCameraIconPosition.toEuclidian(mCenter);
                drawBitmap(canvas, point, mShadowCameraBitmap, mCameraIconsPaint);
            }

            if (mControlType != ControlType.Continuous && !mCameraStuckToStart) {
                point = mActiveCameraIconPosition.toEuclidian(mCenter);
                if (mCameraStuckToEnd) {
                    drawBitmap(canvas, point, mBlueCameraBitmap, mCameraIconsPaint);
                } else {
                    drawBitmap(canvas, point, mWhiteCameraBitmap, mCameraIconsPaint);
                }
            } else {
                drawBitmap(canvas, mActiveCameraIconPosition.toEuclidian(mCenter), mGreenCameraBitmap, mCameraIconsPaint);
            }
        }
        else
        {
            if (mReturningHome) {
                point = mGenieActualCameraIconPosition.toEuclidian(mCenter);
                drawBitmap(canvas, point, mShadowCameraBitmap, mCameraIconsPaint);
            } else {
                EuclideanPoint euclideanPoint = mGenieActualCameraIconPosition.toEuclidian(mCenter);
                drawBitmap(canvas, euclideanPoint, mRedCameraBitmap, mCameraIconsPaint);
            }
        }
    }

    /**
     * Maximum leash in degrees for the minus and plus buttons; onLeftArrowAction and
     * onRightArrowAction stop growing the leash at it.
     */
    protected abstract int getDefaultMaxAngleDegrees();

    /**
     * Absolute difference of raw thetas with no wrapping, so a two-turn leash gives about 12.57
     * rather than 0; getRadsFromStart and getRadsToEnd wrap instead.
     */
    protected float getRadsBetween(PolarPoint p1, PolarPoint p2)
    {
        return Math.abs(p1.theta - p2.theta);
    }

    /**
     * Wraps both angles into 0 to 2π, then measures along the leash direction: clockwise, start
     * 3.93 and point 0.5 give −3.43 plus 2π, about 2.85; counter-clockwise they give 3.43.
     */
    protected float getRadsFromStart(PolarPoint p1)
    {
        float absoluteStartPosition;
        float absoluteP1Position = p1.theta;

        while (absoluteP1Position < -6.2831855F) absoluteP1Position += 6.2831855F;
        if (absoluteP1Position < 0f) absoluteP1Position += 6.2831855F;
        while (absoluteP1Position > 6.2831855F) absoluteP1Position -= 6.2831855F;

        absoluteStartPosition = mStartDogPosition.theta;
        while (absoluteStartPosition < -6.2831855F) absoluteStartPosition += 6.2831855F;
        if (absoluteStartPosition < 0f) absoluteStartPosition += 6.2831855F;
        while (absoluteStartPosition > 6.2831855F) absoluteStartPosition -= 6.2831855F;

        float radsFromStart;
        if (mClockwise) {
            float dif = absoluteP1Position - absoluteStartPosition;
            radsFromStart = (dif >= 0) ? dif : dif + 6.2831855F;
        } else {
            float dif = absoluteStartPosition - absoluteP1Position;
            radsFromStart = (dif >= 0) ? dif : dif + 6.2831855F;
        }
        return radsFromStart;
    }

    /**
     * Mirror of getRadsFromStart measured to the end dog: clockwise, point 3.93 and end 5.50 give
     * 1.57. For a point between the dogs this plus its distance from the start equals the leash
     * length, which updateDogsPositions checks.
     */
    protected float getRadsToEnd(PolarPoint p1)
    {
        float absoluteEndPosition;
        float absoluteP1Position = p1.theta;

        while (absoluteP1Position < -6.2831855F) absoluteP1Position += 6.2831855F;
        if (absoluteP1Position < 0f) absoluteP1Position += 6.2831855F;
        while (absoluteP1Position > 6.2831855F) absoluteP1Position -= 6.2831855F;

        absoluteEndPosition = mEndDogPosition.theta;
        while (absoluteEndPosition < -6.2831855F) absoluteEndPosition += 6.2831855F;
        if (absoluteEndPosition < 0f) absoluteEndPosition += 6.2831855F;
        while (absoluteEndPosition > 6.2831855F) absoluteEndPosition -= 6.2831855F;

        float radsToEnd;
        if (mClockwise) {
            float dif = absoluteEndPosition - absoluteP1Position;
            radsToEnd = (dif >= 0) ? dif : dif + 6.2831855F;
        } else {
            float dif = absoluteP1Position - absoluteEndPosition;
            radsToEnd = (dif >= 0) ? dif : dif + 6.2831855F;
        }
        return radsToEnd;
    }

    /**
     * Draws the OK label, the direction arrow and the minus and plus buttons, and stores their
     * centres for the overlay hit tests; each button shows its active bitmap while its pressed
     * flag is set. The overlay bitmaps must be loaded before this runs.
     */
    protected void drawSpinnerOverlay(Canvas canvas)
    {
        // OK Text
        mOkTextPaint.setColor(Color.WHITE);
        mOkTextPaint.setStyle(Paint.Style.STROKE);
        mOkTextPaint.setAntiAlias(true);
        mOkTextPaint.setTextSize(getResources().getDimension(R.dimen.ok_text_size));
        mOkTextPaint.setTypeface(Typeface.SANS_SERIF);

        String okText = getResources().getString(R.string.ok);
        mOkTextPaint.getTextBounds(okText, 0, okText.length(), mOkTextBounds);
        mOkTextPaint.measureText(okText);
        mOkTextPaint.setTypeface((TypefaceUtils.sharedInstance()).getTypefaceForFilename(getContext(), getContext().getString(R.string.font_melbourne_light)));
        // The label sits above the bottom margin, lifted by half its height so it is centred on
        // this point.
        mOkTextPosition = new EuclideanPoint(mCenter.x, mHeight - getResources().getDimension(R.dimen.activity_bottom_margin) - (mOkTextBounds.height() / 2));
        drawText(canvas, okText, mOkTextPosition, mOkTextBounds.width(), mOkTextBounds.height(), mOkTextPaint);

        // DrawDegrees Text
        String maxDegreesText = "720" + DEGREE;
        mDegreesTextPaint.getTextBounds(maxDegreesText, 0, maxDegreesText.length(), mDegreesTextBounds);
        mDegreesTextPaint.measureText(maxDegreesText);
        mDegreesTextPaint.setAntiAlias(true);

        // Direction Arrow
        mDirectionArrowPosition = new EuclideanPoint(mCenter.x, mCenter.y - mDegreesTextBounds.height() -
                getResources().getDimension(R.dimen.circular_control_direction_arrow_bottom_margin));
        float directionArrowHorizontalMargin = getResources().getDimensionPixelSize(R.dimen.circular_control_arrow_buttons_horizontal_margin);
        mSettingArrowLeftPosition = new EuclideanPoint(mCenter.x - (mDegreesTextBounds.width() + directionArrowHorizontalMargin), mCenter.y);
        mSettingArrowRightPosition = new EuclideanPoint(mCenter.x + (mDegreesTextBounds.width() + directionArrowHorizontalMargin), mCenter.y);

        if (mClockwise)
        {
            Bitmap directionArrowBitmap = (mDirectionArrowPressed) ? mDirectionArrowCWActiveBitmap : mDirectionArrowCWPassiveBitmap;
            drawBitmap(canvas, mDirectionArrowPosition, directionArrowBitmap, null);
        }
        else
        {
            Bitmap directionArrowBitmap = (mDirectionArrowPressed) ? mDirectionArrowAntiCWActiveBitmap : mDirectionArrowAntiCWPassiveBitmap;
            drawBitmap(canvas, mDirectionArrowPosition, directionArrowBitmap, null);
        }

        // Left Arrow
        Bitmap leftArrowBitmap = (mLeftArrowPressed) ? mSettingArrowLeftActiveBitmap : mSettingArrowLeftPassiveBitmap;
        drawBitmap(canvas, mSettingArrowLeftPosition, leftArrowBitmap, null);

        // Right Arrow
        Bitmap rightArrowBitmap = (mRightArrowPressed) ? mSettingArrowRightActiveBitmap : mSettingArrowRightPassiveBitmap;
        drawBitmap(canvas, mSettingArrowRightPosition, rightArrowBitmap, null);
    }

    /**
     * In Editable mode the centre shows the leash length rounded to whole degrees, 1.5708 rad as
     * 90°; otherwise it shows mCurrentSessionPosition. The direction text goes below it, and its
     * bounds are then rewritten as the hit box.
     */
    @Override
    protected void drawTextForNormalType(Canvas canvas)
    {
        // DrawDegrees Text
        String degreesText;
        if (mControlMode == ControlMode.Editable)
            degreesText = String.valueOf((int)Math.round(Math.toDegrees(Math.abs(getRadsBetween(mStartDogPosition, mEndDogPosition))))) + DEGREE;
        else
            degreesText = String.valueOf(mCurrentSessionPosition) + DEGREE;

        mDegreesTextPaint.setColor(getResources().getColor(R.color.start_position_color));
        mDegreesTextPaint.setStyle(Paint.Style.STROKE);
        mDegreesTextPaint.setTypeface(Typeface.SERIF);
        mDegreesTextPaint.setTextSize(getResources().getDimension(R.dimen.control_degrees_text_size));
        mDegreesTextPaint.setAntiAlias(true);

        mDegreesTextPaint.getTextBounds(degreesText, 0, degreesText.length(), mDegreesTextBounds);
        // The height is cached from the first measured text only while it is still negative, so
        // later values do not shift the direction text.
        if (mDegreesTextHeight < 0)
            mDegreesTextHeight = mDegreesTextBounds.height();
        mDegreesTextPaint.measureText(degreesText);
        mDegreesTextPaint.setTypeface((TypefaceUtils.sharedInstance()).getTypefaceForFilename(getContext(), getContext().getString(R.string.font_helvetica_thin)));
        drawText(canvas, degreesText, mCenter, mDegreesTextBounds.width(), mDegreesTextBounds.height(), mDegreesTextPaint);

        // Direction Text
        mDirectionTextPaint.setColor((mSpinnerOverlayVisible) ? getResources().getColor(R.color.text_light_grey) : getResources().getColor(R.color.active));
        mDirectionTextPaint.setStyle(Paint.Style.STROKE);
        mDirectionTextPaint.setTextSize(getResources().getDimension(R.dimen.control_direction_text_size));
        mDirectionTextPaint.setTypeface(Typeface.DEFAULT);
        mDirectionTextPaint.setAntiAlias(true);

        String directionText = getDirectionTextString();
        mDirectionTextPaint.getTextBounds(directionText, 0, directionText.length(), mDirectionTextBounds);
        mDirectionTextPaint.measureText(directionText);
        mDirectionTextPaint.setTypeface((TypefaceUtils.sharedInstance()).getTypefaceForFilename(getContext(), getContext().getString(R.string.font_helvetica_ultra_light)));

        final int directionXPos = (int)mCenter.x;
        // Placed below the centre by half the cached degree-text height, half its own height and
        // two margins.
        final int directionYPos = (int) (mCenter.y + (mDegreesTextHeight / 2) + (mDirectionTextBounds.height() / 2) + getResources().getDimension(R.dimen.circular_control_direction_text_top_margin) + getResources().getDimension(R.dimen.activity_text_vertical_margin));
        mDirectionTextPosition = new EuclideanPoint(directionXPos, directionYPos);
        drawText(canvas, directionText, mDirectionTextPosition, mDirectionTextBounds.width(), mDirectionTextBounds.height(), mDirectionTextPaint);

        // tuning hitbox for direction text
        final int directionTextWidth = mDirectionTextBounds.width();
        final int directionTextHeight = mDirectionTextBounds.height();
        mDirectionTextBounds.left = directionXPos - directionTextWidth;
        mDirectionTextBounds.right = directionXPos + directionTextWidth;
        mDirectionTextBounds.top = directionYPos - directionTextHeight;
        mDirectionTextBounds.bottom = directionYPos + directionTextHeight;
    }

    /**
     * Continuous type shows only a cw or ccw label near the centre, with no degree number.
     */
    @Override
    protected void drawTextForContinuousType(Canvas canvas)
    {
        // Direction Text
        mDirectionTextPaint.setColor(getResources().getColor(R.color.active));
        mDirectionTextPaint.setStyle(Paint.Style.STROKE);
        mDirectionTextPaint.setTextSize(getResources().getDimension(R.dimen.control_direction_text_size));
        mDirectionTextPaint.setTypeface(Typeface.DEFAULT);
        mDirectionTextPaint.setAntiAlias(true);

        String directionText;
        if (mClockwise)
            directionText = getResources().getString(R.string.cw);
        else
            directionText = getResources().getString(R.string.ccw);
        mDirectionTextPaint.getTextBounds(directionText, 0, directionText.length(), mDirectionTextBounds);
        mDirectionTextPaint.measureText(directionText);
        mDirectionTextPaint.setTypeface((TypefaceUtils.sharedInstance()).getTypefaceForFilename(getContext(), getContext().getString(R.string.font_helvetica_ultra_light)));

        final int directionXPos = (int)mCenter.x;
        // Raised by half the text height, then lowered by the vertical text margin.
        final int directionYPos = (int) (mCenter.y - (mDirectionTextBounds.height() / 2) + getResources().getDimension(R.dimen.activity_text_vertical_margin));
        mDirectionTextPosition = new EuclideanPoint(directionXPos, directionYPos);
        drawText(canvas, directionText, mDirectionTextPosition, mDirectionTextBounds.width(), mDirectionTextBounds.height(), mDirectionTextPaint);

        // tuning hitbox for direction text
        final int directionTextWidth = mDirectionTextBounds.width();
        final int directionTextHeight = mDirectionTextBounds.height();
        mDirectionTextBounds.left = directionXPos - (directionTextWidth / 2);
        mDirectionTextBounds.right = directionXPos + (directionTextWidth / 2);
        mDirectionTextBounds.top = directionYPos - (directionTextHeight / 2);
        mDirectionTextBounds.bottom = directionYPos + (directionTextHeight / 2);
    }

    /**
     * Continuous type draws a full circle; otherwise the arc starts at the start dog's angle and
     * spans the raw leash length. Canvas angles are degrees with positive sweep clockwise, so the
     * sweep is negated for counter-clockwise: start 225° with a 90° leash runs to 315°, or to 135°
     * counter-clockwise.
     */
    @Override
    protected void drawLeash(Canvas canvas)
    {
        float startAngle;
        float sweepAngle;

        if (mControlType == ControlType.Continuous)
        {
            startAngle = 0f;
            sweepAngle = 360f;
        }
        else
        {
            startAngle = (float)Math.toDegrees(mStartDogPosition.theta);
            sweepAngle = (float)Math.toDegrees(getRadsBetween(mStartDogPosition, mEndDogPosition));
        }

        // The paint is chosen by comparing the raw thetas, which matches mClockwise as
        // updateDogsPositions leaves it.
        if (mStartDogPosition.theta < mEndDogPosition.theta)
        {
            configPhaseLeashPaintPositive();
        }
        else
        {
            configPhaseLeashPaintNegative();
        }

        sweepAngle = mClockwise ? sweepAngle : -sweepAngle;

        // Bounding square of the leash circle, one leash length from the centre on each side.
        RectF circleBox = new RectF(mCenter.x - mLeashLength, mCenter.y - mLeashLength, mCenter.x + mLeashLength, mCenter.y + mLeashLength);

        canvas.drawArc(circleBox, startAngle, sweepAngle, false, mLeashPaint);
    }

    /**
     * Both sweep gradients blend between the two colours over the fraction of a turn the leash
     * covers: a 90° leash gives a stop at 0.25. The positive one is rotated so its 0 stop lies on
     * the start dog; the negative one swaps colours and starts at the end dog, so either way the
     * start colour sits at the start dog.
     */
    @Override
    protected void configLeashGradientsForNormalType()
    {
        int[] positiveColors = {mStartGradientColor, mEndGradientColor};
        float[] gradPos = {0, getRadsBetween(mEndDogPosition, mStartDogPosition) / 6.2831855F};
        mLeashPhaseGradientPositive = new SweepGradient(mCenter.x, mCenter.y, positiveColors, gradPos);
        Matrix positiveMatrix = new Matrix();
        mLeashPhaseGradientPositive.getLocalMatrix(positiveMatrix);
        positiveMatrix.setRotate((float) Math.toDegrees(mStartDogPosition.theta), mCenter.x, mCenter.y);
        mLeashPhaseGradientPositive.setLocalMatrix(positiveMatrix);

        int[] negativeColors = {mEndGradientColor, mStartGradientColor};
        mLeashPhaseGradientNegative = new SweepGradient(mCenter.x, mCenter.y, negativeColors, gradPos);
        Matrix negativeMatrix = new Matrix();
        mLeashPhaseGradientNegative.getLocalMatrix(negativeMatrix);
        negativeMatrix.setRotate((float) Math.toDegrees(mEndDogPosition.theta), mCenter.x, mCenter.y);
        mLeashPhaseGradientNegative.setLocalMatrix(negativeMatrix);
    }

    /**
     * Continuous gradients run start, end, start over the full turn so the colour meets itself at
     * the seam; a 360° rotation leaves the 0 stop at the 3 o'clock position.
     */
    protected void configLeashGradientsForContinuousType()
    {
        int[] positiveContColors = {mStartGradientColor, mEndGradientColor, mStartGradientColor};
        float[] gradContPos = {0, 0.5f, 1};
        mLeashPhaseGradientPositive = new SweepGradient(mCenter.x, mCenter.y, positiveContColors, gradContPos);
        Matrix positiveContMatrix = new Matrix();
        mLeashPhaseGradientPositive.getLocalMatrix(positiveContMatrix);
        positiveContMatrix.setRotate(360, mCenter.x, mCenter.y);
        mLeashPhaseGradientPositive.setLocalMatrix(positiveContMatrix);

        int[] negativeContColors = {mEndGradientColor, mStartGradientColor, mEndGradientColor};
        mLeashPhaseGradientNegative = new SweepGradient(mCenter.x, mCenter.y, negativeContColors, gradContPos);
        Matrix negativeContMatrix = new Matrix();
        mLeashPhaseGradientNegative.getLocalMatrix(negativeContMatrix);
        negativeContMatrix.setRotate(360, mCenter.x, mCenter.y);
        mLeashPhaseGradientNegative.setLocalMatrix(negativeContMatrix);
    }

    /**
     * Draws an arc on the leash circle with a two-stroke head at endArrowPosition and writes into
     * touchRect a box around midArrowPosition spanning the start-to-end distance plus 30 px each
     * side: deltaX 100 around x 500 gives left 420 and right 580.
     */
    protected void drawArrow(Canvas canvas, PolarPoint startArrowPosition, PolarPoint midArrowPosition, PolarPoint endArrowPosition, float startAngle, float sweepAngle, Rect touchRect)
    {
        Path arrowPath = new Path();
        RectF circleBox = new RectF(mCenter.x - mLeashLength, mCenter.y - mLeashLength, mCenter.x + mLeashLength, mCenter.y + mLeashLength);
        arrowPath.addArc(circleBox, startAngle, sweepAngle);
        mArrowPaint.setStyle(Paint.Style.STROKE);
        mArrowPaint.setColor(getContext().getResources().getColor(R.color.text_dark));
        mArrowPaint.setStrokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.circular_control_arrow_stroke_width));
        mArrowPaint.setStrokeCap(Paint.Cap.SQUARE);

        canvas.drawPath(arrowPath, mArrowPaint);

        // touch rect
        float deltaX = Math.abs(endArrowPosition.toEuclidian(mCenter).x - startArrowPosition.toEuclidian(mCenter).x);
        float deltaY = Math.abs(endArrowPosition.toEuclidian(mCenter).y - startArrowPosition.toEuclidian(mCenter).y);
        touchRect.left = (int) midArrowPosition.toEuclidian(mCenter).x - (int)(deltaX / 2) - 30;
        touchRect.right = touchRect.left + (int)deltaX + 60;
        touchRect.top = (int) midArrowPosition.toEuclidian(mCenter).y - (int)(deltaY / 2) - 30;
        touchRect.bottom = touchRect.top + (int)deltaY + 60;

        // The head strokes go to points a third of the dog radius outside and inside the tip, 4
        // degrees (0.0698 rad) behind it against the drawing direction.
        PolarPoint arrowTopOuter = new PolarPoint();
        arrowTopOuter.r = endArrowPosition.r + (mDogRadius / 3.0F);
        PolarPoint arrowTopInner = new PolarPoint();
        arrowTopInner.r = endArrowPosition.r - (mDogRadius / 3.0F);

        if (mClockwise)
        {
            arrowTopOuter.theta = endArrowPosition.theta - 0.06981317F;
            arrowTopInner.theta = endArrowPosition.theta - 0.06981317F;
        }
        else
        {
            arrowTopOuter.theta = endArrowPosition.theta + 0.06981317F;
            arrowTopInner.theta = endArrowPosition.theta + 0.06981317F;
        }

        // The path still holds the arc, so this second draw paints the arc again together with the
        // head.
        arrowPath.moveTo(endArrowPosition.toEuclidian(mCenter).x, endArrowPosition.toEuclidian(mCenter).y);
        arrowPath.lineTo(arrowTopOuter.toEuclidian(mCenter).x, arrowTopOuter.toEuclidian(mCenter).y);
        arrowPath.moveTo(endArrowPosition.toEuclidian(mCenter).x, endArrowPosition.toEuclidian(mCenter).y);
        arrowPath.lineTo(arrowTopInner.toEuclidian(mCenter).x, arrowTopInner.toEuclidian(mCenter).y);

        canvas.drawPath(arrowPath, mArrowPaint);
    }

    /**
     * Hit box is a 120 px square, 60 px each way from the dog's centre, with strict bounds.
     */
    @Override
    protected boolean isOnStartDog(EuclideanPoint touchPoint)
    {
        EuclideanPoint eucDogPosition = mStartDogPosition.toEuclidian(mCenter);
        return (touchPoint.x > eucDogPosition.x - 60 && touchPoint.x < eucDogPosition.x + 60 &&
                touchPoint.y > eucDogPosition.y - 60 && touchPoint.y < eucDogPosition.y + 60);
    }

    @Override
    protected boolean isOnEndDog(EuclideanPoint touchPoint)
    {
        EuclideanPoint eucDogPosition = mEndDogPosition.toEuclidian(mCenter);
        return (touchPoint.x > eucDogPosition.x - 60 && touchPoint.x < eucDogPosition.x + 60 &&
                touchPoint.y > eucDogPosition.y - 60 && touchPoint.y < eucDogPosition.y + 60);
    }

    /**
     * Same 120 px square as the dogs, centred on the active icon.
     */
    @Override
    protected boolean isOnActiveCameraIcon(EuclideanPoint touchPoint)
    {
        EuclideanPoint eucIconPosition = mActiveCameraIconPosition.toEuclidian(mCenter);
        return (touchPoint.x > eucIconPosition.x - 60 && touchPoint.x < eucIconPosition.x + 60 &&
                touchPoint.y > eucIconPosition.y - 60 && touchPoint.y < eucIconPosition.y + 60);
    }

    /**
     * Uses the bounds written by the last drawTextForNormalType or drawTextForContinuousType call,
     * so the result depends on the latest draw.
     */
    @Override
    protected boolean isOnDirectionText(EuclideanPoint touchPoint)
    {
        return (touchPoint.x > mDirectionTextBounds.left && touchPoint.x < mDirectionTextBounds.right &&
                touchPoint.y > mDirectionTextBounds.top && touchPoint.y < mDirectionTextBounds.bottom);
    }

    /**
     * Box is the last measured degree-text bounds centred on mCenter; after the overlay has been
     * drawn these are the bounds of 720°.
     */
    @Override
    protected boolean isOnDegreesText(EuclideanPoint touchPoint)
    {
        int left = (int)(mCenter.x - mDegreesTextBounds.width() / 2);
        int right = (int)(mCenter.x + mDegreesTextBounds.width() / 2);
        int top = (int)(mCenter.y - mDegreesTextBounds.height() / 2);
        int bottom = (int)(mCenter.y + mDegreesTextBounds.height() / 2);

        return (touchPoint.x > left && touchPoint.x < right && touchPoint.y > top && touchPoint.y < bottom);
    }

    /**
     * The OK hit box is twice the text's width and height around its centre; mOkTextPosition is
     * set only by drawSpinnerOverlay.
     */
    @Override
    protected boolean isOnOkText(EuclideanPoint touchPoint)
    {
        int left = (int)(mOkTextPosition.x - mOkTextBounds.width());
        int right = (int)(mOkTextPosition.x + mOkTextBounds.width());
        int top = (int)(mOkTextPosition.y - mOkTextBounds.height());
        int bottom = (int)(mOkTextPosition.y + mOkTextBounds.height());

        return (touchPoint.x > left && touchPoint.x < right && touchPoint.y > top && touchPoint.y < bottom);
    }

    /**
     * Box is the active bitmap's size around the stored centre, so createSpinnerOverlayBitmaps and
     * drawSpinnerOverlay must have run first.
     */
    @Override
    protected boolean isOnLeftArrow(EuclideanPoint touchPoint)
    {
        int left = (int)(mSettingArrowLeftPosition.x - mSettingArrowLeftActiveBitmap.getWidth() / 2);
        int right = (int)(mSettingArrowLeftPosition.x + mSettingArrowLeftActiveBitmap.getWidth() / 2);
        int top = (int)(mSettingArrowLeftPosition.y - mSettingArrowLeftActiveBitmap.getHeight() / 2);
        int bottom = (int)(mSettingArrowLeftPosition.y + mSettingArrowLeftActiveBitmap.getHeight() / 2);

        return (touchPoint.x > left && touchPoint.x < right && touchPoint.y > top && touchPoint.y < bottom);
    }

    @Override
    protected boolean isOnRightArrow(EuclideanPoint touchPoint)
    {
        int left = (int)(mSettingArrowRightPosition.x - mSettingArrowRightActiveBitmap.getWidth() / 2);
        int right = (int)(mSettingArrowRightPosition.x + mSettingArrowRightActiveBitmap.getWidth() / 2);
        int top = (int)(mSettingArrowRightPosition.y - mSettingArrowRightActiveBitmap.getHeight() / 2);
        int bottom = (int)(mSettingArrowRightPosition.y + mSettingArrowRightActiveBitmap.getHeight() / 2);

        return (touchPoint.x > left && touchPoint.x < right && touchPoint.y > top && touchPoint.y < bottom);
    }

    /**
     * The clockwise active bitmap's size is used for both directions.
     */
    @Override
    protected boolean isOnDirectionArrow(EuclideanPoint touchPoint)
    {
        int left = (int)(mDirectionArrowPosition.x - mDirectionArrowCWActiveBitmap.getWidth() / 2);
        int right = (int) (mDirectionArrowPosition.x + mDirectionArrowCWActiveBitmap.getWidth() / 2);
        int top = (int)(mDirectionArrowPosition.y - mDirectionArrowCWActiveBitmap.getHeight() / 2);
        int bottom = (int)(mDirectionArrowPosition.y + mDirectionArrowCWActiveBitmap.getHeight() / 2);

        return (touchPoint.x > left && touchPoint.x < right && touchPoint.y > top && touchPoint.y < bottom);
    }

    /**
     * Minus button: moves the end dog one degree counter-clockwise. At a zero leash the direction
     * turns counter-clockwise, so with the end 1° clockwise one press gives 0 and the next leaves
     * the end 1° counter-clockwise; growth stops once the rounded leash reaches
     * getDefaultMaxAngleDegrees.
     */
    @Override
    protected void onLeftArrowAction()
    {
        if (Math.round(Math.toDegrees(getRadsBetween(mStartDogPosition, mEndDogPosition))) == 0) // reached zero and we want to turn back
            mClockwise = false;

        if (!mClockwise && Math.round(getDistanceBetweenStartAndEnd()) >= getDefaultMaxAngleDegrees())
            return;

        mEndDogPosition.appendTheta((float)Math.toRadians(-1.0));
        if (mOnEndDogPositionChangedListener != null)
            mOnEndDogPositionChangedListener.onPositionChanged();
        invalidate();
    }

    /**
     * Plus button, the mirror of onLeftArrowAction: a zero leash turns clockwise and the end dog
     * moves one degree clockwise, with the same maximum check on growth.
     */
    @Override
    protected void onRightArrowAction()
    {
        if (Math.round(Math.toDegrees(getRadsBetween(mStartDogPosition, mEndDogPosition))) == 0) // reached zero and we want to turn back
            mClockwise = true;

        if (mClockwise && Math.round(getDistanceBetweenStartAndEnd()) >= getDefaultMaxAngleDegrees())
        {
            Log.i("CircularControlView", "distance: " + getDistanceBetweenStartAndEnd() + "  maxdist: " + getDefaultMaxAngleDegrees());
            return;
        }

        mEndDogPosition.appendTheta((float)Math.toRadians(1.0));
        if (mOnEndDogPositionChangedListener != null)
            mOnEndDogPositionChangedListener.onPositionChanged();
        invalidate();
    }

    /**
     * Flips direction and mirrors the end dog through the start dog, keeping the leash length:
     * start 3.93 and end 5.50 become end 2.36 counter-clockwise. It does not invalidate;
     * onTouchEvent does after each event.
     */
    @Override
    public void onDirectionArrowReleased()
    {
        mDirectionArrowPressed = false;

        mClockwise = !mClockwise;

        mEndDogPosition.theta = mStartDogPosition.theta + ((mClockwise) ? 1 : -1) * getRadsBetween(mStartDogPosition, mEndDogPosition);

        if (mOnEndDogPositionChangedListener != null)
            mOnEndDogPositionChangedListener.onPositionChanged();
    }

    /**
     * Only Editable mode consumes touches; other modes return false. Down chooses what the gesture
     * acts on, move drags it with throttled notifications, and up commits with a notification and
     * clears the tap mode. Each editable event triggers a redraw and goes to the gesture detector.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean eventHandled = true;

        if (mControlMode == ControlMode.Editable)
        {
            EuclideanPoint tapPosition = new EuclideanPoint(event.getX(), event.getY());
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // With the overlay open only OK and its three buttons react, first match in this
                // order; a tap elsewhere does nothing and leaves the tap mode as it was.
                if (mSpinnerOverlayVisible) {
                    if (isOnOkText(tapPosition))
                    {
                        hideSpinnerOverlay();
                    }
                    else if (isOnDirectionArrow(tapPosition))
                    {
                        onDirectionArrowPressed();
                    }
                    else if (isOnLeftArrow(tapPosition))
                    {
                        onLeftArrowPressed();
                    }
                    else if (isOnRightArrow(tapPosition))
                    {
                        onRightArrowPressed();
                    }
                }
                else
                {
                    boolean eventHandled2 = false;
                    // The degree text is tested first, and the end dog before the start dog, so
                    // with a zero leash, where both dogs share a point, a tap picks the end dog.
                    if (mControlType != ControlType.Continuous)
                    {
                        if (isOnDegreesText(tapPosition))
                        {
                            // Opening the overlay only sets the flag; button positions come from
                            // the next drawSpinnerOverlay.
                            mSpinnerOverlayVisible = true;
                            if (mOnControlOverlayLifeCycleEventListener != null)
                                mOnControlOverlayLifeCycleEventListener.onAppear();
                            eventHandled2 = true;
                        }
                        else if (isOnEndDog(tapPosition))
                        {
                            mTapMode = TapTypeMode.EndDogTapMode;
                            eventHandled2 = true;
                        }
                        else if (isOnStartDog(tapPosition))
                        {
                            mTapMode = TapTypeMode.StartDogTapMode;
                            eventHandled2 = true;
                        }
                    }

                    // The direction text and the subclass's directional arrow flip the direction
                    // on down, without waiting for up.
                    if (!eventHandled2)
                    {
                        if (isOnDirectionText(tapPosition))
                        {
                            onDirectionArrowReleased();
                            eventHandled2 = true;
                        }
                        else if (isOnActiveCameraIcon(tapPosition))
                        {
                            mTapMode = TapTypeMode.IconTapMode;
                            eventHandled2 = true;
                        }
                        else if (isOnDirectionalArrow(tapPosition))
                        {
                            onDirectionArrowReleased();
                            eventHandled2 = true;
                        }
                    }

                    // Any other tap clears the mode so following moves are ignored.
                    if (!eventHandled2)
                        mTapMode = TapTypeMode.NoneTapMode;
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                // Dog drags are ignored in Continuous type; icon drags work in either type.
                if ((mControlType != ControlType.Continuous && (mTapMode == TapTypeMode.StartDogTapMode || mTapMode == TapTypeMode.EndDogTapMode)) || mTapMode == TapTypeMode.IconTapMode)
                {
                    boolean callListener = false;
                    Date d = new Date();
                    // Notification is allowed only once 750 ms have passed since the last
                    // notifying update, which records its own time.
                    if (d.getTime() - mLastNotifyPositionUpdatedTime >= NOTIFY_POSITION_UPDATED_ON_MOVE_INTERVAL_MILLIS)
                        callListener = true;
                    updateDogsPositions(tapPosition, callListener);
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                // finalize Dog or Camera position
                if (!mSpinnerOverlayVisible)
                {
                    // The up position is always applied with notification, so listeners get the
                    // final value even inside the 750 ms window.
                    if (mTapMode == TapTypeMode.StartDogTapMode || mTapMode == TapTypeMode.EndDogTapMode || mTapMode == TapTypeMode.IconTapMode)
                        updateDogsPositions(tapPosition, true);
                }
                else
                {
                    if (mDirectionArrowPressed) {
                        onDirectionArrowReleased();
                    }
                    else if (mLeftArrowPressed) {
                        onLeftArrowReleased();
                    }
                    else if (mRightArrowPressed) {
                        onRightArrowReleased();
                    }
                }

                resetPreviousTouchPositions();
                mTapMode = TapTypeMode.NoneTapMode;
            }
            invalidate();

            // Fed after this class's handling, so mGestureListener sees state already updated for
            // this event.
            mGestureDetector.onTouchEvent(event);
        }
        else
        {
            eventHandled = false;
        }
        return eventHandled;
    }

    @Override
    protected abstract boolean isOnDirectionalArrow(EuclideanPoint touchPoint);

    /**
     * Turns the touch into an angle and moves the start dog, end dog or active icon chosen by the
     * tap mode by the change since the previous touch angle; the first call of a drag only seeds
     * that angle. The camera listener is called when notify is true and the end-dog listener on
     * each end-dog move, without null checks, so both must be set. Direction is recomputed from
     * the raw thetas at the end.
     */
    @Override
    protected void updateDogsPositions(EuclideanPoint tapPoint, boolean notifyListenerAboutPositionUpdate)
    {
        if (notifyListenerAboutPositionUpdate)
        {
            Date d = new Date();
            mLastNotifyPositionUpdatedTime = d.getTime();
        }

        // π is added to the angle from toPolar; the previous positions store the same shifted
        // angle, so drag deltas compare like values.
        float theta = tapPoint.toPolar(mCenter, mAbsoluteZeroPosition).theta + (float)Math.PI;

        if (mTapMode == TapTypeMode.StartDogTapMode)
        {
            if (mPrevStartDogPosition == null)
            {
                // The first move of a drag only records the angle; the dog moves from the second
                // event on.
                mPrevStartDogPosition = new PolarPoint(mLeashLength, theta);
            }
            else
            {
                // Delta wrapped into one turn: previous 0.1 and touch 6.2 give 6.1, which, when
                // above MathUtils.ODD_DELTA_THETA, becomes −0.183, a small backward step across 0.
                float deltaTheta = (6.2831855F + theta - (mPrevStartDogPosition.theta % 6.2831855F)) % 6.2831855F;

                if (Math.abs(deltaTheta) > MathUtils.ODD_DELTA_THETA)
                    deltaTheta -= 6.2831855F;

                // Both dogs move by the same delta so the leash keeps its length and direction.
                mStartDogPosition.appendTheta(deltaTheta);
                mPrevStartDogPosition.theta = theta;

                mEndDogPosition.appendTheta(deltaTheta);
                // Forces the next end-dog drag to seed from its own first touch.
                mPrevEndDogPosition = null;

                // 0.0087 rad is about half a degree; smaller moves do not notify the start
                // listener.
                if (Math.abs(deltaTheta) > 0.008702472724625467 && mOnStartDogPositionChangedListener != null)
                    mOnStartDogPositionChangedListener.onPositionChanged();

                // A camera stuck to either dog rides along with it.
                if (mCameraStuckToStart)
                    mActiveCameraIconPosition.theta = mStartDogPosition.theta;
                else if (mCameraStuckToEnd)
                    mActiveCameraIconPosition.theta = mEndDogPosition.theta;

                checkCameraAtStartOrEnd();
                if (notifyListenerAboutPositionUpdate)
                    mOnActiveCameraIconPositionChangedListener.onPositionChanged();
            }
        }
        else if (mTapMode == TapTypeMode.EndDogTapMode)
        {
            if (mPrevEndDogPosition == null)
            {
                mPrevEndDogPosition = new PolarPoint(mLeashLength, theta);
            }
            else
            {
                float deltaTheta =
                        (6.2831855F + theta -
                                (mPrevEndDogPosition.theta % 6.2831855F)) %
                                6.2831855F;

                if (Math.abs(deltaTheta) > MathUtils.ODD_DELTA_THETA)
                    deltaTheta -= 6.2831855F;

                // The candidate end position is tested against the two-turn limit before anything
                // is applied.
                PolarPoint newDogPosition = new PolarPoint(mEndDogPosition.r, mEndDogPosition.theta + deltaTheta);

                // clamp the leash to the maximum angle
                if (getRadsBetween(mStartDogPosition, newDogPosition) > DEFAULT_MAX_ANGLE_RADS)
                {
                    // At leash 12.4 a delta of +0.3 would give 12.7, so the end moves only 0.166
                    // to reach 12.566; the previous angle is kept, so the end stays at the limit
                    // until the finger comes back behind the last accepted angle.
                    mEndDogPosition.appendTheta(Math.signum(deltaTheta) *
                            (DEFAULT_MAX_ANGLE_RADS - getRadsBetween(mStartDogPosition, mEndDogPosition)));
                }
                else
                {
                    mEndDogPosition.appendTheta(deltaTheta);
                    mPrevEndDogPosition.theta = theta;
                }

                // A camera stuck to the end follows it; one stuck to the start stays, as the start
                // dog does not move here.
                if (mCameraStuckToEnd)
                    mActiveCameraIconPosition.theta = mEndDogPosition.theta;

                checkCameraAtStartOrEnd();
                mOnEndDogPositionChangedListener.onPositionChanged();

                if (notifyListenerAboutPositionUpdate)
                    mOnActiveCameraIconPositionChangedListener.onPositionChanged();
            }
        }
        else if (mTapMode == TapTypeMode.IconTapMode)
        {
            if (mPrevActiveCameraIconPosition == null)
            {
                // Seeded at 0.62 of the leash radius; later deltas use only its angle.
                mPrevActiveCameraIconPosition = new PolarPoint((float) (mLeashLength * CAMERA_ICON_POSITION_RADIAL_SHIFT), theta);
            }
            else
            {
                float deltaTheta =
                        (6.2831855F + theta -
                                (mPrevActiveCameraIconPosition.theta % 6.2831855F)) %
                                6.2831855F;

                if (Math.abs(deltaTheta) > MathUtils.ODD_DELTA_THETA)
                    deltaTheta -= 6.2831855F;

                // While stuck, a step further outward is refused: stuck to start refuses deltas of
                // 0 or less when clockwise, stuck to end refuses deltas of 0 or more;
                // counter-clockwise reverses both.
                boolean moveCamera = true;
                if (mStuckToStartPointWhileMoving)
                {
                    if ((mClockwise && deltaTheta <= 0) || (!mClockwise && deltaTheta >= 0))
                        moveCamera = false;
                }
                else if (mStuckToEndPointWhileMoving)
                {
                    if ((mClockwise && deltaTheta >= 0) || (!mClockwise && deltaTheta <= 0))
                        moveCamera = false;
                }

                PolarPoint newIconPosition = new PolarPoint(mActiveCameraIconPosition.r, mActiveCameraIconPosition.theta + deltaTheta);
                // The icon moves even when the step is refused; the range test below then snaps it
                // back to the dog.
                mActiveCameraIconPosition.appendTheta(deltaTheta);

                mPrevActiveCameraIconPosition.theta = theta;

                // The icon is between the dogs when its wrapped distance from the start plus its
                // distance to the end equals the leash within 1e-5: start 0, end 1.57 clockwise,
                // icon 0.5 sums to 1.57, but icon 2.0 sums to 2.0 + 5.85 = 7.85.
                float radsBetweenStartAndEnd = getRadsBetween(mStartDogPosition, mEndDogPosition);
                float radsBetweenStartAndIcon = getRadsFromStart(newIconPosition);
                float radsBetweenEndAndIcon = getRadsToEnd(newIconPosition);

                float totalIconRads = radsBetweenStartAndIcon + radsBetweenEndAndIcon;
                Log.i(TAG, "Active Icon Moved, StartEndDif=" + radsBetweenStartAndEnd + "  totalIconDif=" + (radsBetweenEndAndIcon + radsBetweenStartAndIcon) + "  StartIconDif=" + radsBetweenStartAndIcon + "  EndIconDif=" + radsBetweenEndAndIcon);
                if (mControlType == ControlType.Continuous || (moveCamera && totalIconRads >= (radsBetweenStartAndEnd - 0.00001f) && totalIconRads <= (radsBetweenStartAndEnd + 0.00001f)))
                {
                    mStuckToStartPointWhileMoving = false;
                    mStuckToEndPointWhileMoving = false;
                }
                else if (((mActiveCameraIconPosition.theta < mStartDogPosition.theta) && (mEndDogPosition.theta > mStartDogPosition.theta)) || ((mActiveCameraIconPosition.theta > mStartDogPosition.theta) && (mEndDogPosition.theta < mStartDogPosition.theta)))
                {
                    float dif = mStartDogPosition.theta - mActiveCameraIconPosition.theta;
                    mActiveCameraIconPosition.theta = mStartDogPosition.theta;
                    // Shifting the previous angle by the overshoot makes the finger cover it again
                    // before the icon leaves the dog: after a 0.1 overshoot past the start, moving
                    // the finger 0.15 forward puts the icon 0.05 past the start.
                    mPrevActiveCameraIconPosition.theta += dif;
                    mStuckToStartPointWhileMoving = true;
                }
                else
                {
                    float dif = mEndDogPosition.theta - mActiveCameraIconPosition.theta;
                    mActiveCameraIconPosition.theta = mEndDogPosition.theta;
                    mPrevActiveCameraIconPosition.theta += dif;
                    mStuckToEndPointWhileMoving = true;
                }

                // Gap between the touch angle and the icon's angle, wrapped like the drag delta;
                // only a gap over about half a degree notifies.
                float deltaThetaCam =
                        (6.2831855F + theta -
                                (mActiveCameraIconPosition.theta % 6.2831855F)) %
                                6.2831855F;
                if (Math.abs(deltaThetaCam) > 0.008702472724625467 && mOnActiveCameraIconPositionChangedListener != null && notifyListenerAboutPositionUpdate)
                    mOnActiveCameraIconPositionChangedListener.onPositionChanged();
            }

            // Runs for the seeding call too, so the at-start and at-end state is refreshed on the
            // first touch of an icon drag.
            checkCameraAtStartOrEnd();
        }

        // Direction follows the raw thetas after every update: end above start means clockwise,
        // and equal thetas give counter-clockwise.
        mClockwise = mEndDogPosition.theta > mStartDogPosition.theta;
    }
}
