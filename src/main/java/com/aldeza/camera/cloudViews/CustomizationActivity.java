/*
 * Lets the user adjust a device's eye appearance (pupil size, iris size, iris hue from a colour
 * bar, and a reflection shape) and saves the result to a server. onCreate reads the device id and
 * wires the controls, then after a delay requests the current settings. The parsed reply sets the
 * four controls and also stores them as baseline fields. Every control listener compares its value
 * with those baselines to decide whether to reveal the save button. Saving sends the controls'
 * values back, and only a successful reply copies them into the baselines, stores the picked
 * colour in preferences and hides the save button.
 */
package com.aldeza.camera.cloudViews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldeza.camera.R;
import com.aldeza.camera.iHelper.WebAPIResponseListener;
import com.aldeza.camera.interfaces.AlertDialogClickListener;
import com.aldeza.camera.parser.XmlVolleyXMLParser;
import com.aldeza.camera.prefrences.Key;
import com.aldeza.camera.prefrences.UloPreferences;
import com.aldeza.camera.seekbar.ColorSeekBar;
import com.aldeza.camera.streaming.MainActivity;
import com.aldeza.camera.utils.DialogUtils;
import com.aldeza.camera.utils.Logs;
import com.aldeza.camera.webServicesHandler.GetCustomizationDataAPIHandler;
import com.aldeza.camera.webServicesHandler.SetCustomizationDataAPIHandler;

import java.io.BufferedReader;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Acts as its own Context for the API handlers, dialogs and preferences, through the mActivity
 * field.
 */
public class CustomizationActivity extends Activity {

    /**
     * Log tag used by every Logs.showLog call in this activity.
     */
    private String TAG = CustomizationActivity.class.getSimpleName();
    private Activity mActivity;
    /**
     * Stays empty when the launching intent has no "deviceId" extra; it is passed unchanged to
     * both API handlers and back to MainActivity.
     */
    private String deviceId="";
    private TextView save;
    private ColorSeekBar iris_color_seek;
    private SeekBar pupil_seek;
    private SeekBar iris_seek;
    private SeekBar iris_type;
    /**
     * Baselines hold the last values loaded from or saved to the server, in seek-bar units: sizes
     * already shifted down by 30, type as 0 to 3, hue as a colour-bar position. Listeners compare
     * against these, and they stay 0 until a successful load.
     */
    private int irisHue;
    private int pupilSize;
    private int irisSize;
    private int irisType;
    /**
     * Last colour reported by the colour bar; it is written to preferences only after a successful
     * save.
     */
    private int colorCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuration_activity);
        Intent intent = getIntent();
        // hasExtra is checked first so getExtras() is only read when the extra is present.
        if(intent!=null && intent.hasExtra("deviceId")){
            deviceId = intent.getExtras().getString("deviceId");
        }
        // initViews must run before the progress call below, because it is what assigns mActivity.
        initViews();
        assignClicks();
        Logs.showProgress(mActivity);
        // The Handler is created on the main thread, so the fetch starts there two seconds after
        // onCreate. The handler is built with a listener that routes the reply to
        // parseCustomizationDataResponse.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new GetCustomizationDataAPIHandler(mActivity,deviceId,GetCustomizationDataAPIResponseListener(),false);
            }
        },2000);
    }

    /**
     * Besides finding the views, sets mActivity and loads the colour-bar seeds from the
     * material_colors array.
     */
    private void initViews() {
        mActivity = this;
        save = (TextView)findViewById(R.id.save);
        iris_color_seek = (ColorSeekBar) findViewById(R.id.iris_color_seek);
        pupil_seek = (SeekBar)findViewById(R.id.pupil_seek);
        iris_seek = (SeekBar)findViewById(R.id.iris_seek);
        iris_type = (SeekBar)findViewById(R.id.iris_type);
        iris_color_seek.setColorSeeds(R.array.material_colors);
    }

    private void assignClicks() {
        // Each colour change records the colour and shows and recolours the save text. It then
        // replaces the iris-size thumb with a fresh drawable before tinting both the thumb and the
        // progress track with MULTIPLY, so the iris slider mirrors the chosen colour.
        iris_color_seek.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
                Logs.showLog(TAG, "onColorChangeListener :" + color);
                Logs.showLog(TAG, "colorBarPosition :" + colorBarPosition);
                colorCode = color;
                save.setVisibility(View.VISIBLE);
                save.setTextColor(color);
                iris_seek.setThumb(getResources().getDrawable(R.drawable.seek_null));

                iris_seek.getThumb().setColorFilter(color , PorterDuff.Mode.MULTIPLY);
                iris_seek.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                // The bar position, not the colour value, is compared, since irisHue holds a bar
                // position.
                if (colorBarPosition != irisHue) {
                    save.setVisibility(View.VISIBLE);
                } else {
                    Logs.showLog(TAG, "No need to show save.");
                }
            }
        });
        // The three size and type listeners share one rule: a progress that differs from its
        // baseline shows save, while a match only logs, so save is never hidden here. fromUser is
        // ignored, so setProgress calls made by the parse code also pass through these listeners.
        pupil_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               if(progress != pupilSize){
                   save.setVisibility(View.VISIBLE);
               }else{
                   Logs.showLog(TAG, "No need to show save.");
               }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        iris_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(progress != irisSize){
                    save.setVisibility(View.VISIBLE);
                }else{
                    Logs.showLog(TAG, "No need to show save.");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        iris_type.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(progress != irisType){
                    save.setVisibility(View.VISIBLE);
                }else{
                    Logs.showLog(TAG, "No need to show save.");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * <h1>GetCustomizationDataAPIResponseListener</h1>
     * Listener for the response of the get customization data request.
     */
    private WebAPIResponseListener GetCustomizationDataAPIResponseListener() {
        // The failure and offline callbacks are empty, so only a successful reply has any effect
        // on the screen.
        WebAPIResponseListener mListener = new WebAPIResponseListener() {
            @Override
            public void onSuccessResponse(Object... object) {
                if (object != null && object.length > 0) {
                    parseCustomizationDataResponse(object);
                }
            }

            @Override
            public void onFailureResponse(Object... object) {

            }

            @Override
            public void onOfflineResponse(Object... object) {

            }
        };
        return mListener;
    }

    /**
     * <h1>parseCustomizationDataResponse</h1>
     * Parses the customization data response and applies it to the seek bars.
     */
    private void parseCustomizationDataResponse(Object[] object) {
        // Any exception from parsing, a missing field or a non-numeric value stops the update at
        // the failing step and is only printed. Fields and controls assigned before that point
        // keep their new values.
        try {
            XmlVolleyXMLParser mXmlVolleyXMLParser = null;
            String msg = "";
            String status = "";
            Logs.showLog(TAG, "*****inside parseXMLToString***" + object);
            // Only the first callback argument is used, and its toString() is treated as the whole
            // XML document.
            BufferedReader mBufferedReader = new BufferedReader(new StringReader(object[0].toString()));
            InputSource is = new InputSource(mBufferedReader);
            mXmlVolleyXMLParser = new XmlVolleyXMLParser();
            SAXParserFactory mSaxParserFactory = SAXParserFactory.newInstance();
            SAXParser mSaxParser = mSaxParserFactory.newSAXParser();
            XMLReader reader = mSaxParser.getXMLReader();
            // Called before parse so the reader's feature settings apply to this parse.
            disableExternalEntities(reader);
            reader.setContentHandler(mXmlVolleyXMLParser);
            reader.parse(is);
            msg = mXmlVolleyXMLParser.message;
            status = mXmlVolleyXMLParser.status;

            // A status of "1" means the customization fields are filled; any other status shows
            // the server's message instead.
            if (status.equalsIgnoreCase("1")) {
                // the server sends sizes offset by 30 from the seek bar progress
                pupilSize = Integer.parseInt(mXmlVolleyXMLParser.pupilsize)-30;
                irisSize = Integer.parseInt(mXmlVolleyXMLParser.irissize)-30;
                irisHue = Integer.parseInt(mXmlVolleyXMLParser.irishue);
                // Maps the reflection name to iris_type progress 0 to 3, and getIrisType performs
                // the reverse mapping. An unmatched name leaves both irisType and the seek bar
                // unchanged.
                switch (mXmlVolleyXMLParser.reflection){
                    case "none":
                        irisType = 0;
                        iris_type.setProgress(0);
                        break;
                    case "triangle":
                        irisType = 1;
                        iris_type.setProgress(1);
                        break;
                    case "circles":
                        irisType = 2;
                        iris_type.setProgress(2);
                        break;
                    case "rectangle":
                        irisType = 3;
                        iris_type.setProgress(3);
                        break;
                }
                Logs.showLog(TAG, "pupilSize :" + pupilSize + "  irisSize :" + irisSize+"  irisHue :" + irisHue);

                // Example: a server pupilsize of 50 becomes progress 20 here, and saving adds 30
                // back to send "50". The baselines were assigned above, before these calls, so the
                // listeners fired by setProgress see equal values and only log.
                pupil_seek.setProgress(pupilSize);
                iris_seek.setProgress(irisSize);
                int hue = Integer.parseInt(mXmlVolleyXMLParser.irishue);
                // irishue is used raw as a colour-bar position, with no offset.
                iris_color_seek.setColorBarPosition(hue);
                // Runs after every setProgress and setColorBarPosition call, so any save button
                // the listeners revealed during loading is hidden again.
                save.setVisibility(View.GONE);

            } else if (msg.equals("Session Expired")) {
                // On an expired session, OK opens LoginActivity with FLAG_ACTIVITY_CLEAR_TASK, and
                // the negative choice only dismisses.
                DialogUtils.showDialog(mActivity,
                        msg,
                        getString(R.string.ok),
                        "",
                        new AlertDialogClickListener() {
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

            } else {
                // Other statuses just show the server's message with an OK that only closes the
                // dialog.
                DialogUtils.showDialog(mActivity,
                        msg,
                        getString(R.string.ok),
                        "",
                        dialogButtonClickListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns off external entity resolution where the parser supports it.
     */
    private void disableExternalEntities(XMLReader reader) {
        // Turns off external general and parameter entities. A parser that rejects a feature
        // throws SAXException, which is logged, and parsing goes ahead. If the first call throws,
        // the second is skipped.
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            Logs.showLog(TAG, "External entity features not supported.");
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity with the same deviceId and finishes this screen, instead of
        // relying on the back stack.
        Intent intent = new Intent(mActivity,MainActivity.class);
        intent.putExtra("deviceId",deviceId);
        startActivity(intent);
        finish();
    }
    /**
     * Public with a single View parameter, the signature a layout's android:onClick attribute
     * requires. One switch on the view id serves back, save and the four iris-type choices.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                Intent intent = new Intent(mActivity,MainActivity.class);
                intent.putExtra("deviceId",deviceId);
                startActivity(intent);
                finish();
                break;
            case R.id.save:
                String iris_type_string=getIrisType();
                Logs.showLog(TAG,"set (pupil_seek.getProgress()"+pupil_seek.getProgress()+"  iris_seek.getProgress() "+iris_seek.getProgress());

                // The two sizes get 30 added back to undo the load offset, so progress 20 is sent
                // as "50", and the hue is sent as the colour bar's position. Baselines are not
                // touched here; that waits for a successful reply.
                new SetCustomizationDataAPIHandler(mActivity, deviceId, String.valueOf(pupil_seek.getProgress()+30),
                        String.valueOf(iris_seek.getProgress()+30),String.valueOf(iris_color_seek.getColorBarPosition()),iris_type_string, SetCustomizationDataAPIResponseListener(),true);
                break;
            // Each iris choice shows save only when it differs from the saved type, then moves the
            // iris_type bar, whose own listener applies the same comparison.
            case R.id.iris_1:
                if(irisType != 0){
                    save.setVisibility(View.VISIBLE);
                }
                iris_type.setProgress(0);
                break;
            case R.id.iris_2:
                if(irisType != 1){
                    save.setVisibility(View.VISIBLE);
                }
                iris_type.setProgress(1);
                break;
            case R.id.iris_3:
                if(irisType != 2){
                    save.setVisibility(View.VISIBLE);
                }
                iris_type.setProgress(2);
                break;
            case R.id.iris_4:
                if(irisType != 3){
                    save.setVisibility(View.VISIBLE);
                }
                iris_type.setProgress(3);
                break;
        }
    }

    /**
     * Inverse of the reflection switch in parseCustomizationDataResponse: progress 0 to 3 map to
     * none, triangle, circles and rectangle, and any other progress yields an empty string.
     */
    private String getIrisType() {
        String iris_type_string = "";
        if(iris_type.getProgress() == 0) {
            iris_type_string= "none";
        }else if(iris_type.getProgress()==1){
            iris_type_string = "triangle";
        }else if(iris_type.getProgress()==2){
            iris_type_string = "circles";
        }else if(iris_type.getProgress()==3){
            iris_type_string = "rectangle";
        }
        return iris_type_string;
    }
/**
     * <h1>SetCustomizationDataAPIResponseListener</h1>
     * Listener for the response of the set customization data request.
     */
    private WebAPIResponseListener SetCustomizationDataAPIResponseListener() {
        // As with the load listener, only onSuccessResponse does anything.
        WebAPIResponseListener mListener = new WebAPIResponseListener() {
            @Override
            public void onSuccessResponse(Object... object) {
                if (object != null && object.length > 0) {
                    parseSetCustomizationDataResponse(object);
                }
            }

            @Override
            public void onFailureResponse(Object... object) {

            }

            @Override
            public void onOfflineResponse(Object... object) {

            }
        };
        return mListener;
    }

    /**
     * <h1>parseSetCustomizationDataResponse</h1>
     * Parses the save response and redirects to the corresponding
     * activity where needed.
     */
    private void parseSetCustomizationDataResponse(Object[] object) {
        // Uses the same SAX setup as the load parser, but the handler's deviceLiveStatus is
        // checked first. It decides between the device-offline dialog and the usual status
        // handling. Exceptions are only printed.
        try {
            XmlVolleyXMLParser mXmlVolleyXMLParser = null;
            String msg = "";
            String status = "";
            Logs.showLog(TAG, "*****inside parseXMLToString***" + object);
            BufferedReader mBufferedReader = new BufferedReader(new StringReader(object[0].toString()));
            InputSource is = new InputSource(mBufferedReader);
            mXmlVolleyXMLParser = new XmlVolleyXMLParser();
            SAXParserFactory mSaxParserFactory = SAXParserFactory.newInstance();
            SAXParser mSaxParser = mSaxParserFactory.newSAXParser();
            XMLReader reader = mSaxParser.getXMLReader();
            disableExternalEntities(reader);
            reader.setContentHandler(mXmlVolleyXMLParser);
            reader.parse(is);
            msg = mXmlVolleyXMLParser.message;
            status = mXmlVolleyXMLParser.status;
            String deviceStatus = mXmlVolleyXMLParser.deviceLiveStatus;
            // deviceLiveStatus must be "1" before status is looked at; anything else shows the
            // message with an OK that leads to DeviceListActivity.
            if (deviceStatus.equals("1")) {
                if (status.equalsIgnoreCase("1")) {
                    UloPreferences uloPreferences = UloPreferences.getInstance(this);
                    // colorCode is stored only here, after the server has accepted the save.
                    uloPreferences.put(Key.COLOR, colorCode);
                    save.setVisibility(View.GONE);
                    // Copying the controls into the baselines makes later listener comparisons
                    // measure changes against what is now saved, which is why save is hidden just
                    // before.
                    pupilSize = pupil_seek.getProgress();
                    irisSize = iris_seek.getProgress();
                    irisHue = iris_color_seek.getColorBarPosition();
                    irisType = iris_type.getProgress();
                    DialogUtils.showDialog(mActivity,
                            msg,
                            getString(R.string.ok),
                            "",
                            dialogButtonClickListener());
                } else if (msg.equals("Session Expired")) {
                    DialogUtils.showDialog(mActivity,
                            msg,
                            getString(R.string.ok),
                            "",
                            new AlertDialogClickListener() {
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

                } else {
                    DialogUtils.showDialog(mActivity,
                            msg,
                            getString(R.string.ok),
                            "",
                            dialogButtonClickListener());
                }
            } else {
                // Device not live: OK dismisses the dialog and then opens DeviceListActivity with
                // FLAG_ACTIVITY_CLEAR_TASK, and the negative choice only dismisses.
                DialogUtils.showDialog(mActivity,
                        msg,
                        getString(R.string.ok),
                        "",
                        new AlertDialogClickListener() {
                            @Override
                            public void onClickOfPositive() {
                                DialogUtils.dismissDialog();
                                Intent inten = new Intent(mActivity, DeviceListActivity.class);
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
            e.printStackTrace();
        }
    }

    /**
     * <h1>dialogButtonClickListener</h1>
     * Its listener to dismiss the dialog.
     */
    private AlertDialogClickListener dialogButtonClickListener() {
        // Used wherever a dialog only needs OK to close it; the negative callback does nothing.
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
