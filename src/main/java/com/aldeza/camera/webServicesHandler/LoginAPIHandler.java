/*
 * Logs a user in by POSTing an XML document holding the email, a password processed by
 * PasswordUtils, and a fixed application id. It forwards the server's raw string reply to a
 * listener. The constructor stores the credentials, optionally shows progress, builds the XML into
 * mRequestXmlObject, and queues the request; the body must exist before Volley calls getBody. Both
 * callbacks hide progress, and errors go to the shared error handler.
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
import com.aldeza.camera.utils.Logs;
import com.aldeza.camera.utils.PasswordUtils;
import com.aldeza.camera.webServicesHandler.Control.WebserviceAPIErrorHandler;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlSerializer;

public class LoginAPIHandler {
    /**
     * Stays "" if building the XML throws, and the request is then sent with an empty body.
     */
    private String mRequestXmlObject = "";
    private Activity mActivity;
    private WebAPIResponseListener mWebAPIResponseListener;
    private String email = "";
    /**
     * Holds the password exactly as passed in; only the result of PasswordUtils.getPassword is
     * written into the request.
     */
    private String password = "";
    private String TAG = LoginAPIHandler.class.getSimpleName();

    /**
     * Sending starts in the constructor. setProgress only decides whether the indicator is shown;
     * both callbacks still hide it.
     */
    public LoginAPIHandler(Activity activity, String emailId, String newPassword, WebAPIResponseListener webAPIResponseListener, boolean setProgress) {
        mActivity = activity;
        email = emailId;
        password = newPassword;
        if (setProgress)
            Logs.showProgress(activity);
        mWebAPIResponseListener = webAPIResponseListener;
        createXMLrequest();
        postAPICall();
    }


    /**
     * Writes DATA containing USER_EMAIL, USER_PWD and APP_ID in that order, after a UTF-8
     * standalone declaration. Any exception, including one from PasswordUtils, is printed and
     * swallowed.
     */
    private void createXMLrequest() {
        try {
            XmlSerializer mXmlSerializer = Xml.newSerializer();
            StringWriter mStringWriter = new StringWriter();
            mXmlSerializer.setOutput(mStringWriter);
            mXmlSerializer.startDocument("UTF-8", true);
            mXmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            mXmlSerializer.startTag("", "DATA");

            mXmlSerializer.startTag("", "USER_EMAIL");
            mXmlSerializer.text(email);
            mXmlSerializer.endTag("", "USER_EMAIL");

            mXmlSerializer.startTag("", "USER_PWD");
            // The value placed in USER_PWD is whatever PasswordUtils.getPassword returns for the
            // raw password.
            String newPasswordEncrypt = PasswordUtils.getPassword(password);
            mXmlSerializer.text(newPasswordEncrypt);
            mXmlSerializer.endTag("", "USER_PWD");

            mXmlSerializer.startTag("", "APP_ID");
            // A fixed literal sent with every login from this handler.
            mXmlSerializer.text("12345678");
            mXmlSerializer.endTag("", "APP_ID");

            mXmlSerializer.endTag("", "DATA");
            mXmlSerializer.endDocument();
            mRequestXmlObject = mStringWriter.toString();
            Logs.showLog(TAG, "******Request object created*******");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void postAPICall() {

        // The reply is taken as a plain string; interpreting the login result is left to the
        // listener.
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, GlobalKeys.LOGIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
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
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    Logs.showLog(TAG, "****Inside getBody");
                    // Encodes the XML in the charset named in the content-type header; an
                    // unsupported charset yields null, and then no body is sent.
                    return mRequestXmlObject == null ? null : mRequestXmlObject.getBytes(getParamsEncoding());
                } catch (UnsupportedEncodingException uee) {
                    return null;
                }
            }

        };
        // One attempt only: 30000 ms timeout, zero retries.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(mStringRequest);
    }

    /**
     * Null is sent to onFailureResponse and any non-null reply to onSuccessResponse. A server
     * reply reporting a failed login still takes the success path here.
     */
    private void parseResponse(String response) {
        if (null != response) {
            Logs.showLog(TAG, "**********response not  null***********Login" + response);
            mWebAPIResponseListener.onSuccessResponse(response);
        } else {
            Logs.showLog(TAG, "**********response is null" + response);
            mWebAPIResponseListener.onFailureResponse(response);

        }

    }
}
