/*
 * Setup step that controls the Next button by whether a device is connected, and handles a lost
 * connection. Without a true "enable" extra, Next starts disabled and UloUpDownPresenter starts
 * searching; enableNextButton later turns the button on or off. A lost connection goes through the
 * ULO_UPSIDE_DOWN broadcast, which this activity's own receiver turns into an alert whose button
 * closes the screen. Going back resets the presenter, stops searching and disconnects the device
 * held by BluetoothFragment.
 */
package com.aldeza.camera.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldeza.camera.R;
import com.aldeza.camera.fonts.TextViewFontLight;
import com.aldeza.camera.interfaces.IUloScreen;
import com.aldeza.camera.presenters.UloUpDownPresenter;
import com.aldeza.camera.utils.DialogType;
import com.aldeza.camera.utils.MyCustomDialog;

public class UloSetupScreen extends BaseActivity implements IUloScreen, MyCustomDialog
        .DialogListener {

    private LinearLayout nextButton;
    private TextViewFontLight nextText;
    private UloUpDownPresenter presenter = null;
    private ImageView rightArrow;

    @Override
    int getLayoutView() {
        return R.layout.activity_ulo_setup_screen;
    }

    /**
     * Without a connection, disconnected sends the same broadcast used for a drop on this screen,
     * so both cases end in the alert.
     */
    @Override
    public void onNextClick(View view) {
        if (presenter.checkConnection()) {
            Intent intent = new Intent(UloSetupScreen.this, MainActivity.class);
            startActivity(intent);
        } else {
            disconnected();
        }
    }

    /**
     * The disconnect alert's only button closes this screen.
     */
    @Override
    public void singleButtonClicked(int id, DialogInterface dialog) {
        super.singleButtonClicked(id, dialog);
        finish();
    }

    /**
     * Same teardown as onBackPressed: reset the presenter, stop searching and disconnect the
     * device before leaving.
     */
    public void onPreClick(View view) {
        presenter.reset();
        presenter.startSearching(false);
        BluetoothFragment.getInstance().disconnectDevice();
        finish();
    }


    /**
     * Receives the "ULO_UPSIDE_DOWN" broadcast, which disconnected also sends. It is registered
     * only between onResume and onPause, so a broadcast sent while paused shows no alert.
     */
    BroadcastReceiver disconnectBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                public void run() {
                    MyCustomDialog myCustomDialog = new MyCustomDialog();
                    myCustomDialog.registerContext(UloSetupScreen.this);
                    myCustomDialog.showAlertDialog(0,
                            getString(R.string.ok), getString(R.string.cancel),
                            DialogType.ALERT, getString(R.string.msg_ble_disconnect),
                            UloSetupScreen.this);
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(disconnectBroadcast, new IntentFilter("ULO_UPSIDE_DOWN"));
    }

    /**
     * Pairs with the registration in onResume. The two lifecycle calls alternate, so the receiver
     * is registered whenever this runs.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (disconnectBroadcast != null) {
            unregisterReceiver(disconnectBroadcast);
        }
    }

    @Override
    void init() {
        nextButton = (LinearLayout) findViewById(R.id.next_button);
        nextText = (TextViewFontLight) findViewById(R.id.next_text);
        rightArrow = (ImageView) findViewById(R.id.left_arrow);

        // The extra defaults to false, so a caller must pass true to get an enabled Next button at
        // once.
        boolean enableNext = getIntent().getBooleanExtra("enable", false);

        presenter = new UloUpDownPresenter(this);

        if (!enableNext) {
            nextButton.setEnabled(false);
            nextText.setTextColor(getResources().getColor(R.color.next_disable));
            rightArrow.setImageResource(R.mipmap.left_arrow_disable);
            presenter.startSearching(true);
        } else {
            nextButton.setEnabled(true);
            nextText.setTextColor(getResources().getColor(R.color.colorAccent));
            rightArrow.setImageResource(R.mipmap.left_arrow);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        presenter.reset();
        presenter.startSearching(false);
        BluetoothFragment.getInstance().disconnectDevice();
    }

    /**
     * May be called off the UI thread, so the view changes are posted with runOnUiThread. Enabling
     * also makes the button background transparent; disabling only greys the text and arrow.
     */
    @Override
    public void enableNextButton(final boolean isEnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nextButton.setEnabled(isEnable);
                if (isEnable) {
                    nextText.setTextColor(ContextCompat.getColor(UloSetupScreen.this, R.color
                            .colorAccent));
                    nextButton.setBackgroundColor(getResources().getColor
                            (android.R.color.transparent));
                    rightArrow.setImageResource(R.mipmap.left_arrow);
                } else {
                    nextText.setTextColor(getResources().getColor(R.color.next_disable));
                    rightArrow.setImageResource(R.mipmap.left_arrow_disable);
                }
            }
        });

    }

    /**
     * Sends the broadcast instead of showing the dialog directly, so the alert appears only while
     * the receiver is registered, that is, while this screen is resumed.
     */
    @Override
    public void disconnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(new Intent("ULO_UPSIDE_DOWN"));
            }
        });
    }
}
