/*
 * Requests a firmware version with a GET and forwards the raw string reply to a listener. Unlike
 * the XML-body handlers, the caller's identity goes in request headers: the stored session token
 * and the device id. The constructor stores its arguments and queues the request immediately. Both
 * callbacks hide the progress indicator, and errors go to the shared error handler.
 */
package com.aldeza.camera.webServicesHandler;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aldeza.camera.global.GlobalKeys;
import com.aldeza.camera.iHelper.WebAPIResponseListener;
import com.aldeza.camera.manager.MyApplication;
import com.aldeza.camera.prefrences.Key;
import com.aldeza.camera.prefrences.UloPreferences;
import com.aldeza.camera.utils.Logs;
import com.aldeza.camera.webServicesHandler.Control.WebserviceAPIErrorHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GetFirmwareVersionAPIHandler {
    /**
     * Never assigned after initialization, so getBody always encodes "" into a zero-length array.
     */
    private String mRequestXmlObject = "";
    private Activity mActivity;
    private WebAPIResponseListener mWebAPIResponseListener;
    private String deviceId = "";
    /**
     * Uses GetDeviceListAPIHandler's simple name, so this class's log lines appear under that tag.
     */
    private String TAG = GetDeviceListAPIHandler.class.getSimpleName();


    /**
     * Sending starts in the constructor. With showProgress false the indicator is skipped, but the
     * callbacks still call hideProgress.
     */
    public GetFirmwareVersionAPIHandler(Activity activity, String deviceID, WebAPIResponseListener webAPIResponseListener, boolean showProgress) {
        mActivity = activity;
        if (showProgress)
            Logs.showProgress(activity);
        mWebAPIResponseListener = webAPIResponseListener;
        deviceId = deviceID;
        postAPICall();
    }



    private void postAPICall() {

        // The request is a GET; session and device data travel only in the headers built below.
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, GlobalKeys.GET_FIRMWARE_VERSION_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                        Logs.hideProgress(mActivity);
                        Logs.showLog(TAG, "******Response******" + response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logs.hideProgress(mActivity);
                WebserviceAPIErrorHandler.getInstance().VolleyErrorHandler(error, mActivity);
                Logs.showLog(TAG, "******Error response******" + error);

            }
        }) {
            @Override
            public String getBodyContentType() {
                Logs.showLog(TAG, "****Inside getBodyContentType");
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Replaces Volley's default empty header map. The map is rebuilt each time Volley
                // asks for headers, so the session token is read from preferences at send time,
                // not at construction.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("SESSIONTOKEN", UloPreferences.getInstance(mActivity).getString(Key.SESSION_TOKEN));
                // Comes from the constructor argument and is sent exactly as given.
                params.put("DEVICEID", deviceId);
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    Logs.showLog(TAG, "****Inside getBody");
                    return mRequestXmlObject == null ? null : mRequestXmlObject.getBytes(getParamsEncoding());
                } catch (UnsupportedEncodingException uee) {
                    return null;
                }
            }

        };
        // Single attempt with a 30000 ms timeout.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(mStringRequest);
    }

    /**
     * A null reply goes to onFailureResponse with null. Any other string, including an empty one,
     * goes to onSuccessResponse.
     */
    private void parseResponse(String response) {
        if (null != response) {
            Logs.showLog(TAG, "**********response not  null***********" + response);
            mWebAPIResponseListener.onSuccessResponse(response);
        } else {
            Logs.showLog(TAG, "**********response is null" + response);
            mWebAPIResponseListener.onFailureResponse(response);

        }

    }
}
