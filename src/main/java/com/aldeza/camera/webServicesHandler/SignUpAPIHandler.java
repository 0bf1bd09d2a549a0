/*
 * Registers a new account by posting the email and a PasswordUtils-derived password as XML, then
 * hands the reply to a WebAPIResponseListener. The constructor stores the credentials, optionally
 * shows progress, builds mRequestXmlObject and queues a single-attempt Volley POST that sends that
 * string as its body. Unlike the device handlers, no session token is sent. Replies reach the
 * listener after the progress indicator is hidden, while Volley errors go only to
 * WebserviceAPIErrorHandler.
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

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Helper for the Register/ Sign Up API.
 */

public class SignUpAPIHandler {

    private Activity mActivity = null;
    private String mRequestXmlObject = "";
    /**
     * Credentials are held as plain strings in these fields; the password is only transformed when
     * the XML is built.
     */
    private  String email = "";
    private  String password = "";

    private WebAPIResponseListener mWebAPIResponseListener = null;

    private String TAG = SignUpAPIHandler.class.getSimpleName();

    public SignUpAPIHandler(Activity mActivity, String email, String password,WebAPIResponseListener mWebAPIResponseListener ,boolean isProgressShow) {

        this.mActivity = mActivity;

        this.mWebAPIResponseListener = mWebAPIResponseListener;

        this.email = email;
        this.password = password;
        if(isProgressShow){
            Logs.showProgress(mActivity);
        }
        // Building runs before postAPICall so that mRequestXmlObject is filled by the time Volley
        // calls getBody.
        createXMLRequest();
        postAPICall();

    }

    /**
     * Create the XML request
     *
     * @return XML
     */
    private String createXMLRequest() {

        // The inner catch handles serializer IOExceptions and the outer one anything else. In
        // either case mRequestXmlObject keeps its empty initial value, and that empty string is
        // returned and later posted.
        try {
            XmlSerializer mXmlSerializer = Xml.newSerializer();
            StringWriter mStringWriter = new StringWriter();
            try {
                mXmlSerializer.setOutput(mStringWriter);
                mXmlSerializer.startDocument("UTF-8", true);
                mXmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                mXmlSerializer.startTag("", "DATA");

                mXmlSerializer.startTag("", "USER_EMAIL");
                mXmlSerializer.text(email);
                mXmlSerializer.endTag("", "USER_EMAIL");

                mXmlSerializer.startTag("", "USER_PWD");
                // The server receives the value that PasswordUtils.getPassword returns, not the
                // password argument itself.
                mXmlSerializer.text(PasswordUtils.getPassword(password));
                mXmlSerializer.endTag("", "USER_PWD");

                mXmlSerializer.endTag("", "DATA");
                mXmlSerializer.endDocument();
                mRequestXmlObject = mStringWriter.toString() ;
                // The request holds the password, so its content is not logged
                Logs.showLog(TAG , "***Request****");

            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns whatever mRequestXmlObject holds: the built XML, or the empty string if building
        // failed.
        return mRequestXmlObject;
    }

    /**
     * Volley post request
     */
    private void postAPICall() {

        StringRequest mStringRequest = new StringRequest(Request.Method.POST, GlobalKeys.SIGN_UP_URL,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Logs.showLog(TAG, "***********Correct response" + response);
                        // Here progress is hidden before parseResponse, so the listener runs with
                        // the indicator already gone.
                        Logs.hideProgress(mActivity);
                        parseResponse(response);
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logs.showLog(TAG, "***********Error response" + error);
                        Logs.hideProgress(mActivity);
                        // Errors end in the shared error handler; the listener gets no failure
                        // callback.
                        WebserviceAPIErrorHandler.getInstance().VolleyErrorHandler(error,mActivity);
                    }
                }) {

            @Override
            public String getBodyContentType() {
                Logs.showLog(TAG ,"****Inside getBodyContentType");
                // The charset from getParamsEncoding, UTF-8 by Volley's default, is the same one
                // getBody uses to encode the XML.
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {

                byte[] body = null;
                try {

                    Logs.showLog(TAG ,"****Inside getBody");
                    if (mRequestXmlObject != null) {
                        // The XML string is sent as it is; if the encoding were unsupported, the
                        // caught exception leaves body null.
                        body = mRequestXmlObject.getBytes(getParamsEncoding());
                    }
                } catch (UnsupportedEncodingException uee) {

                }
                return body;
            }
        };

        // With zero retries a sign-up is posted at most once, and it fails after a single 30000 ms
        // timeout.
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

        // A non-null reply goes to onSuccessResponse whatever the server put in it, so the
        // listener must read the text to learn the outcome.
        if (response != null) {
            Logs.showLog(TAG, "**********response not  null" + response);    // If response is not null

            mWebAPIResponseListener.onSuccessResponse(response);  // send response callback to next

        } else {
            Logs.showLog(TAG, "**********response is null" + response);
            mWebAPIResponseListener.onFailureResponse(response);
        }
    }
}
