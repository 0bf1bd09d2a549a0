/*
 * Takes an email address, sends it to the forgot-password service and reports the server's reply
 * in a dialog. On each resume, onResume gives the button's stroke and the email text the same
 * theme colour. The reply is parsed with SAX into XmlVolleyXMLParser, and its status decides
 * whether OK also leaves this screen or only closes the dialog.
 */
package com.aldeza.camera.cloudViews;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldeza.camera.R;
import com.aldeza.camera.iHelper.WebAPIResponseListener;
import com.aldeza.camera.interfaces.AlertDialogClickListener;
import com.aldeza.camera.parser.XmlVolleyXMLParser;
import com.aldeza.camera.utils.DialogUtils;
import com.aldeza.camera.utils.Logs;
import com.aldeza.camera.webServicesHandler.ForgotPasswordAPIHandler;

import java.io.BufferedReader;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ForgotPassword extends Activity {
    private String TAG = ResetPassword.class.getSimpleName();
    private EditText email;
    private TextView forgotPassword;
    private Activity mActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        initViews();
    }

    private void initViews() {
        mActivity = this;
        email = (EditText) findViewById(R.id.email);
        forgotPassword = (TextView) findViewById(R.id.forgotPassword);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setColor(getResources().getColor(R.color.text_color));
    }

    /**
     * Casts the button background to GradientDrawable, so that background must be one or the cast
     * throws; the stroke width of 2 is in pixels.
     */
    private void setColor(int color) {
        ((GradientDrawable) forgotPassword.getBackground()).setStroke(2, color);
        email.setTextColor(color);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.forgotPassword:
                // Empty input gets a local prompt with no request sent. Any other input is trimmed
                // and sent, and the server's reply decides what follows.
                if (email.getText().toString().length() > 0) {
                    new ForgotPasswordAPIHandler(mActivity, email.getText().toString().trim(), ForgotPasswordAPIListener(), true);
                } else {
                    DialogUtils.showDialog(mActivity, getString(R.string.please_enter_the_email), getString(R.string.ok), "", dialogButtonClickListener());
                }
                break;
        }
    }

    /**
     * Only a success with at least one argument is parsed; failure and offline callbacks do
     * nothing.
     */
    private WebAPIResponseListener ForgotPasswordAPIListener() {
        WebAPIResponseListener mListener = new WebAPIResponseListener() {

            @Override
            public void onSuccessResponse(Object... args) {
                if (args != null && args.length > 0) {
                    parseXMLToString(args);
                }
            }

            @Override
            public void onFailureResponse(Object... args) {

            }

            @Override
            public void onOfflineResponse(Object... args) {

            }
        };
        return mListener;
    }

    /**
     * Treats args[0] as the XML reply. If status equals "1" in any case, the message dialog's OK
     * calls onBackPressed to leave this screen before dismissing. Any other status shows the
     * message with a plain OK, and exceptions are only printed.
     */
    private void parseXMLToString(Object... args) {
        try {
            Logs.showLog(TAG, "*****inside parseXMLToString***" + args);
            BufferedReader mBufferedReader = new BufferedReader(new StringReader(args[0].toString()));
            InputSource is = new InputSource(mBufferedReader);
            XmlVolleyXMLParser mXmlVolleyXMLParser = new XmlVolleyXMLParser();

            SAXParserFactory mSaxParserFactory = SAXParserFactory.newInstance();
            SAXParser mSaxParser = mSaxParserFactory.newSAXParser();

            XMLReader reader = mSaxParser.getXMLReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setContentHandler(mXmlVolleyXMLParser);
            reader.parse(is);

            String msg = mXmlVolleyXMLParser.message;
            if (mXmlVolleyXMLParser.status.equalsIgnoreCase("1")) {
                DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", new AlertDialogClickListener() {
                    @Override
                    public void onClickOfPositive() {
                        onBackPressed();
                        DialogUtils.dismissDialog();
                    }

                    @Override
                    public void onClickOfNegative() {
                        DialogUtils.dismissDialog();
                    }
                });
            } else {
                DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", dialogButtonClickListener());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same one-button pattern as on the device list: OK dismisses the DialogUtils dialog, and the
     * negative callback is empty.
     */
    private AlertDialogClickListener dialogButtonClickListener() {
        AlertDialogClickListener listener = new AlertDialogClickListener() {
            @Override
            public void onClickOfPositive() {
                DialogUtils.dismissDialog();
            }

            @Override
            public void onClickOfNegative() {

            }
        };
        return listener;
    }
}
