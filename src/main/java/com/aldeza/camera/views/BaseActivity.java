/*
 * Abstract base for the app's screens: onCreate inflates the layout id a subclass returns from
 * getLayoutView and then calls its init, so subclasses look up their views inside init. It also
 * wraps the shared ProgressBarDialogBox so that show and hide calls made from any thread are
 * posted to the UI thread. It gives empty MyCustomDialog.DialogListener callbacks that subclasses
 * override as needed.
 */
package com.aldeza.camera.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.aldeza.camera.utils.MyCustomDialog;
import com.aldeza.camera.utils.ProgressBarDialogBox;

public abstract class BaseActivity extends AppCompatActivity implements MyCustomDialog.DialogListener{




    /**
     * Hides keyboard
     */
    protected void hideSoft() {
        // The focused view supplies the window token; with no focused view there is nothing to
        // hide and the call does nothing.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    abstract void init();

    abstract int getLayoutView();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before init, because init looks up views that exist only once
        // the layout is inflated.
        setContentView(getLayoutView());
        init();
    }

    /**
     * This method contains onclick of next view
     * @param view indicates the clicked view
     */
    public abstract void onNextClick(View view);

    /**
     * shows progressbar
     */
    void showProgress(String message) {
        // Posted through runOnUiThread so presenter callbacks on background threads can call it;
        // passes true where showProgressNotAnimated passes false.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBarDialogBox.show(BaseActivity.this,true);
            }
        });
    }


    void showProgressNotAnimated(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBarDialogBox.show(BaseActivity.this,false);
            }
        });
    }
    /**
     * hides progressbar
     */
    void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBarDialogBox.hide();
            }
        });

    }

    /**
     * Empty by default so a subclass overrides only the dialog buttons it uses.
     */
    @Override
    public void positiveButtonClicked(int id, DialogInterface dialog) {

    }

    @Override
    public void negativeButtonClicked(int id, DialogInterface dialog) {

    }

    @Override
    public void singleButtonClicked(int id, DialogInterface dialog) {

    }
}
