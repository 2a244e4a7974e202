/*
 * Draws a circular pan control on top of what the superclass draws: a ring whose radius is 3/7 of
 * the canvas width, a dashed inner circle, direction arrows, two coloured endpoint dots, camera
 * icons, text and an optional spinner overlay. initWithSequence turns a sequence's angle offset,
 * direction and movement angle into start and end polar points with radius zero. The next onDraw
 * gives those points a real radius once the canvas size is known. onDraw recomputes width, height,
 * centre and sizes from the canvas on every frame before the helpers draw with them. The arrow
 * rectangles passed to drawArrow are the ones isOnDirectionalArrow later tests touches against.
 */
package nz.co.zenmeto.geniemini.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.ui.model.EuclideanPoint;
import nz.co.zenmeto.geniemini.ui.model.PolarPoint;

public class PanningCircularControlView extends CircularControlView {
    private static final String TAG = PanningCircularControlView.class.getSimpleName();

    // Panning spotlight ring/leash
    private static final double INNER_LINES_WIDTH_MULTIPLIER = 0.002906977; // ratio of width
    private static final double INNER_LINES_GAP_MULTIPLIER = 0.028343; // ratio of width
    private static final double DOG_RADIUS_TO_WIDTH_RATIO = 0.045; // ratio of width

    /**
     * 720 degrees is two full turns, and getDefaultMaxAngleDegrees returns it.
     */
    private static final int MAX_ANGLE_DEGREES = 720;

    // Constructors
    public PanningCircularControlView(Context context) {
        super(context);
    }
    public PanningCircularControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public PanningCircularControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initWithSequence(GenieSequence sequence) {
        // The offset and movement angle are treated as degrees, and the end point is the offset
        // plus or minus the movement. For example, offset 30 and movement 90 give an end of 120
        // for direction 0 and -60 for any other direction. The result is not wrapped into 0 to
        // 360.
        float startPosition = sequence.getAngleOffset();
        float endPosition;

        // Direction 0 is clockwise
        if (sequence.getPanningDirection() == 0) {
            mClockwise = true;
            endPosition = startPosition + sequence.getMovementAngle();
        } else {
            mClockwise = false;
            endPosition = startPosition - sequence.getMovementAngle();
        }

        // mStartDogAttrPosition is added in degrees before the conversion to radians. The radius
        // is left at 0 so that onDraw replaces it with the leash length.
        mStartDogPosition = new PolarPoint(0.0f, (float) Math.toRadians((double) startPosition + mStartDogAttrPosition));
        mEndDogPosition = new PolarPoint(0.0f, (float) Math.toRadians((double) endPosition + mStartDogAttrPosition));
    }

    @Override
    protected int getDefaultMaxAngleDegrees() {
        return MAX_ANGLE_DEGREES;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Sizes are read from the canvas on every frame, so the leash, centre and dot radius
        // follow any change in view size.
        mWidth = canvas.getWidth();
        mHeight = canvas.getHeight();

        /*
         *  Scale All Pan/Tilt Items Proportional to Leash Size
         *  3.0 * Float.valueOf(mWidth) / 7.0: The ratio of leash to view
         *
         *  Leash radius = view width * ratio
         */
        mLeashLength = 3.0f * Float.valueOf(mWidth)/7.0f;

        if (mCenter == null) {
            mCenter = new EuclideanPoint();
        }
        mCenter.x = (Float.valueOf(mWidth) / 2.0f);
        // The centre sits a twentieth of the height above the middle, so a 700 px tall canvas puts
        // it at y = 350 - 35 = 315.
        mCenter.y = (Float.valueOf(mHeight) / 2.0f) - (Float.valueOf(mHeight) / 20.0f);
        mDogRadius = (float)(mWidth * DOG_RADIUS_TO_WIDTH_RATIO);

        /*
         *  Dog position is set to the edge of the leash.
         *
         */
        if(mStartDogPosition.r == 0.0f) {
            // A zero radius marks a point that has not been sized yet. Because the radius is only
            // set while it is still zero, it keeps the leash length from the first draw after it
            // was zeroed.
            mStartDogPosition.r = mLeashLength;
        }

        if(mEndDogPosition.r == 0.0f) {
            mEndDogPosition.r = mLeashLength;
        }

        if (mAbsoluteZeroPosition.r == 0.0f) {
            mAbsoluteZeroPosition.r = mLeashLength;
        }

        if(mGenieActualCameraIconPosition.r == 0.0f) {
            mGenieActualCameraIconPosition.r = (float)(mLeashLength * CAMERA_ICON_POSITION_RADIAL_SHIFT);
        }

        if (mActiveCameraIconPosition.r == 0.0f) {
            mActiveCameraIconPosition.r = (float)(mLeashLength * CAMERA_ICON_POSITION_RADIAL_SHIFT);
            // The active camera icon starts at the start dot's angle only when it has not been
            // placed before.
            mActiveCameraIconPosition.theta = mStartDogPosition.theta;
        }

        /*
         *  If the control type is set, configure the leash gradients
         *  accordingly.
         */
        if (mControlType == ControlType.Normal) {
            configLeashGradientsForNormalType();
        } else {
            configLeashGradientsForContinuousType();
        }

        /*
         * This is to draw the leash like spot light ring
         */
        drawLeash(canvas);
        // The inner dashed ring is drawn after the leash so it is painted on top of it.
        drawInnerLines(canvas);

        /*
         * Arrows are drawn in continuous mode, or when the start and end
         * dogs are more than PI / 5 apart
         */
        if (mControlType == ControlType.Continuous || getRadsBetween(mStartDogPosition, mEndDogPosition) > DEFAULT_ARROW_END_ANGLE_RADS) {
            // DEFAULT_ARROW_END_ANGLE_RADS is also how far the arrow reaches from the start dot.
            // In normal mode the arrow is therefore shown only when the dots are farther apart
            // than the arrow would reach.
            drawArrows(canvas);
        } else {
            // Set rect value to zero, so touching this rect won't work
            mDirectionalArrowRect.left = 0;
            mDirectionalArrowRect.right = 0;
            mDirectionalArrowRect.top = 0;
            mDirectionalArrowRect.bottom = 0;
        }

        if (mControlType == ControlType.Normal) {
            /*
             *  Draws the start dog
             */
            mStartDogPaint.setColor(mStartGradientColor);
            mStartDogPaint.setStyle(Paint.Style.FILL);
            mStartDogPaint.setAntiAlias(true);

            if (mSpinnerOverlayVisible) {
                // An alpha of 10 out of 255 nearly hides the dot while the spinner overlay covers
                // the control.
                mStartDogPaint.setAlpha(10);
            } else {
                mStartDogPaint.setAlpha(FULL_ALPHA);
            }

            canvas.drawCircle(mStartDogPosition.toEuclidian(mCenter).x,
                    mStartDogPosition.toEuclidian(mCenter).y,
                    mDogRadius, mStartDogPaint);

		        /*
		         *  Draws the end dog
		         */
            mEndDogPaint.setColor(mEndGradientColor);
            mEndDogPaint.setStyle(Paint.Style.FILL);
            mEndDogPaint.setAntiAlias(true);

            if (mSpinnerOverlayVisible) {
                mEndDogPaint.setAlpha(10);
            } else {
                mEndDogPaint.setAlpha(FULL_ALPHA);
            }

            canvas.drawCircle(getEndDogPhasePosition().toEuclidian(mCenter).x,
                    mEndDogPosition.toEuclidian(mCenter).y,
                    mDogRadius, mEndDogPaint);
        }

        /**
         * Draw the camera icons
         */

        if (mSpinnerOverlayVisible) {
            mCameraIconsPaint.setAlpha(10);
        } else {
            mCameraIconsPaint.setAlpha(FULL_ALPHA);
        }

        // Create the camera icon bitmaps if they don't exist yet
        if (!cameraIconBitmapsCreated()) {
            // The bitmaps are created lazily on the first draw that needs them and are reused
            // afterwards.
            createCameraIconBitmaps();
        }

        drawCameraIcons(canvas);

        /*
         *  Draws the text for the current control type.
         */
        if (mControlType == ControlType.Normal) {
            drawTextForNormalType(canvas);
        } else if (mControlType == ControlType.Continuous) {
            drawTextForContinuousType(canvas);
        }

        if (mSpinnerOverlayVisible) {
            if (!spinnerOverlayBitmapsCreated()) {
                createSpinnerOverlayBitmaps();
            }

            // The overlay is drawn last so it covers every other element of the frame.
            drawSpinnerOverlay(canvas);
        }
    }

    /**
     * Draws arrows showing direction
     *
     * @param canvas
     *            - Canvas to draw on
     */
    @Override
    protected void drawArrows(Canvas canvas) {
        PolarPoint startArrowPositionOne;
        PolarPoint midArrowPositionOne;
        PolarPoint endArrowPositionOne;

        PolarPoint startArrowPositionTwo;
        PolarPoint midArrowPositionTwo;
        PolarPoint endArrowPositionTwo;

        float sweepAngleRadsOne, sweepAngleRadsTwo;

        if (mControlType == ControlType.Continuous) {
            if (mClockwise) {
                // The fixed arrows span 1.2π to 1.3π and 0.2π to 0.3π radians, centred on 5π/4 and
                // π/4. That places them on opposite sides of the ring, each 18 degrees long.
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

                // Counterclockwise swaps each arrow's start and end and negates the sweep, so the
                // arc is drawn in the opposite direction.
                sweepAngleRadsOne = -getRadsBetween(startArrowPositionOne, endArrowPositionOne);
                sweepAngleRadsTwo = -getRadsBetween(startArrowPositionTwo, endArrowPositionTwo);
            }

            float startAngleOne = (float) Math.toDegrees(startArrowPositionOne.theta);
            float sweepAngleOne = (float) Math.toDegrees(sweepAngleRadsOne);

            float startAngleTwo = (float) Math.toDegrees(startArrowPositionTwo.theta);
            float sweepAngleTwo = (float) Math.toDegrees(sweepAngleRadsTwo);

            drawArrow(canvas, startArrowPositionOne, midArrowPositionOne, endArrowPositionOne, startAngleOne, sweepAngleOne, mDirectionalArrowRect);
            drawArrow(canvas, startArrowPositionTwo, midArrowPositionTwo, endArrowPositionTwo, startAngleTwo, sweepAngleTwo, mDirectionalArrowTwoRect);

        } else {
            // Start with start angle
            startArrowPositionOne = new PolarPoint(mLeashLength, mStartDogPosition.theta);
            midArrowPositionOne = new PolarPoint(mLeashLength, mStartDogPosition.theta);
            endArrowPositionOne = new PolarPoint(mLeashLength, mStartDogPosition.theta);

            float startAngleRads = DEFAULT_ARROW_START_ANGLE_RADS;
            float endAngleRads = DEFAULT_ARROW_END_ANGLE_RADS;

            if (mClockwise) {
                startArrowPositionOne.appendTheta(startAngleRads);
                // The middle point sits halfway between the start and end offsets, for example at
                // 0.3 rad if those offsets are 0.2 and 0.4.
                midArrowPositionOne.appendTheta(startAngleRads + 0.5f * (endAngleRads - startAngleRads));
                endArrowPositionOne.appendTheta(endAngleRads);
                sweepAngleRadsOne = getRadsBetween(startArrowPositionOne, endArrowPositionOne);
            } else {
                startArrowPositionOne.appendTheta(-startAngleRads);
                midArrowPositionOne.appendTheta(-(startAngleRads + 0.5f * (endAngleRads - startAngleRads)));
                endArrowPositionOne.appendTheta(-endAngleRads);
                // Counterclockwise mirrors the offsets to negative angles and negates the sweep to
                // match.
                sweepAngleRadsOne = -getRadsBetween(startArrowPositionOne, endArrowPositionOne);
            }

            float startAngleOne = (float) Math.toDegrees(startArrowPositionOne.theta);
            float sweepAngleOne = (float) Math.toDegrees(sweepAngleRadsOne);

            drawArrow(canvas, startArrowPositionOne, midArrowPositionOne, endArrowPositionOne, startAngleOne, sweepAngleOne, mDirectionalArrowRect);
        }
    }

    /**
     * Draw inner lines inside spotlight ring
     *
     * @param canvas
     * Canvas to draw on
     */
    protected void drawInnerLines(Canvas canvas) {
        // Radius of the dashed ring inside the leash
        float boxHalfSize = mLeashLength - mDogRadius * 1.8f;

        mInnerLinesPaint.setColor(getContext().getResources().getColor(R.color.inner_lines_color));
        mInnerLinesPaint.setAntiAlias(true);

        float innerLinesWidth = (float) (mWidth * INNER_LINES_WIDTH_MULTIPLIER);
        float innerLinesGap = (float) (mWidth * INNER_LINES_GAP_MULTIPLIER);

        // Each dash is about 1 px along the circle, but the stroke is 1.4 dot radii (about 22 px)
        // wide. Each dash therefore shows as a short radial tick rather than a segment of the arc.
        DashPathEffect dashedPathEffect = new DashPathEffect(new float[]{innerLinesWidth, innerLinesGap}, 1.0f);
        mInnerLinesPaint.setPathEffect(dashedPathEffect);
        mInnerLinesPaint.setStyle(Paint.Style.STROKE);
        mInnerLinesPaint.setStrokeWidth(mDogRadius * 1.4f);

        // The ticks are dimmed the same way as the dots while the spinner overlay is visible.
        if (mSpinnerOverlayVisible) {
            mInnerLinesPaint.setAlpha(10);
        } else {
            mInnerLinesPaint.setAlpha(FULL_ALPHA);
        }

        canvas.drawCircle(
                mCenter.x,
                mCenter.y,
                boxHalfSize,
                mInnerLinesPaint);
    }

    @Override
    protected String getDirectionTextString() {
        // The direction label is chosen only by mClockwise, which initWithSequence sets from the
        // panning direction.
        return mClockwise ? getResources().getString(R.string.cw) : getResources().getString(R.string.ccw);
    }

    // Method returns true if a touch occurred on either arrow
    @Override
    protected boolean isOnDirectionalArrow(EuclideanPoint eucPoint) {
        // The comparisons are strict, so a touch exactly on a rectangle edge does not count as a
        // hit.
        boolean onFirstArrow = eucPoint.x > mDirectionalArrowRect.left &&
                eucPoint.x < mDirectionalArrowRect.right &&
                eucPoint.y > mDirectionalArrowRect.top &&
                eucPoint.y < mDirectionalArrowRect.bottom;

        // The second rectangle is checked only in continuous mode, because normal mode draws a
        // single arrow. In normal mode that rectangle may still hold values from an earlier
        // continuous frame.
        if (mControlType == ControlType.Continuous) {
            boolean onSecondArrow = eucPoint.x > mDirectionalArrowTwoRect.left &&
                    eucPoint.x < mDirectionalArrowTwoRect.right &&
                    eucPoint.y > mDirectionalArrowTwoRect.top &&
                    eucPoint.y < mDirectionalArrowTwoRect.bottom;

            return onFirstArrow || onSecondArrow;
        }

        return onFirstArrow;
    }

    @Override
    protected void resetPreviousTouchPositions() {
        // Clears the positions and stuck flags recorded during the previous drag, so the next
        // touch does not compare against a stale point.
        mPrevEndDogPosition = null;
        mPrevStartDogPosition = null;
        mPrevActiveCameraIconPosition = null;

        mStuckToStartPointWhileMoving = false;
        mStuckToEndPointWhileMoving = false;
    }

}
