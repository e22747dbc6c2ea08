/*
 * Receives a BillingManager's connection callbacks from the Play billing client and clears its
 * connecting flag on both. Only a finished setup, whatever its result code, then asks the manager
 * to run its queued requests.
 */
package billing.purchase;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public class BillingConnectionListener implements BillingClientStateListener {
    public final BillingManager manager;

    public BillingConnectionListener(BillingManager manager) {
        this.manager = manager;
    }

    // Queued requests run either way: each reports the client's state itself.
    @Override
    public void onBillingSetupFinished(BillingResult result) {
        manager.connecting = false;
        manager.runWhenConnected(null, false);
    }

    @Override
    public void onBillingServiceDisconnected() {
        manager.connecting = false;
    }
}
