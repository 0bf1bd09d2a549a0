/*
 * Dialog that supplies the bluetooth_dialog layout to BaseDialog; its init and click handler are
 * empty, so it only shows that layout.
 */
package com.aldeza.camera.views;

import android.content.Context;
import android.view.View;

import com.aldeza.camera.R;

public class BluetoothListDialog extends BaseDialog implements View.OnClickListener
{
    public BluetoothListDialog(Context context) {
        super(context);
    }

    @Override
    int getDialogView() {
        return R.layout.bluetooth_dialog;
    }

    @Override
    void init() {

    }

    @Override
    public void onClick(View view) {

    }
}
