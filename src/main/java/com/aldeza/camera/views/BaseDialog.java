package com.aldeza.camera.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * Base for the app's plain dialogs: onCreate shows the layout a subclass returns from
 * getDialogView and then calls its init, as BaseActivity does for screens.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    abstract int getDialogView();

    abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getDialogView());
        init();
    }
}
