/*
 * Shows custom dialogs from static state, so at most one dialog of each kind is open. showDialog,
 * dismissDialog and isShowing share mAlertDialog, while infoDialog uses its own mInfoDialog.
 * Opening another dialog of the same kind first dismisses the previous one.
 */
package com.aldeza.camera.utils;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.aldeza.camera.R;
import com.aldeza.camera.interfaces.AlertDialogClickListener;

public class DialogUtils {

    private static Dialog mAlertDialog;
    private static Dialog mInfoDialog;


    public static void showDialog(final Activity mActivity, final String title, final String positiveBtnText, final String negativeBtnText,
                                  final AlertDialogClickListener mAlertDialogClickListener) {
        // Posting to the UI thread lets background threads call this method. Because the work runs
        // later, mAlertDialog is not yet replaced when the method returns, so isShowing called
        // right afterwards may still be false.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if ((mAlertDialog != null && mAlertDialog.isShowing())) {
                    mAlertDialog.dismiss();
                }

                mAlertDialog = new Dialog(mActivity);
                mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mAlertDialog.setContentView(R.layout.alert_dialog);
                // Back presses and outside taps cannot close this dialog; only the negative button
                // or dismissDialog can.
                mAlertDialog.setCancelable(false);
                TextView positiveBtn = (TextView) mAlertDialog.findViewById(R.id.positiveBtn);
                TextView negativeBtn = (TextView) mAlertDialog.findViewById(R.id.negativeBtn);
                TextView msg_text = (TextView) mAlertDialog.findViewById(R.id.title);

                msg_text.setText(title);
                // An empty negativeBtnText hides the second button. The argument must be non-null
                // because equals is called on it.
                if (negativeBtnText.equals("")) {
                    negativeBtn.setVisibility(View.GONE);
                }

                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The positive button does not dismiss the dialog, so the listener has to
                        // call dismissDialog when it is done.
                        mAlertDialogClickListener.onClickOfPositive();

                    }
                });

                negativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mAlertDialog.dismiss();

                        mAlertDialogClickListener.onClickOfNegative();
                    }
                });
                mAlertDialog.show();
            }
        });

    }


    public static void dismissDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            try {
                mAlertDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isShowing() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Runs on the caller's thread, unlike showDialog, and renders title as HTML markup. This
     * dialog can be closed by a back press or an outside tap.
     */
    public static void infoDialog(Activity mActivity,String title) {

        if ((mInfoDialog != null && mInfoDialog.isShowing())) {
            mInfoDialog.dismiss();
        }

        mInfoDialog = new Dialog(mActivity);
        mInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mInfoDialog.setContentView(R.layout.info_layout);
        mInfoDialog.setCancelable(true);

        TextView subTitle = (TextView) mInfoDialog.findViewById(R.id.sub_title);

        subTitle.setText(Html.fromHtml(title));

        mInfoDialog.show();

    }
}
