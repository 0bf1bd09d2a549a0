/*
 * Fetches a device's customization data by POSTing an XML body with the device id and the stored
 * session token, and passes the raw reply to a listener. The constructor can show a progress
 * indicator, builds the body into a field, then queues a Volley request whose getBody sends that
 * field, so building has to come first. A reply goes through parseResponse to the listener; a
 * Volley error goes to a shared error handler. Only the XML text is built here, and reading the
 * reply is left to the listener.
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

public class GetCustomizationDataAPIHandler {
    /**
     * Used for the progress indicator, the preferences lookup and the error handler.
     */
    private Activity mActivity;
    //mRequestXmlObject -Request object for API
    private String mRequestXmlObject = "";

    private WebAPIResponseListener mWebAPIResponseListener;
    /**
     * Written into the DEVICEID element, with XML special characters escaped by the serializer.
     */
    private String deviceId = "";
    private String TAG = GetCustomizationDataAPIHandler.class.getSimpleName();

    /**
     * The POST is issued during construction; the caller only keeps the object if it wants to.
     */
    public GetCustomizationDataAPIHandler(Activity mActivity, String deviceId, WebAPIResponseListener mWebAPIResponseListener, boolean isProgressshow) {
        this.mActivity = mActivity;
        if (isProgressshow){
            Logs.showProgress(mActivity);
        }
        this.mWebAPIResponseListener = mWebAPIResponseListener;
        this.deviceId = deviceId;
        // Must run before postAPICall, since the request reads the body from mRequestXmlObject.
        createXMLrequest();
        postAPICall();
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
            // Emits the UTF-8 declaration with standalone set to yes; no tag may be written before
            // this.
            mXmlSerializer.startDocument("UTF-8", true);
            // Indentation is on, so the body has whitespace between elements.
            mXmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            mXmlSerializer.startTag(NAMESPACE, "DATA");//Root node start

            mXmlSerializer.startTag(NAMESPACE, "DEVICEID");
            mXmlSerializer.text(deviceId);
            mXmlSerializer.endTag(NAMESPACE, "DEVICEID");

            mXmlSerializer.startTag(NAMESPACE, "SESSION_TOKEN");
            // The token is read once, when the body is built, and sent inside the body.
            mXmlSerializer.text(UloPreferences.getInstance(mActivity).getString(Key.SESSION_TOKEN));
            mXmlSerializer.endTag(NAMESPACE, "SESSION_TOKEN");

            mXmlSerializer.endTag(NAMESPACE, "DATA");      //Root node end
            mXmlSerializer.endDocument();
            mRequestXmlObject = mStringWriter.toString();
            // The request holds the session token, so its content is not logged
            Logs.showLog(TAG, "******Request object created*******");
        } catch (Exception e) {
            // After a failure the field is still "", and the request is still queued.
            e.printStackTrace();
        }
    }


    /**
     * Request to POST Method
     */
    private void postAPICall() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, GlobalKeys.GET_CUSTUMIZATION_DATA_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The listener gets the reply before the progress indicator is hidden.
                        parseResponse(response);
                        Logs.hideProgress(mActivity);
                        Logs.showLog(TAG, "******Response******" + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logs.hideProgress(mActivity);
                // The listener is not called on this path; the shared handler handles the error
                // with the activity.
                WebserviceAPIErrorHandler.getInstance().VolleyErrorHandler(error,mActivity);
                Logs.showLog(TAG, "******Error response******" + error);
            }
        }) {
            @Override
            public String getBodyContentType() {
                Logs.showLog(TAG, "****Inside getBodyContentType");
                // Both the declared charset and the body bytes use getParamsEncoding, so they
                // match.
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    {
                        Logs.showLog(TAG, "****Inside getBody");

                        if (mRequestXmlObject != null) {
                            // Because the field starts as "", this is non-null even after a failed
                            // build, giving a zero-length body.
                            body = mRequestXmlObject.getBytes(getParamsEncoding());
                        }
                    }
                } catch (UnsupportedEncodingException uee) {
                    // body stays null
                }
                return body;
            }
        };
        // 30000 ms timeout and no retries, so there is exactly one attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Pass the response on to the listener
     */
    private void parseResponse(String response) {
        // Only null counts as failure; an empty or error text from the server still goes to
        // onSuccessResponse.
        if (response != null) {
            Logs.showLog(TAG, "**********response not  null***********" + response);

            mWebAPIResponseListener.onSuccessResponse(response);
        } else {
            Logs.showLog(TAG, "**********response is null" + response);
            mWebAPIResponseListener.onFailureResponse(response);
        }
    }
}
