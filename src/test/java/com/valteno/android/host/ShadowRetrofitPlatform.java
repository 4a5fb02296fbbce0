package com.valteno.android.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;

/**
 * Retrofit picks its Android platform, which hands answers to the main thread, only on a Dalvik
 * VM; under Robolectric the host's JVM would leave them on OkHttp's worker threads. The device's
 * platform is taken here, as on the device.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {

    @Implementation
    protected static Object findPlatform() throws Exception {
        Constructor<?> android = Class.forName("retrofit2.Platform$Android").getDeclaredConstructor();
        android.setAccessible(true);
        return android.newInstance();
    }
}
