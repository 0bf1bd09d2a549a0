/*
 * Fetches a JSON object with a plain GET and passes it to a listener. The constructor always shows
 * a progress indicator and then queues the request at once. On success the object is forwarded and
 * the indicator hidden. On error the indicator is hidden and the VolleyError goes to the shared
 * error handler.
 */
package com.aldeza.camera.webServicesHandler;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.aldeza.camera.global.GlobalKeys;
import com.aldeza.camera.iHelper.WebAPIResponseListener;
import com.aldeza.camera.manager.MyApplication;
import com.aldeza.camera.utils.Logs;
import com.aldeza.camera.webServicesHandler.Control.WebserviceAPIErrorHandler;

import org.json.JSONObject;

public class GetFirmwareAPIHandler {

    private String TAG = GetFirmwareAPIHandler.class.getSimpleName();
    private Activity mActivity;
    private WebAPIResponseListener mWebAPIResponseListener;

    /**
     * Unlike the other handlers there is no flag, so the progress indicator is always shown.
     */
    public GetFirmwareAPIHandler(Activity activity, WebAPIResponseListener responseListener) {
        mActivity = activity;
        mWebAPIResponseListener = responseListener;
        Logs.showProgress(activity);
        postAPICall();
    }


    private void postAPICall() {

        // No request body and no custom headers are set, so no session token or device id is sent.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                GlobalKeys.GET_FIRMWARE_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logs.showLog(TAG, "Response :" + response);
                // The reply has already been parsed into a JSONObject by Volley. If it is not
                // valid JSON, the error listener runs instead of this one.
                parseAPIResponse(response);
                Logs.hideProgress(mActivity);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logs.hideProgress(mActivity);
                WebserviceAPIErrorHandler.getInstance().VolleyErrorHandler(error, mActivity);
                Logs.showLog(TAG, "******Error response******" + error);
            }
        });


        // One attempt with a 30000 ms timeout; zero retries makes the backoff multiplier
        // irrelevant.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(jsonObjReq);
    }


    /**
     * Protected, so a subclass can override how the parsed object is dispatched. Null goes to
     * onFailureResponse, and anything else goes to onSuccessResponse unchanged.
     */
    protected void parseAPIResponse(JSONObject response) {
        if (null != response) {
            Logs.showLog(TAG, "**********response not  null***********Login" + response);
            mWebAPIResponseListener.onSuccessResponse(response);
        } else {
            Logs.showLog(TAG, "**********response is null" + response);
            mWebAPIResponseListener.onFailureResponse(response);

        }

    }

}
