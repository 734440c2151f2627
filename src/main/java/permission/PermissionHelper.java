/*
 * Tests and asks for one runtime permission at a time through the compat helpers, always with the
 * same request code.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and requests single runtime permissions. The result of a request arrives in the
 * activity's onRequestPermissionsResult.
 */
public class PermissionHelper {

    /**
     * Every request uses this code, so a result handler must read the permissions array it
     * receives to know which permission was answered.
     */
    private static final int REQUEST_CODE = 100;

    public boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(Activity activity, String permission) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }
}
