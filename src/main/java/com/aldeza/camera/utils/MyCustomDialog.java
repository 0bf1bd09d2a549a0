/*
 * Builds AlertDialogs on a context set beforehand through registerContext and reports button
 * presses to a DialogListener, tagged with the caller's dialog id. CONFIRMATION is routed to a
 * cancelable two-button dialog. Every other type, including null, goes to a non-cancelable
 * one-button dialog.
 */
package com.aldeza.camera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class MyCustomDialog {
    private Context context = null;

    /**
     * Each callback receives the id passed to showAlertDialog, which lets one listener serve
     * several dialogs.
     */
    public interface DialogListener {
        public void positiveButtonClicked(int dialogId, DialogInterface dialog);

        public void negativeButtonClicked(int dialogId, DialogInterface dialog);

        public void singleButtonClicked(int dialogId, DialogInterface dialog);
    }

    /**
     * Must be called before showAlertDialog, because both builders read this context.
     */
    public void registerContext(Context context) {
        this.context = context;
    }

    public void showAlertDialog(int dialogId, String posBtnName, String negativeBtnName, DialogType type, String message, DialogListener dialogListener) {
        if (type == DialogType.CONFIRMATION) {
            showConfirmationDialog(dialogId, posBtnName, negativeBtnName, message, dialogListener);
        } else {
            // The negative button label is not used for the single-button dialog.
            showAlertDialog(dialogId, posBtnName, message, dialogListener);
        }
    }

    private void showConfirmationDialog(final int dialogId, String posBtnName, String negativeBtnName, String message, final DialogListener dialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(posBtnName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialogListener.positiveButtonClicked(dialogId, dialog);
            }
        });
        builder.setNegativeButton(negativeBtnName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialogListener.negativeButtonClicked(dialogId, dialog);
                // The listener runs first and then the dialog is cancelled. A positive press is
                // dismissed by the standard AlertDialog button handling.
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showAlertDialog(final int dialogId, String posBtnName, String message, final DialogListener dialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(posBtnName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialogListener.singleButtonClicked(dialogId, dialog);
            }
        });
        AlertDialog alertDialog = builder.create();
        // The dialog is shown only for an Activity context, and any exception from show is
        // dropped. As a result, the dialog may silently not appear.
        if(context!=null && context instanceof Activity) {
            try {
                alertDialog.show();
            } catch (Exception e) {


            }
        }
    }

}
