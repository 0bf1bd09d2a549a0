/*
 * Sends a device's settings (resolution, bitrate, notification and device name) as an XML POST and
 * passes the reply to a WebAPIResponseListener. The constructor stores the values, optionally
 * shows progress, builds the XML into mRequestXmlObject and queues a Volley request whose getBody
 * posts that string. Only non-empty settings are written, so callers pass an empty string to leave
 * a setting out. The device id and the stored session token are always included. Replies reach the
 * listener through parseResponse, while Volley errors go to WebserviceAPIErrorHandler.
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
 * Helper for the resolution, bitrate, notification and device name update API.
 */

public class SetSettingDataAPIHandler {

    private Activity mActivity = null;
    private String mRequestXmlObject = "";
    private WebAPIResponseListener mWebAPIResponseListener = null;

    private String TAG = SetSettingDataAPIHandler.class.getSimpleName();

    /**
     * Each setting field is compared to the empty string while building the request, so it must
     * not be null. A null makes equals throw, the catch absorbs it, and the request goes out with
     * an empty body.
     */
    private String resolution = "";
    private String bitrate = "";
    private String deviceId = "";
    private String notification = "";
    private String devicename = "";

    /**
     * Parameter order differs from field order: device id comes first, then resolution, bitrate,
     * notification and device name.
     */
    public SetSettingDataAPIHandler(Activity mActivity, String deviceId, String resolution, String bitrate, String notification , String devicename ,
                                    WebAPIResponseListener mWebAPIResponseListener , boolean isProgressshow) {

        this.mActivity = mActivity;

        this.resolution = resolution;

        this.bitrate = bitrate;

        this.deviceId = deviceId;

        this.notification = notification;

        this.devicename = devicename;

        if (isProgressshow) {

            Logs.showProgress(mActivity);
        }

        this.mWebAPIResponseListener = mWebAPIResponseListener;
        // Building must come before posting because getBody reads mRequestXmlObject only when
        // Volley dispatches the request.
        createXMLrequest();
        postAPICall();
    }

    /**
     * Create the XML request; empty settings are left out
     */
    private void createXMLrequest() {

        try {

            XmlSerializer mXmlSerializer = Xml.newSerializer();

            StringWriter mStringWriter = new StringWriter();

            mXmlSerializer.setOutput(mStringWriter);

            mXmlSerializer.startDocument("UTF-8", true);

            mXmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            mXmlSerializer.startTag("", "DATA");


            // The device id is written unconditionally, even when empty, unlike the optional
            // settings below.
            mXmlSerializer.startTag("", "DEVICEID");
            mXmlSerializer.text(deviceId);
            mXmlSerializer.endTag("", "DEVICEID");

            // Example: with a non-empty resolution and device name and an empty bitrate and
            // notification, DATA holds DEVICEID, RESOLUTION, DEVICENAME and SESSION_TOKEN in that
            // order.
            if(!resolution.equals("")) {

                mXmlSerializer.startTag("", "RESOLUTION");
                 mXmlSerializer.text(resolution);
                mXmlSerializer.endTag("", "RESOLUTION");
            }

            if(!bitrate.equals("")) {

                mXmlSerializer.startTag("", "BITRATE");
                mXmlSerializer.text(bitrate);
                mXmlSerializer.endTag("", "BITRATE");
            }


            if(!notification.equals("")) {

                mXmlSerializer.startTag("", "NOTIFICATION");
                mXmlSerializer.text(notification);
                mXmlSerializer.endTag("", "NOTIFICATION");
            }

            if(!devicename.equals("")){

                mXmlSerializer.startTag("", "DEVICENAME");
                mXmlSerializer.text(devicename);
                mXmlSerializer.endTag("", "DEVICENAME");
            }

            mXmlSerializer.startTag("", "SESSION_TOKEN");
            // Read from preferences at build time and written after the optional settings, so
            // SESSION_TOKEN is always the last child of DATA.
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

        StringRequest mStringRequest = new StringRequest(Request.Method.POST, GlobalKeys.SET_SETTING_URL,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // parseResponse calls the listener before the progress indicator is
                        // hidden.
                        parseResponse(response);
                        Logs.hideProgress(mActivity);
                        Logs.showLog(TAG, "******Response******" + response);
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logs.hideProgress(mActivity);
                        // The caller's listener hears nothing on a network or HTTP error; only the
                        // shared error handler reacts.
                        WebserviceAPIErrorHandler.getInstance().VolleyErrorHandler(error,mActivity);
                        Logs.showLog(TAG, "******Error response******" + error);
                    }
                }) {

            @Override
            public String getBodyContentType() {
                Logs.showLog(TAG ,"****Inside getBodyContentType");
                // The header names a form encoding while the body is raw XML text; both use
                // getParamsEncoding, which is Volley's UTF-8 default.
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {

                byte[] body = null;
                try {

                    Logs.showLog(TAG ,"****Inside getBody");
                    if (mRequestXmlObject != null) {
                        // An unsupported encoding leaves body null, and that null is what is
                        // returned.
                        body = mRequestXmlObject.getBytes(getParamsEncoding());
                    }
                } catch (UnsupportedEncodingException uee) {

                }
                return body;
            }
        };

        // One attempt with a 30000 ms timeout: zero retries means a settings update is posted at
        // most once, and the backoff multiplier never comes into play.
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

        // Any non-null reply text is treated as success, so messages the server puts in the reply
        // still arrive at onSuccessResponse.
        if (response != null) {
            Logs.showLog(TAG, "**********response not  null***********" + "Login" +response);    // If response is not null

            mWebAPIResponseListener.onSuccessResponse(response);  // send response callback to next

        } else {

            Logs.showLog(TAG, "**********response is null" + response);
            mWebAPIResponseListener.onFailureResponse(response);
        }
    }
}
