/*
 * Shows the user's devices in a list fetched from the server and decides what a tap does from each
 * device's upgrade status and online flag. On each resume it waits two seconds behind a progress
 * indicator, clears the list and requests it again; the refresh view does the same at once.
 * Replies arrive through WebAPIResponseListener callbacks as XML text, which SAX parses into
 * DeviceModel objects or status fields that feed the adapter or a dialog. The deviceList field is
 * shared: the parse step replaces it, and the click handler reads it by the tapped position.
 */
package com.aldeza.camera.cloudViews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldeza.camera.R;
import com.aldeza.camera.adapters.DeviceListAdapter;
import com.aldeza.camera.iHelper.WebAPIResponseListener;
import com.aldeza.camera.interfaces.AlertDialogClickListener;
import com.aldeza.camera.model.DeviceModel;
import com.aldeza.camera.parser.DeviceListXMLparser;
import com.aldeza.camera.parser.XmlVolleyXMLParser;
import com.aldeza.camera.streaming.MainActivity;
import com.aldeza.camera.utils.ConstantStrings;
import com.aldeza.camera.utils.DialogUtils;
import com.aldeza.camera.utils.Logs;
import com.aldeza.camera.webServicesHandler.GetDeviceListAPIHandler;
import com.aldeza.camera.webServicesHandler.GetDownloadPercentage;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DeviceListActivity extends Activity {
    private String TAG = DeviceListActivity.class.getSimpleName();
    private ListView mDeviceList;
    private Activity mActivity;
    /**
     * Null until the first device-list reply is parsed, then replaced as a whole by each parse;
     * the click handler indexes it with the adapter position, so it must hold the same items the
     * adapter was last given.
     */
    public ArrayList<DeviceModel> deviceList;
    private DeviceListAdapter mDeviceListAdapter;
    /**
     * Label for an empty list: refresh makes it visible, and a parse that yields at least one
     * device hides it again.
     */
    private TextView noDeviceFound;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list_activity);
        mActivity = this;
        initViews();
    }

    /**
     * Binds the list to a new adapter and installs the tap handler; it runs once from onCreate,
     * after mActivity is set.
     */
    private void initViews() {
        mDeviceList = (ListView) findViewById(R.id.deviceList);
        mDeviceListAdapter = new DeviceListAdapter(mActivity);
        mDeviceList.setAdapter(mDeviceListAdapter);
        noDeviceFound = (TextView) findViewById(R.id.noDeviceFound);
        mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The upgrade status picks the action. With "00", a device whose status is 1 opens
                // MainActivity and any other device gets the offline dialog. With "01", download
                // progress is requested, and "02" and "03" show fixed firmware messages. Any other
                // value is only logged.
                if (deviceList.get(position).getDevice_upgrade_status().equals("00")) {
                    if (deviceList.get(position).getDevice_status() == 1) {
                        // ConstantStrings.URL is emptied before MainActivity starts, and only the
                        // device id is passed in the intent.
                        ConstantStrings.URL = "";
                        Intent intent = new Intent(mActivity, MainActivity.class);
                        intent.putExtra("deviceId", deviceList.get(position).getUloDeviceid());
                        startActivity(intent);
                    } else {
                        DialogUtils.showDialog(mActivity, getString(R.string.device_is_offline), getString(R.string.ok), "", dialogButtonClickListener());
                    }
                } else if (deviceList.get(position).getDevice_upgrade_status().equals("01")) {
                    // The handler object is not kept; its reply reaches parsePercentageResponse
                    // through DownloadPercentageAPIResponseListener.
                    new GetDownloadPercentage(mActivity, deviceList.get(position).getUloDeviceid(), DownloadPercentageAPIResponseListener(), true);
                } else if (deviceList.get(position).getDevice_upgrade_status().equals("02")) {
                    DialogUtils.showDialog(mActivity, getString(R.string.firmware_is_downloaded), getString(R.string.ok), "", dialogButtonClickListener());
                } else if (deviceList.get(position).getDevice_upgrade_status().equals("03")) {
                    DialogUtils.showDialog(mActivity, getString(R.string.firmware_is_installing), getString(R.string.ok), "", dialogButtonClickListener());
                } else {
                    Logs.showErrorLog(TAG, "Invalid Upgrade status.");
                }
            }
        });
    }

    /**
     * Dispatches by view id; ids other than back, refresh and addDevice do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.refresh:
                // The list is null before the first parse, so clearing is skipped then; otherwise
                // the screen is emptied while the new request runs.
                if (deviceList != null) {
                    deviceList.clear();
                    mDeviceListAdapter.RefreshList(deviceList);
                    mDeviceListAdapter.notifyDataSetChanged();
                }
                // The empty label stays visible until a reply with at least one device hides it in
                // parseXMLToString.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noDeviceFound.setVisibility(View.VISIBLE);
                    }
                });
                new GetDeviceListAPIHandler(mActivity, DeviceListAPIResponseListener(), true);
                break;
            case R.id.addDevice:
                // Adding a device leaves this screen for BleDeviceListActivity; the list is
                // fetched again in onResume when the user comes back.
                startActivity(new Intent(mActivity, BleDeviceListActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The whole reload is skipped while DialogUtils reports a dialog showing, so an open
        // dialog is not covered by the progress indicator.
        if (!DialogUtils.isShowing()) {
            Logs.showProgress(mActivity);
            // The Handler is created here on the main thread, so the runnable also runs there,
            // 2000 ms after resume; the progress shown above stays up during that wait.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (deviceList != null) {
                        deviceList.clear();
                        mDeviceListAdapter.RefreshList(deviceList);
                        mDeviceListAdapter.notifyDataSetChanged();
                    }
                    // Unlike the refresh path, this request passes false as its last argument.
                    new GetDeviceListAPIHandler(mActivity, DeviceListAPIResponseListener(), false);
                }
            }, 2000);
        }
    }

    @Override
    public void onBackPressed() {
        // Back, from the system key or the back view, asks to log out: OK opens LoginActivity and
        // finishes this screen, while Cancel only closes the dialog.
        DialogUtils.showDialog(mActivity, getString(R.string.do_you_want_to_logout), getString(R.string.ok),
                getString(R.string.cancel), new AlertDialogClickListener() {
                    @Override
                    public void onClickOfPositive() {
                        startActivity(new Intent(mActivity, LoginActivity.class));
                        finish();
                        DialogUtils.dismissDialog();
                    }

                    @Override
                    public void onClickOfNegative() {
                        DialogUtils.dismissDialog();
                    }
                });
    }

    /**
     * A new listener is built for each request. Only a success with a non-empty argument array is
     * acted on; failure and offline callbacks do nothing.
     */
    private WebAPIResponseListener DeviceListAPIResponseListener() {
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
     * Treats args[0] as the XML text. DeviceListXMLparser fills its list and message fields during
     * the parse, and that list becomes deviceList. Any exception raised along the way is only
     * printed.
     */
    private void parseXMLToString(Object... args) {
        try {
            Logs.showLog(TAG, "*****inside parseXMLToString***" + args.length);
            BufferedReader mBufferedReader = new BufferedReader(new StringReader(args[0].toString()));
            InputSource is = new InputSource(mBufferedReader);
            DeviceListXMLparser mXmlVolleyXMLParser = new DeviceListXMLparser();

            SAXParserFactory mSaxParserFactory = SAXParserFactory.newInstance();
            SAXParser mSaxParser = mSaxParserFactory.newSAXParser();

            XMLReader reader = mSaxParser.getXMLReader();
            // External general and external parameter entities are switched off on this reader
            // before the content handler is set and the parse runs.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setContentHandler(mXmlVolleyXMLParser);
            reader.parse(is);

            deviceList = mXmlVolleyXMLParser.list;
            if (deviceList.size() > 0) {
                // The label change is posted to the UI thread, but the adapter refresh below runs
                // on whatever thread called this method.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noDeviceFound.setVisibility(View.GONE);
                    }
                });
                mDeviceListAdapter.RefreshList(deviceList);
                mDeviceListAdapter.notifyDataSetChanged();
            } else {
                // When no devices come back, a message of exactly "Session Expired" gets a dialog
                // whose OK opens LoginActivity with FLAG_ACTIVITY_CLEAR_TASK. Any other message is
                // shown with a plain OK dialog.
                if (mXmlVolleyXMLParser.message.equals("Session Expired")) {
                    DialogUtils.showDialog(mActivity, mXmlVolleyXMLParser.message, getString(R.string.ok), "",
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
                    DialogUtils.showDialog(mActivity, mXmlVolleyXMLParser.message, getString(R.string.ok), "",
                            dialogButtonClickListener());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared handler for one-button dialogs: OK dismisses the DialogUtils dialog. The negative
     * callback is empty, which matches the empty second-button text passed alongside it.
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

    /**
     * Built like DeviceListAPIResponseListener, but a successful reply goes to
     * parsePercentageResponse; failure and offline replies are ignored.
     */
    private WebAPIResponseListener DownloadPercentageAPIResponseListener() {
        WebAPIResponseListener mListener = new WebAPIResponseListener() {

            @Override
            public void onSuccessResponse(Object... args) {
                if (args != null && args.length > 0) {
                    parsePercentageResponse(args);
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
     * XmlVolleyXMLParser supplies message, status, deviceLiveStatus, firmwareStatus and
     * downloadPercentage. Only when deviceLiveStatus is "1" and status is "1" (any case) does
     * firmwareStatus pick the dialog. Otherwise "Session Expired" leads to login and other replies
     * get a plain dialog. Exceptions are only printed.
     */
    private void parsePercentageResponse(Object[] args) {
        try {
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
            String status = mXmlVolleyXMLParser.status;
            if (mXmlVolleyXMLParser.deviceLiveStatus.equals("1")) {
                if (status.equalsIgnoreCase("1")) {
                    // The default branch takes every firmware status except "00", "02" and "03".
                    // For example, "01" with downloadPercentage 40 shows the downloading text
                    // followed by " (40% download completed)". Placing default among the cases
                    // does not change how cases match.
                    switch (mXmlVolleyXMLParser.firmwareStatus) {
                        case "00":
                            DialogUtils.showDialog(mActivity, getString(R.string.refresh_the_device_list), getString(R.string.ok), "", dialogButtonClickListener());
                            break;
                        default:
                            DialogUtils.showDialog(mActivity, getString(R.string.firmware_is_downloading) + " (" + mXmlVolleyXMLParser.downloadPercentage + "% download completed)", getString(R.string.ok), "", dialogButtonClickListener());
                            break;
                        case "02":
                            // For "02" here and "03" below, OK asks for the device list again, so
                            // parseXMLToString redraws the list with the new statuses before the
                            // dialog is dismissed.
                            DialogUtils.showDialog(mActivity, getString(R.string.firmware_is_downloaded), getString(R.string.ok), "", new AlertDialogClickListener() {
                                @Override
                                public void onClickOfPositive() {
                                    new GetDeviceListAPIHandler(mActivity, DeviceListAPIResponseListener(), true);
                                    DialogUtils.dismissDialog();
                                }

                                @Override
                                public void onClickOfNegative() {
                                    DialogUtils.dismissDialog();
                                }
                            });
                            break;
                        case "03":
                            DialogUtils.showDialog(mActivity, getString(R.string.firmware_is_installing), getString(R.string.ok), "", new AlertDialogClickListener() {
                                @Override
                                public void onClickOfPositive() {
                                    new GetDeviceListAPIHandler(mActivity, DeviceListAPIResponseListener(), true);
                                    DialogUtils.dismissDialog();
                                }

                                @Override
                                public void onClickOfNegative() {
                                    DialogUtils.dismissDialog();
                                }
                            });
                            break;
                    }
                } else if (msg.equals("Session Expired")) {
                    DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", new AlertDialogClickListener() {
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
                    DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", dialogButtonClickListener());
                }
            } else {
                // When deviceLiveStatus is not "1", any message other than "Session Expired" is
                // replaced by the refresh-the-list text.
                if (msg.equals("Session Expired")) {
                    DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", new AlertDialogClickListener() {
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
                    DialogUtils.showDialog(mActivity, getString(R.string.refresh_the_device_list), getString(R.string.ok), "", dialogButtonClickListener());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
