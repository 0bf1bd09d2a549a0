/*
 * Screen callbacks that enable or disable the next button and report disconnection.
 */
package com.aldeza.camera.interfaces;

public interface IUloScreen {
    void enableNextButton(boolean value);

    void disconnected();
}
