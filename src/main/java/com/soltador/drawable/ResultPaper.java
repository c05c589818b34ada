package com.soltador.drawable;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.soltador.objects.Machine;

/**
 * What the vertical and horizontal result papers share: the coupling and engine bitmaps placed by
 * matrices from the angle ratio and the offset (exaggerated so that they show), the offset and
 * angle texts, and whether each value lies within the machine's acceptable tolerance. The
 * subclass's draw lays them out. Offsets are in metres and angles are ratios, as the machine
 * holds them.
 */
abstract class ResultPaper extends Drawable {
	/** Paper size assumed while no bounds are set. */
	private static final int PAPER_SIZE = 512;
	/** Pixels per metre of offset, and the most it moves the engine. */
	private static final double OFFSET_SCALE = 2e5;
	private static final double MAX_OFFSET_PIXELS = 80;
	/** Degrees per unit of angle ratio, and the most it turns the engine. */
	private static final double ANGLE_SCALE = 2e4;
	private static final double MAX_ANGLE_DEGREES = 25;

	private final boolean mVertical;
	private Machine mMachine;
	private boolean mFlipEngine;
	private double mRatio;
	private double mOffset;
	private float mOriginX;
	private float mOriginY;

	Bitmap mCoupling;
	Bitmap mEngine;
	int mEngineCouplingHeight;
	Matrix mMatrixCoupling = new Matrix();
	Matrix mMatrixEngine = new Matrix();
	String mOffsetString = "";
	String mAngleString = "";
	boolean mOffsetWithinThreshold;
	boolean mAngleWithinThreshold;
	String mOKMark = "\u2713";
	String mNOKMark = "\u2717";
	int mOKColor = Color.GREEN;
	int mNOKColor = Color.RED;
	boolean mFilledBackground;
	Paint mFilledPaint = new Paint();
	Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint mRectPaint = new Paint();

	ResultPaper(Bitmap coupling, Bitmap engine, boolean vertical, float couplingShare) {
		mCoupling = coupling;
		mEngine = engine;
		mVertical = vertical;
		mEngineCouplingHeight = (int) (engine.getHeight() * couplingShare);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextSize(35);
		mMarkPaint.setTextSize(40);
		mMarkPaint.setFakeBoldText(true);
		mRectPaint.setStyle(Paint.Style.STROKE);
		mRectPaint.setColor(Color.BLACK);
		mRectPaint.setStrokeWidth(2);
		calculateOffsets(true);
	}

	public void setMachine(Machine machine) {
		mMachine = machine;
	}

	/** Draws the engine mirrored, extending left of the coupling, as seen from the other side. */
	public void setFlipEngine(boolean flip) {
		mFlipEngine = flip;
	}

	/**
	 * Sets the angle ratio and the offset, the x where the coupling stands (the paper's left or
	 * right edge) and how far the centre line lies below the paper's middle.
	 */
	public void setOffset(double ratio, double offset, float originX, float originY) {
		mRatio = ratio;
		mOffset = offset;
		mOriginX = originX;
		mOriginY = originY;
		calculateOffsets(true);
	}

	public void setOffsetString(String offset) {
		mOffsetString = offset;
	}

	public void setAngleString(String angle) {
		mAngleString = angle;
	}

	public void setColors(int okColor, int nokColor) {
		mOKColor = okColor;
		mNOKColor = nokColor;
	}

	public void setFillColor(int color) {
		mFilledPaint.setColor(color);
		mFilledBackground = true;
	}

	/**
	 * Places the coupling at the origin and the engine beside it, moved by the offset and turned by
	 * the angle about its coupling end, and checks both values against the machine's tolerance.
	 * The values and texts are unit-free here (metres and ratios); the caller formats the texts in
	 * the display unit, so the metric flag changes nothing in the drawing.
	 */
	void calculateOffsets(boolean mm) {
		float height = getBounds().isEmpty() ? PAPER_SIZE : getBounds().height();
		float centreY = height / 2 + mOriginY;
		float mirror = mFlipEngine ? -1 : 1;
		float couplingScale = mEngineCouplingHeight > 0 ? (float) mEngineCouplingHeight / mCoupling.getHeight() : 1;

		mMatrixCoupling.reset();
		mMatrixCoupling.setTranslate(0, -mCoupling.getHeight() / 2f);
		mMatrixCoupling.postScale(couplingScale * mirror, couplingScale);
		mMatrixCoupling.postTranslate(mOriginX, centreY);

		double offsetPixels = Math.max(-MAX_OFFSET_PIXELS, Math.min(MAX_OFFSET_PIXELS, mOffset * OFFSET_SCALE));
		double degrees = Math.max(-MAX_ANGLE_DEGREES, Math.min(MAX_ANGLE_DEGREES, mRatio * ANGLE_SCALE));
		mMatrixEngine.reset();
		mMatrixEngine.setTranslate(0, -mEngine.getHeight() / 2f);
		mMatrixEngine.postScale(mirror, 1);
		mMatrixEngine.postRotate((float) degrees);
		mMatrixEngine.postTranslate(mOriginX + mirror * mCoupling.getWidth() * couplingScale,
				(float) (centreY + offsetPixels));

		mOffsetWithinThreshold = mMachine != null && Math.abs(mOffset) < mMachine.getAcceptableOffsetTolerance();
		mAngleWithinThreshold = mMachine != null && Math.abs(mRatio) < mMachine.getAcceptableAngleTolerance();
	}

	boolean MatrixContainsNaN(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		for (float value : values) {
			if (Float.isNaN(value)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the machine has thermal growth targets in this paper's plane. */
	boolean hasThermalGrowth() {
		if (mMachine == null) {
			return false;
		}
		return mVertical
				? mMachine.getThermalGrowthVerticalOffset() != 0 || mMachine.getThermalGrowthVerticalAngle() != 0
				: mMachine.getThermalGrowthHorizontalOffset() != 0 || mMachine.getThermalGrowthHorizontalAngle() != 0;
	}

	@Override
	protected void onBoundsChange(android.graphics.Rect bounds) {
		calculateOffsets(true);
	}

	@Override
	public void setAlpha(int alpha) {
		mTextPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mTextPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
