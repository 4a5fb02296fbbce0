/* Stand-in for the Google Play Licensing library (LVL; not served on Maven Central). Its licence server cannot be reached here, so every check is refused: the app is never licensed by it. */
package com.google.android.vending.licensing;

import android.content.Context;

/** Allows access only after the licence server has said LICENSED, which never happens here. */
public class ServerManagedPolicy implements Policy {
    private int lastResponse = RETRY;

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }

    void processServerResponse(int response) {
        lastResponse = response;
    }

    @Override
    public boolean allowAccess() {
        return lastResponse == LICENSED;
    }
}
