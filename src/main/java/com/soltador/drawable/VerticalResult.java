package com.soltador.drawable;

import android.graphics.Bitmap;

/**
 * Result paper of the vertical plane (seen from the side); the drawing is VerticalPaper's.
 */
public abstract class VerticalResult extends ResultPaper {
	VerticalResult(Bitmap coupling, Bitmap engine, boolean mm) {
		super(coupling, engine, true, 0.5f);
	}

	VerticalResult(Bitmap coupling, Bitmap engine, boolean mm, boolean added) {
		this(coupling, engine, mm);
	}

	/** percent is the share (0 to 1) of the engine height that the coupling takes. */
	VerticalResult(Bitmap coupling, Bitmap engine, boolean mm, boolean added, float percent) {
		super(coupling, engine, true, percent);
	}
}
