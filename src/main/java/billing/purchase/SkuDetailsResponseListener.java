/*
 * Turns one SKU-details query response into a map from each SKU string to its details and
 * completes the given future with that map. A response code other than 0 (OK) fails the future
 * with a BillingException instead.
 */
package billing.purchase;

import app.async.TaskFuture;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkuDetailsResponseListener implements com.android.billingclient.api.SkuDetailsResponseListener {
    public final BillingManager manager;
    public final TaskFuture<Map<String, SkuDetails>> task;

    public SkuDetailsResponseListener(BillingManager manager, TaskFuture<Map<String, SkuDetails>> task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
        if (result.getResponseCode() != 0) {
            task.setException(new BillingException(result.getResponseCode(), result.getDebugMessage()));
            return;
        }
        Map<String, SkuDetails> details = new HashMap<>();
        // A null list under an OK code gives an empty map, not a failure.
        if (skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                // When two entries share a SKU, the later one replaces the earlier one in the map.
                details.put(skuDetails.getSku(), skuDetails);
            }
        }
        task.setValue(details);
    }
}
