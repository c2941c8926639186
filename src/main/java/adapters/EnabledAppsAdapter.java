/*
 * Each stored rule becomes a card. The "default" package, in any letter case, gets the launcher
 * icon and a fixed label; other packages get their name and icon from AppInfoUtil. The card's tag
 * holds the rule _id, which MainScreenClickListener reads. A long press deletes the row by _id
 * through the content provider and asks AdapterCallback to reload. The adapter's own list is left
 * unchanged.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draritro.rotationmanager.R;
import com.draritro.rotationmanager.activities.MainActivity;
import com.draritro.rotationmanager.data.DBAppsContentProvider;

import java.util.ArrayList;

import handlers.AdapterCallback;
import handlers.MainScreenClickListener;
import rules.RotationRules;
import util.AppInfoUtil;

/**
 * The horizontal rule cards. A tap goes to the click listener with the rule's _id as the card's
 * tag; a long press removes the rule (never the default one) and tells the callback.
 */
public final class EnabledAppsAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> {
    public final ArrayList<RotationRules> rules;
    /**
     * The item count comes from the caller, not rules.size(). It must not exceed the list size,
     * because binding indexes rules by position.
     */
    public final int count;
    public final MainScreenClickListener clickListener;
    public final MainActivity activity;
    public final AdapterCallback callback;

    public EnabledAppsAdapter(ArrayList<RotationRules> rules, int count, MainScreenClickListener clickListener, MainActivity activity, AdapterCallback callback) {
        this.rules = rules;
        this.count = count;
        this.clickListener = clickListener;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public AppListAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses AppListAdapter.Holder, so item_enabled_app must contain imgAppIcon and
        // txtAppName.
        return new AppListAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_enabled_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppListAdapter.Holder holder, int position) {
        RotationRules rule = rules.get(position);
        if (rule.packageName.equalsIgnoreCase("default")) {
            holder.name.setText("Default Rotation");
            holder.icon.setImageResource(R.mipmap.ic_launcher);
        } else {
            holder.name.setText(AppInfoUtil.getAppName(activity, rule.packageName));
            holder.icon.setImageDrawable(AppInfoUtil.getAppIcon(activity, rule.packageName));
        }
        holder.itemView.setTag(rule.id);
        holder.itemView.setOnClickListener(clickListener);
        // For the default rule removeRule returns false, which leaves the long press unconsumed.
        holder.itemView.setOnLongClickListener(view -> removeRule(rule));
    }

    @Override
    public int getItemCount() {
        return count;
    }

    public boolean removeRule(RotationRules rule) {
        if (rule.packageName.equalsIgnoreCase("default")) {
            return false;
        }
        activity.getContentResolver().delete(DBAppsContentProvider.contentUri, "_id=?", new String[]{String.valueOf(rule.id)});
        callback.onRulesChanged();
        return true;
    }
}
