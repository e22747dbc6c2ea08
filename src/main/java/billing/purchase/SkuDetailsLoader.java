/*
 * Runnable queued by getSkuDetails that looks up one product id first as a subscription, then as
 * an in-app product, with one map shared between the two steps.
 */
package billing.purchase;

import app.async.TaskFuture;

import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;
import java.util.Map;

public class SkuDetailsLoader implements Runnable {
    public final BillingManager manager;
    public final String productId;
    public final TaskFuture<SkuDetails> task;

    public SkuDetailsLoader(BillingManager manager, String productId
            , TaskFuture<SkuDetails> task) {
        this.manager = manager;
        this.productId = productId;
        this.task=task;
    }

    @Override
    public void run() {
        // data collects both results. subsTask's listener starts the in-app query into inappTask,
        // and inappTask's listener completes task.
        final Map<String,SkuDetails> data=new HashMap<>();
        final TaskFuture<Map<String, SkuDetails>> subsTask = new TaskFuture<>();
        final TaskFuture<Map<String, SkuDetails>> inappTask = new TaskFuture<>();
        BillingManager.querySkuDetails(manager,subsTask, productId, "subs");
        subsTask.addListener(new SubsResultListener(this, data, inappTask));
        inappTask.addListener(new SkuDetailsListener(this, data));
    }
}
