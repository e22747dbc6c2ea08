/*
 * Base for the app's Robolectric tests. It points PriceStore at this test's preferences, resets
 * after each test the statics the app keeps (billing manager, activity stack, remote config queue,
 * price state, subscribe callback, forced alphabet), and offers helpers. settle drains the main
 * looper and TaskExecutor's workers. enableKeyboard fakes the system settings that
 * Helpers.ConfigUtils reads. subscribe plants a purchase in the billing cache.
 */
package com.solsaza.magic.font;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import app.activity.ActivityStack;
import app.activity.RemoteConfig;
import app.async.TaskExecutor;
import app.billing.PriceStore;
import billing.purchase.BillingManager;
import common.base.helper.Helpers.ConfigUtils;

import com.android.billingclient.api.Purchase;
import com.solsaza.magic.font.base.FontApplication;
import com.solsaza.magic.font.ime.FontMethodService;
import com.solsaza.magic.font.s.SubscribeUI;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The app keeps its state in statics; Robolectric keeps them from one test to the next.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void resetPrefs() {
        // Rebinds the static to the "app" preferences file (mode 0, private) of this test's
        // application object.
        PriceStore.prefs = FontApplication.instance.getSharedPreferences("app", 0);
    }

    @After
    public void resetStatics() {
        // Pending work is drained first, so late callbacks from this test cannot write into
        // statics after they are reset.
        settle();
        BillingManager.instance = null;
        ActivityStack.instance.activities.clear();
        RemoteConfig.configReady = false;
        RemoteConfig.pendingTasks.clear();
        ConfigUtils.priceLoaded = false;
        ConfigUtils.localPrice = "";
        SubscribeUI.callback = null;
        FontMethodService.forceAlphabet = false;
        FontMethodService.forcedAlphabetIndex = -1;
    }

    // Runs the main looper until it and the worker threads have stayed quiet for three looks in a row.
    public static void settle() {
        int quiet = 0;
        // Capped at 300 passes. Any sign of activity sets the count back to zero, so the loop ends
        // early only after three idle passes in a row.
        for (int i = 0; i < 300 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = TaskExecutor.getInstance().executor.getActiveCount() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            try {
                // Waits longer once things look idle, giving worker threads time to post more work
                // before the next look.
                Thread.sleep(quiet > 0 ? 20 : 5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more drain runs anything posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void enableKeyboard(boolean selected) {
        Context app = FontApplication.instance;
        // Registers one input method from this app's package, which is what isKeyboardEnabled
        // looks for.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(app.getPackageName(), FontMethodService.class.getName(), "Magic Font", null)));
        if (selected) {
            // Writes an id of the form package/class, matching the package-plus-"/" prefix that
            // isKeyboardSelected checks.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                    app.getPackageName() + "/" + FontMethodService.class.getName());
        }
    }

    // A test's own subscriber: a purchase of the product in the billing cache.
    public static void subscribe() throws Exception {
        // The purchase goes straight into purchaseCache, so no signature check runs on "sig".
        // BillingManager.instance must already exist, which is why callers run settle first.
        Purchase purchase = new Purchase("{\"productId\":\"" + RemoteConfig.getProductId() + "\",\"purchaseState\":0}", "sig");
        BillingManager.instance.purchaseCache.put(RemoteConfig.getProductId(), Collections.singletonList(purchase));
    }
}
