/*
 * Subscription offer dialog. It logs a view event and shows the price. On tap it starts a purchase
 * of the remote-configured product from the top activity, then logs a trial event if the user is
 * now subscribed and dismisses itself. A looping hand animation runs while the view exists and is
 * cancelled in onDestroyView. useAltVariant switches every logged event to its alternate name.
 */
package app.subscribe;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.activity.ActivityStack;
import app.activity.RemoteConfig;
import app.async.TaskFuture;
import app.dialog.DialogDismisser;
import app.dialog.FontDialogFragment;
import billing.purchase.BillingManager2;

import common.base.helper.Helpers.ConfigUtils;

import com.android.billingclient.api.Purchase;
import com.solsaza.magic.font.R;

import java.util.List;

public class RedeemPopup extends FontDialogFragment {
    public boolean useAltVariant;
    public ValueAnimator animation;

    public RedeemPopup() {
        super(R.layout.popup_redeem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutResId, container, false);
        if (!useAltVariant)
            ConfigUtils.logEvent("view2");
        else
            ConfigUtils.logEvent("view22");
        ConfigUtils.applyPrice((TextView) view.findViewById(R.id.textView16));
        view.findViewById(R.id.linearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!useAltVariant)
                    ConfigUtils.logEvent("start_trial2_click");
                else
                    ConfigUtils.logEvent("start_trial22_click");
                // Uses ActivityStack's top activity for the billing flow, and the product ID from
                // RemoteConfig, which falls back to its default.
                BillingManager2.getInstance().purchase(
                        ActivityStack.instance.getTopActivity(),
                        RemoteConfig.getProductId()
                ).addListener(new TaskFuture.Listener<List<Purchase>>() {
                    @Override
                    public void onComplete(TaskFuture<List<Purchase>> future) {
                        // Subscription state is checked after the flow completes, whatever the
                        // purchase list holds. The dialog is dismissed in every case.
                        if (BillingManager2.getInstance().isSubscribed()) {
                            if (!useAltVariant)
                                ConfigUtils.logEvent("start_trial2");
                            else
                                ConfigUtils.logEvent("start_trial22");
                        }
                        RedeemPopup popup = RedeemPopup.this;
                        DialogDismisser dismisser = new DialogDismisser(popup);
                        // Run now if resumed, otherwise defer until the fragment resumes
                        if (popup.isResumed()) {
                            dismisser.run();
                        } else {
                            // The queued dismisser waits in pendingActions until the fragment is
                            // resumed again.
                            popup.pendingActions.add(dismisser);
                        }
                    }
                });
            }
        });

        View handView = view.findViewById(R.id.hand);
        // Hand animation
        animation = ValueAnimator.ofFloat(0, 20 * Resources.getSystem().getDisplayMetrics().density, 0);
        // The animation repeats without end; only the cancel in onDestroyView stops it.
        animation.setRepeatCount(ValueAnimator.INFINITE);
        animation.setRepeatMode(ValueAnimator.RESTART);
        animation.setDuration(1000);
        animation.addUpdateListener(new HandAnimator(this, handView));
        animation.start();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops the endless animator from updating the hand view after the dialog's
        // view is destroyed.
        animation.cancel();
    }
}
