/*
 * Encrypts text with AES under a key built from an int and returns it as Base64; it also makes
 * random strings of lower-case letters.
 */
package com.first.time.plugin.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    private static final Random RANDOM = new Random();

    /**
     * AES/ECB/PKCS5Padding, the key being the flag as 16 decimal digits; Base64 text
     */
    public static String encrypt(String content, int flag) {
        try {
            // The flag is zero-padded to 16 decimal digits, so its UTF-8 bytes form a 128-bit AES
            // key; for example, flag 42 becomes "0000000000000042".
            byte[] key = String.format("%016d", flag).getBytes(StandardCharsets.UTF_8);
            // In the standard JDK provider, a bare "AES" means ECB with PKCS5 padding, so equal
            // content and flag give equal ciphertext.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * random lower-case letters
     */
    public static String getKey(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Adds one of the 26 letters 'a' to 'z' for each position.
            sb.append((char) ('a' + RANDOM.nextInt(26)));
        }
        return sb.toString();
    }
}
