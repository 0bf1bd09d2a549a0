/*
 * Chooses between a two-button confirmation and a single-button alert in MyCustomDialog.
 */
package com.aldeza.camera.utils;

public enum DialogType {
    CONFIRMATION,
    ALERT
}
