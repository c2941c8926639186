/*
 * Static helpers, each forwarding one call to a platform or AndroidX API with fixed extra
 * arguments. The calls they wrap are API 29 additions, so callers must check the platform version
 * before using them, as ConnectionTracker does.
 */
package app.rotation;

import android.app.AppOpsManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.draritro.rotationmanager.R;
import com.draritro.rotationmanager.RotationMgrService;

import java.util.concurrent.Executor;

// Thin wrappers around platform calls.
public abstract class RotationHelper {

    /**
     * Returns the app-op mode for usage stats access instead of throwing, so callers compare the
     * result against AppOpsManager modes such as MODE_ALLOWED.
     */
    public static int checkUsageStatsOp(final AppOpsManager appOpsManager,
                                    final int uid,
                                    final String packageName) {

        return appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, packageName);
    }

    public static void saveStyleableAttributes(final CoordinatorLayout coordinatorLayout,
                                        final Context context,
                                        final int[] ids,
                                        final AttributeSet attributeSet,
                                        final TypedArray a) {

        // Records the attribute data for inspection tools, with coordinatorLayoutStyle as the
        // default style attribute and no default style resource.
        coordinatorLayout.saveAttributeDataForStyleable(context, ids, attributeSet, a, R.attr.coordinatorLayoutStyle, 0);
    }

    /**
     * The notification id 95564 differs from 95565, the id used for rule-change notifications, so
     * the two notifications never replace each other.
     */
    public static void startForegroundNotification(final RotationMgrService service,
                                         final Notification notification) {

        // 1073741824 is the special-use foreground service type
        service.startForeground(95564, notification, 1073741824);
    }

    public static boolean bindServiceCompat(final Context context,
                                           final Intent intent,
                                           final Executor executor,
                                           final ServiceConnection connection) {

        // Uses the same flags value as the fallback bindService call in ConnectionTracker.
        return context.bindService(intent, 4225, executor, connection);
    }

}
