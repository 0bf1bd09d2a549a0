/*
 * Takes a code in the first field and a new password in the second, validates them, and submits
 * both through SetNewPasswordAPIHandler. onClick checks, in order, that the first field is
 * non-empty, that the new password is non-empty, and that SignUpActivity.isPasswordValid accepts
 * it, showing the message for the first check that fails. The listener from
 * ResetPasswordAPIListener passes a successful response to parseXMLToString, which reads status
 * and message through XmlVolleyXMLParser. It then shows the message, either alone or with an OK
 * button that restarts LoginActivity as the only screen.
 */
package com.aldeza.camera.cloudViews;

import android.app.Activity;
import android.content.Intent;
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
import com.aldeza.camera.webServicesHandler.SetNewPasswordAPIHandler;

import java.io.BufferedReader;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ResetOTPPassword extends Activity {

    private Activity mActivity;
    private EditText old_pass, resetPassword;
    private TextView ok;
    /**
     * Set from the remember extra that LoginActivity supplies when opening this screen.
     */
    private boolean remember = false;
    private String TAG = ResetOTPPassword.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_otp_activity);
        mActivity = this;
        Intent intent = getIntent();
        // getExtras returns null when the launching Intent has no extras, so starting this
        // activity without any extra throws a NullPointerException here. LoginActivity always adds
        // one.
        remember = intent.getExtras().getBoolean("remember");
        initviews();
    }

    private void initviews() {
        old_pass = findViewById(R.id.old_pass);
        // The new password field is the view with id password. The view with id resetPassword is
        // the button held in ok, and onClick keys off that button's id.
        resetPassword = findViewById(R.id.password);
        ok = findViewById(R.id.resetPassword);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recolored on every resume with the fixed text_color resource; unlike ResetPassword, no
        // stored color is consulted.
        setColor(getResources().getColor(R.color.text_color));
    }

    /**
     * The ok background must be a GradientDrawable for the cast; its stroke is set to 2 pixels in
     * the given color.
     */
    private void setColor(int color) {
        ((GradientDrawable) ok.getBackground()).setStroke(2, color);
        old_pass.setTextColor(color);
        resetPassword.setTextColor(color);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.resetPassword:
                if (old_pass.getText().toString().length() > 0) {
                    if (resetPassword.getText().toString().length() > 0) {
                        // The format rule lives in SignUpActivity, so sign-up and this screen
                        // accept the same passwords.
                        if (SignUpActivity.isPasswordValid(resetPassword.getText().toString())) {
                            // Both field values go to the handler along with a new listener;
                            // parseXMLToString runs only when that listener's onSuccessResponse
                            // fires.
                            new SetNewPasswordAPIHandler(mActivity, old_pass.getText().toString(), resetPassword.getText().toString(), ResetPasswordAPIListener(), true);

                        } else {
                            DialogUtils.showDialog(mActivity, getString(R.string.password_must_contain_one_digit_and_one_special_character), getString(R.string.ok), "", dialogButtonClickListener());
                        }
                    } else {
                        DialogUtils.showDialog(mActivity, getString(R.string.please_enter_the_password), getString(R.string.ok), "", dialogButtonClickListener());
                    }
                } else {
                    // Shown when the first field is empty, which is checked before anything else.
                    DialogUtils.showDialog(mActivity, getString(R.string.please_enter_the_otp), getString(R.string.ok), "", dialogButtonClickListener());
                }
                break;
        }
    }

    private WebAPIResponseListener ResetPasswordAPIListener() {
        WebAPIResponseListener mListener = new WebAPIResponseListener() {
            @Override
            public void onSuccessResponse(Object... response) {
                if (response != null && response.length > 0) {
                    parseXMLToString(response);
                }
            }

            // Failure and offline callbacks leave the screen unchanged with no dialog.
            @Override
            public void onFailureResponse(Object... error) {

            }

            @Override
            public void onOfflineResponse(Object... error) {

            }
        };
        return mListener;
    }

    /**
     * Function is used to parse the response.
     */
    private void parseXMLToString(Object... response) {
        try {
            Logs.showLog(TAG, "*****inside parseXMLToString***" + response);
            // Only the first response element is parsed, through its toString.
            BufferedReader mBufferedReader = new BufferedReader(new StringReader(response[0].toString()));
            InputSource is = new InputSource(mBufferedReader);

            XmlVolleyXMLParser mXmlVolleyXMLParser = new XmlVolleyXMLParser();
            SAXParserFactory mSaxParserFactory = SAXParserFactory.newInstance();
            SAXParser mSaxParser = mSaxParserFactory.newSAXParser();
            XMLReader reader = mSaxParser.getXMLReader();
            // Do not resolve external entities from the response
            try {
                // A reader lacking either feature throws a SAXException subclass, which is ignored
                // so the parse still proceeds.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            reader.setContentHandler(mXmlVolleyXMLParser);
            reader.parse(is);
            String msg = mXmlVolleyXMLParser.message;
            String status = mXmlVolleyXMLParser.status;

            // For the single character "1", equalsIgnoreCase behaves like equals. A null status
            // throws and ends in the catch below with no dialog.
            if (status.equalsIgnoreCase("1")) {
                DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", new AlertDialogClickListener() {
                    @Override
                    public void onClickOfPositive() {
                        // Starting LoginActivity before finishAffinity leaves it as the only
                        // activity of this task, so back cannot return to the reset screens.
                        startActivity(new Intent(mActivity, LoginActivity.class));
                        finishAffinity();
                        DialogUtils.dismissDialog();
                    }

                    @Override
                    public void onClickOfNegative() {
                        DialogUtils.dismissDialog();
                    }
                });
            } else if (msg.equals("Session Expired")) {
                // Reached when status is not "1" and the message is exactly Session Expired; it
                // sends the user back to login the same way the success branch does.
                DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", new AlertDialogClickListener() {
                    @Override
                    public void onClickOfPositive() {
                        startActivity(new Intent(mActivity, LoginActivity.class));
                        finishAffinity();
                        DialogUtils.dismissDialog();
                    }

                    @Override
                    public void onClickOfNegative() {
                        DialogUtils.dismissDialog();
                    }
                });
            } else {
                // Any other result keeps the user here to retry and shows the server message with
                // a dismiss-only button.
                DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", dialogButtonClickListener());
            }

        } catch (
                Exception e) {
            // Parse errors and null fields end here with only a stack trace, leaving the screen
            // unchanged.
            e.printStackTrace();
        }
    }

    /**
     * The positive button dismisses the dialog; the negative one does nothing.
     */
    private AlertDialogClickListener dialogButtonClickListener() {
        return new AlertDialogClickListener() {
            @Override
            public void onClickOfPositive() {
                DialogUtils.dismissDialog();

            }

            @Override
            public void onClickOfNegative() {

            }
        };
    }
}
