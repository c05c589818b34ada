/*
 * Creates the app's three typefaces on first request and caches them in a static array. Later
 * calls for the same index return the cached Typeface.
 */
package com.soltador.utilities;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the app fonts by index: 0 light, 1 medium, 2 bold (system sans-serif faces).
 */
public class FontLoader {
    /**
     * One slot for each valid index, 0 to 2. A null slot means that face has not been created yet.
     */
    private static final Typeface[] TYPEFACES = new Typeface[3];

    public static Typeface getTypeface(Context context, int index) {
        // The index must be 0, 1 or 2. Any other value throws ArrayIndexOutOfBoundsException here,
        // before the switch is reached.
        if (TYPEFACES[index] == null) {
            switch (index) {
                case 0:
                    TYPEFACES[index] = Typeface.create("sans-serif-light", Typeface.NORMAL);
                    break;
                case 1:
                    TYPEFACES[index] = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                    break;
                default:
                    // Only index 2 reaches this branch, because the array check above rejects
                    // every other value.
                    TYPEFACES[index] = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
                    break;
            }
        }
        return TYPEFACES[index];
    }
}
