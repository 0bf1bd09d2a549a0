/*
 * Fetches the user's device list with a GET request that carries the stored session token in a
 * SESSIONTOKEN header, and passes the raw reply to a listener. The constructor can show a progress
 * indicator and then queues the request at once, with no XML building step. The request's getBody
 * encodes a field that is never changed from its empty start value. A reply goes to the listener
 * through parseResponse; a Volley error goes to a shared error handler.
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

public class GetDeviceListAPIHandler {
    private Activity mActivity;
    //mRequestXmlObject -Request object for API
    private String mRequestXmlObject = "";
    private String TAG = GetDeviceListAPIHandler.class.getSimpleName();
    private WebAPIResponseListener mWebAPIResponseListener;

    /**
     * The GET is queued during construction, and the reply arrives later through the listener.
     */
    public GetDeviceListAPIHandler(Activity mActivity, WebAPIResponseListener mWebAPIResponseListener, boolean isProgressshow) {
        this.mActivity = mActivity;
        if (isProgressshow){
            Logs.showProgress(mActivity);
        }
        this.mWebAPIResponseListener = mWebAPIResponseListener;
        // Named postAPICall, but the request it builds uses Request.Method.GET.
        postAPICall();
    }

    /**
     * Request to GET Method, session token sent as header
     */
    private void postAPICall() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, GlobalKeys.DEVICE_LIST_URL,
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
                WebserviceAPIErrorHandler.getInstance().VolleyErrorHandler(error,mActivity);
                Logs.showLog(TAG, "******Error response******" + error);
            }
        }) {
            @Override
            public String getBodyContentType() {
                Logs.showLog(TAG, "****Inside getBodyContentType");
                // Names the charset from getParamsEncoding, the same encoding getBody uses.
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A new map is built on each call, so the token is read from preferences whenever
                // Volley asks for headers, not when the object is created.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // The token goes in a header here, where the other handlers put it in the XML
                // body.
                headers.put("SESSIONTOKEN", UloPreferences.getInstance(mActivity).getString(Key.SESSION_TOKEN));
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    {
                        Logs.showLog(TAG, "****Inside getBody");

                        if (mRequestXmlObject != null) {
                            // The field is always "", so this gives an empty array rather than
                            // null.
                            body = mRequestXmlObject.getBytes(getParamsEncoding());
                        }
                    }
                } catch (UnsupportedEncodingException uee) {
                    // body stays null
                }
                return body;
            }
        };
        // A single attempt with a 30000 ms timeout; zero retries leave the backoff multiplier
        // unused.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Pass the response on to the listener
     */
    private void parseResponse(String response) {
        // Any non-null reply goes to onSuccessResponse as raw text; reading the device list is
        // left to the listener.
        if (response != null) {
            Logs.showLog(TAG, "**********response not  null***********" + response);

            mWebAPIResponseListener.onSuccessResponse(response);
        } else {
            Logs.showLog(TAG, "**********response is null" + response);
            mWebAPIResponseListener.onFailureResponse(response);
        }
    }
}
