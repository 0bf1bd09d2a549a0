/*
 * Collects an email, a password, its confirmation and a policy toggle, and registers the user once
 * every check passes. The email and password go to SignUpAPIHandler together with a listener; the
 * listener's success callback parses the XML reply with SAX into the fields of XmlVolleyXMLParser.
 * A status of "1" shows the server message, and its OK button opens LoginActivity and finishes
 * this screen; any other status just shows the message. The policy flag is the only state shared
 * between clicks: the radio tap sets it and the sign-up tap reads it.
 */
package com.aldeza.camera.cloudViews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.aldeza.camera.R;
import com.aldeza.camera.iHelper.WebAPIResponseListener;
import com.aldeza.camera.interfaces.AlertDialogClickListener;
import com.aldeza.camera.parser.XmlVolleyXMLParser;
import com.aldeza.camera.utils.DialogUtils;
import com.aldeza.camera.utils.Logs;
import com.aldeza.camera.webServicesHandler.SignUpAPIHandler;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SignUpActivity extends Activity {

    private String TAG = LoginActivity.class.getSimpleName();
    private Activity mActivity;
    private ImageView sign_up_policy_radio;
    private EditText email, password, confirmPassword;
    /**
     * Starts false, so sign-up is refused until the radio has been tapped once; each later tap
     * flips it and swaps the radio's background drawable.
     */
    private boolean sign_up_policy_selected = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // The views must be bound here, because onResume runs after onCreate and setColor
        // dereferences them.
        initViews();
    }

    private void initViews() {

        mActivity = this;
        sign_up_policy_radio = findViewById(R.id.sign_up_policy_radio);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        confirmPassword = findViewById(R.id.confirmPassword);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the colour is reapplied each time the screen returns to the
        // foreground.
        setColor(getResources().getColor(R.color.text_color));
    }

    private void setColor(int color){

        // Outlines the radio's background 2 pixels wide in the given colour and tints the text of
        // the three fields the same colour.
        GradientDrawable gradientDrawable = (GradientDrawable) sign_up_policy_radio.getBackground();
        gradientDrawable.setStroke(2, color);
        email.setTextColor(color);
        password.setTextColor(color);
        confirmPassword.setTextColor(color);
    }

    public void onClick(View view) {

        // Dispatches by view id; a click from any other id falls through and does nothing.
        switch (view.getId()) {

            case R.id.back:
                onBackPressed();
                break;

            case R.id.sign_up:

                // The checks run in a fixed order and only the first failure shows a dialog. For
                // example, an empty email with every other field filled shows only the email
                // message. A field holding just a space has length 1 and passes its emptiness
                // check.
                if (email.getText().toString().length() > 0) {

                    if (password.getText().toString().length() > 0) {

                        if (confirmPassword.getText().toString().length() > 0) {

                            // Only the password field is checked against the pattern; the
                            // confirmation then only has to be equal to it.
                            if (isPasswordValid(password.getText().toString())) {

                                if (password.getText().toString().equals(confirmPassword.getText().toString())) {

                                    if (sign_up_policy_selected) {

                                        // No reference to the handler is kept; its result comes
                                        // back only through the listener built by
                                        // SingnpAPIResponseListener.
                                        new SignUpAPIHandler(mActivity, email.getText().toString(), password.getText().toString(), SingnpAPIResponseListener(), true);

                                    } else
                                        DialogUtils.showDialog(mActivity, getString(R.string.please_select_the_privacy_policy_field), getString(R.string.ok), "", dialogButtonClickListener());

                                } else
                                    DialogUtils.showDialog(mActivity, getString(R.string.password_and_confirm_password_not_same), getString(R.string.ok), "", dialogButtonClickListener());

                            } else
                                DialogUtils.showDialog(mActivity, getString(R.string.password_must_contain_one_digit_and_one_special_character), getString(R.string.ok), "", dialogButtonClickListener());

                        } else
                            DialogUtils.showDialog(mActivity, getString(R.string.please_enter_the_confirm_password), getString(R.string.ok), "", dialogButtonClickListener());

                    } else
                        DialogUtils.showDialog(mActivity, getString(R.string.please_enter_the_password), getString(R.string.ok), "", dialogButtonClickListener());

                } else
                    DialogUtils.showDialog(mActivity, getString(R.string.please_enter_the_email_address), getString(R.string.ok), "", dialogButtonClickListener());

                break;

            case R.id.sign_up_policy_radio:

                if (!sign_up_policy_selected) {

                    sign_up_policy_selected = true;
                    sign_up_policy_radio.setBackground(getResources().getDrawable(R.drawable.selected_radio_btn));

                } else {

                    sign_up_policy_selected = false;
                    sign_up_policy_radio.setBackground(getResources().getDrawable(R.drawable.blank_radio_btn));
                }
                break;
        }
    }

    private WebAPIResponseListener SingnpAPIResponseListener() {

        WebAPIResponseListener mListener = new WebAPIResponseListener() {
            @Override
            public void onSuccessResponse(Object... response) {

                // Only a non-empty response is parsed; parseXMLToString reads just its first
                // element.
                if (response != null && response.length > 0) {

                    parseXMLToString(response);
                }
            }

            @Override
            public void onFailureResponse(Object... response) {

            }

            @Override
            public void onOfflineResponse(Object... response) {

            }
        };

        return mListener;
    }

    private void parseXMLToString(Object... response) {

        try {
            Logs.showLog(TAG, "*****inside parseXMLToString***" + response);

            // The first response element is turned into text with toString and read as the XML
            // document.
            BufferedReader mBufferedReader = new BufferedReader(new StringReader(response[0].toString()));
            InputSource is = new InputSource(mBufferedReader);

            XmlVolleyXMLParser mXmlVolleyXMLParser = new XmlVolleyXMLParser();

            SAXParserFactory mSaxParserFactory = SAXParserFactory.newInstance();
            SAXParser mSaxParser = mSaxParserFactory.newSAXParser();
            XMLReader reader = mSaxParser.getXMLReader();
            // Resolve every external entity to empty content so the response cannot pull in outside resources
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            reader.setContentHandler(mXmlVolleyXMLParser);
            reader.parse(is);

            // These fields are read after parse returns, once the content handler has filled them
            // from the document.
            String data = mXmlVolleyXMLParser.data;
            String msg = mXmlVolleyXMLParser.message;
            String otp = mXmlVolleyXMLParser.otp;
            String user_id = mXmlVolleyXMLParser.user_id;
            String user_token = mXmlVolleyXMLParser.user_token;
            String status = mXmlVolleyXMLParser.status;

            if (status.equals("1")) {

                DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", new AlertDialogClickListener() {
                    @Override
                    public void onClickOfPositive() {

                        DialogUtils.dismissDialog();
                        // Finishing here takes the sign-up screen off the back stack, so going
                        // back from the login screen leaves it.
                        startActivity(new Intent(mActivity, LoginActivity.class));
                        finish();
                    }

                    @Override
                    public void onClickOfNegative() {
                        DialogUtils.dismissDialog();
                    }
                });

            } else
                DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", dialogButtonClickListener());

        } catch (Exception e) {
            // Any failure while parsing or reading the reply is only printed, and no dialog is
            // shown to the user.
            e.printStackTrace();
        }
    }

    public static boolean isPasswordValid(String password) {

        // Needs 6 to 20 characters, taken only from letters, digits and !@#$%^&*, with at least
        // one digit and at least one of those symbols. For example, "abc12!" matches. "abcdef1"
        // fails because it has no symbol, "ab1!" is too short, and "abc 1!x" fails because of the
        // space.
        String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[!@#$%^&*])[a-zA-Z0-9!@#$%^&*]{6,20}$";

        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);

        Matcher m = pattern.matcher(password);
        return m.matches();
    }

    private AlertDialogClickListener dialogButtonClickListener() {

        // Each call returns a new listener. Positive only closes the dialog, and negative does
        // nothing.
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
