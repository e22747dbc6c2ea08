/*
 * Logs the outcome of consuming one purchase, together with that purchase's SKUs. Success gives a
 * debug line; failure gives a warning carrying the future's exception. No billing state is changed
 * here.
 */
package billing.purchase;

import android.util.Log;

import app.async.TaskFuture;

import com.android.billingclient.api.Purchase;

public class ConsumeResultListener implements TaskFuture.Listener<Boolean> {
    public final BillingManager manager;
    public final Purchase purchase;

    public ConsumeResultListener(BillingManager manager, Purchase purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    @Override
    public void onComplete(TaskFuture<Boolean> future) {
        if (future.isSuccessful()) {
            Log.d("billing", "Consumed " + purchase.getSkus());
        } else {
            Log.w("billing", "Consume failed for " + purchase.getSkus(), future.exception);
        }
    }
}
