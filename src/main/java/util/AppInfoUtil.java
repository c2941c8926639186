/*
 * Looks up an installed app's label and icon through PackageManager, with a fallback for a package
 * that is not installed: the name falls back to the package name itself, and the icon falls back
 * to null, which callers must handle.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/** Name and icon of an installed app. */
public final class AppInfoUtil {

    /** The app's label, or the package name itself when it is not installed. */
    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 ask for no extra metadata. An unknown package throws NameNotFoundException
            // here, so "com.example.unknown" comes back unchanged.
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /** The app's icon, or null when it is not installed. */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
