/*
 * Gates debug logging under one fixed tag behind a private switch. Both methods return at once
 * unless debug is true, and nothing in this class sets it.
 */
package com.aldeza.camera.seekbar;

import android.util.Log;
import android.view.View;

/**
 * Logger class that writes developer debug messages only while debug is enabled.
 */
class Logger {
    private static boolean debug = false;
    private static final String TAG = "ColorSeekBarLib";


    /**
     * Logs {@code attr} as a measure spec in a human readable format
     *
     * @param attr the measure spec to log
     */
    public static void spec(int attr) {
        if (!debug) return;

        // Matches only bare mode values, such as those MeasureSpec.getMode returns. A full spec
        // carrying a nonzero size falls to the default branch and is logged as its raw integer.
        switch (attr) {
            case View.MeasureSpec.UNSPECIFIED:
                Log.i(TAG, "UNSPECIFIED");
                break;
            case View.MeasureSpec.EXACTLY:
                Log.i(TAG, "EXACTLY");
                break;
            case View.MeasureSpec.AT_MOST:
                Log.i(TAG, "AT_MOST");
                break;
            default:
                Log.i(TAG, String.valueOf(attr));
        }
    }

    /**
     * Logs {@code message}
     *
     * @param message The message to be logged
     */
    public static void i(String message) {
        if (!debug) return;
        Log.i(TAG, message);
    }


}
