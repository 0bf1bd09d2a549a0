/*
 * Sends one device's alert mode to the server as a small XML document in a single POST and passes
 * the raw reply to a listener. The constructor does all the work: it can show a progress
 * indicator, builds the XML from the device id, the alert mode and the stored session token, and
 * then queues a Volley request. That request's getBody reads the XML string kept in a field, so
 * the string must be built before the request is queued. A reply reaches the listener through
 * parseResponse, while a Volley error goes to a shared error handler instead.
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

public class AlertModeAPIHandler {
    private Activity mActivity;
    //mRequestXmlObject -Request object for API
    private String mRequestXmlObject;
    /**
     * Written into the DEVICEID element as it is; the serializer escapes XML special characters
     * such as & and <.
     */
    private String deviceId = "";
    /**
     * Written into the ALERTMODE element as given, with the same escaping as the device id.
     */
    private String alertMode = "";
    private WebAPIResponseListener mWebAPIResponseListener;
    private String TAG = AlertModeAPIHandler.class.getSimpleName();


    /**
     * The request starts as soon as the object is built, and the constructor returns before any
     * reply. The listener is called later, from Volley's response delivery.
     */
    public AlertModeAPIHandler(Activity mActivity, String deviceId, String alertMode, WebAPIResponseListener mWebAPIResponseListener, boolean isProgressshow) {
        // A null value means no body has been built; if createXMLrequest fails it stays null, and
        // getBody then returns null.
        this.mRequestXmlObject = null;
        this.mActivity = mActivity;
        this.deviceId = deviceId;
        this.alertMode = alertMode;
        this.mWebAPIResponseListener = mWebAPIResponseListener;
        if (isProgressshow){
            Logs.showProgress(mActivity);
        }
        // This has to run before postAPIcall, because getBody only reads mRequestXmlObject and
        // never builds it.
        createXMLrequest();
        postAPIcall();
    }


    /*
                       Create request object
                */
    private void createXMLrequest() {
        //Code for form request object*********
        String NAMESPACE = "";
        try {
            XmlSerializer mXmlSerializer = Xml.newSerializer();
            StringWriter mStringWriter = new StringWriter();
            mXmlSerializer.setOutput(mStringWriter);
            // Writes the XML declaration with encoding UTF-8 and standalone set to yes, before any
            // element.
            mXmlSerializer.startDocument("UTF-8", true);
            // Turns on pretty-printing, so nested tags go on their own indented lines; the server
            // receives this whitespace.
            mXmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            // An empty namespace gives plain tag names with no prefix. Each startTag below must be
            // matched by an endTag in reverse order.
            mXmlSerializer.startTag(NAMESPACE, "DATA");      //Root node start


            mXmlSerializer.startTag(NAMESPACE, "DEVICEID");
            mXmlSerializer.text(deviceId);
            mXmlSerializer.endTag(NAMESPACE, "DEVICEID");

            mXmlSerializer.startTag(NAMESPACE, "ALERTMODE");
            mXmlSerializer.text(alertMode);
            mXmlSerializer.endTag(NAMESPACE, "ALERTMODE");


            mXmlSerializer.startTag(NAMESPACE, "SESSION_TOKEN");
            // The token is read from preferences once, when the body is built, so a later change
            // to the stored token does not reach this request.
            mXmlSerializer.text(UloPreferences.getInstance(mActivity).getString(Key.SESSION_TOKEN));
            mXmlSerializer.endTag(NAMESPACE, "SESSION_TOKEN");

            mXmlSerializer.endTag(NAMESPACE, "DATA");      //Root node end
            mXmlSerializer.endDocument();
            mRequestXmlObject = mStringWriter.toString();
            // The request holds the session token, so its content is not logged
            Logs.showLog(TAG, "******Request object created*******");
        } catch (Exception e) {
            // If any serializer call throws, the request is still queued, but without a body.
            e.printStackTrace();
        }
    }

    /*
                    Request to POST Method
                 */
    private void postAPIcall() {
        // Post params to be sent to the server
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, GlobalKeys.ALERT_MODE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The listener runs before the progress indicator is hidden, so anything
                        // it shows appears while the indicator is still up.
                        parseResponse(response);
                        Logs.hideProgress(mActivity);
                        Logs.showLog(TAG, "******Response******" + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logs.hideProgress(mActivity);
                // The listener is not called on this path; only the shared handler sees the error.
                WebserviceAPIErrorHandler.getInstance().VolleyErrorHandler(error,mActivity);
                Logs.showLog(TAG, "******Error response******" + error);
            }
        }) {
            @Override
            public String getBodyContentType() {
                Logs.showLog(TAG, "****Inside getBodyContentType");
                // The charset comes from the same getParamsEncoding call that getBody uses, so the
                // header and the encoded bytes always agree.
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    {
                        Logs.showLog(TAG, "****Inside getBody");

                        if (mRequestXmlObject != null) {
                            // Encodes the XML with the request's params encoding; a non-ASCII
                            // device id becomes several bytes here.
                            body = mRequestXmlObject.getBytes(getParamsEncoding());
                        }
                    }
                } catch (UnsupportedEncodingException uee) {
                    // body stays null
                }
                // A null return makes Volley send the POST with no body.
                return body;
            }
        };
        //Adding to requestQueue
        // A 30000 ms timeout with 0 retries means exactly one attempt. With no retries, the 1.0
        // backoff multiplier never applies.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queuing is asynchronous; the network call happens on Volley's threads, not in this
        // constructor.
        MyApplication.getInstance().addToRequestQueue(mStringRequest);
    }


    /*
                       Pass the response on to the listener
                  */
    private void parseResponse(String response) {
        // Any non-null reply, even an empty string, counts as success; the body is not checked.
        if (response != null) {
            Logs.showLog(TAG, "**********response not  null" + response);

            mWebAPIResponseListener.onSuccessResponse(response);
        } else {
            Logs.showLog(TAG, "**********response is null" + response);
            // The failure callback receives null itself, not a message.
            mWebAPIResponseListener.onFailureResponse(response);
        }
    }
}
