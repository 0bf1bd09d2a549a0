/*
 * Starts the stand-ins in stubs/ for the start, and points the app's settings at them.
 */
package com.aldeza.camera.start;

import java.nio.file.Paths;

import standin.camera.CameraStandIn;
import standin.cloud.CloudStandIn;

class Stands {

    static void start() throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        cloud.seed(Paths.get("stubs/cloud-seed.txt"));
        System.out.println("[start] cloud stand-in at " + cloud.baseUrl() + " (account demo@example.com, password demo12!)");
        new CameraStandIn("Ulo Living room", "A4:5E:60:10:30:01", cloud).advertise();
        System.out.println("[start] camera stand-in \"Ulo Living room\" advertises over Bluetooth (Wi-Fi Home, password homepass1)");
    }
}
