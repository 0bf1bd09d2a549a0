/*
 * Posts a device's SD card setting to the server as an XML body and reports the reply to a
 * WebAPIResponseListener. All the work starts in the constructor. It optionally shows progress,
 * then builds the XML into mRequestXmlObject from the device id, the SD card value and the stored
 * session token. It then queues a single-attempt Volley POST whose getBody reads that string. A
 * reply goes through parseResponse to the listener, a Volley error goes only to
 * WebserviceAPIErrorHandler, and progress is hidden on both paths.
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

/**
 * Helper for the SD card auto update API.
 */

public class SetSDCardAPIHandler {

    private Activity mActivity = null;
    /**
     * Written once by createXMLrequest and read later by getBody when Volley dispatches the
     * request; if building fails it keeps its empty initial value, so an empty body is posted.
     */
    private String mRequestXmlObject = "";
    private WebAPIResponseListener mWebAPIResponseListener = null;

    private String TAG = SetSDCardAPIHandler.class.getSimpleName();

    private String deviceId = "";
    private String sdcard = "";

    /**
     * Constructing the handler is the whole call: the XML must be built before postAPICall queues
     * the request, because getBody only reads the finished string.
     */
    public SetSDCardAPIHandler(Activity mActivity, String deviceId, String sdcard, WebAPIResponseListener mWebAPIResponseListener, boolean isProgressshow) {

        this.mActivity = mActivity;

        this.deviceId = deviceId;

        this.sdcard = sdcard;

        // Progress is shown before any network work; both Volley callbacks hide it, so it ends
        // whether the request succeeds or fails.
        if (isProgressshow) {

            Logs.showProgress(mActivity);
        }

        this.mWebAPIResponseListener = mWebAPIResponseListener;
        createXMLrequest();
        postAPICall();
    }

    /**
     * Create the XML request
     */
    private void createXMLrequest() {

        try {

            XmlSerializer mXmlSerializer = Xml.newSerializer();

            StringWriter mStringWriter = new StringWriter();

            mXmlSerializer.setOutput(mStringWriter);

            // Writes a UTF-8 declaration with standalone set; text values are escaped by the
            // serializer, so characters such as & or < in the id or token do not become markup.
            mXmlSerializer.startDocument("UTF-8", true);

            mXmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            mXmlSerializer.startTag("", "DATA");

            mXmlSerializer.startTag("", "DEVICEID");
            mXmlSerializer.text(deviceId);
            mXmlSerializer.endTag("", "DEVICEID");

            mXmlSerializer.startTag("", "SDCARD");
            mXmlSerializer.text(sdcard);
            mXmlSerializer.endTag("", "SDCARD");

            mXmlSerializer.startTag("", "SESSION_TOKEN");
            // The session token is read from stored preferences when the XML is built, not passed
            // in, so a token saved after construction is not used by this request.
            mXmlSerializer.text(UloPreferences.getInstance(mActivity).getString(Key.SESSION_TOKEN));
            mXmlSerializer.endTag("", "SESSION_TOKEN");


            mXmlSerializer.endTag("", "DATA");

            mXmlSerializer.endDocument();

            mRequestXmlObject = mStringWriter.toString();
            // The request holds the session token, so its content is not logged
            Logs.showLog(TAG, "******Request object*******");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Volley post request
     */
    private void postAPICall() {

        StringRequest mStringRequest = new StringRequest(Request.Method.POST, GlobalKeys.SET_SD_CARD_SETTING_URL,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // The listener runs before the progress indicator is hidden, so anything
                        // it opens appears while progress is still showing.
                        parseResponse(response);
                        Logs.hideProgress(mActivity);
                        Logs.showLog(TAG, "******Response******" + response);
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logs.hideProgress(mActivity);
                        // On error the WebAPIResponseListener is not called; the shared error
                        // handler alone deals with the failure.
                        WebserviceAPIErrorHandler.getInstance().VolleyErrorHandler(error, mActivity);
                        Logs.showLog(TAG, "******Error response******" + error);
                    }
                }) {

            @Override
            public String getBodyContentType() {
                Logs.showLog(TAG, "****Inside getBodyContentType");
                // getParamsEncoding is not overridden, so this is Volley's default UTF-8, the same
                // charset getBody uses for the XML bytes.
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {

                byte[] body = null;
                try {

                    Logs.showLog(TAG, "****Inside getBody");
                    if (mRequestXmlObject != null) {
                        // The raw XML text is the body; if the encoding were unsupported, body
                        // stays null and null is returned.
                        body = mRequestXmlObject.getBytes(getParamsEncoding());
                    }
                } catch (UnsupportedEncodingException uee) {

                }
                return body;
            }
        };

        // The retry policy is set before queueing, so the dispatched request runs under it.
        // A 30000 ms timeout with 0 retries means one attempt, so the POST is never sent twice.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(mStringRequest);
    }

    /**
     * Pass the API response to the listener
     */
    private void parseResponse(String response) {

        // Any non-null reply, whatever its content, counts as success, so the listener must
        // inspect the text itself.
        if (response != null) {
            Logs.showLog(TAG, "**********response not  null***********" + "Login" + response);    // If response is not null

            mWebAPIResponseListener.onSuccessResponse(response);  // send response callback to next

        } else {

            Logs.showLog(TAG, "**********response is null" + response);
            mWebAPIResponseListener.onFailureResponse(response);
        }
    }
 }
