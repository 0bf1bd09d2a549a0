/*
 * Decrypts Base64 text whose last key-length bytes are the AES/CBC initialization vector and whose
 * leading bytes are the ciphertext. It returns the UTF-8 plaintext trimmed.
 */
package com.aldeza.camera.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {

    public static final String KEY_ALGORITHM = "AES";
    public static final String CIPHER_ALGORITHM = "AES/CBC/NoPadding";

    public String decrypt(String encryptedInput, byte[] encryptKey) {
        try {
            byte[] secretInByte = Base64Coder.decode(encryptedInput);
            // At least one byte of ciphertext must precede the IV. For example, with a 16-byte
            // key, 48 decoded bytes give ciphertext bytes 0 to 31 and IV bytes 32 to 47.
            if (secretInByte.length <= encryptKey.length) {
                throw new RuntimeException("Wrong length of encrypted input.");
            }
            // the IV is stored in the trailing key-length bytes of the input
            int index = 0;
            byte[] secretsIv = new byte[encryptKey.length];
            for(int i = (secretInByte.length - encryptKey.length); i < secretInByte.length; i++) {
                secretsIv[index] = secretInByte[i];
                index++;
            }
            IvParameterSpec ivParameterSpec = new IvParameterSpec(secretsIv);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(encryptKey, KEY_ALGORITHM), ivParameterSpec);
            // With NoPadding the ciphertext must be whole 16-byte blocks and nothing is stripped.
            // Trim then removes leading and trailing characters at or below space, including NUL.
            byte[] dec = cipher.doFinal(secretInByte, 0, secretInByte.length - encryptKey.length);
            String deciphered = new String(dec, StandardCharsets.UTF_8);
            return deciphered.trim();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


}
