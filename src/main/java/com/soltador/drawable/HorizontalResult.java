package com.soltador.drawable;

import android.graphics.Bitmap;

/**
 * Result paper of the horizontal plane (seen from above); the drawing is HorizontalPaper's.
 */
public abstract class HorizontalResult extends ResultPaper {
	HorizontalResult(Bitmap coupling, Bitmap engine, boolean mm) {
		super(coupling, engine, false, 0.5f);
	}

	HorizontalResult(Bitmap coupling, Bitmap engine, boolean mm, boolean added) {
		this(coupling, engine, mm);
	}
}
