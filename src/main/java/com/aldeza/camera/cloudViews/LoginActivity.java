/*
 * Collects an email and password, optionally stores them in UloPreferences as remembered
 * credentials, and submits them through LoginAPIHandler. onResume refills the fields from those
 * preferences and restores the remember toggle. onClick validates the input and starts the
 * request. The listener from LoginAPIResponseListener passes the first response object to
 * parseXMLToString, which reads status, message and tokens through XmlVolleyXMLParser. On success
 * it stores the user id, user token and session token, then opens ResetOTPPassword or
 * DeviceListActivity depending on the message. remember_me_selected is the shared state that links
 * the toggle, the tinting in setColor and what gets saved.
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
import android.widget.TextView;

import com.aldeza.camera.ModeSelectionActivity;
import com.aldeza.camera.R;
import com.aldeza.camera.iHelper.WebAPIResponseListener;
import com.aldeza.camera.interfaces.AlertDialogClickListener;
import com.aldeza.camera.parser.XmlVolleyXMLParser;
import com.aldeza.camera.prefrences.Key;
import com.aldeza.camera.prefrences.UloPreferences;
import com.aldeza.camera.utils.ConstantStrings;
import com.aldeza.camera.utils.DialogUtils;
import com.aldeza.camera.webServicesHandler.LoginAPIHandler;

import java.io.BufferedReader;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class LoginActivity extends Activity {

    private TextView log_in;
    private EditText email, password;
    private ImageView remember_me;
    /**
     * Held so anonymous listeners and dialog callbacks can pass this activity as a Context without
     * qualifying this.
     */
    private Activity mActivity;
    private String TAG = LoginActivity.class.getSimpleName();
    /**
     * True while the remember toggle is on. onClick flips it, and onResume sets it when a stored
     * email exists. It decides whether credentials are written or removed at login and whether
     * setColor fills the toggle.
     */
    private boolean remember_me_selected = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mActivity = this;
        // Views must be bound here before onResume runs, because onResume and setColor dereference
        // these fields.
        initViews();
    }

    private void initViews() {
        remember_me = findViewById(R.id.remember_me);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        log_in = findViewById(R.id.log_in);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills the fields from stored credentials each time the screen returns, so values saved
        // by a remembered login reappear after coming back from another screen.
        email.setText(UloPreferences.getInstance(LoginActivity.this).getString(Key.USER_EMAIL));
        password.setText(UloPreferences.getInstance(LoginActivity.this).getString(Key.USER_PASSWORD));
        if (email != null) {
            // Places the cursor after the restored text; for example, a 12-character email leaves
            // the cursor at index 12.
            email.setSelection(email.getText().toString().length());
        }
        if (password != null) {
            password.setSelection(password.getText().toString().length());
        }
        // A stored email is taken to mean remember was chosen last time, so the toggle is shown
        // selected and setColor below tints its fill.
        if (UloPreferences.getInstance(LoginActivity.this).getString(Key.USER_EMAIL) != null) {
            remember_me_selected = true;
            remember_me.setBackground(getResources().getDrawable(R.drawable.login_selected_radio_btn));
        }
        // Must run after the toggle background is replaced, since setColor recolors whatever
        // drawable remember_me currently has.
        setColor(getResources().getColor(R.color.text_color));
    }

    @Override
    public void onBackPressed() {
        // Back always leads to ModeSelectionActivity and finishes this screen rather than
        // returning to whatever was beneath it.
        startActivity(new Intent(mActivity, ModeSelectionActivity.class));
        finish();

    }

    /**
     * Applies one color as a 2-pixel stroke on the log in button, as the fill of the remember
     * toggle when selected, and as the text color of both fields. Both backgrounds must be
     * GradientDrawable or the casts throw ClassCastException.
     */
    private void setColor(int color) {
        ((GradientDrawable) log_in.getBackground()).setStroke(2, color);
        if (remember_me_selected) {
            GradientDrawable remember_meBackground = (GradientDrawable) remember_me.getBackground();
            remember_meBackground.setColor(color);
        }

        email.setTextColor(color);
        password.setTextColor(color);

    }

    /**
     * Dispatches on the clicked view's id; ids not listed fall through with no effect.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.remember_me:
                // Toggles the state and swaps the drawable. Unlike onResume, this path does not
                // call setColor, so the new background keeps its own colors.
                if (!remember_me_selected) {
                    remember_me_selected = true;
                    remember_me.setBackground(getResources().getDrawable(R.drawable.selected_radio_btn));
                } else {
                    remember_me_selected = false;
                    remember_me.setBackground(getResources().getDrawable(R.drawable.blank_radio_btn));
                }
                break;
            case R.id.log_in:

                // Validation order is email, then password. An empty email reports only the email
                // message even if the password is also empty.
                if (email.getText().toString().length() > 0) {
                    if (password.getText().toString().length() > 0) {
                        // Credentials are saved or erased before the request is sent, so the
                        // choice takes effect even if the login later fails or times out.
                        if (remember_me_selected) {
                            UloPreferences uloPreferences = UloPreferences.getInstance(LoginActivity.this);
                            uloPreferences.put(Key.USER_EMAIL, email.getText().toString());
                            uloPreferences.put(Key.USER_PASSWORD, password.getText().toString());
                        } else {
                            UloPreferences uloPreferences = UloPreferences.getInstance(LoginActivity.this);
                            uloPreferences.remove(Key.USER_EMAIL, Key.USER_PASSWORD);
                        }
                        // Shared with ResetPassword, which prefills its email field from this
                        // value.
                        ConstantStrings.EMAIL = email.getText().toString();
                        // The listener built below is handed to the handler, and parseXMLToString
                        // only runs when its onSuccessResponse is called.
                        new LoginAPIHandler(mActivity, email.getText().toString(), password.getText().toString(), LoginAPIResponseListener(), true);

                    } else {
                        DialogUtils.showDialog(mActivity, getString(R.string.please_enter_the_password), getString(R.string.ok), "", dialogButtonClickListener());
                    }
                } else {
                    DialogUtils.showDialog(mActivity, getString(R.string.please_enter_the_email_address), getString(R.string.ok), "", dialogButtonClickListener());
                }
                break;
            case R.id.forgot_pass:
                startActivity(new Intent(mActivity, ForgotPassword.class));
                break;
            case R.id.sign_up:
                startActivity(new Intent(mActivity, SignUpActivity.class));
                break;
        }
    }

    /**
     * Buttons for validation and error dialogs: the positive one just dismisses, and the negative
     * one does nothing.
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

    private WebAPIResponseListener LoginAPIResponseListener() {
        WebAPIResponseListener mListener = new WebAPIResponseListener() {
            @Override
            public void onSuccessResponse(Object... response) {

                // Only a non-empty result is parsed; a null or empty array produces no dialog and
                // no navigation.
                if (response != null && response.length > 0) {
                    parseXMLToString(response);
                }
            }

            @Override
            public void onFailureResponse(Object... error) {
                // Every failure callback is reported as a request timeout, whatever error objects
                // are passed.
                DialogUtils.showDialog(mActivity, getString(R.string.request_timeout), getString(R.string.ok), "", dialogButtonClickListener());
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

            // Only the first response element is parsed, through its toString.
            BufferedReader mBufferedReader = new BufferedReader(new StringReader(response[0].toString()));
            InputSource is = new InputSource(mBufferedReader);

            XmlVolleyXMLParser mXmlVolleyXMLParser = new XmlVolleyXMLParser();
            SAXParserFactory mSaxParserFactory = SAXParserFactory.newInstance();
            SAXParser mSaxParser = mSaxParserFactory.newSAXParser();
            XMLReader reader = mSaxParser.getXMLReader();
            // Do not resolve external entities from the response
            try {
                // If the reader does not recognize or support either feature, setFeature throws a
                // SAXException subclass, which is ignored so parsing continues with the reader's
                // default entity handling.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            reader.setContentHandler(mXmlVolleyXMLParser);
            reader.parse(is);
            // The parser's fields are read only after parse has returned.
            String data = mXmlVolleyXMLParser.data;
            String msg = mXmlVolleyXMLParser.message;
            String otp = mXmlVolleyXMLParser.otp;
            String user_id = mXmlVolleyXMLParser.user_id;
            String user_token = mXmlVolleyXMLParser.user_token;
            String status = mXmlVolleyXMLParser.status;

            // Status "1" is the success branch; any other value clears remembered credentials and
            // shows the server message. A null status throws inside the try and ends in the catch,
            // so nothing is shown.
            if (status.equals("1")) {
                // The message is compared with the set_new_password string resource, so this
                // branch needs the server text to match that resource exactly in the current
                // locale.
                if (msg.equals(getString(R.string.set_new_password))) {
                    UloPreferences uloPreferences = UloPreferences.getInstance(LoginActivity.this);
                    uloPreferences.put(Key.USER_ID, user_id);
                    uloPreferences.put(Key.USER_TOKEN, user_token);
                    uloPreferences.put(Key.SESSION_TOKEN, data);
                    Intent intent = new Intent(mActivity, ResetOTPPassword.class);
                    // The remember choice is forwarded as an extra. ResetOTPPassword reads it
                    // through getExtras in onCreate, so this extra must stay present.
                    intent.putExtra("remember", remember_me_selected);
                    startActivity(intent);
                } else {
                    UloPreferences uloPreferences = UloPreferences.getInstance(LoginActivity.this);
                    uloPreferences.put(Key.USER_ID, user_id);
                    uloPreferences.put(Key.USER_TOKEN, user_token);
                    uloPreferences.put(Key.SESSION_TOKEN, data);
                    startActivity(new Intent(mActivity, DeviceListActivity.class));
                }
            } else {
                UloPreferences uloPreferences = UloPreferences.getInstance(LoginActivity.this);
                // Removed even when remember is on, so a rejected login leaves no credentials for
                // onResume to refill.
                uloPreferences.remove(Key.USER_EMAIL, Key.USER_PASSWORD);
                DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", dialogButtonClickListener());
            }

        } catch (Exception e) {
            // Parser setup errors, parse errors and missing fields all end here with only a stack
            // trace, so the user sees no dialog.
            e.printStackTrace();
        }
    }
}
