/*
 * Turns a failed Volley request into the dialog the user sees: a timeout, no connection, or any
 * other error.
 */
package com.aldeza.camera.webServicesHandler.Control;

import android.app.Activity;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.aldeza.camera.R;
import com.aldeza.camera.interfaces.AlertDialogClickListener;
import com.aldeza.camera.utils.DialogUtils;

public class WebserviceAPIErrorHandler {

    /**
     * Created eagerly and holds no state, so every caller shares the same object.
     */
    private static final WebserviceAPIErrorHandler sInstance = new WebserviceAPIErrorHandler();

    public static WebserviceAPIErrorHandler getInstance() {
        return sInstance;
    }

    /**
     * Volley delivers errors on the main thread, where this dialog is built. The message depends
     * only on the error's class: a timeout, no connection, or the generic text for anything else,
     * including a null error.
     */
    public void VolleyErrorHandler(VolleyError error, Activity activity) {
        int message;
        if (error instanceof TimeoutError) {
            message = R.string.request_timeout;
        } else if (error instanceof NoConnectionError) {
            message = R.string.no_active_internet;
        } else {
            message = R.string.something_went_wrong;
        }
        // A single OK button closes the dialog through DialogUtils.dismissDialog; the negative
        // callback does nothing.
        DialogUtils.showDialog(activity, activity.getString(message), activity.getString(R.string.ok), "", new AlertDialogClickListener() {
            @Override
            public void onClickOfPositive() {
                DialogUtils.dismissDialog();
            }

            @Override
            public void onClickOfNegative() {
            }
        });
    }
}
