/*
 * Robolectric tests for the try screen, the keyboard setup guide, the subscribe page and its
 * redeem popup. With no store available, every start-trial click fails. The tests check that each
 * screen shows a loading dialog, then a toast, and then goes back a step, opens the popup or
 * closes. A result listener installed through SubscribeUI.callback records how the subscribe page
 * closed. Several tests pause the Choreographer so that animations are still running when they are
 * checked.
 */
package com.solsaza.magic.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.ads2.NativeAdHolder;
import app.dialog.LoadingDialog;
import app.subscribe.RedeemPopup;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.solsaza.magic.font.ime.FontMethodService;
import com.solsaza.magic.font.s.SubscribeUI;
import com.solsaza.magic.font.view.WaterEffect;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTestCase {

    /**
     * Stays null until the subscribe page reports a result.
     */
    public Boolean answered;

    public void listenForResult() {
        SubscribeUI.callback = new SubscribeUI.ResultCallback() {
            @Override
            public void onResult(boolean result) {
                answered = result;
            }
        };
    }

    public static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    public static RedeemPopup popupOf(SubscribeUI page) {
        // The popup is found by the tag equal to its class name. A null result means it is not
        // shown.
        return (RedeemPopup) page.getSupportFragmentManager().findFragmentByTag(RedeemPopup.class.getName());
    }

    @Test
    public void tryScreenForcesItsAlphabetAndShowsTheAd() {
        NativeAdHolder font = new NativeAdHolder();
        // The font's position is expected to become the keyboard service's forced alphabet index.
        font.position = 5;
        ActivityController<FontTestActivity> controller = Robolectric.buildActivity(FontTestActivity.class,
                new Intent().putExtra("fontInfo", font)).setup();
        settle();
        FontTestActivity screen = controller.get();
        assertEquals(5, FontMethodService.forcedAlphabetIndex);
        assertTrue(FontMethodService.forceAlphabet);
        UnifiedNativeAdView ad = screen.findViewById(R.id.unifiedNativeAdView);
        assertNotNull(ad.nativeAd);
        assertSame(screen.findViewById(R.id.install), ad.callToActionView);

        // The test has not enabled the keyboard, so focusing the text field is expected to open
        // the input method settings.
        screen.findViewById(R.id.editText2).requestFocus();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        // Pausing the screen turns the forced alphabet off again.
        controller.pause();
        assertFalse(FontMethodService.forceAlphabet);
    }

    @Test
    public void guideMovesToStepOneOnceTheKeyboardIsEnabledAndSelected() {
        GuideSetupActivity guide = open(GuideSetupActivity.class, new Intent());
        assertEquals(0, guide.step);
        assertEquals(guide.getString(R.string.guide_setup_8), guide.titleText.getText().toString());
        assertEquals(View.GONE, guide.enableCheck.getVisibility());
        // Both steps' buttons fit on a 480x800 screen; the second one starts the trial.
        View screen = guide.getWindow().getDecorView();
        // Measures and lays out the window by hand at 480x800, so the step-two button has a real
        // size and position even while step 0 shows.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        int[] at = new int[2];
        guide.page2Layout.getLocationInWindow(at);
        assertTrue(guide.page2Layout.getHeight() > 0 && at[1] + guide.page2Layout.getHeight() <= 800);
        assertEquals(guide.getString(R.string.guide_trial), ((TextView) guide.page2Layout.getChildAt(0)).getText().toString());

        // The step-one button opens keyboard settings, but the step stays 0 until the keyboard is
        // really enabled and selected.
        guide.page1Layout.performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());
        assertEquals(0, guide.step);

        enableKeyboard(true);
        // Within 500 ms of main-looper time the guide notices the keyboard, moves to step 1 and
        // shows the check mark.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(1, guide.step);
        assertEquals(View.VISIBLE, guide.enableCheck.getVisibility());
        // The price part is empty because no price has loaded, which leaves two spaces before the
        // slash.
        assertEquals("Step 2: start your free trial, then  / year", guide.titleText.getText().toString());
        assertFalse(guide.page1Layout.isEnabled());
    }

    @Test
    public void guideCloseButtonGoesBackThenFinishesAfterTwoTries() {
        // Frames run only as the clock moves, so the ripple is still going when the screen closes.
        ShadowChoreographer.setPaused(true);
        ActivityController<GuideSetupActivity> controller = Robolectric.buildActivity(GuideSetupActivity.class).setup();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        GuideSetupActivity guide = controller.get();
        // From the start, the close button first goes to step 1 and then back to 0. The next two
        // clicks are counted as retries, and only the fifth click finishes the screen.
        guide.closeButton.performClick();
        assertEquals(1, guide.step);
        guide.closeButton.performClick();
        assertEquals(0, guide.step);
        guide.closeButton.performClick();
        guide.closeButton.performClick();
        assertEquals(2, guide.retryCount);
        assertFalse(guide.isFinishing());
        guide.closeButton.performClick();
        assertTrue(guide.isFinishing());
        WaterEffect ripple = (WaterEffect) guide.effect1;
        // The ripple animation is still running at this point, and destroying the activity stops
        // it.
        assertTrue(ripple.animator.isStarted());
        controller.destroy();
        assertFalse(ripple.animator.isStarted());
    }

    @Test
    public void guideStartTrialFailsUnpaidThenFinishesAfterTwoTries() {
        enableKeyboard(true);
        GuideSetupActivity guide = open(GuideSetupActivity.class, new Intent());
        // With the keyboard already enabled and selected, the guide opens at step 1.
        assertEquals(1, guide.step);
        guide.page2Layout.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        // The trial start fails with no store. The loading dialog closes, a toast shows, and the
        // guide goes back to step 0 without closing.
        settle();
        assertFalse(loading.isShowing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, guide.step);
        assertFalse(guide.isFinishing());

        // A second failed trial start finishes the guide.
        guide.showStep(1);
        guide.page2Layout.performClick();
        settle();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void subscribersCloseTheGuideAtOnce() throws Exception {
        settle();
        subscribe();
        enableKeyboard(true);
        GuideSetupActivity guide = Robolectric.buildActivity(GuideSetupActivity.class).setup().get();
        // For a subscriber, one pass of the main looper is enough to finish the guide.
        ShadowLooper.idleMainLooper();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void subscribePageBackKeyShowsTheRedeemPopupWhoseDismissalClosesIt() {
        listenForResult();
        SubscribeUI page = open(SubscribeUI.class, new Intent().putExtra("fromFunc", true));
        // No price has loaded, so the price part of the offer text is empty.
        assertEquals("3 days free, then  / year", ((TextView) page.findViewById(R.id.textView22)).getText().toString());
        // Frames stop here, so the popup animation checked below is still running.
        ShadowChoreographer.setPaused(true);
        page.onBackPressed();
        settle();
        RedeemPopup popup = popupOf(page);
        // Opening with fromFunc is expected to make the popup use its alternate variant.
        assertTrue(popup.useAltVariant);
        assertTrue(popup.getDialog().isShowing());
        assertTrue(popup.animation.isStarted());
        assertFalse(page.isFinishing());

        // Dismissing stops the animation and closes the page with a false result. The callback is
        // then cleared, so it cannot fire a second time.
        popup.dismiss();
        settle();
        assertFalse(popup.animation.isStarted());
        assertTrue(page.isFinishing());
        assertEquals(Boolean.FALSE, answered);
        assertNull(SubscribeUI.callback);
    }

    @Test
    public void subscribePageBackKeyClosesForASubscriber() throws Exception {
        listenForResult();
        SubscribeUI page = open(SubscribeUI.class, new Intent());
        // Subscribing after the page opens means the back key sees a subscriber: the page closes
        // with true and no popup appears.
        subscribe();
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(Boolean.TRUE, answered);
        assertNull(popupOf(page));
    }

    @Test
    public void subscribePageStartTrialFailsUnpaidIntoTheRedeemPopup() {
        SubscribeUI page = open(SubscribeUI.class, new Intent());
        // The page's start-trial button fails with no store and opens the redeem popup instead.
        page.findViewById(R.id.linearLayout).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        settle();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNotNull(popupOf(page));
    }

    @Test
    public void redeemPopupStartTrialFailsUnpaidAndClosesThePage() {
        listenForResult();
        SubscribeUI page = open(SubscribeUI.class, new Intent());
        page.onBackPressed();
        settle();
        View view = popupOf(page).getView();
        // The popup's offer text also has an empty price.
        assertEquals("Try every font for free, then  / year", ((TextView) view.findViewById(R.id.textView16)).getText().toString());
        // The popup's own trial button fails as well, then removes the popup and closes the page
        // with a false result.
        view.findViewById(R.id.linearLayout).performClick();
        settle();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(popupOf(page));
        assertTrue(page.isFinishing());
        assertEquals(Boolean.FALSE, answered);
    }
}
