/*
 * Callbacks for network connectivity becoming available or unavailable.
 */
package com.aldeza.camera.interfaces;

public interface NetworkStateInterface {
    void onNetworkAvailable();
    void onNetworkNotAvailable();
}
