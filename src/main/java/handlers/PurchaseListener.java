/*
 * Takes the billing library's purchase updates and acknowledgement results. Each purchase from a
 * successful update goes to MainActivity.handlePurchase. A successful acknowledgement stores the
 * unlocked flag and hides the unlock menu entry.
 */
package handlers;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.draritro.rotationmanager.BrightyApp;
import com.draritro.rotationmanager.R;
import com.draritro.rotationmanager.activities.MainActivity;
import com.google.android.material.navigation.NavigationView;

import java.util.List;

/** Hands purchase updates to MainActivity; an acknowledged purchase unlocks the app. */
public final class PurchaseListener implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    public final MainActivity activity;

    public PurchaseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Cancelled or failed updates, and an OK update with a null list, pass nothing on.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                activity.handlePurchase(purchase);
            }
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Any non-OK result leaves the app locked and the menu unchanged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // commit writes synchronously, so the flag is stored before the menu changes.
            BrightyApp.preferences.edit().putBoolean("isappunlocked", true).commit();
            ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.navUnlock).setVisible(false);
        }
    }
}
