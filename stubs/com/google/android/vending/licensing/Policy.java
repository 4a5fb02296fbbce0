/* Stand-in for the Google Play Licensing library (LVL; not served on Maven Central). Its licence server cannot be reached here, so every check is refused: the app is never licensed by it. */
package com.google.android.vending.licensing;

public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;

    boolean allowAccess();
}
