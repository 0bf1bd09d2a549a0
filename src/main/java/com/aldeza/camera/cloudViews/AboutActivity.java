/*
 * Shows app, firmware, IP and storage details for one cloud device. onCreate reads the deviceId
 * extra, and each onResume tints the storage bar and requests the firmware details. A successful
 * reply is SAX-parsed by XmlVolleyXMLParser into its public fields, which fill the views, after
 * which the status fields decide whether to show a dialog. Both back routes return to MainActivity
 * carrying the same deviceId.
 */
package com.aldeza.camera.cloudViews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldeza.camera.R;
import com.aldeza.camera.iHelper.WebAPIResponseListener;
import com.aldeza.camera.interfaces.AlertDialogClickListener;
import com.aldeza.camera.parser.XmlVolleyXMLParser;
import com.aldeza.camera.prefrences.Key;
import com.aldeza.camera.prefrences.UloPreferences;
import com.aldeza.camera.streaming.MainActivity;
import com.aldeza.camera.utils.DialogUtils;
import com.aldeza.camera.webServicesHandler.GetFirmwareVersionAPIHandler;

import java.io.BufferedReader;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AboutActivity extends Activity {
    private String TAG = AboutActivity.class.getSimpleName();
    private TextView app_version, ulo_version, ip_version, internal_storage;
    /**
     * Left as "" when the launching intent has no deviceId extra; it is still sent to the API and
     * passed back to MainActivity.
     */
    private String deviceId = "";
    private Activity mActivity;
    private ProgressBar progress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("deviceId")) {
            deviceId = intent.getExtras().getString("deviceId");
        }
        initViews();
    }

    private void initViews() {
        mActivity = this;
        app_version = findViewById(R.id.app_version);
        ulo_version = findViewById(R.id.ulo_version);
        ip_version = findViewById(R.id.ip_version);
        internal_storage = findViewById(R.id.internal_storage);
        progress = findViewById(R.id.progress);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tint and the request are skipped while DialogUtils reports a dialog showing, so
        // resuming under an open dialog does not start another request.
        if (!DialogUtils.isShowing()) {
            // A stored color of 0 counts as unset and falls back to R.color.text_color.
            if (UloPreferences.getInstance(this).getInt(Key.COLOR) != 0){
                setColor(UloPreferences.getInstance(this).getInt(Key.COLOR));
            } else {
                setColor(getResources().getColor(R.color.text_color));
            }
            // Constructed only for its effect; the reply arrives through the listener's callbacks.
            new GetFirmwareVersionAPIHandler(mActivity, deviceId, AboutAPIResponseListener(), true);
        }

    }

    // progress bar color change
    private void setColor(int color) {
        // MULTIPLY blends the chosen color with the bar's existing drawable colors.
        progress.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private WebAPIResponseListener AboutAPIResponseListener() {
        WebAPIResponseListener mListener = new WebAPIResponseListener() {
            @Override
            public void onSuccessResponse(Object... params) {
                // Only params[0] is used, and its toString() is parsed as the XML body.
                if (params != null && params.length > 0) {
                    parseAboutResponse(params);
                }
            }

            // Failures leave the views with whatever text they already had, and no message is
            // shown.
            @Override
            public void onFailureResponse(Object... params) {
            }

            @Override
            public void onOfflineResponse(Object... params) {
            }
        };
        return mListener;
    }

    private void parseAboutResponse(Object[] params) {
        try {
            BufferedReader mBufferedReader = new BufferedReader(new StringReader(params[0].toString()));
            InputSource is = new InputSource(mBufferedReader);
            XmlVolleyXMLParser mXmlVolleyXMLParser = new XmlVolleyXMLParser();

            /** Handling XML */
            SAXParserFactory mSaxParserFactory = SAXParserFactory.newInstance();
            SAXParser mSaxParser = mSaxParserFactory.newSAXParser();
            XMLReader reader = mSaxParser.getXMLReader();

            // never resolve external entities from the response
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            reader.setContentHandler(mXmlVolleyXMLParser);
            // parse runs synchronously, so the handler's fields are filled when the next lines
            // read them.
            reader.parse(is);

            // Parsing response
            String msg = mXmlVolleyXMLParser.message;
            String status = mXmlVolleyXMLParser.status;
            String deviceLiveStatus = mXmlVolleyXMLParser.deviceLiveStatus;

            // The app version is a fixed literal, not read from the package.
            app_version.setText("1.8");
            ulo_version.setText(mXmlVolleyXMLParser.version);
            ip_version.setText(mXmlVolleyXMLParser.ulo_ip);
            // The storage field is treated as a free percentage and shown as used. For example,
            // "35" shows 65 and sets progress to 65, and an empty value shows 0. A non-numeric
            // value throws NumberFormatException, which skips the dialogs below.
            int storage = 0;
            if (!mXmlVolleyXMLParser.storage.equals("")){
                storage = 100 - Integer.parseInt(mXmlVolleyXMLParser.storage);
            }
            internal_storage.setText(storage + getString(R.string.used));
            progress.setProgress(storage);


            // For a live device, a dialog appears only when status is not "1". The exact message
            // "Session Expired" leads to LoginActivity, and any other message just gets a
            // dismiss-only dialog.
            if (deviceLiveStatus.equals("1")) {
                if (!status.equalsIgnoreCase("1")) {
                    if (msg.equals("Session Expired")){
                        DialogUtils.showDialog(mActivity, msg, getString(R.string.ok),"", new AlertDialogClickListener() {
                            @Override
                            public void onClickOfPositive() {
                                Intent inten = new Intent(mActivity, LoginActivity.class);
                                inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(inten);
                                DialogUtils.dismissDialog();
                            }

                            @Override
                            public void onClickOfNegative() {
                                DialogUtils.dismissDialog();
                            }
                        });
                    }else {
                        DialogUtils.showDialog(mActivity, msg, getString(R.string.ok),
                                "", dialogButtonClickListener());
                    }
                }
            } else {
                // Any deviceLiveStatus other than "1" shows the message, and OK sends the user
                // back to DeviceListActivity.
                DialogUtils.showDialog(mActivity, msg, getString(R.string.ok),
                        "", new AlertDialogClickListener() {
                            @Override
                            public void onClickOfPositive() {
                                DialogUtils.dismissDialog();
                                Intent inten = new Intent(mActivity,
                                        DeviceListActivity.class);
                                inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(inten);
                            }

                            @Override
                            public void onClickOfNegative() {
                                DialogUtils.dismissDialog();
                            }
                        });
            }
        } catch (Exception e) {
            // Any parse or binding error is only printed, leaving the views as far as they were
            // updated.
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Starts MainActivity afresh with the deviceId and finishes this screen, rather than
        // relying on the back stack.
        Intent intent = new Intent(mActivity, MainActivity.class);
        intent.putExtra("deviceId", deviceId);
        startActivity(intent);
        finish();
    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                Intent intent = new Intent(mActivity, MainActivity.class);
                intent.putExtra("deviceId", deviceId);
                startActivity(intent);
                finish();

                break;
        }
    }

    // Dialog Button onClickListener
    private AlertDialogClickListener dialogButtonClickListener() {
        // Only the positive action dismisses the dialog; the negative action does nothing.
        AlertDialogClickListener mAlertDialogClickListener = new AlertDialogClickListener() {
            @Override
            public void onClickOfPositive() {
                DialogUtils.dismissDialog();
            }

            @Override
            public void onClickOfNegative() {

            }
        };
        return mAlertDialogClickListener;
    }
}
