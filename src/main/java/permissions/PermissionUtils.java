/*
 * Checks usage access by comparing the app-op mode RotationHelper returns for this process's uid
 * and package with MODE_ALLOWED.
 */
package permissions;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import app.rotation.RotationHelper;

public final class PermissionUtils {

    /** Usage access is granted when the usage-stats app-op is allowed for this app. */
    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Any other mode, MODE_DEFAULT included, counts as not granted.
        return RotationHelper.checkUsageStatsOp(appOps, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
