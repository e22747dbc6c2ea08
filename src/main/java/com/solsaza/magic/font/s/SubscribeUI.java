/*
 * A subscription paywall screen that plays a looping bundled video, shows the price and starts a
 * purchase of the product id from RemoteConfig. The outcome goes to the static callback, and every
 * path that reports a result clears it afterwards, so each callback that is set hears one result
 * at most. The close button and the end of a purchase both go through onBackPressed. That method
 * either reports success, or shows a redeem popup and decides the result when the popup is
 * dismissed.
 */
package com.solsaza.magic.font.s;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import common.base.helper.Helpers.ConfigUtils;

import app.activity.ActivityStack;
import app.activity.BaseActivity;
import app.activity.RemoteConfig;
import app.async.TaskFuture;
import app.subscribe.RedeemPopup;
import app.subscribe.VideoErrorListener;
import app.subscribe.VideoLoopListener;
import app.subscribe.VideoPreparedListener;
import billing.purchase.BillingManager2;

import com.android.billingclient.api.Purchase;
import com.solsaza.magic.font.R;

import java.util.List;

public class SubscribeUI extends BaseActivity {

    /**
     * Static, so it is shared by every instance of this screen and must be set before the screen
     * opens. It is nulled after each report.
     */
    public static ResultCallback callback;
    public VideoView videoView;
    /**
     * Read from the "fromFunc" intent extra, which defaults to false. It picks the popup variant
     * and which pair of analytics event names is logged.
     */
    public boolean fromFunc;

    @Override
    public void onBackPressed() {

        // When already subscribed, SubscribeHelper is notified and true is reported. Otherwise the
        // result waits for the redeem popup.
        if (BillingManager2.getInstance().isSubscribed()) {
            SubscribeHelper.onSubscribed();
            if (callback != null) {
                callback.onResult(true);
                callback = null;
            }
        } else {
            RedeemPopup popup = new RedeemPopup();
            popup.useAltVariant = this.fromFunc;
            popup.addDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Subscription state is read when the popup is dismissed, not when it opened.
                    // The screen finishes either way, and the result reports that state.
                    if (BillingManager2.getInstance().isSubscribed()) {
                        finish();
                        if (callback != null) {
                            callback.onResult(true);
                            callback = null;
                        }
                    } else {
                        finish();
                        if (callback != null) {
                            callback.onResult(false);
                            callback = null;
                        }
                    }
                }
            });
            // The popup is attached to whatever activity ActivityStack reports as topmost.
            popup.addSafe(ActivityStack.instance.getTopActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymet_page);
        ConfigUtils.applyPrice((TextView) findViewById(R.id.textView22));
        setTransparentStatusBar();
        setLightStatusBar(false);

        fromFunc = getIntent().getBooleanExtra("fromFunc", false);

        videoView = findViewById(R.id.imageView3);

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Close right away once the subscription check reports an active subscription.
        BillingManager2.getInstance().checkSubscriptionSync().addListener(new TaskFuture.Listener<Boolean>() {

            @Override
            public void onComplete(TaskFuture<Boolean> future) {
                // The screen closes only when the check succeeded and returned true. A failed
                // check or a false value leaves the paywall open.
                if (future.isSuccessful() && future.value) {
                    finish();
                    if (callback != null) {
                        callback.onResult(true);
                        callback = null;
                    }
                }
            }

        });

        findViewById(R.id.linearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!fromFunc){
                    ConfigUtils.logEvent("start_trial1_click");
                }else{
                    ConfigUtils.logEvent("start_trial11_click");
                }
                Log.e("id",      "id" + RemoteConfig.getProductId());
                // The listener runs whether or not the purchase went through. The "start_trial"
                // event is logged only if the user is subscribed afterwards, and the result is
                // then decided by onBackPressed.
                BillingManager2.getInstance().purchase(ActivityStack.instance.getTopActivity(), RemoteConfig.getProductId()).addListener(new TaskFuture.Listener<List<Purchase>>() {
                    @Override
                    public void onComplete(TaskFuture<List<Purchase>> future) {
                        if (BillingManager2.getInstance().isSubscribed()) {
                            if(!fromFunc){
                                ConfigUtils.logEvent("start_trial1");
                            }else{
                                ConfigUtils.logEvent("start_trial11");
                            }
                        }
                        onBackPressed();
                    }
                });
            }
        });

        videoView.setVisibility(View.VISIBLE);
        // Builds an android.resource URI from the package name and the raw resource id, so the
        // video is read from the app's own package.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.font_video));
        videoView.requestFocus();
        videoView.start();
        // The completion, prepared and error listeners each receive this activity.
        videoView.setOnCompletionListener(new VideoLoopListener(this));
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnErrorListener(new VideoErrorListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        this.videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception from restarting the video is printed and swallowed, so onResume still
        // completes.
        try {
            this.videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True means the user counted as subscribed when the result was reported.
     */
    public interface ResultCallback {
        void onResult(boolean result);
    }
}
