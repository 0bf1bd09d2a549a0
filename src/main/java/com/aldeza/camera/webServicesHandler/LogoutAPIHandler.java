/*
 * Sends a logout POST whose body is a small XML document holding the user's email, the value
 * PasswordUtils.getPassword gives for the password, and a fixed APP_ID. All the work starts in the
 * constructor. It builds the XML into mRequestXmlObject, then queues a Volley StringRequest on the
 * application's shared queue, whose getBody later reads that field. The caller learns the outcome
 * through WebAPIResponseListener for a reply, or through WebserviceAPIErrorHandler for a Volley
 * error, and the optional progress indicator is hidden in either case.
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

public class LogoutAPIHandler {

    private Activity mActivity;
    /**
     * Holds the text built by createXMLrequest. It stays empty if serialization throws, so getBody
     * then sends zero bytes rather than null.
     */
    private String mRequestXmlObject = "";
    private WebAPIResponseListener mWebAPIResponseListener;
    private String TAG = LogoutAPIHandler.class.getSimpleName();
    private String email="";
    private String password="";

    /**
     * Creating the handler is the whole call, with no separate send method, so each new instance
     * queues one logout request. The progress indicator is shown before any work and is hidden
     * only by the response or error callback.
     */
    public LogoutAPIHandler(Activity mActivity, String email, String password, WebAPIResponseListener mWebAPIResponseListener,boolean isProgressshow) {
        this.mActivity = mActivity;
        this.email = email;
        this.password = password;
        if(isProgressshow){
            Logs.showProgress(mActivity);
        }
        this.mWebAPIResponseListener = mWebAPIResponseListener;
        // Must run before postAPICall, because the request's body comes from the field this fills.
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

            //USER_EMAIL
            mXmlSerializer.startTag("", "USER_EMAIL");
            // XmlSerializer.text escapes markup characters such as < and &, so an email containing
            // them still yields well-formed XML.
            mXmlSerializer.text(email);
            mXmlSerializer.endTag("", "USER_EMAIL");

            //USER_PWD
            mXmlSerializer.startTag("", "USER_PWD");
            // The password is not written as given, but as whatever PasswordUtils.getPassword
            // returns for it.
            mXmlSerializer.text(PasswordUtils.getPassword(password));
            mXmlSerializer.endTag("", "USER_PWD");

            //APP_ID
            mXmlSerializer.startTag("", "APP_ID");
            mXmlSerializer.text("APP_ID_PLACEHOLDER");
            mXmlSerializer.endTag("", "APP_ID");

            mXmlSerializer.endTag("", "DATA");
            mXmlSerializer.endDocument();
            mRequestXmlObject = mStringWriter.toString();
            Logs.showLog(TAG, "******Request object*******");

        } catch (Exception e) {
            // A serializer failure is only printed. The constructor still goes on to post the
            // request with whatever mRequestXmlObject holds.
            e.printStackTrace();
        }
    }

    private void postAPICall() {
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, GlobalKeys.LOGOUT_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The listener is called before hideProgress, so it runs while the
                        // indicator is still on screen.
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
                // getParamsEncoding is Volley's params charset, UTF-8 unless overridden, which
                // gives "application/x-www-form-urlencoded; charset=UTF-8". The same charset
                // encodes the body in getBody.
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    Logs.showLog(TAG, "****Inside getBody");
                    return mRequestXmlObject == null ? null : mRequestXmlObject.getBytes(getParamsEncoding());
                } catch (UnsupportedEncodingException uee) {

                    return null;
                }
            }
        };
        // Set before the request is queued, so the network thread always uses it. Zero retries
        // mean the logout POST is sent at most once, with a 30000 ms timeout.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(mStringRequest);

    }

    private void parseResponse(String response) {
        // Only a null string counts as failure. Any other text, even an empty one, goes to
        // onSuccessResponse unchanged, so the listener must judge the server's answer itself.
        if (response != null) {
            Logs.showLog(TAG, "**********response not  null***********Login" + response);
            mWebAPIResponseListener.onSuccessResponse(response);
        } else {
            Logs.showLog(TAG, "**********response is null" + response);
            mWebAPIResponseListener.onFailureResponse(response);
        }
    }

}
