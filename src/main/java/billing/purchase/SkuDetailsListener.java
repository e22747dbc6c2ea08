/*
 * Final step of the sku details chain, run when the in-app query finishes. Errors and cancellation
 * pass straight to the loader's future; otherwise in-app details are merged into the subscription
 * details already in data.
 */
package billing.purchase;

import app.async.TaskFuture;

import com.android.billingclient.api.SkuDetails;

import java.util.Map;

public class SkuDetailsListener implements TaskFuture.Listener<Map<String, SkuDetails>> {
    public final SkuDetailsLoader loader;
    public final Map<String, SkuDetails> data;

    public SkuDetailsListener(SkuDetailsLoader loader, Map<String, SkuDetails> data) {
        this.loader = loader;
        this.data=data;
    }

    @Override
    public void onComplete(TaskFuture<Map<String, SkuDetails>> task) {
        if(task.hasException()){
            loader.task.setException(task.exception);
        }else if(task.cancelled){
            loader.task.markCancelled();
        }else {
            Map<String,SkuDetails> result= task.value;
            if(result!=null && result.size()>0)
                data.putAll(task.value);
            BillingManager manager=loader.manager;
            // Everything found goes into the manager's cache and restarts its 10-minute window.
            manager.skuDetailsCache.putAll(data);
            manager.skuDetailsCacheTime=System.currentTimeMillis();
            // Null when neither query returned the id; launchPurchaseFlow turns that into code 4.
            SkuDetails skuDetails=data.get(loader.productId);
            loader.task.setValue(skuDetails);
        }
    }
}
