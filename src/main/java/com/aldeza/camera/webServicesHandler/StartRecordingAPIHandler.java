/*
 * Sends a start-recording command for one device to the server as a small XML document in a Volley
 * POST, and reports the outcome to a listener supplied by the caller. Constructing the handler
 * does all the work: it may show a progress indicator, builds the XML into a field, then enqueues
 * the request. Volley later reads that field through getBody. A reply goes through parseResponse
 * to the listener, while a network error goes to the shared error handler.
 */
package com.aldeza.camera.webServicesHandler;

import android.app.Activity;
import android.util.Xml;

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

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlSerializer;

public class StartRecordingAPIHandler {
    private String deviceId = "", TAG = StartRecordingAPIHandler.class.getSimpleName();
    private WebAPIResponseListener mWebAPIResponseListener;
    /**
     * Holds the body between createXMLrequest and Volley's later getBody call; it stays null if
     * building the XML throws, and the POST then goes out with no body.
     */
    private String mRequestXmlObject = null;
    private Activity mActivity;


    /**
     * The request is fired from inside the constructor, so callers only create the object and wait
     * for the listener.
     */
    public StartRecordingAPIHandler(Activity mActivity, String deviceId, WebAPIResponseListener mWebAPIResponseListener, boolean isProgressshow) {
        this.mActivity = mActivity;
        this.deviceId = deviceId;
        this.mWebAPIResponseListener = mWebAPIResponseListener;
        if (isProgressshow)
            Logs.showProgress(mActivity);
        // Must run before postAPIcall, because the enqueued request reads mRequestXmlObject when
        // Volley sends it.
        createXMLrequest();
        postAPIcall();
    }

    //  .................................this method is used for create xml of request ...............................//
    private void createXMLrequest() {
        try {

            XmlSerializer mXmlSerializer = Xml.newSerializer();
            StringWriter mStringWriter = new StringWriter();
            mXmlSerializer.setOutput(mStringWriter);
            mXmlSerializer.startDocument("UTF-8", true);
            // Turns on the xmlpull indentation feature, so tags in the output are separated by
            // line breaks and indentation.
            mXmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            // Resulting shape: a DATA root holding DEVICEID and SESSION_TOKEN elements, all in the
            // empty namespace.
            mXmlSerializer.startTag("", "DATA");

            mXmlSerializer.startTag("", "DEVICEID");
            mXmlSerializer.text(deviceId);
            mXmlSerializer.endTag("", "DEVICEID");

            mXmlSerializer.startTag("", "SESSION_TOKEN");
            // The token is read from preferences now, so the value stored when the handler is
            // built is the one sent.
            mXmlSerializer.text(UloPreferences.getInstance(mActivity).getString(Key.SESSION_TOKEN));
            mXmlSerializer.endTag("", "SESSION_TOKEN");

            mXmlSerializer.endTag("", "DATA");
            mXmlSerializer.endDocument();

            mRequestXmlObject = mStringWriter.toString();
            // The request carries the session token, so only its creation is logged
            Logs.showLog(TAG, "******Request object created*******");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //  .................................this method is used for Post API call...............................//
    private void postAPIcall() {
        StringRequest mStringRequest = new StringRequest(Request.Method.POST,
                GlobalKeys.START_RECORDING, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The listener runs before the progress indicator is hidden.
                parseResponse(response);
                Logs.hideProgress(mActivity);
                Logs.showLog(TAG, "******Response******" + response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logs.hideProgress(mActivity);
                // Timeouts, connection failures and HTTP error statuses arrive here, and the
                // listener is not called on this path.
                WebserviceAPIErrorHandler.getInstance().VolleyErrorHandler(error, mActivity);
                Logs.showLog(TAG, "******Error response******" + error);
            }
        }) {
            @Override
            public String getBodyContentType() {
                Logs.showLog(TAG, "****Inside getBodyContentType");
                // Volley's default params encoding is UTF-8, which gives charset=UTF-8, the same
                // charset getBody uses.
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {

                byte[] body = null;
                try {
                    Logs.showLog(TAG, "****Inside getBody");
                    body = mRequestXmlObject == null ? null : mRequestXmlObject.
                            getBytes(getParamsEncoding());
                } catch (UnsupportedEncodingException uee) {
                }
                return body;
            }
        };
        // A 30000 ms timeout with 0 retries means one attempt only, so the backoff multiplier
        // never applies and a silent server becomes an error after about 30 seconds.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(mStringRequest);
    }

    //  .................................this method is used for response ...............................//
    private void parseResponse(String response) {
        // Any non-null string, even an empty one, counts as success, and the listener receives the
        // raw reply text to interpret.
        if (response != null) {
            Logs.showLog(TAG, "**********response not  null" + response);
            mWebAPIResponseListener.onSuccessResponse(response);
        } else {
            Logs.showLog(TAG, "**********response is null" + response);
            // The failure callback is given null here.
            mWebAPIResponseListener.onFailureResponse(response);
        }
    }

}
