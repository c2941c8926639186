/*
 * Binds each launchable app to a row with its icon and label, both loaded through the
 * PackageManager on every bind. A tap looks up stored rules for the app's package through
 * RotationRules. If none exist, it inserts a row through the content provider and reads it back.
 * It then starts ConfigureBrightnessActivity with that rule's _id as the "_id" extra.
 */
package adapters;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draritro.rotationmanager.R;
import com.draritro.rotationmanager.activities.ConfigureBrightnessActivity;
import com.draritro.rotationmanager.activities.MainActivity;
import com.draritro.rotationmanager.data.DBAppsContentProvider;

import java.util.ArrayList;

import rules.RotationRules;

/** Rows of the all-apps list; a tap opens the app's rule in the editor, adding it first if missing. */
public final class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> {
    public final MainActivity activity;
    /**
     * The caller's own list instance is kept, so adapter positions are that list's indices.
     */
    public final ArrayList<ApplicationInfo> apps;

    public AppListAdapter(MainActivity activity, ArrayList<ApplicationInfo> apps) {
        this.activity = activity;
        this.apps = apps;
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;

        public Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.imgAppIcon);
            name = view.findViewById(R.id.txtAppName);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ApplicationInfo app = apps.get(position);
        PackageManager pm = activity.getPackageManager();
        holder.icon.setImageDrawable(app.loadIcon(pm));
        holder.name.setText(app.loadLabel(pm));
        // The lambda captures this position's app, so a recycled row gets a new listener on every
        // bind.
        holder.itemView.setOnClickListener(view -> openRule(app));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public void openRule(ApplicationInfo app) {
        ArrayList<RotationRules> rules = RotationRules.findForPackage(activity, app.packageName);
        if (rules.isEmpty()) {
            ContentValues values = new ContentValues();
            values.put("_statusflag", (String) null);
            values.put("_domainname", app.packageName);
            values.put("_appname", app.loadLabel(activity.getPackageManager()).toString());
            values.put("_isautobrightness", 1);
            // _brightnesslevel 2 is what RotationRules later reads back as the new rule's
            // rotationIndex.
            values.put("_brightnesslevel", 2);
            activity.getContentResolver().insert(DBAppsContentProvider.contentUri, values);
            // The query runs again instead of parsing insert's returned Uri, so the new row's _id
            // is read the same way as an existing one's.
            rules = RotationRules.findForPackage(activity, app.packageName);
        }
        Intent intent = new Intent(activity, ConfigureBrightnessActivity.class);
        // When several rules share the package, the lowest _id wins, because RotationRules sorts
        // by _id.
        intent.putExtra("_id", rules.get(0).id);
        activity.startActivity(intent);
    }
}
