/*
 * The runtime permissions a Bluetooth scan and the camera search need: location, which Android
 * asks for before it reports Bluetooth LE devices, and storage, where snapshots and downloads go.
 */
package com.aldeza.camera.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class RuntimePermissionsManager {

    /**
     * All three are checked each time, but a request asks only for the ones still missing.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Holds the code of the latest request; until one is made it is -1, which no request code
     * other than -1 matches.
     */
    private static int sRequestCode = -1;

    /**
     * checkSelfPermission and requestPermissions on Activity exist from API 23 (M) onward, and
     * this check reports whether the device is at that level.
     */
    public static boolean isBuildSysNeedRequiredPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * @return true while any required permission is still missing
     */
    public static boolean hasNeedRequiredPermissions(Activity activity) {
        return !missingPermissions(activity).isEmpty();
    }

    public static void requestRequiredPermissions(Activity activity, int requestCode) {
        // Recorded before asking so that isRequestPermissionsCode can recognise the answer in
        // onRequestPermissionsResult.
        sRequestCode = requestCode;
        List<String> missing = missingPermissions(activity);
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    public static boolean isRequestPermissionsCode(int requestCode) {
        return requestCode == sRequestCode;
    }

    public static boolean hasDeniedPermissions(String[] permissions, int[] grantResults) {
        // One denial is enough: fine location granted but storage denied gives true. An empty
        // result array, as for an interrupted request, gives false.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }

    private static List<String> missingPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : REQUIRED_PERMISSIONS) {
            // Any state other than granted counts as missing.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
