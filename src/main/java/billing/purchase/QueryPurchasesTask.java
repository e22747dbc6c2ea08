/*
 * Rebuilds the owned-purchase map off the main thread. It queries in-app purchases, then
 * subscriptions when the client reports that feature as supported, keeping only signature-verified
 * purchases grouped by first sku. onPostExecute then replaces BillingManager's purchaseCache,
 * resets its 15-minute expiry, reschedules the refresh and completes the caller's future.
 */
package billing.purchase;

import android.util.Log;

import app.async.BackgroundTask;
import app.async.TaskFuture;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryPurchasesTask extends BackgroundTask<Void, Map<String, List<Purchase>>> {

    public final BillingManager manager;
    public final TaskFuture<Map<String, List<Purchase>>> task;

    public QueryPurchasesTask(BillingManager manager,TaskFuture<Map<String, List<Purchase>>> task) {
        this.manager = manager;
        this.task=task;
    }

    @Override
    public Map<String, List<Purchase>> doInBackground(Void param) {
        Map<String, List<Purchase>> result=new HashMap<>();
        // A failed in-app query is skipped, leaving those skus out of the result while
        // subscriptions may still fill it.
        Purchase.PurchasesResult inPurchases = manager.billingClient.queryPurchases("inapp");

        if(inPurchases.getBillingResult().getResponseCode()==0){
            List<Purchase> purchases=inPurchases.getPurchasesList();
            BillingManager.addVerifiedPurchases(manager,"inapp",purchases,result);
        }

        // check whether subscriptions are supported
        BillingResult isSubSupported = manager.billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (isSubSupported.getResponseCode() != 0) {
            Log.d("billing",String.format("areSubscriptionsSupported() got an error response: " + isSubSupported.getDebugMessage()));
        }

        // When subscriptions are unsupported, the result holds only in-app purchases and still
        // counts as success.
        boolean subSupported=isSubSupported.getResponseCode()==0;
        if(subSupported){
            Purchase.PurchasesResult subPurchases = manager.billingClient.queryPurchases("subs");
            if(subPurchases.getBillingResult().getResponseCode()==0){
                List<Purchase> purchases=subPurchases.getPurchasesList();
                BillingManager.addVerifiedPurchases(manager,"subs",purchases,result);
            }else {
                // A failed subscription query fails the future here and returns null, which
                // onPostExecute treats as the signal to leave the cache and expiry unchanged.
                task.setException(new BillingException(subPurchases.getBillingResult().getResponseCode(),subPurchases.getBillingResult().getDebugMessage()));
                return null;
            }
        }
        return result;
    }

    @Override
    public void onPostExecute(Map<String, List<Purchase>> result) {
        if(result!=null) {
            // The map is cleared and refilled in place rather than replaced, because
            // queryPurchases hands callers this same map.
            manager.purchaseCache.clear();
            if (result.size()>0)
                manager.purchaseCache.putAll(result);
            manager.purchaseCacheExpiry = System.currentTimeMillis() + 15 * 60 * 1000;
            manager.scheduleCacheRefresh();
            task.setValue(result);
        }
    }
}
