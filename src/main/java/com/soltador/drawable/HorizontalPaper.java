package com.soltador.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Result drawing whose text band sits at the bottom of the canvas.
 */
public class HorizontalPaper extends HorizontalResult {
	/**
	 * Paint for drawing text with blue color (for cold values)
	 */
	private Paint mColdTextPaint;
	/**
	 * Paint for drawing text with red color (for warm values)
	 */
	private Paint mWarmTextPaint;

	/**
	 * Constructor
	 * 
	 * @param coupling
	 *            Coupling drawable
	 * @param engine
	 *            Engine drawable
	 * @param mm
	 *            true if metric units should be used, false otherwise (inches)
	 * @param added 
	 * 			  Is this view added vertically or horizontally? 
	 */
	public HorizontalPaper(Bitmap coupling, Bitmap engine, boolean mm, boolean added) {
		super(coupling, engine, mm, added);

		// The coupling height is 50% of the engine height. Scaling at the engine's own density
		// keeps its pixel height, so a 200 px engine gives 100.
		int percent = 50;
		float fraction = percent / 100f;
		int scaledHeight = mEngine.getScaledHeight(engine.getDensity());

		mEngineCouplingHeight = (int) (scaledHeight * fraction);

		// Calculate the offset and angle values.
		calculateOffsets(mm);

		initPaints();
	}

	/**
	 * Constructor
	 * 
	 * @param coupling
	 *            Coupling drawable
	 * @param engine
	 *            Engine drawable
	 * @param mm
	 *            true if metric units should be used, false otherwise (inches)
	 */
	public HorizontalPaper(Bitmap coupling, Bitmap engine, boolean mm) {
		super(coupling, engine, mm);

		initPaints();
	}

	/**
	 * Text paints use size 35 with anti-aliasing. SRC_IN keeps the source alpha and replaces its
	 * color with the tint.
	 */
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
			// The bottom band is 110 px, split into two 55 px rows. With a height of 400, the rows
			// span 290–345 and 345–400.
			canvas.drawRect(0, canvas.getHeight() - 110, canvas.getWidth() - 1,
					canvas.getHeight(), mFilledPaint);
		}

		// Draw text
		canvas.drawText(mOffsetString, 40, canvas.getHeight() - 64, mTextPaint);
		canvas.drawText(mAngleString, 40, canvas.getHeight() - 12, mTextPaint);

		// A matrix containing NaN is skipped rather than drawn.
		if (!MatrixContainsNaN(mMatrixCoupling))
			canvas.drawBitmap(mCoupling, mMatrixCoupling, mTextPaint);

		if (!hasThermalGrowth()) {
			if (!MatrixContainsNaN(mMatrixEngine))
				canvas.drawBitmap(mEngine, mMatrixEngine, mTextPaint);
		} else {
			// With thermal growth the engine bitmap is tinted with the warm color through the
			// SRC_IN filter.
			if (!MatrixContainsNaN(mMatrixEngine))
				canvas.drawBitmap(mEngine, mMatrixEngine, mWarmTextPaint);
		}

		canvas.drawRect(0, canvas.getHeight() - 110, canvas.getWidth() - 1,
				canvas.getHeight() - 55, mRectPaint);
		// A mark is drawn only when its text exists. The shared mark paint's color is set before
		// every draw.
		if (!mAngleString.isEmpty()) {
			if (mAngleWithinThreshold) {
				mMarkPaint.setColor(mOKColor);
				// The mark sits 50 px from the right edge, on the same baseline as its row's text.
				canvas.drawText(mOKMark, canvas.getWidth() - 50,
						canvas.getHeight() - 12, mMarkPaint);
			} else {
				mMarkPaint.setColor(mNOKColor);
				canvas.drawText(mNOKMark, canvas.getWidth() - 50,
						canvas.getHeight() - 12, mMarkPaint);
			}
		}
		canvas.drawRect(0, canvas.getHeight() - 55, canvas.getWidth() - 1,
				canvas.getHeight() - 1, mRectPaint);
		canvas.drawRect(1, 0, canvas.getWidth() - 1, canvas.getHeight() - 1,
				mRectPaint);
		if (!mOffsetString.isEmpty()) {
			if (mOffsetWithinThreshold) {
				mMarkPaint.setColor(mOKColor);
				canvas.drawText(mOKMark, canvas.getWidth() - 50,
						canvas.getHeight() - 64, mMarkPaint);
			} else {
				mMarkPaint.setColor(mNOKColor);
				canvas.drawText(mNOKMark, canvas.getWidth() - 50,
						canvas.getHeight() - 64, mMarkPaint);
			}
		}
	}
}
