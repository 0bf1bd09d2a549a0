/*
 * Sends a user's email address to the server's forgot-password endpoint as a one-field XML
 * document and passes the raw reply to a listener. The constructor can show a progress indicator,
 * then serializes the email into a field and queues a Volley POST whose getBody encodes that
 * field. Unlike the device handlers it sends no session token, since the request carries only the
 * email. On a Volley error the progress indicator is hidden and the error goes to a shared error
 * handler.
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
import com.aldeza.camera.webServicesHandler.Control.WebserviceAPIErrorHandler;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlSerializer;

public class ForgotPasswordAPIHandler {
    private Activity mActivity;
    //mRequestXmlObject -Request object for API
    private String mRequestXmlObject;
    /**
     * Written as the text of USER_EMAIL; the serializer escapes XML special characters, and the
     * value is not checked here.
     */
    private String email = "";
    private WebAPIResponseListener mWebAPIResponseListener;
    private String TAG = ForgotPasswordAPIHandler.class.getSimpleName();

    /**
     * Class constructor
     * @param mActivity
     * @param email
     * @param mWebAPIResponseListener
     * @param isProgressshow
     */
    public ForgotPasswordAPIHandler(Activity mActivity, String email, WebAPIResponseListener mWebAPIResponseListener,boolean isProgressshow) {
        // Null means no body yet; if serialization fails it stays null and getBody returns null.
        this.mRequestXmlObject=null;
        this.mActivity = mActivity;
        this.email = email;
        this.mWebAPIResponseListener = mWebAPIResponseListener;
        if (isProgressshow){
        Logs.showProgress(mActivity);
        }
        // Must precede postAPIcall, since getBody reads the string this call stores.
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
            // Writes the XML declaration for UTF-8 with standalone set to yes, before the DATA
            // root.
            mXmlSerializer.startDocument("UTF-8", true);
            // Pretty-prints the XML, so the body holds newlines and indentation around USER_EMAIL.
            mXmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            mXmlSerializer.startTag(NAMESPACE, "DATA");      //Root node start


            mXmlSerializer.startTag(NAMESPACE, "USER_EMAIL");
            // The email is the only data element; the body has no token element.
            mXmlSerializer.text(email);
            mXmlSerializer.endTag(NAMESPACE, "USER_EMAIL");


            mXmlSerializer.endTag(NAMESPACE, "DATA");      //Root node end
            mXmlSerializer.endDocument();
            mRequestXmlObject = mStringWriter.toString();
            Logs.showLog(TAG, "******Request object*******" + mRequestXmlObject);
        } catch (Exception e) {
            // Any serializer exception is printed and swallowed; the constructor goes on to send
            // the request.
            e.printStackTrace();
        }
    }

    /**
     * Request to POST Method
     */
    private void postAPIcall() {
        // Post params to be sent to the server
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, GlobalKeys.FORGOT_PASSWORD_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply reaches the listener before the progress indicator is hidden.
                        parseResponse(response);
                        Logs.hideProgress(mActivity);
                        Logs.showLog(TAG, "******Response******" + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logs.hideProgress(mActivity);
                // Error display is left to the shared handler; parseResponse is not called on this
                // path.
                WebserviceAPIErrorHandler.getInstance().VolleyErrorHandler(error,mActivity);
                Logs.showLog(TAG, "******Error response******" + error);
            }
        }) {
            @Override
            public String getBodyContentType() {
                Logs.showLog(TAG, "****Inside getBodyContentType");
                // The charset named here matches the encoding that getBody uses for the bytes.
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    {
                        Logs.showLog(TAG, "****Inside getBody");

                        // Only a failed build leaves this null; then the POST goes out with no
                        // body.
                        if (mRequestXmlObject != null) {
                            body = mRequestXmlObject.getBytes(getParamsEncoding());
                        }
                    }
                } catch (UnsupportedEncodingException uee) {
                    // body stays null
                }
                // Null if the string was never built or if the encoding name is not supported.
                return body;
            }
        };
        // One attempt with a 30000 ms timeout; zero retries leaves the backoff multiplier with no
        // effect.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Adding to requestQueue
        MyApplication.getInstance().addToRequestQueue(mStringRequest);
    }

    /**
     * Pass the response on to the listener
     */
    private void parseResponse(String response) {
        // Any non-null string, even an empty one, is passed on as success; its content is not
        // inspected.
        if (response != null) {
            Logs.showLog(TAG, "**********response not  null" + response);

            //Sending result to Listerner
            mWebAPIResponseListener.onSuccessResponse(response);
        } else {
            Logs.showLog(TAG, "**********response is null" + response);
            // onFailureResponse gets null itself, since that is the only value that reaches this
            // branch.
            mWebAPIResponseListener.onFailureResponse(response);
        }
    }
}
