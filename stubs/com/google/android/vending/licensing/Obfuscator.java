/* Stand-in for the Google Play Licensing library (LVL; not served on Maven Central). Its licence server cannot be reached here, so every check is refused: the app is never licensed by it. */
package com.google.android.vending.licensing;

public interface Obfuscator {
    String obfuscate(String original, String key);

    String unobfuscate(String obfuscated, String key);
}
