/*
 * Shares one IBluetoothResponse app-wide through a mutable static field, null until assigned.
 */
package com.aldeza.camera.interfaces;

public class CommonInterface {
    public static IBluetoothResponse commonInterface;
}
