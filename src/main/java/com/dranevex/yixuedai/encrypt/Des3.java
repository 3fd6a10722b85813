/*
 * Each call builds a new Cipher from the same key, iv and transformation, so the two methods share
 * no mutable state and may be called from any thread. decrypt undoes encrypt only for text made
 * with these same settings.
 */
package com.dranevex.yixuedai.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (DESede/CBC/PKCS5Padding) with a fixed key and iv shared with the backend, for phone
 * numbers on the wire. Text is UTF-8, cipher text Base64 without line breaks. Uses only the JDK and
 * android.util.Base64, so the backend stand-in calls it outside Android too. Failures (bad Base64,
 * a wrong key or padding, null text) throw unchecked exceptions.
 */
public class Des3 {

    private static final byte[] KEY = "YiXueDai3DesKey_2016!#$%".getBytes(StandardCharsets.UTF_8);

    private static final byte[] IV = "yxd3des!".getBytes(StandardCharsets.UTF_8);

    private static final String TRANSFORMATION = "DESede/CBC/PKCS5Padding";

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // DESede takes a 24-byte key and an 8-byte iv; when the key or the iv is rejected, init
        // throws a GeneralSecurityException, which the callers turn into an unchecked exception.
        cipher.init(mode, new SecretKeySpec(KEY, "DESede"), new IvParameterSpec(IV));
        return cipher;
    }

    public static String encrypt(String plain) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // encrypt wraps checked failures as IllegalStateException, as they come from the
            // cipher setup rather than from the text.
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String cipherText) {
        try {
            // Base64.decode runs before doFinal, and its IllegalArgumentException on bad input is
            // not one the catch handles.
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            // A BadPaddingException here usually means the text was not made with this key and iv,
            // so it is reported as a bad argument.
            throw new IllegalArgumentException(e);
        }
    }
}
