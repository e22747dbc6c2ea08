/*
 * Runs one Play purchase flow as a deferred step. It stores the caller's future as the manager's
 * pending purchase task and builds flow parameters from the SKU details and an optional account
 * id. It then launches the flow on the given activity. A launch that is not accepted fails that
 * future, and an accepted launch leaves it pending.
 */
package billing.purchase;

import android.app.Activity;

import app.async.TaskFuture;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class PurchaseFlowTask implements Runnable {
    public final BillingManager manager;
    public final SkuDetails skuDetails;
    public final String oldSku;
    public final String productType;
    public final Activity activity;
    public final TaskFuture<List<Purchase>> payTask;
    public final String accountId;

    public PurchaseFlowTask(BillingManager manager, SkuDetails skuDetails, String oldSku, String productType,
                            Activity activity, TaskFuture<List<Purchase>> payTask, String accountId) {
        this.manager = manager;
        this.skuDetails = skuDetails;
        this.oldSku = oldSku;
        this.productType = productType;
        this.activity = activity;
        this.payTask = payTask;
        this.accountId = accountId;
    }

    @Override
    public void run() {
        manager.pendingPurchasesTask = payTask;
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
        // Without an account id, the flow is built from the SKU details alone.
        if (accountId != null) {
            params.setObfuscatedAccountId(accountId);
        }
        BillingResult result = manager.billingClient.launchBillingFlow(activity, params.build());
        // 0 is the billing library's OK code. Any other code, for example 1 when the user cancels,
        // fails payTask with a BillingException that carries the code and the debug message.
        if (result.getResponseCode() != 0) {
            payTask.setException(new BillingException(result.getResponseCode(), result.getDebugMessage()));
        }
    }
}
