/* Stand-in for Twitter Kit with Fabric (not served on Maven Central; a sign-in service, not rebuilt): no Twitter account can sign in here. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
