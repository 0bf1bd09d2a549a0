/*
 * Starts the stand-ins in stubs/ for the start, and points the app's settings at them.
 */
package com.aldeza.camera.start;

import java.nio.file.Paths;

import standin.cloud.CloudStandIn;

class Stands {

    static void start() throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        cloud.seed(Paths.get("stubs/cloud-seed.txt"));
        System.out.println("[start] cloud stand-in at " + cloud.baseUrl() + " (account demo@example.com, password demo12!)");
    }
}
