/*
 * Uploads four customization values for one device (pupil size, iris size, iris colour and
 * reflection), wrapped in XML together with the stored session token and the device id. The
 * constructor shows the optional progress indicator, stores the values, serializes them into
 * mRequestXmlObject and then queues a POST on the shared Volley queue, whose getBody sends that
 * XML. The values are sent as the caller's strings, with no checking or conversion. A non-null
 * reply is handed to the listener's success method, while a Volley error goes to
 * WebserviceAPIErrorHandler. Both paths hide the progress indicator.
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

public class SetCustomizationDataAPIHandler {

    private Activity mActivity;
    /**
     * Empty until createXMLrequest succeeds. If that throws, the POST goes out with an empty body
     * rather than none.
     */
    private String mRequestXmlObject = "";
    private WebAPIResponseListener mWebAPIResponseListener;
    private String deviceId = "";
    /**
     * These are final because they are set once in the constructor and only read while the XML is
     * built.
     */
    private final String pupilSize, irisSize, irisColor, reflection;
    private String TAG = SetCustomizationDataAPIHandler.class.getSimpleName();


    /**
     * All data required to make api calls are initialized on its constructor
     *
     * @param mActivity               current activity
     * @param deviceId                current set device Id
     * @param pupilSize               pupilsize value
     * @param irisSize                irissize value
     * @param irisColor               irisColor value
     * @param reflection              reflection value
     * @param mWebAPIResponseListener callback provider
     * @param isProgressshow          if progress required to show
     */
    public SetCustomizationDataAPIHandler(Activity mActivity, String deviceId, String pupilSize, String irisSize, String irisColor, String reflection, WebAPIResponseListener mWebAPIResponseListener, boolean isProgressshow) {
        this.mActivity = mActivity;
        // Progress is shown before the fields are set. It is hidden only in the response or error
        // callback.
        if (isProgressshow) {
            Logs.showProgress(mActivity);
        }
        this.mWebAPIResponseListener = mWebAPIResponseListener;
        this.deviceId = deviceId;
        this.pupilSize = pupilSize;
        this.irisSize = irisSize;
        this.irisColor = irisColor;
        this.reflection = reflection;
        // The XML must be built before posting, since getBody reads the finished text from
        // mRequestXmlObject.
        createXMLrequest();
        postAPICall();
    }

    private void createXMLrequest() {
        try {
            XmlSerializer mXmlSerializer = Xml.newSerializer();
            StringWriter mStringWriter = new StringWriter();
            mXmlSerializer.setOutput(mStringWriter);
            mXmlSerializer.startDocument("UTF-8", true);
            mXmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            mXmlSerializer.startTag("", "DATA");

            //SESSION_TOKEN
            mXmlSerializer.startTag("", "SESSION_TOKEN");
            // Read from UloPreferences at build time rather than passed in, so it reflects
            // whatever token is stored when the handler is created.
            mXmlSerializer.text(UloPreferences.getInstance(mActivity).getString(Key.SESSION_TOKEN));
            mXmlSerializer.endTag("", "SESSION_TOKEN");

            //DEVICEID
            mXmlSerializer.startTag("", "DEVICEID");
            mXmlSerializer.text(deviceId);
            mXmlSerializer.endTag("", "DEVICEID");

            //PUPILSIZE
            mXmlSerializer.startTag("", "PUPILSIZE");
            // Each value goes through XmlSerializer.text, which escapes characters such as < and
            // &, so any string stays inside its own element.
            mXmlSerializer.text(pupilSize);
            mXmlSerializer.endTag("", "PUPILSIZE");

            //IRISSIZE
            mXmlSerializer.startTag("", "IRISSIZE");
            mXmlSerializer.text(irisSize);
            mXmlSerializer.endTag("", "IRISSIZE");

            //IRISHUE
            mXmlSerializer.startTag("", "IRISHUE");
            // The irisColor argument is sent under the IRISHUE tag. The server sees only this tag
            // name, not the parameter name.
            mXmlSerializer.text(irisColor);
            mXmlSerializer.endTag("", "IRISHUE");

            //REFLECTION
            mXmlSerializer.startTag("", "REFLECTION");
            mXmlSerializer.text(reflection);
            mXmlSerializer.endTag("", "REFLECTION");

            mXmlSerializer.endTag("", "DATA");
            mXmlSerializer.endDocument();
            mRequestXmlObject = mStringWriter.toString();
            Logs.showLog(TAG, "******Request object*******");


        } catch (Exception e) {
            // Exceptions are printed and swallowed. The constructor still calls postAPICall
            // afterwards, which posts whatever mRequestXmlObject holds.
            e.printStackTrace();
        }

    }

    private void postAPICall() {
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, GlobalKeys.SET_CUSTUMIZATION_DATA_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Called before hideProgress, so the listener runs with the indicator
                        // still up.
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
                // Volley's params charset, UTF-8 unless overridden, is named here and also encodes
                // the XML in getBody. For example, the header becomes
                // "application/x-www-form-urlencoded; charset=UTF-8".
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    Logs.showLog(TAG, "****Inside getBody");
                    return mRequestXmlObject == null ? null : mRequestXmlObject.getBytes(getParamsEncoding());
                } catch (UnsupportedEncodingException uee) {

                    // An unsupported charset sends the request with no body.
                    return null;
                }
            }
        };
        // This is set before the request is queued; with zero retries and a 30000 ms timeout, a
        // slow server produces one error callback and no second send.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(mStringRequest);

    }

    private void parseResponse(String response) {
        // Only null counts as failure. Any non-null text, even an empty one, is passed to
        // onSuccessResponse for the listener to interpret.
        if (response != null) {
            Logs.showLog(TAG, "**********response not  null***********" + response);
            mWebAPIResponseListener.onSuccessResponse(response);
        } else {
            Logs.showLog(TAG, "**********response is null" + response);
            mWebAPIResponseListener.onFailureResponse(response);
        }
    }

}
