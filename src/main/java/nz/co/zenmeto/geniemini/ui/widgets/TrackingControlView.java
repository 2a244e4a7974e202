/*
 * Draws a horizontal track control with two draggable circles (the dogs) joined by a gradient
 * leash, plus a dashed track, direction arrow, camera icons, distance and direction text, and two
 * arrow buttons. Item positions are stored as percentages of the view width; each onDraw takes its
 * sizes from the canvas, converts the percentages to pixels in calculatePositionsForDraw, and then
 * paints the layers in a fixed order. onTouchEvent picks a tap mode on ACTION_DOWN, then
 * updateDogsPositions moves the chosen dog or camera icon by finger deltas and stores its new
 * percentage, which the next draw turns back into pixels. Tapping the direction text or arrow
 * flips mClockwise, which swaps the dogs between the start and end marker lines.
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
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.ui.model.EuclideanPoint;
import nz.co.zenmeto.geniemini.utils.TypefaceUtils;

/**
 * Relies on ControlView for the shared paints, camera bitmaps, mode and type enums, stuck flags
 * and the drawBitmap and drawText helpers, and overrides its drawing and hit-test hooks for a
 * straight layout.
 */
public class TrackingControlView extends ControlView {
    private static final String TAG = TrackingControlView.class.getSimpleName();

    /**
     * The four arrow-button bitmaps start null and are decoded lazily on the first draw by
     * createArrowButtonBitmaps.
     */
    protected Bitmap mArrowLeftActiveBitmap = null;
    protected Bitmap mArrowLeftPassiveBitmap = null;
    protected Bitmap mArrowRightActiveBitmap = null;
    protected Bitmap mArrowRightPassiveBitmap = null;

    /**
     * Replaced with a new point at half the canvas width and height on every
     * calculatePositionsForDraw; the distance text is laid out around it.
     */
    protected EuclideanPoint mCenter = null;

    /**
     * Pixel centres of the dogs; each draw rewrites x from the matching percentage, and drags
     * change x directly between draws.
     */
    protected EuclideanPoint mEndDogPosition = null;
    protected EuclideanPoint mStartDogPosition = null;

    /**
     * Drag references that only use x (y is always 0); null means the next drag event just records
     * the finger position and moves nothing.
     */
    protected EuclideanPoint mPrevEndDogPosition = null;
    protected EuclideanPoint mPrevStartDogPosition = null;
    protected EuclideanPoint mPrevActiveCameraIconPosition = null;

    protected EuclideanPoint mEmptyEndDogPosition = null;
    protected EuclideanPoint mEmptyStartDogPosition = null;

    /**
     * Pixel position of the draggable camera icon, which is drawn on the row below the track.
     */
    protected EuclideanPoint mActiveCameraIconPosition = null;
    /**
     * Pixel position where the passive (shadow) or red camera icon is drawn.
     */
    protected EuclideanPoint mGenieActualCameraIconPosition = null;

    /**
     * Ends of the dashed track line, which sits below the leash.
     */
    protected EuclideanPoint mMarkerLinesStartPosition = null;
    protected EuclideanPoint mMarkerLinesEndPosition = null;

    protected EuclideanPoint mStartMarkerLinePosition = null;
    protected EuclideanPoint mEndMarkerLinePosition = null;

    /**
     * Tail and head of the direction arrow; the head is at the end position, so the pair is
     * mirrored when the direction is counterclockwise.
     */
    protected EuclideanPoint mArrowStartPosition = null;
    protected EuclideanPoint mArrowEndPosition = null;

    protected EuclideanPoint mArrowLeftPosition = null;
    protected EuclideanPoint mArrowRightPosition = null;

    protected EuclideanPoint mDistanceTextPosition = null;
    protected EuclideanPoint mDistanceUnitsTextPosition = null;
    protected EuclideanPoint mDirectionTextPosition = null;

    /**
     * Reused on every draw as the out-parameter of getTextBounds.
     */
    protected Rect mDistanceTextBounds = new Rect();
    protected Rect mDistanceUnitsTextBounds = new Rect();

    protected Paint mStartEndMarkerLinePaint;
    protected Paint mMarkerLinesPaint;
    protected Paint mDistanceTextPaint;
    protected Paint mDistanceUnitsTextPaint;

    /**
     * -1 means not yet measured; the first drawTextForNormalType stores the distance text height
     * and later frames keep it.
     */
    private int mDistanceTextHeight = -1;

    /**
     * The first three are pixel sizes read once in init; the last three are recomputed in each
     * onDraw.
     */
    private float mDirectionTextBoundsMinWidth;
    private float mDirectionTextBoundsMinHeight;
    private float mArrowButtonsSideMargins;
    private float mItemsSpacing;
    private float mMarkerLinesHeight;
    private float mLeashHeight;

    /**
     * Positions below are percentages of the view width, 0 to 100. With a width of 1000 px, 20
     * maps to x = 200 and 80 to x = 800.
     */
    private float mMarkerLinesStartPositionPercentage = 20.0f;
    private float mMarkerLinesEndPositionPercentage = 80.0f;
    private float mStartMarkerLinePositionPercentage = 20.0f;
    private float mEndMarkerLinePositionPercentage = 80.0f;
    private float mStartDogPositionPercentage = 20.0f;
    private float mEndDogPositionPercentage = 80.0f;
    private float mEmptyStartDogMarkerPositionPercentage = 20.0f;
    private float mEmptyEndDogMarkerPositionPercentage = 80.0f;
    private float mActiveCameraIconPositionPercentage = 20.0f;
    private float mGenieActualCameraIconPositionPercentage = 20.0f;
    /**
     * Clockwise, the arrow runs from 30% to 48% of the width; counterclockwise it runs from 70% to
     * 52%, pointing the other way.
     */
    private float mArrowPositionPercentageOffsetFromSide = 30.0f;
    private float mArrowLengthPercentage = 18.0f;

    /**
     * Every constructor calls init after super, so all point holders exist before the first draw
     * or touch; this one passes null attributes to init.
     */
    public TrackingControlView(Context context) {
        super(context);

        init(null);
    }

    public TrackingControlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public TrackingControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    /**
     * Allocates every position holder up front so the draw and touch code can write their fields
     * without null checks, sets the Editable and Normal modes, reads the gradient colours, sets up
     * the gesture detector, and builds the paints.
     */
    protected void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.controlView);

        mCenter = new EuclideanPoint();

        mMarkerLinesStartPosition = new EuclideanPoint();
        mMarkerLinesEndPosition = new EuclideanPoint();

        mStartMarkerLinePosition = new EuclideanPoint();
        mEndMarkerLinePosition = new EuclideanPoint();

        mStartDogPosition = new EuclideanPoint();
        mEndDogPosition = new EuclideanPoint();

        mEmptyStartDogPosition = new EuclideanPoint();
        mEmptyEndDogPosition = new EuclideanPoint();

        mActiveCameraIconPosition = new EuclideanPoint();
        mGenieActualCameraIconPosition = new EuclideanPoint();

        mArrowStartPosition = new EuclideanPoint();
        mArrowEndPosition = new EuclideanPoint();

        mDistanceTextPosition = new EuclideanPoint();
        mDistanceUnitsTextPosition = new EuclideanPoint();

        mDirectionTextPosition = new EuclideanPoint();

        mArrowLeftPosition = new EuclideanPoint();
        mArrowRightPosition = new EuclideanPoint();

        // The view starts editable, which onTouchEvent requires before it handles touches, and in
        // Normal type, which drawStartDog requires before it draws the start dog.
        mControlMode = ControlMode.Editable;
        mControlType = ControlType.Normal;

        // Hides the shadow camera icon until a caller turns it on.
        mDrawPassiveCameraIcon = false;

        // Attributes are read from the controlView styleable. The alpha defaults to 180.
        mStartGradientColor = a.getColor(R.styleable.controlView_startColorGradient, Color.GREEN);
        mEndGradientColor = a.getColor(R.styleable.controlView_endColorGradient, Color.BLUE);
        mAlphaGradientColor = a.getInteger(R.styleable.controlView_alphaGradientColor, DEFAULT_GRADIENT_ALPHA);

        // The detector is fed every editable touch event in onTouchEvent; long press is turned on
        // for it.
        mGestureListener = new ControlView.ControlGestureListener();
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        mGestureDetector.setIsLongpressEnabled(true);

        // Dimension pixel sizes used later for the direction text hit box and the arrow button
        // margins.
        mDirectionTextBoundsMinWidth = getContext().getResources().getDimensionPixelSize(R.dimen.linear_control_direction_text_bounds_min_width);
        mDirectionTextBoundsMinHeight = getContext().getResources().getDimensionPixelSize(R.dimen.linear_control_direction_text_bounds_min_width);
        mArrowButtonsSideMargins = getContext().getResources().getDimensionPixelSize(R.dimen.linear_control_arrow_buttons_side_margin);

        checkCameraAtStartOrEnd();

        initCommonPaintsAndBitmaps();

        // Recycles the TypedArray only after the last read from it.
        a.recycle();
    }

    /**
     * Builds the four paints this view owns; the leash, dog, arrow, icon and direction paints are
     * configured in the draw methods instead.
     */
    protected void initCommonPaintsAndBitmaps() {
        mStartEndMarkerLinePaint = new Paint();
        mStartEndMarkerLinePaint.setColor(getContext().getResources().getColor(R.color.text_light));
        mStartEndMarkerLinePaint.setStrokeWidth(getContext().getResources().
                getDimensionPixelSize(R.dimen.circular_control_level_line_stroke_width));
        mStartEndMarkerLinePaint.setAntiAlias(true);

        mMarkerLinesPaint = new Paint();
        mMarkerLinesPaint.setColor(getContext().getResources().getColor(R.color.inner_lines_color));
        mMarkerLinesPaint.setAntiAlias(true);

        // Dash interval array of {dash length, gap length} taken from resources, with a phase of 1
        // pixel.
        PathEffect effects = new DashPathEffect(new float[]{getContext().getResources().getDimensionPixelSize(R.dimen.linear_control_inner_lines_width),
                getContext().getResources().getDimensionPixelSize(R.dimen.linear_control_inner_lines_gap)}, 1);
        mMarkerLinesPaint.setPathEffect(effects);
        mMarkerLinesPaint.setStyle(Paint.Style.STROKE);
        mMarkerLinesPaint.setStrokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.linear_control_inner_lines_stroke_width));

        // Starts with a serif typeface, which drawTextForNormalType replaces with a loaded font
        // before each distance text draw.
        mDistanceTextPaint = new Paint();
        mDistanceTextPaint.setColor(getResources().getColor(R.color.start_position_color));
        mDistanceTextPaint.setStyle(Paint.Style.STROKE);
        mDistanceTextPaint.setTypeface(Typeface.SERIF);
        mDistanceTextPaint.setTextSize(getResources().getDimension(R.dimen.linear_control_distance_text_size));
        mDistanceTextPaint.setAntiAlias(true);

        mDistanceUnitsTextPaint = new Paint();
        mDistanceUnitsTextPaint.setColor(getResources().getColor(R.color.start_position_color));
        mDistanceUnitsTextPaint.setStyle(Paint.Style.STROKE);
        mDistanceUnitsTextPaint.setTypeface(Typeface.SERIF);
        mDistanceUnitsTextPaint.setTextSize(getResources().getDimension(R.dimen.linear_control_distance_units_text_size));
        mDistanceUnitsTextPaint.setAntiAlias(true);
    }

    @Override
    public void initWithSequence(GenieSequence seq) {

    }

    /**
     * True only when all four arrow bitmaps are decoded; onDraw checks this before
     * drawArrowButtons, which reads their widths.
     */
    protected boolean arrowButtonBitmapsCreated() {
        return ((mArrowLeftActiveBitmap != null) && (mArrowLeftPassiveBitmap != null) &&
                (mArrowRightActiveBitmap != null) && (mArrowRightPassiveBitmap != null));
    }

    /**
     * Decodes only the bitmaps that are still null, so repeated calls do not decode again.
     */
    protected void createArrowButtonBitmaps() {
        if (mArrowLeftActiveBitmap == null)
            mArrowLeftActiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_settings_arrows_left_active);

        if (mArrowLeftPassiveBitmap == null)
            mArrowLeftPassiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_settings_arrows_left_passive);

        if (mArrowRightActiveBitmap == null)
            mArrowRightActiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_settings_arrows_right_active);

        if (mArrowRightPassiveBitmap == null)
            mArrowRightPassiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_settings_arrows_right_passive);
    }

    @Override
    public boolean isActivePassiveCamerasInSync() {
        return true;
    }

    /**
     * These ControlView queries return constants and do not read the dog or camera fields of this
     * view.
     */
    @Override
    public float getStartPosition() {
        return 0;
    }

    @Override
    public float getEndPosition() {
        return 100;
    }

    @Override
    public float getDistanceBetweenStartAndEnd() {
        return 100;
    }

    @Override
    public float getActivePositionForCameraSync() {
        return 0;
    }

    @Override
    public void setActiveCameraPositionToStart() {
    }

    @Override
    public void setActiveCameraIconPosition(float position) {
    }

    @Override
    public void setActualCameraIconPosition(float position) {
    }

    @Override
    public boolean isActiveCameraAtStart() {
        return true;
    }

    @Override
    public boolean isActiveCameraAtEnd() {
        return false;
    }

    @Override
    public void updateCurrentSessionPosition(int progress) {

    }

    /**
     * Leash length in percent, independent of direction; dogs at 80 and 20 give 60.
     */
    private float getLeashLengthPercentage() {
        return Math.abs(mEndDogPositionPercentage - mStartDogPositionPercentage);
    }

    /**
     * Resets both dogs onto the marker lines and drops any dragged positions. With the defaults,
     * clockwise gives start 20 and end 80, and counterclockwise gives start 80 and end 20.
     */
    private void onDirectionChanged() {
        if (mClockwise) {
            mStartDogPositionPercentage = mStartMarkerLinePositionPercentage;
            mEndDogPositionPercentage = mEndMarkerLinePositionPercentage;
        } else {
            mStartDogPositionPercentage = mEndMarkerLinePositionPercentage;
            mEndDogPositionPercentage = mStartMarkerLinePositionPercentage;
        }
    }

    /**
     * Scales the percentage by the width and rounds. With width 1080, 20% gives 216.0 and 33%
     * gives 356.4, rounded to 356. Values outside 0 to 100 are not clamped and map off the view.
     */
    private int getAbsoluteXPositionFromPercentage(float percentage) {
        final float maxPositionX = mWidth;

        float fractionPart = (percentage / 100.0f);
        return Math.round(maxPositionX * fractionPart);
    }

    /**
     * Inverse of the method above, without rounding: x = 216 on width 1080 gives 20%. A width of 0
     * makes the float division yield Infinity or NaN instead of throwing.
     */
    private float getPercentageFromAbsoluteXPosition(float absoluteX) {
        final float maxPositionX = mWidth;

        final float maxPercentage = 100.0f;

        return (absoluteX / maxPositionX) * maxPercentage;
    }

    /**
     * Lays the rows out downward from the vertical centre: dogs and arrow at centre + leash/2, the
     * track at centre + leash + track stroke/2 + spacing, and the camera icons one icon size plus
     * spacing below the track. Height 800 and width 1000 give a centre y of 400, a leash of about
     * 66.7 and a dog row at about 433.3.
     */
    protected void calculatePositionsForDraw() {
        // The casts apply to mWidth and mHeight before the division, so this is integer division:
        // a width of 1081 gives x = 540.
        EuclideanPoint center = new EuclideanPoint((int) mWidth / 2, (int) mHeight / 2);
        mCenter = center;

        mMarkerLinesStartPosition.x = (float) getAbsoluteXPositionFromPercentage(mMarkerLinesStartPositionPercentage);
        mMarkerLinesStartPosition.y = center.y + mLeashHeight + (mMarkerLinesHeight / 2f) + mItemsSpacing;

        mMarkerLinesEndPosition.x = (float) getAbsoluteXPositionFromPercentage(mMarkerLinesEndPositionPercentage);
        mMarkerLinesEndPosition.y = mMarkerLinesStartPosition.y;

        mStartMarkerLinePosition.x = (float) getAbsoluteXPositionFromPercentage(mStartMarkerLinePositionPercentage);
        mStartMarkerLinePosition.y = mMarkerLinesStartPosition.y;

        mEndMarkerLinePosition.x = (float) getAbsoluteXPositionFromPercentage(mEndMarkerLinePositionPercentage);
        mEndMarkerLinePosition.y = mStartMarkerLinePosition.y;

        mStartDogPosition.x = (float) getAbsoluteXPositionFromPercentage(mStartDogPositionPercentage);
        mStartDogPosition.y = center.y + mLeashHeight / 2f;

        mEndDogPosition.x = (float) getAbsoluteXPositionFromPercentage(mEndDogPositionPercentage);
        mEndDogPosition.y = mStartDogPosition.y;

        mEmptyStartDogPosition.x = (float) getAbsoluteXPositionFromPercentage(mEmptyStartDogMarkerPositionPercentage);
        mEmptyStartDogPosition.y = mStartDogPosition.y;

        mEmptyEndDogPosition.x = (float) getAbsoluteXPositionFromPercentage(mEmptyEndDogMarkerPositionPercentage);
        mEmptyEndDogPosition.y = mEndDogPosition.y;

        // Width 1000, clockwise: the arrow goes from x = 300 to 480; counterclockwise it goes from
        // 700 to 520.
        if (mClockwise) {
            mArrowStartPosition.x = (float) getAbsoluteXPositionFromPercentage(mArrowPositionPercentageOffsetFromSide);
            mArrowStartPosition.y = mStartDogPosition.y;

            mArrowEndPosition.x = (float) getAbsoluteXPositionFromPercentage(mArrowPositionPercentageOffsetFromSide + mArrowLengthPercentage);
            mArrowEndPosition.y = mStartDogPosition.y;
        } else {
            mArrowStartPosition.x = (float) getAbsoluteXPositionFromPercentage(100 - mArrowPositionPercentageOffsetFromSide);
            mArrowStartPosition.y = mStartDogPosition.y;

            mArrowEndPosition.x = (float) getAbsoluteXPositionFromPercentage(100 - (mArrowPositionPercentageOffsetFromSide + mArrowLengthPercentage));
            mArrowEndPosition.y = mStartDogPosition.y;
        }

        // Touch box for isOnDirectionalArrow, spanning the arrow's x range with the leash height
        // centred on the arrow line.
        mDirectionalArrowRect.left = (int) Math.min(mArrowStartPosition.x, mArrowEndPosition.x);
        mDirectionalArrowRect.right = (int) Math.max(mArrowStartPosition.x, mArrowEndPosition.x);
        mDirectionalArrowRect.top = (int) mArrowStartPosition.y - (int) (mLeashHeight / 2f);
        mDirectionalArrowRect.bottom = (int) mArrowStartPosition.y + (int) (mLeashHeight / 2f);

        // The direction text sits at three quarters of the centre height, above the dogs.
        mDirectionTextPosition.x = (float) center.x;
        mDirectionTextPosition.y = (float) center.y * (3.0f / 4.0f);

        // Get the positions for the camera icons.
        mActiveCameraIconPosition.x = (float) getAbsoluteXPositionFromPercentage(mActiveCameraIconPositionPercentage);
        // Keeps the active icon's dragged x only until the next draw, which rebuilds it from
        // mActiveCameraIconPositionPercentage.
        mActiveCameraIconPosition.y = mMarkerLinesStartPosition.y + mCameraIconPreferedSize + mItemsSpacing;

        mGenieActualCameraIconPosition.x = (float) getAbsoluteXPositionFromPercentage(mGenieActualCameraIconPositionPercentage);
        mGenieActualCameraIconPosition.y = mActiveCameraIconPosition.y;
    }

    /**
     * All sizes come from the canvas on every frame. Width 1000 gives a dog radius of 40, an icon
     * size of 80 and a leash height of about 66.7. Positions must be computed before any drawing,
     * and later layers paint over earlier ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mWidth = canvas.getWidth();
        mHeight = canvas.getHeight();

        mDogRadius = mWidth / 25.0f;
        mCameraIconPreferedSize = ((int) mDogRadius) * 2;

        mItemsSpacing = getContext().getResources().getDimensionPixelSize(R.dimen.linear_control_items_spacing);
        mMarkerLinesHeight = getContext().getResources().getDimensionPixelSize(R.dimen.linear_control_inner_lines_stroke_width);
        mLeashHeight = mDogRadius * (5.0f / 3.0f);

        calculatePositionsForDraw();

        drawMarkerLines(canvas);
        drawStartEndMarkerLines(canvas);

        // Rebuilds the leash shader from the current dog positions before the leash is drawn.
        configLeashGradientsForNormalType();
        drawLeash(canvas);

        drawArrows(canvas);
        drawStartDog(canvas);
        drawEndDog(canvas);

        // Decodes the ControlView camera bitmaps on first use.
        if (!cameraIconBitmapsCreated()) {
            createCameraIconBitmaps();
        }
        drawCameraIcons(canvas);

        // Must run before drawArrowButtons, which takes its y from the mDistanceTextPosition set
        // here.
        drawTextForNormalType(canvas);

        if (!arrowButtonBitmapsCreated()) {
            createArrowButtonBitmaps();
        }
        drawArrowButtons(canvas);
    }

    /**
     * Draws one straight dashed path between the track end points at a single y.
     */
    protected void drawMarkerLines(Canvas canvas) {
        EuclideanPoint start = mMarkerLinesStartPosition;
        EuclideanPoint end = mMarkerLinesEndPosition;

        Path path = new Path();
        path.moveTo(start.x, start.y);
        path.lineTo(end.x, end.y);

        canvas.drawPath(path, mMarkerLinesPaint);
    }

    /**
     * Draws short vertical ticks, as tall as the track stroke and centred on it, at the fixed
     * marker line x positions rather than at the dogs.
     */
    protected void drawStartEndMarkerLines(Canvas canvas) {
        float lineHeight = getContext().getResources().getDimensionPixelSize(R.dimen.linear_control_inner_lines_stroke_width);
        float startY = mStartMarkerLinePosition.y - lineHeight / 2f;
        float endY = mStartMarkerLinePosition.y + lineHeight / 2f;

        canvas.drawLine(mStartMarkerLinePosition.x, startY, mStartMarkerLinePosition.x, endY, mStartEndMarkerLinePaint);
        canvas.drawLine(mEndMarkerLinePosition.x, startY, mEndMarkerLinePosition.x, endY, mStartEndMarkerLinePaint);
    }

    /**
     * Only the Normal type draws the start dog, while drawEndDog has no such check. setAlpha must
     * follow setColor, because setColor also overwrites the alpha.
     */
    protected void drawStartDog(Canvas canvas) {
        if (mControlType == ControlType.Normal) {
            mStartDogPaint.setColor(mStartGradientColor);
            mStartDogPaint.setStyle(Paint.Style.FILL);
            mStartDogPaint.setAntiAlias(true);

            // An alpha of 10 almost hides the dog while the spinner overlay shows.
            if (mSpinnerOverlayVisible) {
                mStartDogPaint.setAlpha(10);
            } else {
                mStartDogPaint.setAlpha(FULL_ALPHA);
            }

            canvas.drawCircle(mStartDogPosition.x, mStartDogPosition.y,
                    mDogRadius, mStartDogPaint);
        }
    }

    /**
     * Uses the end gradient colour, so each dog matches its end of the leash gradient.
     */
    protected void drawEndDog(Canvas canvas) {
        mEndDogPaint.setColor(mEndGradientColor);
        mEndDogPaint.setStyle(Paint.Style.FILL);
        mEndDogPaint.setAntiAlias(true);

        if (mSpinnerOverlayVisible) {
            mEndDogPaint.setAlpha(10);
        } else {
            mEndDogPaint.setAlpha(FULL_ALPHA);
        }

        canvas.drawCircle(mEndDogPosition.x, mEndDogPosition.y,
                mDogRadius, mEndDogPaint);
    }

    /**
     * In Editable mode the optional shadow icon is drawn first, so the active icon paints over it;
     * the active icon is green when stuck to the start dog, blue when stuck to the end dog, and
     * white otherwise. Other modes draw only the red icon at the actual position.
     */
    @Override
    protected void drawCameraIcons(Canvas canvas) {
        if (mControlMode == ControlMode.Editable) {
            if (mDrawPassiveCameraIcon) {
                drawBitmap(canvas,
                        mGenieActualCameraIconPosition,
                        mShadowCameraBitmap,
                        mCameraIconsPaint);
            }

            if (mCameraStuckToStart) {
                drawBitmap(canvas,
                        mActiveCameraIconPosition,
                        mGreenCameraBitmap,
                        mCameraIconsPaint);
            } else if (mCameraStuckToEnd) {
                drawBitmap(canvas,
                        mActiveCameraIconPosition,
                        mBlueCameraBitmap,
                        mCameraIconsPaint);
            } else {
                drawBitmap(canvas,
                        mActiveCameraIconPosition,
                        mWhiteCameraBitmap,
                        mCameraIconsPaint);
            }
        } else {
            drawBitmap(canvas,
                    mGenieActualCameraIconPosition,
                    mRedCameraBitmap,
                    mCameraIconsPaint);
        }
    }

    /**
     * Centres the number and units pair on mCenter.x. For example, a number 60 wide, units 30 wide
     * and a margin of 10 give a total of 100; with centre x 500 the pair starts at 450, the number
     * position is 480 and the units position is 480 + 60 + 10 = 550.
     */
    @Override
    protected void drawTextForNormalType(Canvas canvas) {
        String distanceText;

        if (mControlMode == ControlMode.Editable) {
            // Editable mode shows the literal 80; other modes show mCurrentSessionPosition.
            distanceText = "80";
        } else {
            distanceText = String.valueOf(mCurrentSessionPosition);
        }

        final String distanceUnitsText = getContext().getString(R.string.cm);
        final float distanceUnitsTextRightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.linear_control_distance_units_text_right_margin);

        mDistanceTextPaint.getTextBounds(distanceText, 0, distanceText.length(), mDistanceTextBounds);
        mDistanceUnitsTextPaint.getTextBounds(distanceUnitsText, 0, distanceUnitsText.length(), mDistanceUnitsTextBounds);

        if (mDistanceTextHeight < 0) {
            mDistanceTextHeight = mDistanceTextBounds.height();
        }

        float distanceTextWidthPlusMargin = (mDistanceTextBounds.width() + mDistanceUnitsTextBounds.width() + distanceUnitsTextRightMargin);
        float distanceTextStartFrom = mCenter.x - distanceTextWidthPlusMargin / 2f;

        mDistanceTextPosition.x = distanceTextStartFrom + (mDistanceTextBounds.width() / 2);
        // The distance row sits at a quarter of the view height.
        mDistanceTextPosition.y = mCenter.y / 2f;

        mDistanceUnitsTextPosition.x = mDistanceTextPosition.x + mDistanceTextBounds.width() + distanceUnitsTextRightMargin;
        mDistanceUnitsTextPosition.y = mDistanceTextPosition.y;

        mDistanceTextPaint.measureText(distanceText);
        mDistanceTextPaint.setTypeface(TypefaceUtils.sharedInstance()
                .getTypefaceForFilename(getContext(),
                        getContext().getString(R.string.font_helvetica_thin)));
        drawText(canvas, distanceText,
                mDistanceTextPosition, mDistanceTextBounds.width(), mDistanceTextBounds.height(), mDistanceTextPaint);

        mDistanceUnitsTextPaint.setTypeface(TypefaceUtils.sharedInstance()
                .getTypefaceForFilename(getContext(),
                        getContext().getString(R.string.font_helvetica_ultra_light)));
        drawText(canvas, distanceUnitsText,
                mDistanceUnitsTextPosition, mDistanceUnitsTextBounds.width(), mDistanceUnitsTextBounds.height(), mDistanceUnitsTextPaint);

        // The shared direction paint is fully reconfigured on each frame before measuring and
        // drawing.
        mDirectionTextPaint.setColor(getResources().getColor(R.color.active));
        mDirectionTextPaint.setStyle(Paint.Style.STROKE);
        mDirectionTextPaint.setTextSize(getResources().getDimension(R.dimen.linear_control_direction_text_size));
        mDirectionTextPaint.setTypeface(Typeface.DEFAULT);
        mDirectionTextPaint.setAntiAlias(true);

        String directionText = getDirectionTextString();
        mDirectionTextPaint.getTextBounds(directionText, 0, directionText.length(), mDirectionTextBounds);

        mDirectionTextPaint.measureText(directionText);
        mDirectionTextPaint.setTypeface(TypefaceUtils.sharedInstance()
                .getTypefaceForFilename(getContext(),
                        getContext().getString(R.string.font_helvetica_ultra_light)));
        drawText(canvas,
                directionText, mDirectionTextPosition,
                mDirectionTextBounds.width(),
                mDirectionTextBounds.height(),
                mDirectionTextPaint);

        // After drawing, the measured text bounds are replaced by a fixed-size box centred on the
        // text; isOnDirectionText hit-tests against this box. A 120 px minimum width gives a box
        // of x ± 60.
        int halfBoundsWidth = (int) mDirectionTextBoundsMinWidth / 2;
        int halfBoundsHeight = (int) mDirectionTextBoundsMinHeight / 2;

        mDirectionTextBounds.left = (int) (((float) mDirectionTextPosition.x - (float) halfBoundsWidth));
        mDirectionTextBounds.right = (int) (((float) mDirectionTextPosition.x + (float) halfBoundsWidth));
        mDirectionTextBounds.top = (int) (((float) mDirectionTextPosition.y - (float) halfBoundsHeight));
        mDirectionTextBounds.bottom = (int) (((float) mDirectionTextPosition.y + (float) halfBoundsHeight));
    }

    @Override
    protected void drawTextForContinuousType(Canvas canvas) {

    }

    /**
     * Draws the shaft, then two head strokes whose length is one tenth of the signed shaft length.
     * Clockwise from 300 to 480 gives a peak of 18, so the strokes go to x = 462 and the head
     * points right; counterclockwise from 700 to 520 gives -18, strokes to x = 538, and the head
     * points left.
     */
    @Override
    protected void drawArrows(Canvas canvas) {
        final float arrowStrokeWidth = getContext().getResources().getDimensionPixelSize(R.dimen.linear_control_arrow_stroke_width);

        mArrowPaint.setStyle(Paint.Style.STROKE);
        mArrowPaint.setColor(getContext().getResources().getColor(R.color.text_dark));
        mArrowPaint.setStrokeWidth(arrowStrokeWidth);
        mArrowPaint.setStrokeCap(Paint.Cap.SQUARE);

        float arrowPeakLength = (mArrowEndPosition.x - mArrowStartPosition.x) / 10.0f;

        // Draw arrow
        canvas.drawLine(mArrowStartPosition.x,
                mArrowStartPosition.y,
                mArrowEndPosition.x,
                mArrowEndPosition.y,
                mArrowPaint);

        canvas.drawLine(mArrowEndPosition.x,
                mArrowEndPosition.y,
                mArrowEndPosition.x - arrowPeakLength,
                mArrowEndPosition.y + arrowPeakLength,
                mArrowPaint);

        canvas.drawLine(mArrowEndPosition.x,
                mArrowEndPosition.y,
                mArrowEndPosition.x - arrowPeakLength,
                mArrowEndPosition.y - arrowPeakLength,
                mArrowPaint);
    }

    /**
     * The left button sits its bitmap width plus margin from the left edge, and the right button
     * the same distance from the right edge. Both share the distance text's y, and the active
     * bitmap is shown while the matching pressed flag is set.
     */
    protected void drawArrowButtons(Canvas canvas) {
        mArrowLeftPosition.x = mArrowLeftActiveBitmap.getWidth() + mArrowButtonsSideMargins;
        mArrowLeftPosition.y = mDistanceTextPosition.y;

        mArrowRightPosition.x = mWidth - (mArrowRightActiveBitmap.getWidth() + mArrowButtonsSideMargins);
        mArrowRightPosition.y = mArrowLeftPosition.y;

        Bitmap bitmap = mLeftArrowPressed ? mArrowLeftActiveBitmap : mArrowLeftPassiveBitmap;
        drawBitmap(canvas, mArrowLeftPosition, bitmap, null);

        bitmap = mRightArrowPressed ? mArrowRightActiveBitmap : mArrowRightPassiveBitmap;
        drawBitmap(canvas, mArrowRightPosition, bitmap, null);
    }

    /**
     * min and max make the line run left to right whichever side the start dog is on; its colours
     * come from the shader chosen in configLeashGradientsForNormalType.
     */
    @Override
    protected void drawLeash(Canvas canvas) {
        canvas.drawLine(Math.min(mStartDogPosition.x, mEndDogPosition.x), mStartDogPosition.y,
                Math.max(mStartDogPosition.x, mEndDogPosition.x), mEndDogPosition.y,
                mLeashPaint);
    }

    /**
     * Builds one gradient from left to right and one from right to left, both running from the
     * start colour to the end colour and clamped past their ends. Clockwise puts the start dog on
     * the left, and counterclockwise on the right, so picking the gradient by direction keeps the
     * start colour at the start dog.
     */
    @Override
    protected void configLeashGradientsForNormalType() {
        final int[] colors = new int[]{mStartGradientColor, mEndGradientColor};

        int stripLength = getAbsoluteXPositionFromPercentage(getLeashLengthPercentage());

        mLeashPhaseGradientPositive = new LinearGradient(
                Math.min(mStartDogPosition.x, mEndDogPosition.x), 0,
                Math.max(mStartDogPosition.x, mEndDogPosition.x), 0,
                mStartGradientColor, mEndGradientColor, Shader.TileMode.CLAMP);

        mLeashPhaseGradientNegative = new LinearGradient(
                Math.max(mStartDogPosition.x, mEndDogPosition.x), 0,
                Math.min(mStartDogPosition.x, mEndDogPosition.x), 0,
                mStartGradientColor, mEndGradientColor, Shader.TileMode.CLAMP);

        if (mClockwise) {
            configPhaseLeashPaintPositive();
        } else {
            configPhaseLeashPaintNegative();
        }
    }

    /**
     * Selects the plusplus or minusminus string resource according to the direction.
     */
    @Override
    protected String getDirectionTextString() {
        return mClockwise ?
                getContext().getString(R.string.plusplus) :
                getContext().getString(R.string.minusminus);
    }

    /**
     * Square hit box with a 60 px half-size around the dog centre, fixed in pixels and with strict
     * bounds: a dog at x = 200 accepts touches with 140 < x < 260. The two methods below use the
     * same box.
     */
    @Override
    protected boolean isOnStartDog(EuclideanPoint point) {
        int touchOffset = 60;

        EuclideanPoint eucPoint = mStartDogPosition;

        boolean ret = (point.x > eucPoint.x - touchOffset) &&
                (point.x < eucPoint.x + touchOffset) &&
                (point.y > eucPoint.y - touchOffset) &&
                (point.y < eucPoint.y + touchOffset);
        return ret;
    }

    @Override
    protected boolean isOnEndDog(EuclideanPoint point) {
        int touchOffset = 60;

        EuclideanPoint eucPoint = mEndDogPosition;

        boolean ret = (point.x > eucPoint.x - touchOffset) &&
                (point.x < eucPoint.x + touchOffset) &&
                (point.y > eucPoint.y - touchOffset) &&
                (point.y < eucPoint.y + touchOffset);
        return ret;
    }

    /**
     * Uses the icon's current pixel x, which drags move directly, so the box follows the icon
     * during a drag.
     */
    @Override
    protected boolean isOnActiveCameraIcon(EuclideanPoint point) {
        int touchOffset = 60;

        EuclideanPoint eucPoint = mActiveCameraIconPosition;

        boolean ret = (point.x > eucPoint.x - touchOffset) &&
                (point.x < eucPoint.x + touchOffset) &&
                (point.y > eucPoint.y - touchOffset) &&
                (point.y < eucPoint.y + touchOffset);
        return ret;
    }

    @Override
    protected boolean isOnDegreesText(EuclideanPoint point) {
        return false;
    }

    @Override
    protected boolean isOnLeftArrow(EuclideanPoint point) {
        return false;
    }

    @Override
    protected boolean isOnRightArrow(EuclideanPoint point) {
        return false;
    }

    @Override
    protected boolean isOnDirectionArrow(EuclideanPoint point) {
        return false;
    }

    /**
     * Tests against the rectangle set in calculatePositionsForDraw, with strict bounds.
     */
    @Override
    protected boolean isOnDirectionalArrow(EuclideanPoint point) {
        boolean ret = (point.x > mDirectionalArrowRect.left) &&
                (point.x < mDirectionalArrowRect.right) &&
                (point.y > mDirectionalArrowRect.top) &&
                (point.y < mDirectionalArrowRect.bottom);
        return ret;
    }

    /**
     * Tests against the fixed-size box written at the end of drawTextForNormalType.
     */
    @Override
    protected boolean isOnDirectionText(EuclideanPoint point) {
        boolean ret = (point.x > mDirectionTextBounds.left) &&
                (point.x < mDirectionTextBounds.right) &&
                (point.y > mDirectionTextBounds.top) &&
                (point.y < mDirectionTextBounds.bottom);
        return ret;
    }

    @Override
    protected boolean isOnOkText(EuclideanPoint point) {
        return false;
    }

    /**
     * Only Editable mode consumes touches; other modes return false so the events are not handled
     * here. Every handled event triggers a redraw and is also passed to the gesture detector.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;

        if (mControlMode == ControlMode.Editable) {
            EuclideanPoint tapPos = new EuclideanPoint(event.getX(), event.getY());

            // Test for the tap Mode.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                boolean tapTypeRecognized = false;

                // End dog is tested before start dog, so a touch inside both boxes grabs the end
                // dog. Continuous type skips both dogs.
                if (mControlType != ControlType.Continuous) {
                    if (isOnEndDog(tapPos)) {
                        mTapMode = TapTypeMode.EndDogTapMode;
                        tapTypeRecognized = true;
                    } else if (isOnStartDog(tapPos)) {
                        mTapMode = TapTypeMode.StartDogTapMode;
                        tapTypeRecognized = true;
                    }
                }

                if (!tapTypeRecognized) {
                    // Direction taps toggle immediately on ACTION_DOWN and leave the tap mode
                    // NoneTapMode, so the following moves do nothing.
                    if (isOnDirectionText(tapPos)) {
                        onDirectionArrowReleased();
                        tapTypeRecognized = true;
                    } else if (isOnActiveCameraIcon(tapPos)) {
                        mTapMode = TapTypeMode.IconTapMode;
                        tapTypeRecognized = true;
                    } else if (isOnDirectionalArrow(tapPos)) {
                        onDirectionArrowReleased();
                        tapTypeRecognized = true;
                    }
                }

                if (!tapTypeRecognized) {
                    mTapMode = TapTypeMode.NoneTapMode;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Update the dog positions here!
                if (((mControlType != ControlType.Continuous) &&
                        ((mTapMode == TapTypeMode.StartDogTapMode) || (mTapMode == TapTypeMode.EndDogTapMode)))
                        || (mTapMode == TapTypeMode.IconTapMode)) {
                    // The camera icon can be dragged in every type, while dogs can only be dragged
                    // outside Continuous type.
                    updateDogsPositions(tapPos, false);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if ((mTapMode == TapTypeMode.StartDogTapMode) ||
                        (mTapMode == TapTypeMode.EndDogTapMode) ||
                        (mTapMode == TapTypeMode.IconTapMode)) {
                    // The final update runs with the fire flag true, and the references are then
                    // cleared so the next drag starts fresh.
                    updateDogsPositions(tapPos, true);
                }

                resetPreviousTouchPositions();

                mTapMode = TapTypeMode.NoneTapMode;
            }

            invalidate();

            if (!mGestureDetector.onTouchEvent(event)) {
            }
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Applies the finger's x delta to the pixel position of the item being dragged, keeps the dogs
     * in order and inside the view, stores the new percentage, and decides whether the camera
     * sticks to a dog.
     */
    @Override
    protected void updateDogsPositions(EuclideanPoint currentTouchPos, boolean fireOnSeekBarChangeEventsToListener) {
        if (mTapMode == TapTypeMode.StartDogTapMode) {
            // Start dog
            if (mPrevStartDogPosition == null) {
                mPrevStartDogPosition = new EuclideanPoint(currentTouchPos.x, 0);
            } else {
                // The first event of a drag only records the finger's x as a reference, so the dog
                // does not move until the next event. From then on the reference is the previous
                // touch x, so the dog moves by the finger's delta. For example, a dog at 100
                // and touches at 300, 310 and 320 give dog positions 100, 110 and 120.
                float difDistance = (float) (currentTouchPos.x - mPrevStartDogPosition.x);
                mStartDogPosition.x = mStartDogPosition.x + difDistance;

                // Keeps the start dog at least 1 px on its own side of the end dog: left when
                // clockwise, right otherwise. The edge clamp below runs after this.
                if (mClockwise && (mStartDogPosition.x >= mEndDogPosition.x)) {
                    mStartDogPosition.x = mEndDogPosition.x - 1;
                } else if (!mClockwise && (mStartDogPosition.x <= mEndDogPosition.x)) {
                    mStartDogPosition.x = mEndDogPosition.x + 1;
                }

                // Keeps the whole circle inside the view: width 1000 and radius 40 allow 40 to
                // 960.
                if (mStartDogPosition.x < mDogRadius) {
                    mStartDogPosition.x = mDogRadius;
                } else if (mStartDogPosition.x > mWidth - mDogRadius) {
                    mStartDogPosition.x = mWidth - mDogRadius;
                }

                // Storing the touch x keeps the next delta relative to the finger, not the dog.
                mPrevStartDogPosition.x = currentTouchPos.x;

                // Store the position as a percentage.
                float newStartDogPositionPercentage = getPercentageFromAbsoluteXPosition((float) mStartDogPosition.x);

                // The camera sticks to the start dog once the dog is dragged across it.
                if ((!mCameraStuckToStart) && (!mCameraStuckToEnd)) {
                    // Sticking is tested only while the camera is free. With the camera at 20%,
                    // moving the start dog from 15% to 25% crosses it and sets
                    // mCameraStuckToStart. Once set, the flag stays until a camera icon drag
                    // clears it.
                    mCameraStuckToStart =
                            ((mStartDogPositionPercentage < mActiveCameraIconPositionPercentage) && (newStartDogPositionPercentage >= mActiveCameraIconPositionPercentage)) ||
                                    ((mStartDogPositionPercentage > mActiveCameraIconPositionPercentage) && (newStartDogPositionPercentage <= mActiveCameraIconPositionPercentage));
                }

                mStartDogPositionPercentage = newStartDogPositionPercentage;
            }
        } else if (mTapMode == TapTypeMode.EndDogTapMode) {
            // End dog
            if (mPrevEndDogPosition == null) {
                mPrevEndDogPosition = new EuclideanPoint(currentTouchPos.x, 0);
            } else {
                float difDistance = (float) (currentTouchPos.x - mPrevEndDogPosition.x);
                mEndDogPosition.x = mEndDogPosition.x + difDistance;

                // Mirror of the start dog rule: the end dog stays at least 1 px right of the start
                // dog when clockwise, and left of it otherwise.
                if (mClockwise && (mEndDogPosition.x <= mStartDogPosition.x)) {
                    mEndDogPosition.x = mStartDogPosition.x + 1;
                } else if (!mClockwise && (mEndDogPosition.x >= mStartDogPosition.x)) {
                    mEndDogPosition.x = mStartDogPosition.x - 1;
                }

                if (mEndDogPosition.x < mDogRadius) {
                    mEndDogPosition.x = mDogRadius;
                } else if (mEndDogPosition.x > mWidth - mDogRadius) {
                    mEndDogPosition.x = mWidth - mDogRadius;
                }

                mPrevEndDogPosition.x = currentTouchPos.x;

                // Store the position as a percentage.
                float newEndDogPositionPercentage = getPercentageFromAbsoluteXPosition((float) mEndDogPosition.x);

                // The camera sticks to the end dog once the dog is dragged across it.
                if ((!mCameraStuckToStart) && (!mCameraStuckToEnd)) {
                    // Same crossing test as for the start dog: a move from 25% to 15% past a
                    // camera at 20% sets mCameraStuckToEnd.
                    mCameraStuckToEnd =
                            ((mEndDogPositionPercentage < mActiveCameraIconPositionPercentage) && (newEndDogPositionPercentage >= mActiveCameraIconPositionPercentage)) ||
                                    ((mEndDogPositionPercentage > mActiveCameraIconPositionPercentage) && (newEndDogPositionPercentage <= mActiveCameraIconPositionPercentage));
                }

                mEndDogPositionPercentage = newEndDogPositionPercentage;
            }
        } else if (mTapMode == TapTypeMode.IconTapMode) {
            // Active camera icon
            if (mPrevActiveCameraIconPosition == null) {
                mPrevActiveCameraIconPosition = new EuclideanPoint(currentTouchPos.x, 0);
            } else {
                // Dragging the icon frees it, then the flags are set again only if the icon is
                // clamped onto a dog. Clockwise the icon stays between start x and end x;
                // counterclockwise the bounds are mirrored.
                mCameraStuckToEnd = false;
                mCameraStuckToStart = false;

                float difDistance = (float) (currentTouchPos.x - mPrevActiveCameraIconPosition.x);
                mActiveCameraIconPosition.x = mActiveCameraIconPosition.x + difDistance;

                if (mClockwise) {
                    if (mActiveCameraIconPosition.x <= mStartDogPosition.x) {
                        mActiveCameraIconPosition.x = mStartDogPosition.x;
                        mCameraStuckToStart = true;
                    } else if (mActiveCameraIconPosition.x >= mEndDogPosition.x) {
                        mActiveCameraIconPosition.x = mEndDogPosition.x;
                        mCameraStuckToEnd = true;
                    }
                } else {
                    if (mActiveCameraIconPosition.x >= mStartDogPosition.x) {
                        mActiveCameraIconPosition.x = mStartDogPosition.x;
                        mCameraStuckToStart = true;
                    } else if (mActiveCameraIconPosition.x <= mEndDogPosition.x) {
                        mActiveCameraIconPosition.x = mEndDogPosition.x;
                        mCameraStuckToEnd = true;
                    }
                }

                mPrevActiveCameraIconPosition.x = currentTouchPos.x;

                // Store the position as a percentage.
                float newActiveCameraIconPositionPercentage = getPercentageFromAbsoluteXPosition((float) mActiveCameraIconPosition.x);
                // The next draw rebuilds the icon's pixel x from this percentage.
                mActiveCameraIconPositionPercentage = newActiveCameraIconPositionPercentage;
            }
        }

        // Runs after every branch, including the first event that only records a reference, so a
        // stuck camera's percentage always equals its dog's.
        updateActiveCameraPositionIfStuckToDog();
    }

    /**
     * Copies the dog percentage so the next draw puts the icon under its dog; the start dog wins
     * if both flags are set.
     */
    protected void updateActiveCameraPositionIfStuckToDog() {
        if (mCameraStuckToStart) {
            mActiveCameraIconPositionPercentage = mStartDogPositionPercentage;
        } else if (mCameraStuckToEnd) {
            mActiveCameraIconPositionPercentage = mEndDogPositionPercentage;
        }
    }

    /**
     * Without this, the first move of the next drag would add the gap between the last touch of
     * the old drag and the new touch.
     */
    @Override
    protected void resetPreviousTouchPositions() {
        mPrevEndDogPosition = null;
        mPrevStartDogPosition = null;
        mPrevActiveCameraIconPosition = null;
    }

    @Override
    protected void onLeftArrowAction() {

    }

    @Override
    protected void onRightArrowAction() {

    }

    /**
     * Flips the direction, moves the dogs onto the swapped marker lines, re-aligns a stuck camera
     * and redraws. Clockwise with the start at 20, the end at 80 and the camera stuck to the start
     * gives the start at 80, the end at 20 and the camera at 80.
     */
    @Override
    public void onDirectionArrowReleased() {
        mClockwise = !mClockwise;
        onDirectionChanged();

        updateActiveCameraPositionIfStuckToDog();

        invalidate();
    }
}
