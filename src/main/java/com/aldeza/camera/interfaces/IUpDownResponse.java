/*
 * The same two callbacks as IUloScreen, with the flag named upSideDown.
 */
package com.aldeza.camera.interfaces;

public interface IUpDownResponse {
    void enableNextButton(boolean upSideDown);

    void disconnected();
}
