/*
 * Handles the subscription half of a sku lookup and, on success, starts the in-app query.
 */
package billing.purchase;

import app.async.TaskFuture;

import com.android.billingclient.api.SkuDetails;

import java.util.Map;

public class SubsResultListener implements TaskFuture.Listener<Map<String, SkuDetails>> {
    public final SkuDetailsLoader loader;
    public final Map<String, SkuDetails> data;
    /**
     * The in-app future; the onComplete parameter with the same name is the subscription future.
     */
    public final TaskFuture<Map<String, SkuDetails>> task;

    public SubsResultListener(SkuDetailsLoader loader,Map<String, SkuDetails> data,TaskFuture<Map<String, SkuDetails>> task) {
        this.loader = loader;
        this.data=data;
        this.task=task;
    }

    @Override
    public void onComplete(TaskFuture<Map<String, SkuDetails>> task) {
        // A subscription error or cancellation ends the lookup here, so the in-app query is never
        // made.
        if(task.hasException()){
            loader.task.setException(task.exception);
        }else if(task.cancelled){
            loader.task.markCancelled();
        }else {
            Map<String,SkuDetails> result= task.value;
            if(result!=null && result.size()>0)
                data.putAll(task.value);
            BillingManager.querySkuDetails(loader.manager,this.task, loader.productId,
                    "inapp");
        }
    }
}
