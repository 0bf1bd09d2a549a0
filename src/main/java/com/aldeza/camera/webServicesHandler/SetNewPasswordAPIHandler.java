/*
 * Changes a password by posting XML that carries the old password and the new password, each
 * passed through PasswordUtils.getPassword, along with the session token from UloPreferences. The
 * constructor runs the whole exchange. It shows an optional progress indicator, builds the XML
 * into mRequestXmlObject and queues a Volley StringRequest that sends that text as its body. A
 * non-null reply reaches the listener's success method, and a Volley error goes to
 * WebserviceAPIErrorHandler. Both paths hide the indicator.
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

public class SetNewPasswordAPIHandler {
    private Activity mActivity;
    private String password = "";
    private String newPassword = "";
    private WebAPIResponseListener mWebAPIResponseListener;
    private String TAG = ForgotPasswordAPIHandler.class.getSimpleName();
    /**
     * Null until createXMLrequest finishes. A serializer failure leaves it null, and getBody then
     * sends no body.
     */
    private String mRequestXmlObject = null;

    /**
     * The request is queued from within the constructor, so each instance makes one change
     * attempt.
     */
    public SetNewPasswordAPIHandler(Activity mActivity, String password, String newPassword, WebAPIResponseListener mWebAPIResponseListener, boolean isProgressshow) {
        this.mActivity = mActivity;
        this.password = password;
        this.newPassword = newPassword;
        this.mWebAPIResponseListener = mWebAPIResponseListener;
        if (isProgressshow) {
            Logs.showProgress(mActivity);
        }
        // Must come before postAPIcall, because the request body is read from the field this
        // fills.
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

            //USER_OLDPWD
            mXmlSerializer.startTag("", "USER_OLDPWD");
            // The old password goes under USER_OLDPWD and the new one under USER_PWD, so swapping
            // the constructor arguments would swap the tags.
            mXmlSerializer.text(PasswordUtils.getPassword(password));
            mXmlSerializer.endTag("", "USER_OLDPWD");

            //USER_PWD
            mXmlSerializer.startTag("", "USER_PWD");
            mXmlSerializer.text(PasswordUtils.getPassword(newPassword));
            mXmlSerializer.endTag("", "USER_PWD");

            //SESSION_TOKEN
            mXmlSerializer.startTag("", "SESSION_TOKEN");
            // The token is taken from preferences when the XML is built, not from the caller.
            mXmlSerializer.text(UloPreferences.getInstance(mActivity).getString(Key.SESSION_TOKEN));
            mXmlSerializer.endTag("", "SESSION_TOKEN");

            mXmlSerializer.endTag("", "DATA");
            mXmlSerializer.endDocument();
            mRequestXmlObject = mStringWriter.toString();
            Logs.showLog(TAG, "******Request object*******");

        } catch (Exception e) {
            // A failure is only printed. The request is still queued, with a null body.
            e.printStackTrace();
        }

    }

    private void postAPIcall() {
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, GlobalKeys.SET_NEW_PASSWORD_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The listener runs before the indicator is hidden.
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
                // Volley's params charset, UTF-8 by default, is named in this header and is also
                // used to encode the XML bytes in getBody.
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    Logs.showLog(TAG, "****Inside getBody");
                    return mRequestXmlObject == null ? null : mRequestXmlObject.getBytes(getParamsEncoding());
                } catch (UnsupportedEncodingException uee) {

                    // If that charset is unsupported, the POST carries no body.
                    return null;
                }
            }
        };
        // This is set before queueing. Zero retries mean a timed-out password change is not resent
        // automatically.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(mStringRequest);

    }

    private void parseResponse(String response) {
        // Any non-null string, even an empty one, is passed on as success. Only null reaches
        // onFailureResponse, and it is passed on as null.
        if (response != null) {
            Logs.showLog(TAG, "**********response not  null" + response);
            mWebAPIResponseListener.onSuccessResponse(response);
        } else {
            Logs.showLog(TAG, "**********response is null" + response);
            mWebAPIResponseListener.onFailureResponse(response);
        }
    }

}
