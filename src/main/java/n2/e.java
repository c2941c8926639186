/*
 * Acts only after a successful billing setup. Its two queries on MainActivity.billingClient are
 * independent, so their callbacks may arrive in either order, and handlePurchase may run before
 * primaryProduct is set.
 */
package n2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.draritro.rotationmanager.activities.MainActivity;

import java.util.Collections;

/**
 * Once billing is set up, fills MainActivity.primaryProduct with the unlock product and hands the
 * purchases the user already owns to handlePurchase.
 */
public final class e implements BillingClientStateListener {
    public static final String UNLOCK_PRODUCT_ID = "unlock_app";

    public final MainActivity activity;
    public final int kind;

    public e(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // On any other result nothing is queried, so primaryProduct keeps its earlier value.
            return;
        }
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(UNLOCK_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        activity.billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build(),
                (result, details) -> {
                    // An empty result, such as for an unknown product id, leaves primaryProduct
                    // unchanged.
                    if (!details.isEmpty()) {
                        activity.primaryProduct = details.get(0);
                    }
                });
        activity.billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> {
                    // Every owned in-app purchase is passed on, not only the unlock product.
                    for (Purchase purchase : purchases) {
                        activity.handlePurchase(purchase);
                    }
                });
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
