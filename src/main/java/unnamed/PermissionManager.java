/*
 * Checks and requests single runtime permissions and routes each outcome to a PermissionCallback.
 * requestPermission answers at once when the permission is already held or the activity is null.
 * It calls onRationale when a rationale is due and the caller did not opt in, and otherwise calls
 * requestFromSystem, which parks the callback under its request code. The hosting activity must
 * forward its permission result to onRequestPermissionsResult, which posts a PermissionResultEvent
 * on the event bus and then pops and calls the parked callback. The manager is a lazily created
 * singleton, so parked callbacks live until their result arrives.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.valteno.android.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public final class PermissionManager {

    public interface PermissionCallback {

        void onGranted(String permission, int requestCode);

        void onDenied(String permission, int requestCode);

        void onRationale(String permission, int requestCode);
    }

    private static PermissionManager instance;

    private Map<Integer, PermissionCallback> pendingCallbacks = new HashMap<>();

    private PermissionManager() {
    }

    public synchronized static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
            instance.init();
        }
        return instance;
    }

    private void init() {
    }

    public boolean hasPermission(Context context, String permission) {
        boolean result = false;

        if (context != null && permission != null) {

            // Get current and required states (using support lib)
            int currentState = ContextCompat.checkSelfPermission(context, permission);
            // When AppUtils.isAtLeastApi23() is false the result is true whatever the checked
            // state; a null context or permission gives false.
            boolean requiredGranted = !AppUtils.isAtLeastApi23() || currentState == PackageManager.PERMISSION_GRANTED;

            // Update result
            result = requiredGranted;
        }


        return result;
    }


    // Ask for permission (if needed) then return to caller for assessment on the requested permission only
    public void requestPermission(Activity activity,
                                  String permission,
                                  int requestCode,
                                  boolean autoRequestIfShowRationale,
                                  PermissionCallback callback) {

        if (callback != null) {

            // A missing activity cannot request anything, so the callback hears onDenied straight
            // away.
            if (activity == null) {
                callback.onDenied(permission, requestCode);
                return;
            }

            // Get current and required states (using support lib)
            int currentState = ContextCompat.checkSelfPermission(activity, permission);
            boolean requiredGranted = !AppUtils.isAtLeastApi23() || currentState == PackageManager.PERMISSION_GRANTED;
            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);

            // Callbacks on this path run synchronously, before requestPermission returns.
            if (requiredGranted || currentState == PackageManager.PERMISSION_GRANTED) {
                // Pass directly to the handler
                callback.onGranted(permission, requestCode);
            } else {

                if (shouldShowRationale) {

                    // With a rationale due, the system dialog is shown only if the caller opted
                    // in; otherwise onRationale lets the caller explain first and call again.
                    if (autoRequestIfShowRationale) {
                        requestFromSystem(activity, permission, requestCode, callback);
                    } else {
                        // Let the caller present the rationale
                        callback.onRationale(permission, requestCode);
                    }
                } else {
                    requestFromSystem(activity, permission, requestCode, callback);
                }
            }
        }
    }

    private void requestFromSystem(Activity activity,
                                   String permission,
                                   int requestCode,
                                   PermissionCallback callback) {

        // Remember the callback until the result arrives
        pendingCallbacks.put(requestCode, callback);
        // A second request with the same code made before its result arrives replaces the first
        // callback in the map, so only the latest one is called.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Only the first permission and the first grant result reach the callback; an empty
     * permissions array gives a null permission.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Broadcast the result as a local event
        PermissionResultEvent.post(requestCode, permissions, grantResults);

        // Dispatch to the pending caller callback
        PermissionCallback callback = pendingCallbacks.get(requestCode);
        if ( callback != null ) {

            String permission = permissions.length > 0 ? permissions[0] : null;
            if (isGrantedAt(grantResults, 0)) {
                callback.onGranted(permission, requestCode);
            } else {
                callback.onDenied(permission, requestCode);
            }
            // Removing after dispatch means a repeated result for this code finds no callback and
            // only posts the event.
            pendingCallbacks.remove(requestCode);

        }
    }

    /**
     * An index past the end counts as not granted, so index 0 on an empty array gives false.
     */
    public boolean isGrantedAt(@NonNull int[] grantResults, int index) {
        return (grantResults != null
                && grantResults.length > index
                && grantResults[index] == PackageManager.PERMISSION_GRANTED);
    }
}
