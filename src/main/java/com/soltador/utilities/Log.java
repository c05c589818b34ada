/*
 * Wraps android.util.Log behind one constant, so every app log call can be silenced at once.
 */
package com.soltador.utilities;

/**
 * The app's log: android.util.Log while logging is enabled.
 */
public class Log {

    /**
     * Being a compile-time constant, false here lets the compiler drop the guarded calls. Callers
     * can check isEnabled before building costly messages.
     */
    private static final boolean ENABLED = true;

    public static boolean isEnabled() {
        return ENABLED;
    }

    public static void v(String tag, String message) {
        if (ENABLED) android.util.Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        if (ENABLED) android.util.Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        if (ENABLED) android.util.Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        if (ENABLED) android.util.Log.e(tag, message);
    }
}
