/*
 * Lets the user set a new password for the email captured at login, and submits only the password
 * through ResetPasswordAPIHandler. The email field is prefilled from ConstantStrings.EMAIL, which
 * LoginActivity sets on each login attempt. The deviceId extra received in onCreate is passed back
 * to MainActivity under the same key on both the on-screen back button and the system back. A
 * successful response, read through XmlVolleyXMLParser in parseXMLToString, shows the server
 * message. On OK it erases remembered credentials and restarts LoginActivity as the only screen.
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
import com.aldeza.camera.prefrences.Key;
import com.aldeza.camera.prefrences.UloPreferences;
import com.aldeza.camera.streaming.MainActivity;
import com.aldeza.camera.utils.ConstantStrings;
import com.aldeza.camera.utils.DialogUtils;
import com.aldeza.camera.utils.Logs;
import com.aldeza.camera.webServicesHandler.ResetPasswordAPIHandler;

import java.io.BufferedReader;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ResetPassword extends Activity {

    private Activity mActivity;
    private EditText email, password;
    private TextView resetPassword;
    private String TAG = ResetPassword.class.getSimpleName();
    /**
     * Empty unless the launching Intent carries deviceId; whatever value is held is passed to
     * MainActivity when leaving.
     */
    private String deviceId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        mActivity = this;
        Intent intent = getIntent();
        // hasExtra guards the lookup, so launching without the extra keeps the empty default
        // instead of failing.
        if (intent != null) {
            if (intent.hasExtra("deviceId")) {
                deviceId = intent.getExtras().getString("deviceId");
            }
        }

        initviews();
    }

    private void initviews() {
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        resetPassword = findViewById(R.id.resetPassword);
        // Shows the email from the last login attempt in this process; it is not sent with the
        // request.
        email.setText(ConstantStrings.EMAIL);
    }

    public void onClick(View view) {

        switch (view.getId()) {
            // The on-screen back button and onBackPressed build the same Intent, so a change to
            // the extras must be made in both places.
            case R.id.back:
                Intent intent = new Intent(mActivity, MainActivity.class);
                intent.putExtra("deviceId", deviceId);
                startActivity(intent);
                finish();

                break;
            case R.id.resetPassword:
                // Only emptiness is checked here, unlike ResetOTPPassword, which also applies
                // SignUpActivity.isPasswordValid.
                if (password.getText().toString().length() > 0) {
                    // This activity and a new listener go to the handler; parseXMLToString runs
                    // only when that listener's onSuccessResponse fires.
                    new ResetPasswordAPIHandler(this, password.getText().toString(), ResetPasswordAPIListener(), true);
                } else {
                    DialogUtils.showDialog(this, getString(R.string.please_enter_the_password), getString(R.string.ok), "", dialogButtonClickListener());
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A stored value of 0, which is fully transparent in ARGB, counts as unset and falls back
        // to the text_color resource.
        if (UloPreferences.getInstance(ResetPassword.this).getInt(Key.COLOR) != 0) {
            setColor(UloPreferences.getInstance(ResetPassword.this).getInt(Key.COLOR));
        } else {
            setColor(getResources().getColor(R.color.text_color));
        }
    }

    /**
     * The button background must be a GradientDrawable for the cast. It gets a 2-pixel stroke, and
     * both fields get the same text color.
     */
    private void setColor(int color) {

        ((GradientDrawable) resetPassword.getBackground()).setStroke(2, color);

        email.setTextColor(color);
        password.setTextColor(color);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(mActivity, MainActivity.class);
        intent.putExtra("deviceId", deviceId);
        startActivity(intent);
        finish();
    }

    private WebAPIResponseListener ResetPasswordAPIListener() {
        WebAPIResponseListener mListener = new WebAPIResponseListener() {
            @Override
            public void onSuccessResponse(Object... response) {

                if (response != null && response.length > 0) {
                    parseXMLToString(response);
                }
            }

            // Failure and offline callbacks do nothing, so those results leave the screen without
            // a dialog.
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
                // If the reader rejects either feature, the SAXException subclass is ignored and
                // parsing goes ahead.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            reader.setContentHandler(mXmlVolleyXMLParser);
            reader.parse(is);
            String msg = mXmlVolleyXMLParser.message;
            String status = mXmlVolleyXMLParser.status;

            // Any status other than "1" shows the server message and stays here. A null status
            // throws into the catch below and shows nothing.
            if (status.equalsIgnoreCase("1")) {
                DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", new AlertDialogClickListener() {
                    @Override
                    public void onClickOfPositive() {

                        UloPreferences uloPreferences = UloPreferences.getInstance(ResetPassword.this);
                        // Stored credentials are erased before returning to login, so onResume
                        // there cannot refill the old password.
                        uloPreferences.remove(Key.USER_EMAIL, Key.USER_PASSWORD);

                        startActivity(new Intent(ResetPassword.this, LoginActivity.class));
                        // Because LoginActivity is started first, finishAffinity leaves it as the
                        // only activity in this task.
                        finishAffinity();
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

        } catch (
                Exception e) {
            // Parse errors end here with only a stack trace and no dialog.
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
