package com.aldeza.camera.utils;

import android.util.Base64;

/**
 * Base64 decoding for CipherUtils, on the platform's decoder.
 */
public class Base64Coder {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
