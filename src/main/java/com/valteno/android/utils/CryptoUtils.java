/*
 * Encrypts and decrypts short strings with AES-GCM under one 256-bit key, and converts strings to
 * and from Base64. getKey makes the key on first use and keeps it Base64-encoded in private shared
 * preferences, and every later call reads it back from there. encrypt puts a random 12-byte IV in
 * front of the ciphertext and packs the bytes into a String with one char per byte, which decrypt
 * takes apart again. encodeBase64 and decodeBase64 use the same charset, so they can turn that
 * packed string into storable text and back.
 */
package com.valteno.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of stored values (AES-GCM with a key made on first use and kept in the
 * app's private storage), and Base64. Each method returns null on failure.
 */
public class CryptoUtils {

    private static final String KEY_PREFS = "crypto_utils";
    private static final String KEY_NAME = "key";
    /**
     * decrypt treats exactly this many leading bytes as the IV, so encrypt and decrypt must use
     * the same length.
     */
    private static final int IV_LENGTH = 12;

    public static String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV on each call, because GCM must not reuse an IV under the same key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            // ISO-8859-1 maps each byte 0-255 to one char and back, so decrypt recovers the same
            // bytes, which a UTF-8 decode of arbitrary bytes would not.
            return new String(out, StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String value) {
        try {
            byte[] in = value.getBytes(StandardCharsets.ISO_8859_1);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The 128-bit tag length must match encrypt. A different key, changed bytes or input
            // shorter than the IV make init or doFinal throw, and the method returns null.
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String encodeBase64(String value) {
        return value == null ? null
                : Base64.encodeToString(value.getBytes(StandardCharsets.ISO_8859_1), Base64.NO_WRAP);
    }

    public static String decodeBase64(String value) {
        try {
            return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.ISO_8859_1);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * synchronized so two concurrent first calls cannot each generate and store a different key;
     * commit writes the key before it is used.
     */
    private static synchronized SecretKey getKey() throws Exception {
        SharedPreferences prefs = AppResources.getContext().getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_NAME, null);
        if (stored == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            prefs.edit().putString(KEY_NAME, stored).commit();
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }
}
