/*
 * One-method callback whose sendUlo passes devices as a single String.
 */
package com.aldeza.camera.interfaces;

public interface ConfigViewImpl {
    void sendUlo(String devices);
}
