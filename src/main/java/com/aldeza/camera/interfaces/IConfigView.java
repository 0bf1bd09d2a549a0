/*
 * View callbacks for configuration that hide progress for a request code and show devices as a
 * String.
 */
package com.aldeza.camera.interfaces;

public interface IConfigView {
    void hideProgress(int forgetpasswordRequestCode);

    void showUloDevices(String s);
}
