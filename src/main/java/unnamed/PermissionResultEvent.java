/*
 * Carries a permission request's code, permissions and grant results to bus subscribers; post()
 * builds one and sends it on the shared EventBusHelper bus.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

public class PermissionResultEvent {

    public static void post(int requestCode, @NonNull String[] _permissions, @NonNull int[] _grantResults) {

        // Post
        PermissionResultEvent event = new PermissionResultEvent(requestCode, _permissions, _grantResults);
        EventBusHelper.getBus().post(event);
    }

    private int requestCode;
    private String[] permissions;
    private int[] grantResults;

    public PermissionResultEvent(int _requestCode, @NonNull String[] _permissions, @NonNull int[] _grantResults) {
        requestCode = _requestCode;
        permissions = _permissions;
        grantResults = _grantResults;
    }

    /**
     * Looks only at the first result: true just when it exists and equals PERMISSION_GRANTED, so
     * an empty array reads as denied.
     */
    public boolean isGranted() {
        return grantResults != null
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    public String[] getPermissions() {
        return permissions;
    }
}
