package app.billing;

import android.preference.PreferenceManager;
import android.widget.TextView;

import app.activity.RemoteConfig;
import app.async.TaskFuture;

import b.b.k.f;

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
                if (future.isSuccessful() && future.value != null) {
                    f.a_2.j = true;
                    f.a_2.i = future.value.b.optString("price");
                    try {
                        PreferenceManager.getDefaultSharedPreferences(PriceLabelUpdater.this.priceView.getContext()).edit().putString("localPrice", f.a_2.i).apply();
                        PriceLabelUpdater.this.priceView.setText(String.format(PriceLabelUpdater.this.priceFormat, f.a_2.i, RemoteConfig.getPeriod()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
