/*
 * Collects launcher activities off the main thread, keeps one ApplicationInfo per package, and
 * sorts them by label. On the main thread it stores the list in allApps and sets an AppListAdapter
 * over that same list, so allApps indices and adapter positions agree.
 */
package handlers;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.draritro.rotationmanager.activities.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import adapters.AppListAdapter;

/** Lists the launchable installed apps, sorted by name, into MainActivity's all-apps list. */
public final class LoadAppsTask extends AsyncTask<String, Void, ArrayList<ApplicationInfo>> {
    public final MainActivity activity;

    public LoadAppsTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList<ApplicationInfo> doInBackground(String... params) {
        PackageManager pm = activity.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // One entry per package, even when it has several launcher activities.
        Map<String, ApplicationInfo> apps = new LinkedHashMap<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            // A later activity of the same package replaces the value but keeps the package's
            // first position in the map.
            apps.put(info.activityInfo.packageName, info.activityInfo.applicationInfo);
        }
        ArrayList<ApplicationInfo> sorted = new ArrayList<>(apps.values());
        // DisplayNameComparator loads each app's label through the PackageManager while sorting.
        sorted.sort(new ApplicationInfo.DisplayNameComparator(pm));
        return sorted;
    }

    @Override
    protected void onPostExecute(ArrayList<ApplicationInfo> apps) {
        // onPostExecute runs on the main thread, which is why the views are only touched here.
        activity.allApps = apps;
        activity.allAppsAdapter = new AppListAdapter(activity, apps);
        activity.allAppsRecycler.setAdapter(activity.allAppsAdapter);
    }
}
