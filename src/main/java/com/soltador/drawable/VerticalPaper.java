package com.soltador.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Result drawing whose text band sits at the top of the canvas.
 */
public class VerticalPaper extends VerticalResult {

	/**
	 * Paint for drawing text with blue color (for cold values)
	 */
	private Paint mColdTextPaint;
	/**
	 * Paint for drawing text with red color (for warm values)
	 */
	private Paint mWarmTextPaint;

	/**
	 * Creates a vertical paper
	 * 
	 * @param coupling
	 *            Upper coupling drawable
	 * @param engine
	 *            Lower engine drawable
	 * @param mm
	 *            true if metric units should be used, false otherwise (inches)
	 * @param added
	 *            Is the view added horizontally or vertically relative to other
	 *            results?
	 * @param percent
	 *            Fraction of the engine height used for the coupling
	 */
	public VerticalPaper(Bitmap coupling, Bitmap engine, boolean mm,
			boolean added, float percent) {
		// percent is a fraction of the engine height, not 0–100. For example, 0.3 of a 240 px
		// engine gives 72.
		super(coupling, engine, mm, added, percent);

		int scaledHeight = mEngine.getScaledHeight(engine.getDensity());

		// The cast truncates, so 0.3 × 245 = 73.5 becomes 73.
		mEngineCouplingHeight = (int) (scaledHeight * percent);

		// Calculate the offset and angle values.
		calculateOffsets(mm);

		initPaints();
	}

	/**
	 * Creates a vertical paper
	 * 
	 * @param coupling
	 *            Upper coupling drawable
	 * @param engine
	 *            Lower engine drawable
	 * @param mm
	 *            true if metric units should be used, false otherwise (inches)
	 * @param added
	 *            Is the view added horizontally or vertically relative to other
	 *            results?
	 */
	public VerticalPaper(Bitmap coupling, Bitmap engine, boolean mm,
			boolean added) {
		// Leaves the coupling height and offsets to the superclass constructor.
		super(coupling, engine, mm, added);

		initPaints();
	}

	/**
	 * Creates a vertical paper
	 * 
	 * @param coupling
	 *            Upper coupling drawable
	 * @param engine
	 *            Lower engine drawable
	 * @param mm
	 *            true if metric units should be used, false otherwise (inches)
	 */
	public VerticalPaper(Bitmap coupling, Bitmap engine, boolean mm) {
		super(coupling, engine, mm);

		initPaints();
	}

	private void initPaints() {
		// Use blue color for cold
		int coldColor = Color.parseColor("#618CDE");
		// Use red color for warm
		int warmColor = Color.parseColor("#BD0000");

		mColdTextPaint = new Paint();
		mColdTextPaint.setTextSize(35);
		mColdTextPaint.setAntiAlias(true);
		mColdTextPaint.setColorFilter(new PorterDuffColorFilter(coldColor,
				PorterDuff.Mode.SRC_IN));

		mWarmTextPaint = new Paint();
		mWarmTextPaint.setTextSize(35);
		mWarmTextPaint.setAntiAlias(true);
		mWarmTextPaint.setColorFilter(new PorterDuffColorFilter(warmColor,
				PorterDuff.Mode.SRC_IN));
	}

	@Override
	public void draw(Canvas canvas) {

		// Fill background
		if (mFilledBackground) {
			// The top band is 110 px, with rows at 0–55 and 55–110.
			canvas.drawRect(0, 0, canvas.getWidth() - 1, 110, mFilledPaint);
		}

		// Draw text
		canvas.drawText(mOffsetString, 40, 44, mTextPaint);
		canvas.drawText(mAngleString, 40, 96, mTextPaint);

		// A matrix containing NaN is skipped rather than drawn.
		if (!MatrixContainsNaN(mMatrixCoupling))
			canvas.drawBitmap(mCoupling, mMatrixCoupling, mTextPaint);

		if (!hasThermalGrowth()) {
			if (!MatrixContainsNaN(mMatrixEngine))
				canvas.drawBitmap(mEngine, mMatrixEngine, mTextPaint);
		} else {
			// With thermal growth the engine bitmap is drawn with the warm red tint.
			if (!MatrixContainsNaN(mMatrixEngine))
				canvas.drawBitmap(mEngine, mMatrixEngine, mWarmTextPaint);
		}

		canvas.drawRect(0, 55, canvas.getWidth() - 1, 110, mRectPaint);
		// The shared mark paint is recolored before each draw, so the OK and NOK colors never
		// carry over between rows.
		if (!mOffsetString.isEmpty()) {
			if (mOffsetWithinThreshold) {
				mMarkPaint.setColor(mOKColor);
				canvas.drawText(mOKMark, canvas.getWidth() - 50, 44, mMarkPaint);
			} else {
				mMarkPaint.setColor(mNOKColor);
				canvas
						.drawText(mNOKMark, canvas.getWidth() - 50, 44,
								mMarkPaint);
			}
		}
		canvas.drawRect(0, 0, canvas.getWidth() - 1, 55, mRectPaint);
		// The outer border starts at x = 1, matching the horizontal layout.
		canvas.drawRect(1, 0, canvas.getWidth() - 1, canvas.getHeight() - 1,
				mRectPaint);
		if (!mAngleString.isEmpty()) {
			if (mAngleWithinThreshold) {
				mMarkPaint.setColor(mOKColor);
				canvas
						.drawText(mOKMark, canvas.getWidth() - 50, 96,
								mMarkPaint);
			} else {
				mMarkPaint.setColor(mNOKColor);
				canvas.drawText(mNOKMark, canvas.getWidth() - 50, 96,
						mMarkPaint);
			}
		}
	}
}
