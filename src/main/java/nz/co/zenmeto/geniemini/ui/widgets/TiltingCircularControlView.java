/*
 * Draws a circular tilt control on top of the drag and drawing behaviour inherited from
 * CircularControlView. A sequence first sets the start and end handle angles. Each draw pass then
 * sizes the geometry from the canvas, fills in any unset radii and paints, in order: leash, dashed
 * inner arcs, direction arrows, handles, camera icons, text, a short level marker and an optional
 * spinner overlay. initWithSequence must run before onDraw, because onDraw reads the start and end
 * positions it creates. Touch hit testing reads the arrow rectangles passed to drawArrow, which
 * onDraw zeroes when no arrow is drawn.
 */
package nz.co.zenmeto.geniemini.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.ui.model.EuclideanPoint;
import nz.co.zenmeto.geniemini.ui.model.PolarPoint;

public class TiltingCircularControlView extends CircularControlView {

	private static final String TAG = PanningCircularControlView.class.getSimpleName();

	/**
	 * Returned by getDefaultMaxAngleDegrees, allowing up to two full turns (2 × 360).
	 */
	private static final int MAX_ANGLE_DEGREES = 720;

	private Paint mInnerLinesRedPaint = new Paint();
	private Paint mLevelLinePaint = new Paint();

	/**
	 * Shared by both inner arc methods and rewritten on every call, so no rectangle is allocated
	 * per frame.
	 */
	private RectF mInnerLinesRect = new RectF();

	/**
	 * Canvas arc angles run clockwise from the 3 o'clock direction, so this arc covers 116°
	 * through 426°, which wraps round to 66°, leaving a 50° gap at the bottom.
	 */
	private static final float INNER_LINES_SWEEP_START_DEGREES = 116;
	private static final float INNER_LINES_SWEEP_AMOUNT_DEGREES = 310;

	/**
	 * Covers 69.5° to 115.5°, sitting inside the 66°–116° gap left by the main arc with a small
	 * margin at each end.
	 */
	private static final float INNER_LINES_RED_SWEEP_START_DEGREES = 69.5f;
	private static final float INNER_LINES_RED_SWEEP_AMOUNT_DEGREES = 46;

	public TiltingCircularControlView(Context context) {
		super(context);
	}

	public TiltingCircularControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TiltingCircularControlView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Takes the offset as the start angle and adds or subtracts the movement angle depending on
	 * direction. For example, offset 30 and movement 90 give an end of 120 when the direction is 1
	 * and -60 otherwise. Both angles are then shifted by mStartDogAttrPosition and stored in
	 * radians with radius 0, which onDraw later replaces with the leash length.
	 */
	@Override
	public void initWithSequence(GenieSequence sequence) {
		float startPosition;
		float endPosition;
		startPosition = sequence.getTiltingAngleOffset();
		if (sequence.getTiltingDirection() == 1) {
			mClockwise = true;
			endPosition = startPosition +
					sequence.getTiltingMovementAngle();
		} else {
			mClockwise = false;
			endPosition = startPosition - sequence.getTiltingMovementAngle();
		}

		mStartDogPosition = new PolarPoint(0, (float)Math.toRadians(startPosition + mStartDogAttrPosition));
		mEndDogPosition = new PolarPoint(0, (float)Math.toRadians(endPosition + mStartDogAttrPosition));
	}
	@Override
	protected int getDefaultMaxAngleDegrees() {
		return MAX_ANGLE_DEGREES;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mWidth = canvas.getWidth();
		mHeight = canvas.getHeight();

		// Sizes everything from the canvas width. A width of 700 gives a leash of 300 and a handle
		// radius of 300 / 13 ≈ 23.1.
		mLeashLength = 3 * Float.valueOf(mWidth) / 7;

		if(mCenter == null)
			mCenter = new EuclideanPoint();
		mCenter.x = Float.valueOf(mWidth) / 2;
		// Raises the centre by a twentieth of the height; a height of 1000 puts it at y = 450.
		mCenter.y = Float.valueOf(mHeight) / 2 - Float.valueOf(mHeight) / 20;

		mDogRadius = mLeashLength / 13;

		// A zero radius means not yet sized, so each radius is set only on the first draw and any
		// later value is kept.
		if(mStartDogPosition.r == 0)
			mStartDogPosition.r = mLeashLength;
		if(mEndDogPosition.r == 0)
			mEndDogPosition.r = mLeashLength;
		if(mAbsoluteZeroPosition.r == 0)
			mAbsoluteZeroPosition.r = mLeashLength;
		if(mGenieActualCameraIconPosition.r == 0)
			mGenieActualCameraIconPosition.r = (float)(mLeashLength * CAMERA_ICON_POSITION_RADIAL_SHIFT);
		// The active camera icon also starts at the start handle's angle the first time it is
		// sized.
		if(mActiveCameraIconPosition.r == 0){
			mActiveCameraIconPosition.r = (float)(mLeashLength * CAMERA_ICON_POSITION_RADIAL_SHIFT);
			mActiveCameraIconPosition.theta = mStartDogPosition.theta;
		}

		if(mControlType == ControlType.Normal){
			configLeashGradientsForNormalType();
		} else {
			configLeashGradientsForContinuousType();
		}

		drawLeash(canvas);

		drawInnerLines(canvas);
		drawInnerLinesRed(canvas);

		// Arrows show in Continuous mode, or when the handles are more than 36° (2π/10 rad) apart.
		// Otherwise the rectangle is emptied so isOnDirectionalArrow's strict comparisons can
		// never match it.
		if(mControlType == ControlType.Continuous
				|| getRadsBetween(mStartDogPosition, mEndDogPosition) > (float)(2 * Math.PI)/10){
			drawArrows(canvas);
		} else {
			mDirectionalArrowRect.left = 0;
			mDirectionalArrowRect.right = 0;
			mDirectionalArrowRect.top = 0;
			mDirectionalArrowRect.bottom = 0;
		}

		if(mControlType == ControlType.Normal){
			mStartDogPaint.setColor(mStartGradientColor);
			mStartDogPaint.setStyle(Paint.Style.FILL);
			mStartDogPaint.setAntiAlias(true);
			// Alpha 10 nearly hides each element while the spinner overlay is shown; the same rule
			// repeats for every paint below.
			if(mSpinnerOverlayVisible)
				mStartDogPaint.setAlpha(10);
			else
				mStartDogPaint.setAlpha(FULL_ALPHA);

			canvas.drawCircle(mStartDogPosition.toEuclidian(mCenter).x,
					mStartDogPosition.toEuclidian(mCenter).y,
					mDogRadius,
					mStartDogPaint);

			mEndDogPaint.setColor(mEndGradientColor);
			mEndDogPaint.setStyle(Paint.Style.FILL);
			mEndDogPaint.setAntiAlias(true);
			if(mSpinnerOverlayVisible)
				mEndDogPaint.setAlpha(10);
			else
				mEndDogPaint.setAlpha(FULL_ALPHA);

			canvas.drawCircle(
					getEndDogPhasePosition().toEuclidian(mCenter).x,
					mEndDogPosition.toEuclidian(mCenter).y,
					mDogRadius,
					mEndDogPaint);
		}

		if(mSpinnerOverlayVisible)
			mCameraIconsPaint.setAlpha(10);
		else
			mCameraIconsPaint.setAlpha(FULL_ALPHA);

		// Camera icon bitmaps are built lazily on the first draw that needs them.
		if(!cameraIconBitmapsCreated())
			createCameraIconBitmaps();

		drawCameraIcons(canvas);

		if(mControlType == ControlType.Normal){
			drawTextForNormalType(canvas);
		} else if (mControlType == ControlType.Continuous){
			drawTextForContinuousType(canvas);
		}

		drawLevelLine(canvas);

		// The overlay is drawn last so it covers everything painted before it.
		if(mSpinnerOverlayVisible){
			if(!spinnerOverlayBitmapsCreated())
				createSpinnerOverlayBitmaps();

			drawSpinnerOverlay(canvas);
		}
	}

	@Override
	protected void drawArrows(Canvas canvas){
		// Continuous mode draws two fixed arrows, at 216°–234° (6π/5 to 13π/10) and 36°–54° (π/5
		// to 3π/10), whatever the handle positions. Counter-clockwise swaps each start and end and
		// negates the sweep so the arrowhead points the other way.
		if(mControlType == ControlType.Continuous){
			PolarPoint startArrowPositionOne;
			PolarPoint midArrowPositionOne;
			PolarPoint endArrowPositionOne;
			PolarPoint startArrowPositionTwo;
			PolarPoint midArrowPositionTwo;
			PolarPoint endArrowPositionTwo;
			float sweepAngleRadsOne;
			float sweepAngleRadsTwo;
			if(mClockwise){
				startArrowPositionOne = new PolarPoint(
						mLeashLength,
						(float)(6 * Math.PI) / 5);
				midArrowPositionOne = new PolarPoint(
						mLeashLength,
						(float)(5 * Math.PI) / 4);
				endArrowPositionOne = new PolarPoint(
						mLeashLength,
						(float)(13 * Math.PI) / 10);

				startArrowPositionTwo = new PolarPoint(
						mLeashLength,
						(float)(Math.PI) / 5);
				midArrowPositionTwo = new PolarPoint(
						mLeashLength,
						(float)(Math.PI) / 4);
				endArrowPositionTwo = new PolarPoint(
						mLeashLength,
						(float)(3*Math.PI) / 10);

				sweepAngleRadsOne = getRadsBetween(startArrowPositionOne,
						endArrowPositionOne);
				sweepAngleRadsTwo = getRadsBetween(startArrowPositionTwo,
						endArrowPositionTwo);
			} else {
				startArrowPositionOne = new PolarPoint(
						mLeashLength,
						(float)(13 * Math.PI) / 10);
				midArrowPositionOne = new PolarPoint(
						mLeashLength,
						(float)(5 * Math.PI) / 4);
				endArrowPositionOne = new PolarPoint(
						mLeashLength,
						(float)(6 * Math.PI) / 5);

				startArrowPositionTwo = new PolarPoint(
						mLeashLength,
						(float)(3*Math.PI) / 10);
				midArrowPositionTwo = new PolarPoint(
						mLeashLength,
						(float)(Math.PI) / 4);
				endArrowPositionTwo = new PolarPoint(
						mLeashLength,
						(float)(Math.PI) / 5);

				sweepAngleRadsOne = -getRadsBetween(startArrowPositionOne,
						endArrowPositionOne);
				sweepAngleRadsTwo = -getRadsBetween(startArrowPositionTwo,
						endArrowPositionTwo);
			}

			float startAngleOne = (float)Math.toDegrees(startArrowPositionOne.theta);
			float sweepAngleOne = (float)Math.toDegrees(sweepAngleRadsOne);
			float startAngleTwo = (float)Math.toDegrees(startArrowPositionTwo.theta);
			float sweepAngleTwo = (float)Math.toDegrees(sweepAngleRadsTwo);

			drawArrow(canvas, startArrowPositionOne, midArrowPositionOne, endArrowPositionOne,
					startAngleOne, sweepAngleOne, mDirectionalArrowRect);
			drawArrow(canvas, startArrowPositionTwo, midArrowPositionTwo, endArrowPositionTwo,
					startAngleTwo, sweepAngleTwo, mDirectionalArrowTwoRect);
		} else {
			// All three points start at the start handle's angle and are then pushed along the
			// direction of travel.
			PolarPoint startArrowPosition = new PolarPoint(
					mLeashLength,
					mStartDogPosition.theta);
			PolarPoint midArrowPosition = new PolarPoint(
					mLeashLength,
					mStartDogPosition.theta);
			PolarPoint endArrowPosition = new PolarPoint(
					mLeashLength,
					mStartDogPosition.theta);

			// The arrow spans from 10° (π/18) to 36° past the start handle, with the mid point at
			// 10 + 13 = 23°.
			float startAngleRads = (float)(Math.PI) / 18;
			float endAngleRads = (float)(2 * Math.PI) / 10;

			float sweepAngleRads;
			if(mClockwise){
				startArrowPosition.appendTheta(startAngleRads);
				midArrowPosition.appendTheta(startAngleRads +  ((endAngleRads - startAngleRads) / 2));
				endArrowPosition.appendTheta(endAngleRads);
				sweepAngleRads = getRadsBetween(startArrowPosition, endArrowPosition);
			} else {
				startArrowPosition.appendTheta(-startAngleRads);
				midArrowPosition.appendTheta(-(startAngleRads +  ((endAngleRads - startAngleRads) / 2)));
				endArrowPosition.appendTheta(-endAngleRads);
				// Negating the sweep makes the arc run counter-clockwise from the start point,
				// matching the negated offsets above.
				sweepAngleRads = -getRadsBetween(startArrowPosition, endArrowPosition);
			}

			float startAngle = (float)Math.toDegrees(startArrowPosition.theta);
			float sweepAngle = (float)Math.toDegrees(sweepAngleRads);

			drawArrow(canvas, startArrowPosition, midArrowPosition, endArrowPosition,
					startAngle, sweepAngle, mDirectionalArrowRect);
		}
	}

	protected void drawInnerLines(Canvas canvas){
		// The leash length less two handle radii keeps the arc inside the handles; for example,
		// 300 − 2 × 23.1 ≈ 253.8.
		float boxHalfSize = mLeashLength - mDogRadius * 2;

		mInnerLinesPaint.setColor(
				getContext().getResources().getColor(R.color.inner_lines_color));
		mInnerLinesPaint.setAntiAlias(true);

		// The dash length and gap come from dimension resources, and the dash phase is 1. The
		// paint is fully reconfigured on each draw.
		DashPathEffect dashedPathEffect = new DashPathEffect(
				new float[]{
						getContext().getResources().getDimensionPixelSize(R.dimen.circular_control_inner_lines_width),
						getContext().getResources().getDimensionPixelSize(R.dimen.circular_control_inner_lines_gap)
				}, 1);
		mInnerLinesPaint.setPathEffect(dashedPathEffect);

		mInnerLinesPaint.setStyle(Paint.Style.STROKE);
		mInnerLinesPaint.setStrokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.circular_control_inner_lines_stroke_width));

		if(mSpinnerOverlayVisible)
			mInnerLinesPaint.setAlpha(10);
		else
			mInnerLinesPaint.setAlpha(FULL_ALPHA);

		mInnerLinesRect.left = (mCenter.x - boxHalfSize);
		mInnerLinesRect.right = (mCenter.x + boxHalfSize);
		mInnerLinesRect.top = (mCenter.y - boxHalfSize);
		mInnerLinesRect.bottom = (mCenter.y + boxHalfSize);

		canvas.drawArc(mInnerLinesRect,
				INNER_LINES_SWEEP_START_DEGREES,
				INNER_LINES_SWEEP_AMOUNT_DEGREES,
				false,
				mInnerLinesPaint);
	}

	/**
	 * Uses the same radius and dash length as drawInnerLines but its own gap resource and colour,
	 * filling the gap at the bottom of the main arc.
	 */
	protected void drawInnerLinesRed(Canvas canvas){
		float boxHalfSize = mLeashLength - mDogRadius * 2;

		mInnerLinesRedPaint.setColor(
				getContext().getResources().getColor(R.color.inner_lines_red_color));
		mInnerLinesRedPaint.setAntiAlias(true);

		DashPathEffect dashedPathEffect = new DashPathEffect(
				new float[]{
						getContext().getResources().getDimensionPixelSize(R.dimen.circular_control_inner_lines_width),
						getContext().getResources().getDimensionPixelSize(R.dimen.circular_control_inner_lines_red_gap)
				}, 1);
		mInnerLinesRedPaint.setPathEffect(dashedPathEffect);

		mInnerLinesRedPaint.setStyle(Paint.Style.STROKE);
		mInnerLinesRedPaint.setStrokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.circular_control_inner_lines_stroke_width));

		if(mSpinnerOverlayVisible)
			mInnerLinesRedPaint.setAlpha(10);
		else
			mInnerLinesRedPaint.setAlpha(FULL_ALPHA);

		mInnerLinesRect.left = (mCenter.x - boxHalfSize);
		mInnerLinesRect.right = (mCenter.x + boxHalfSize);
		mInnerLinesRect.top = (mCenter.y - boxHalfSize);
		mInnerLinesRect.bottom = (mCenter.y + boxHalfSize);

		canvas.drawArc(mInnerLinesRect,
				INNER_LINES_RED_SWEEP_START_DEGREES,
				INNER_LINES_RED_SWEEP_AMOUNT_DEGREES,
				false,
				mInnerLinesRedPaint);
	}

	/**
	 * Draws a short horizontal tick on the centre line at the 3 o'clock edge of the inner arc.
	 */
	protected void drawLevelLine(Canvas canvas){
		float boxHalfSize = mLeashLength - mDogRadius * 2;

		mLevelLinePaint.setColor(
				getContext().getResources().getColor(R.color.text_light));
		mLevelLinePaint.setStrokeWidth(
				getContext().getResources().getDimensionPixelSize(R.dimen.circular_control_level_line_stroke_width));
		mLevelLinePaint.setAntiAlias(true);

		if(mSpinnerOverlayVisible)
			mLevelLinePaint.setAlpha(10);
		else
			mLevelLinePaint.setAlpha(FULL_ALPHA);

		float innerLinesWidth = (float) getContext().getResources().
				getDimensionPixelSize(R.dimen.circular_control_inner_lines_stroke_width);
		float levelLineLength = (float) getContext().getResources().
				getDimensionPixelSize(R.dimen.circular_control_inner_lines_stroke_width) * 2;
		// Starts half a stroke inside the arc's outer edge and extends outward by twice the
		// inner-line stroke width.
		float startX = mCenter.x + boxHalfSize - (innerLinesWidth / 2);
		canvas.drawLine(startX, mCenter.y, startX + levelLineLength, mCenter.y, mLevelLinePaint);
	}

	@Override
	protected String getDirectionTextString(){
		// Clockwise maps to the "down" text and counter-clockwise to "up".
		return mClockwise ? getResources().getString(R.string.down) :
			getResources().getString(R.string.up);
	}

	@Override
	protected boolean isOnDirectionalArrow(EuclideanPoint eucPoint) {
		// Strict comparisons mean the zeroed rectangle set in onDraw never registers a hit.
		boolean isOnFirst = (eucPoint.x > mDirectionalArrowRect.left &&
				eucPoint.x < mDirectionalArrowRect.right &&
				eucPoint.y > mDirectionalArrowRect.top &&
				eucPoint.y < mDirectionalArrowRect.bottom);
		// The second rectangle is checked only in Continuous mode, the only mode in which
		// drawArrows passes it to drawArrow.
		if(mControlType == ControlType.Continuous) {
			boolean isOnSecond = (eucPoint.x > mDirectionalArrowTwoRect.left &&
					eucPoint.x < mDirectionalArrowTwoRect.right &&
					eucPoint.y > mDirectionalArrowTwoRect.top &&
					eucPoint.y < mDirectionalArrowTwoRect.bottom);
			return isOnFirst || isOnSecond;
		} else {
			return isOnFirst;
		}
	}

	@Override
	protected void resetPreviousTouchPositions(){
		mPrevEndDogPosition = null;
		mPrevStartDogPosition = null;
		mPrevActiveCameraIconPosition = null;
	}
}
