/*
 * init must run before getInstance or any other call here. It creates the BillingManager singleton
 * from the app and the licence key and starts a purchase query without forcing it. Only after that
 * does it set instance. Subscription state is read from the manager's purchase cache, looked up by
 * the product id that RemoteConfig gives.
 */
package billing.purchase;

import android.app.Activity;

import app.activity.RemoteConfig;
import app.async.TaskFuture;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.solsaza.magic.font.base.FontApplication;

import java.io.IOException;
import java.util.List;
import java.util.Map;

// The screens' facade over BillingManager.
public class BillingManager2 {
    // The app's Play licence key. None ships: with it empty no purchase verifies.
    public static final String PUBLIC_KEY = "";
    public static BillingManager2 instance;

    public static void init() {
        try {
            BillingManager.getInstance(FontApplication.instance, PUBLIC_KEY).queryPurchases(false);
        } catch (IOException e) {
            // If the manager cannot be created or queried, the IOException is rethrown unchecked,
            // and instance stays null because it is assigned only afterwards.
            throw new RuntimeException(e);
        }
        instance = new BillingManager2();
    }

    public static BillingManager2 getInstance() {
        return instance;
    }

    public boolean isSubscribed() {
        List<Purchase> purchases = BillingManager.instance.purchaseCache.get(RemoteConfig.getProductId());
        // A missing or empty list for the product counts as not subscribed, as happens before any
        // query has filled the cache.
        return purchases != null && !purchases.isEmpty();
    }

    public TaskFuture<List<Purchase>> purchase(Activity activity, String productId) {
        // The two nulls leave the manager's optional arguments unset, and the product type is
        // always subscriptions.
        return BillingManager.instance.launchPurchaseFlow(activity, productId, null, null, BillingClient.SkuType.SUBS);
    }

    public TaskFuture<Boolean> checkSubscriptionSync() {
        TaskFuture<Boolean> result = new TaskFuture<>();
        // Returns at once; a forced query refreshes the cache, and the mapper ignores the map it
        // gets and answers from the cache through isSubscribed.
        BillingManager.instance.queryPurchases(true).then(result, new TaskFuture.Mapper<Boolean, Map<String, List<Purchase>>>() {
            @Override
            public Boolean apply(Map<String, List<Purchase>> purchases) {
                return isSubscribed();
            }
        });
        return result;
    }
}
