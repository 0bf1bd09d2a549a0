/*
 * Starts the stand-ins in stubs/ for the start, and points the app's settings at them.
 */
package com.aldeza.camera.start;

class Stands {

    static void start() {
    }
}
