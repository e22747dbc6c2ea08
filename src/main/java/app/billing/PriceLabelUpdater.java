/*
 * Fetches store details for the RemoteConfig product id. On success it records the localized price
 * in ConfigUtils and default shared preferences, then writes it into the label. The listener runs
 * on the main thread because TaskFuture posts callbacks there.
 */
package app.billing;

import android.preference.PreferenceManager;
import android.widget.TextView;

import app.activity.RemoteConfig;
import app.async.TaskFuture;

import common.base.helper.Helpers.ConfigUtils;

import billing.purchase.BillingManager;

import com.android.billingclient.api.SkuDetails;

public final class PriceLabelUpdater implements Runnable {
    public final TextView priceView;
    public final String priceFormat;

    public PriceLabelUpdater(TextView priceLabel, String priceFormat) {
        this.priceView = priceLabel;
        this.priceFormat = priceFormat;
    }

    @Override
    public void run() {
        BillingManager.instance.getSkuDetails(RemoteConfig.getProductId()).addListener(new TaskFuture.Listener<SkuDetails>() {
            @Override
            public void onComplete(TaskFuture<SkuDetails> future) {
                // Failure, cancellation or null details leave the label and the cached price
                // untouched.
                if (future.isSuccessful() && future.value != null) {
                    ConfigUtils.priceLoaded = true;
                    ConfigUtils.localPrice = future.value.getPrice();
                    try {
                        PreferenceManager.getDefaultSharedPreferences(priceView.getContext()).edit().putString("localPrice", ConfigUtils.localPrice).apply();
                        // priceFormat takes the price and then the period; for example, "%s / %s"
                        // with price "$1.99" shows "$1.99 / " followed by the period.
                        priceView.setText(String.format(priceFormat, ConfigUtils.localPrice, RemoteConfig.getPeriod()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
