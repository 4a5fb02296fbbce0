/* Stand-in for the Google Play Licensing library (LVL; not served on Maven Central). Its licence server cannot be reached here, so every check is refused: the app is never licensed by it. */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private final Policy policy;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.policy = policy;
    }

    /** The licence server always answers NOT_LICENSED; the answer comes on the main thread. */
    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        if (policy instanceof ServerManagedPolicy) {
            ((ServerManagedPolicy) policy).processServerResponse(Policy.NOT_LICENSED);
        }
        handler.post(() -> {
            if (!destroyed) {
                if (policy.allowAccess()) {
                    callback.allow(Policy.LICENSED);
                } else {
                    callback.dontAllow(Policy.NOT_LICENSED);
                }
            }
        });
    }

    public synchronized void onDestroy() {
        destroyed = true;
    }
}
