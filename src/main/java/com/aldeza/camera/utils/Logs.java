/*
 * Static helpers every screen shares: logging, the progress dialog, toasts, the soft keyboard and
 * the shutter sound. The progress and toast calls post to the activity's UI thread, so network
 * and Bluetooth callbacks on other threads may call them.
 */
package com.aldeza.camera.utils;

import android.app.Activity;
import android.content.Context;
import android.media.MediaActionSound;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class Logs {

    public static void showLog(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void showErrorLog(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void showProgress(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBarDialogBox.show(activity, true);
            }
        });
    }

    public static void hideProgress(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBarDialogBox.hide();
            }
        });
    }

    public static void showToast(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hides the soft keyboard of the focused view, as BaseActivity.hideSoft does.
     */
    public static void keyboardDown(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void shootSound(Activity activity) {
        new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
    }
}
