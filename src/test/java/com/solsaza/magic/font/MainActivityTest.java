/*
 * Robolectric tests of MainActivity and app startup. launch builds the activity through its full
 * setup and then settles background work. The tests check the default remote config and its task
 * queue, the font list with an ad row in every fourth place (left out for subscribers), and the
 * once-only first-run flow through the subscribe page and then the guide. They also check where
 * the preview and use buttons lead, storing the referral channel from a link, event logging, and
 * Unity ad readiness.
 */
package com.solsaza.magic.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import app.activity.InstallationTokenListener;
import app.activity.RemoteConfig;
import app.ads.AdsListenerRegistry;
import app.ads2.NativeAdHolder;
import app.billing.PriceStore;
import billing.purchase.BillingManager;
import billing.purchase.BillingManager2;
import common.base.helper.Helpers.ConfigUtils;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.InstallationTokenResult;
import com.solsaza.magic.font.base.FontApplication;
import com.solsaza.magic.font.s.SubscribeUI;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

// A tall screen, so that every row of the list is laid out.
@Config(qualifiers = "w480dp-h3000dp")
public class MainActivityTest extends AppTestCase {

    public ActivityController<MainActivity> launch(Intent intent) {
        // setup takes the activity through create, start, resume and visible before settle runs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller;
    }

    @Test
    public void appStartsUnpaidWithRemoteConfigReady() {
        // After startup settles, config is ready with its default product and period, and nothing
        // is purchased.
        settle();
        assertTrue(RemoteConfig.configReady);
        assertEquals("com.magicfont199.year", RemoteConfig.getProductId());
        assertEquals("year", RemoteConfig.getPeriod());
        assertTrue(BillingManager.instance.purchaseCache.isEmpty());
        assertFalse(BillingManager2.getInstance().isSubscribed());
    }

    @Test
    public void pendingConfigTasksRunOnceConfigArrives() {
        final int[] ran = {0};
        Runnable task = new Runnable() {
            @Override
            public void run() {
                ran[0]++;
            }
        };
        // The queue is run and emptied once config is ready, so the task runs exactly once.
        RemoteConfig.pendingTasks.add(task);
        settle();
        assertEquals(1, ran[0]);
        assertTrue(RemoteConfig.pendingTasks.isEmpty());

        // With no installation token the defaults stay, and the waiting tasks still run.
        RemoteConfig.configReady = false;
        RemoteConfig.pendingTasks.add(task);
        // A failed token task still marks config ready and runs the queue at once, with no settle,
        // which brings the count to 2.
        new InstallationTokenListener().onComplete(Tasks.<InstallationTokenResult>forException(new Exception("offline")));
        assertTrue(RemoteConfig.configReady);
        assertEquals(2, ran[0]);
    }

    @Test
    public void listShowsEveryAlphabetWithAdRowsBoundToTheAd() {
        MainActivity main = launch(new Intent()).get();
        int fonts = 0, ads = 0;
        for (int i = 0; i < main.adapter.fonts.size(); i++) {
            NativeAdHolder row = main.adapter.fonts.get(i);
            if (row.isAd) {
                ads++;
                // Ad rows sit where (i + 1) is a multiple of 4, so indexes 3, 7, 11, 15, 19 and 23
                // give 6 ads among 25 rows.
                assertEquals(0, (i + 1) % 4);
            } else {
                fonts++;
                // Font rows are numbered from 1 in list order, ads skipped, so the nth font row
                // has position n.
                assertEquals(fonts, row.position);
                assertFalse(row.headline.isEmpty());
            }
        }
        assertEquals(19, fonts);
        assertEquals(6, ads);
        NativeAdHolder bold = main.adapter.fonts.get(0);
        assertEquals("Bold", bold.headline);
        assertTrue(bold.callToAction.startsWith("\uD835\uDC00\uD835\uDC01"));

        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Adapter position 0 holds a font row and position 3 holds an ad row. The tall screen from
        // the class config makes both laid out.
        MainActivity.FontListAdapter.FontViewHolder row = (MainActivity.FontListAdapter.FontViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Bold", row.titleText.getText().toString());
        assertEquals(bold.callToAction, row.sampleText.getText().toString());
        MainActivity.FontListAdapter.AdViewHolder ad = (MainActivity.FontListAdapter.AdViewHolder) list.findViewHolderForAdapterPosition(3);
        assertNotNull(main.adapter.fonts.get(3).unifiedAd);
        // The ad view must show the same ad object as the list row, with the row's content_ad view
        // as its call-to-action.
        assertSame(main.adapter.fonts.get(3).unifiedAd, ad.adView.nativeAd);
        assertSame(ad.itemView.findViewById(R.id.content_ad), ad.adView.callToActionView);
    }

    @Test
    public void subscribersGetNoAdRows() throws Exception {
        settle();
        // settle first lets startup create BillingManager.instance, which subscribe writes into.
        subscribe();
        MainActivity main = launch(new Intent()).get();
        for (NativeAdHolder row : main.adapter.fonts) {
            assertFalse(row.isAd);
        }
    }

    @Test
    public void firstRunOpensSubscribeThenGuideOnce() {
        ActivityController<MainActivity> controller = launch(new Intent());
        MainActivity main = controller.get();
        // getNextStartedActivity takes each start in turn. The first resume opens the subscribe
        // page, the next one the guide, and after that nothing new is started.
        assertEquals(SubscribeUI.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.pause().resume();
        assertEquals(GuideSetupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.pause().resume();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void previewAndUseButtons() {
        MainActivity main = launch(new Intent()).get();
        // Takes away the first-run subscribe start, so the next lookups see only the buttons'
        // starts.
        shadowOf(main).getNextStartedActivity();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Adapter position 1 is the second font, which carries position 2 into the preview extra.
        MainActivity.FontListAdapter.FontViewHolder row = (MainActivity.FontListAdapter.FontViewHolder) list.findViewHolderForAdapterPosition(1);

        row.previewButton.performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(FontTestActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(2, ((NativeAdHolder) preview.getParcelableExtra("fontInfo")).position);

        // On a locked font, use opens the subscribe page marked fromFunc. A false result then
        // opens the guide, also marked fromFunc.
        row.useButton.performClick();
        Intent locked = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscribeUI.class.getName(), locked.getComponent().getClassName());
        assertTrue(locked.getBooleanExtra("fromFunc", false));
        SubscribeUI.callback.onResult(false);
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideSetupActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getBooleanExtra("fromFunc", false));
    }

    @Test
    public void useButtonOfAnUnlockedFontOpensTheTryScreen() {
        MainActivity main = launch(new Intent()).get();
        shadowOf(main).getNextStartedActivity();
        // A "1-2" entry in PriceStore.prefs is what the test expects to unlock this row, so use
        // goes straight to the try screen.
        PriceStore.prefs.edit().putString("1-2", "").commit();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        ((MainActivity.FontListAdapter.FontViewHolder) list.findViewHolderForAdapterPosition(1)).useButton.performClick();
        assertEquals(FontTestActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void referralChannelOfTheLinkIsStored() {
        // The channel query parameter of the opening link ends up in default preferences as
        // adChannel.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://magicfont.app.link/x?~channel=tiktok")));
        assertEquals("tiktok", PreferenceManager.getDefaultSharedPreferences(FontApplication.instance).getString("adChannel", null));
    }

    @Test
    public void eventsReachAnswers() {
        // The event is expected to show up in the log under the "Answers" tag, with the event name
        // at the start of the message.
        ConfigUtils.logEvent("view3");
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Answers")) {
            logged |= item.msg.startsWith("view3");
        }
        assertTrue(logged);
    }

    @Test
    public void unityReadyIsBroadcastAndRunsPendingAdTasks() {
        final String[] ready = {null};
        IUnityAdsListener listener = new IUnityAdsListener() {
            public void onUnityAdsReady(String placement) {
                ready[0] = placement;
            }

            public void onUnityAdsStart(String placement) {
            }

            public void onUnityAdsFinish(String placement, UnityAds.FinishState result) {
            }

            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            }
        };
        // The registry holds listeners through weak references. The local variable keeps this one
        // reachable while the test runs.
        AdsListenerRegistry.listeners.add(new WeakReference<>(listener));
        final boolean[] ran = {false};
        AdsListenerRegistry.pendingTasks.add(new Runnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        launch(new Intent());
        // Removed right after launch, so the static registry does not carry this listener into
        // later tests.
        AdsListenerRegistry.listeners.clear();
        assertNotNull(ready[0]);
        assertTrue(ran[0]);
    }
}
