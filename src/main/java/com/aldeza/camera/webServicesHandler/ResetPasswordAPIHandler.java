/*
 * Posts a password reset as XML that contains the value PasswordUtils.getPassword gives for the
 * new password, along with the session token stored in UloPreferences. The constructor does
 * everything in order: it shows the optional progress indicator, builds the XML into
 * mRequestXmlObject, then queues a Volley StringRequest whose getBody sends that text. A non-null
 * reply goes to the listener's success method and a Volley error goes to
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
import com.aldeza.camera.utils.PasswordUtils;
import com.aldeza.camera.webServicesHandler.Control.WebserviceAPIErrorHandler;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlSerializer;

public class ResetPasswordAPIHandler {
    private Activity mActivity;
    private String password = "";
    private WebAPIResponseListener mWebAPIResponseListener;
    private String TAG = ForgotPasswordAPIHandler.class.getSimpleName();
    /**
     * Starts as null. If building the XML throws, getBody returns null and the POST carries no
     * body.
     */
    private String mRequestXmlObject = null;
    /**
     * Each instance queues one request as soon as it is built. The listener is assigned before the
     * request is queued, so it is set by the time a callback arrives.
     */
    public ResetPasswordAPIHandler(Activity mActivity, String password, WebAPIResponseListener mWebAPIResponseListener,boolean isProgressshow) {
        this.mActivity = mActivity;
        this.password = password;
        this.mWebAPIResponseListener = mWebAPIResponseListener;
        if(isProgressshow){
            Logs.showProgress(mActivity);
        }
        // Must come first, because the queued request reads its body from the field this fills.
        createXMLrequest();
        postAPIcall();
    }

    private void createXMLrequest() {
        try {
            XmlSerializer mXmlSerializer = Xml.newSerializer();
            StringWriter mStringWriter = new StringWriter();
            mXmlSerializer.setOutput(mStringWriter);
            mXmlSerializer.startDocument("UTF-8", true);
            mXmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            mXmlSerializer.startTag("", "DATA");

            //USER_PWD
            mXmlSerializer.startTag("", "USER_PWD");
            mXmlSerializer.text(PasswordUtils.getPassword(password));
            mXmlSerializer.endTag("", "USER_PWD");

            //SESSION_TOKEN
            mXmlSerializer.startTag("", "SESSION_TOKEN");
            // The token is read from UloPreferences when the XML is built rather than passed in.
            // It identifies the session, since this request carries no email.
            mXmlSerializer.text(UloPreferences.getInstance(mActivity).getString(Key.SESSION_TOKEN));
            mXmlSerializer.endTag("", "SESSION_TOKEN");

            mXmlSerializer.endTag("", "DATA");
            mXmlSerializer.endDocument();
            mRequestXmlObject = mStringWriter.toString();
            Logs.showLog(TAG, "******Request object*******");

        } catch (Exception e) {
            // A failure here is only printed. postAPIcall still runs and sends the request with a
            // null body.
            e.printStackTrace();
        }

    }

    private void postAPIcall() {
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, GlobalKeys.RESET_PASSWORD_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Runs before hideProgress, so the listener is called while the indicator
                        // is still visible.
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
                // The header names Volley's params charset, UTF-8 by default, which is also the
                // charset getBody uses to turn the XML into bytes.
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    Logs.showLog(TAG, "****Inside getBody");
                    return mRequestXmlObject == null ? null : mRequestXmlObject.getBytes(getParamsEncoding());
                } catch (UnsupportedEncodingException uee) {

                    // An unsupported charset leaves the request with no body.
                    return null;
                }
            }
        };
        // Zero retries keep the password change from being sent twice on a timeout. The policy is
        // set before queueing, so the request always runs under it.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(mStringRequest);

    }

    private void parseResponse(String response) {
        // Null means failure and is passed on as null. Any other string, empty included, is
        // reported as success, leaving the listener to read the server's verdict.
        if (response != null) {
            Logs.showLog(TAG, "**********response not  null" + response);
            mWebAPIResponseListener.onSuccessResponse(response);
        } else {
            Logs.showLog(TAG, "**********response is null" + response);
            mWebAPIResponseListener.onFailureResponse(response);
        }
    }
}
