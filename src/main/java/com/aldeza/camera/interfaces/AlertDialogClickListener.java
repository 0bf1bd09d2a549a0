/*
 * Callback pair for the positive and negative buttons of an alert dialog.
 */
package com.aldeza.camera.interfaces;

public interface AlertDialogClickListener {

    void onClickOfPositive();

    void onClickOfNegative();

}
