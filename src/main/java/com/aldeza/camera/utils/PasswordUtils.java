package com.aldeza.camera.utils;

import com.aldeza.camera.global.GlobalKeys;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The password digest every account request sends in place of the password: HMAC-MD5 keyed by
 * GlobalKeys.MD5_STRING, as lower-case hex.
 */
public class PasswordUtils {

    public static String getPassword(String password) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(GlobalKeys.MD5_STRING.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
