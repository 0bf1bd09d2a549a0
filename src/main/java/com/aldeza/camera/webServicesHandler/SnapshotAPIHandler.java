/*
 * Asks the server to create a snapshot for one device by posting its id and the stored session
 * token as XML. The constructor optionally shows progress, builds mRequestXmlObject and queues a
 * single-attempt Volley POST that sends it as the body. Replies go through parseResponse to the
 * WebAPIResponseListener. Unlike the other handlers here, a Volley error is passed both to
 * WebserviceAPIErrorHandler and to the listener's onFailureResponse.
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
 * Helper for the create snapshot API.
 */

public class SnapshotAPIHandler {
    private Activity mActivity = null;
    private String deviceId = "";
    private WebAPIResponseListener mWebAPIResponseListener = null;
    private String TAG = SnapshotAPIHandler.class.getSimpleName();
    /**
     * Starts as null rather than empty, so if XML building fails getBody finds null and returns a
     * null body.
     */
    private String mRequestXmlObject = null;


    public SnapshotAPIHandler(Activity mActivity, String deviceId, WebAPIResponseListener mWebAPIResponseListener, boolean isProgressshow) {

        this.mActivity = mActivity;

        this.deviceId = deviceId;

        this.mWebAPIResponseListener = mWebAPIResponseListener;

        // Both callbacks hide progress, so showing it here is balanced whichever way the request
        // ends.
        if (isProgressshow) {

            Logs.showProgress(mActivity);
        }
        // Building happens before posting because getBody reads mRequestXmlObject only when Volley
        // dispatches the request.
        createXMLrequest();
        postAPIcall();
    }

    /**
     * Create the XML request
     */
    private void createXMLrequest() {

        try {

            XmlSerializer mXmlSerializer = Xml.newSerializer();

            StringWriter mStringWriter = new StringWriter();

            mXmlSerializer.setOutput(mStringWriter);

            mXmlSerializer.startDocument("UTF-8", true);

            mXmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            mXmlSerializer.startTag("", "DATA");

            mXmlSerializer.startTag("", "DEVICEID");
            mXmlSerializer.text(deviceId);
            mXmlSerializer.endTag("", "DEVICEID");

            mXmlSerializer.startTag("", "SESSION_TOKEN");
            // The token comes from preferences when the request is built, so it is the one stored
            // at construction time.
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
    private void postAPIcall() {
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, GlobalKeys.CREATE_SNAPSHOT,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // The listener runs before the progress indicator is hidden.
                        parseResponse(response);
                        Logs.hideProgress(mActivity);
                        Logs.showLog(TAG, "******Response******" + response);
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logs.hideProgress(mActivity);
                        WebserviceAPIErrorHandler.getInstance().VolleyErrorHandler(error, mActivity);
                        // The same onFailureResponse callback receives a VolleyError here but a
                        // null String from parseResponse, so listeners must handle both kinds of
                        // argument.
                        mWebAPIResponseListener.onFailureResponse(error);
                        Logs.showLog(TAG, "******Error response******" + error);
                    }
                }) {

            @Override
            public String getBodyContentType() {
                Logs.showLog(TAG, "****Inside getBodyContentType");
                // Declares a form encoding in getParamsEncoding's charset, UTF-8 by Volley's
                // default, though the body is XML text.
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {

                byte[] body = null;
                try {

                    Logs.showLog(TAG, "****Inside getBody");
                    if (mRequestXmlObject != null) {
                        // mRequestXmlObject is null only if building failed; in that case, as with
                        // an unsupported encoding, null is returned.
                        body = mRequestXmlObject.getBytes(getParamsEncoding());
                    }
                } catch (UnsupportedEncodingException uee) {

                }
                return body;
            }
        };

        // One try with a 30000 ms timeout: with zero retries a slow server cannot cause a second
        // snapshot request.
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
        // Of the replies, only a null string goes to onFailureResponse; any server error text is
        // passed on as success.
        if (response != null) {
            // The raw reply text is handed on unparsed; interpreting it is left to the listener.
            Logs.showLog(TAG, "**********response not  null" + response);    // If response is not null

            mWebAPIResponseListener.onSuccessResponse(response);  // send response callback to next
        } else {
            Logs.showLog(TAG, "**********response is null" + response);
            mWebAPIResponseListener.onFailureResponse(response);
        }
    }
}
