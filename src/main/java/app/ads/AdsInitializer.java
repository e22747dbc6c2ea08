/*
 * Runnable that starts the Google Mobile Ads SDK with the stored context. The completion listener
 * is empty, so nothing reacts when initialization finishes.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class AdsInitializer implements Runnable {
    /**
     * This is the context handed to MobileAds.initialize when run is called.
     */
    public final Context context;

    public AdsInitializer(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }
}
