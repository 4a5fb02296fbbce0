/* Stand-in for the Google Play Licensing library (LVL; not served on Maven Central). Its licence server cannot be reached here, so every check is refused: the app is never licensed by it. */
package com.google.android.vending.licensing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Keeps the policy's cached values unreadable to a casual reader (XOR with the salt and ids). */
public class AESObfuscator implements Obfuscator {
    private final byte[] key;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        key = (new String(salt, StandardCharsets.ISO_8859_1) + applicationId + deviceId).getBytes(StandardCharsets.UTF_8);
    }

    private byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    @Override
    public String obfuscate(String original, String key) {
        return original == null ? null : Base64.encodeToString(xor((key + original).getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    @Override
    public String unobfuscate(String obfuscated, String key) {
        if (obfuscated == null) {
            return null;
        }
        String plain = new String(xor(Base64.decode(obfuscated, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        return plain.startsWith(key) ? plain.substring(key.length()) : null;
    }
}
