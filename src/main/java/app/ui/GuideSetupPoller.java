/*
 * Polls every 500 ms through the activity's handler until the keyboard is both enabled and
 * selected. It then shows the check mark, moves the guide to step 1, and closes the activity if
 * the user is subscribed.
 */
package app.ui;

import android.view.View;

import billing.purchase.BillingManager2;

import com.solsaza.magic.font.GuideSetupActivity;

import common.base.helper.Helpers.ConfigUtils;

public class GuideSetupPoller implements Runnable {
    public final GuideSetupActivity activity;

    public GuideSetupPoller(GuideSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A destroyed activity ends polling, because nothing is reposted after this return.
        if (activity.isDestroyed()) {
            return;
        }
        if (ConfigUtils.isKeyboardEnabled() && ConfigUtils.isKeyboardSelected()) {
            activity.enableCheck.setVisibility(View.VISIBLE);// 可用
            activity.showStep(1);
            // subscribed
            boolean subscribed = BillingManager2.getInstance().isSubscribed();
            if (subscribed) {
                activity.finish();
            }
        } else {
            activity.enableCheck.setVisibility(View.GONE);
            activity.handler.postDelayed(this, 500);
        }
    }
}
