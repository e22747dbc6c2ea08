/*
 * Two-step onboarding screen. Step 0 asks the user to enable and select the keyboard, and step 1
 * offers a subscription purchase. showStep is the single place that switches pages, texts,
 * visibilities and analytics events, and the click handlers and purchase result move between steps
 * through it. A bundled video plays behind the pages, and a GuideSetupPoller is posted to the main
 * handler once. After page 1 is tapped, onResume re-checks the keyboard state each time the user
 * comes back from the system screens.
 */
package com.solsaza.magic.font;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import app.ui.GuideSetupPoller;
import app.ui.VideoCompletionListener;
import app.ui.VideoErrorListener;
import app.ui.VideoPreparedListener;
import app.activity.ActivityStack;
import app.activity.BaseActivity;
import app.activity.RemoteConfig;
import app.async.TaskFuture;
import billing.purchase.BillingManager2;
import app.text.TextHelper;
import common.base.helper.Helpers.ConfigUtils;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class GuideSetupActivity extends BaseActivity {

    public VideoView videoView;
    public ImageView closeButton;
    public ImageView enableCheck;
    public ViewGroup page1Layout;
    public ViewGroup page2Layout;
    public TextView titleText;
    public TextView descText;
    public View effect1;
    public View effect2;
    /**
     * Main-thread handler, used for the poller and for the delayed keyboard picker.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first page 1 tap; from then on, onResume keeps pushing the user through keyboard
     * setup.
     */
    public boolean setupRequested;
    /**
     * Read once from the "fromFunc" extra (false if absent). It selects the doubled event names
     * such as "view33" instead of "view3".
     */
    public boolean fromFunc;
    /**
     * Current page, 0 or 1, saved by showStep and read by the close button.
     */
    public int step = 0;
    /**
     * Shared counter for backing out of step 1 and for failed purchases; once it reaches 2, close
     * or a failed purchase ends the screen.
     */
    public int retryCount = 0;

    /**
     * Anything other than 0 is treated as step 1 for texts and visibilities, but the value is
     * still saved as is.
     */
    public final void showStep(int step) {
        this.step = step;
        if (!fromFunc) {
            if (step == 0) {
                ConfigUtils.logEvent("view3");
            } else {
                ConfigUtils.logEvent("view4");
            }
        } else {
            if (step == 0) {
                ConfigUtils.logEvent("view33");
            } else {
                ConfigUtils.logEvent("view44");
            }
        }
        // Only the current page is enabled, and both page click handlers return early when
        // disabled, so taps on the other page do nothing.
        page1Layout.setEnabled(step == 0);
        page2Layout.setEnabled(step == 1);
        // The children copy the page's enabled state after it is set, so this order matters.
        page1Layout.getChildAt(0).setEnabled(page1Layout.isEnabled());
        page2Layout.getChildAt(0).setEnabled(page2Layout.isEnabled());
        page2Layout.getChildAt(1).setEnabled(page2Layout.isEnabled());
        titleText.setText(step == 0 ? R.string.guide_setup_8 : R.string.guide_setup_10);
        descText.setText(step == 0 ? R.string.guide_setup_9 : R.string.guide_setup_11);
        // The check mark and close button appear only on step 1, so the close button can only be
        // tapped from the purchase page.
        enableCheck.setVisibility(step == 0 ? View.GONE : View.VISIBLE);
        closeButton.setVisibility(step == 0 ? View.GONE : View.VISIBLE);
        effect1.setVisibility(step == 0 ? View.VISIBLE : View.GONE);
        effect2.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        // Runs after setText so it acts on the title of the new step.
        ConfigUtils.applyPrice(titleText);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_setup);
        setTransparentStatusBar();
        // Missing extra defaults to false.
        fromFunc = getIntent().getBooleanExtra("fromFunc", false);
        videoView = findViewById(R.id.imageView4);

        effect1 = findViewById(R.id.effect_1);
        effect2 = findViewById(R.id.effect_2);
        closeButton = findViewById(R.id.close_button);
        enableCheck = findViewById(R.id.enable_check);
        page1Layout = findViewById(R.id.linearLayout3);
        page2Layout = findViewById(R.id.linearLayout2);
        titleText = findViewById(R.id.textView5);
        descText = findViewById(R.id.desc);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace with close on step 1 each time: retryCount goes 0→1 and shows step 0;
                // later it goes 1→2 and shows step 0; the next close on step 1 finishes.
                if (retryCount >= 2) {
                    finish();
                } else if (step == 0) {
                    showStep(1);
                } else {
                    ++retryCount;
                    showStep(0);
                }
            }
        });
        page1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against taps while this page is disabled, which is any time step is not
                // 0.
                if (!view.isEnabled()) {
                    return;
                }
                if (!fromFunc) {
                    ConfigUtils.logEvent("click3");
                } else {
                    ConfigUtils.logEvent("click33");
                }
                // Set before leaving for settings, so onResume knows to continue setup on return.
                setupRequested = true;
                // If the keyboard is not enabled, the screen stays on step 0 and onResume picks up
                // the flow when the user comes back.
                if (!ConfigUtils.isKeyboardEnabled()) {
                    ConfigUtils.openKeyboardSettings();
                } else {
                    if (!ConfigUtils.isKeyboardSelected()) {
                        ConfigUtils.showKeyboardPicker();
                    }
                    // Step 1 is shown right after the picker is opened, without waiting for the
                    // user's choice.
                    showStep(1);
                }
            }
        });
        page2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isEnabled()) {
                    return;
                }
                // Subscribers skip the purchase and just leave.
                if (BillingManager2.getInstance().isSubscribed()) {
                    finish();
                } else {
                    if (!fromFunc) {
                        ConfigUtils.logEvent("start_trial4_click");
                    } else {
                        ConfigUtils.logEvent("start_trial44_click");
                    }
                    // Counted before the purchase starts, so a failed purchase counts toward the
                    // limit of 2 together with earlier close-button returns.
                    ++retryCount;
                    // The purchase is started on the top activity of the stack, with the product
                    // id from RemoteConfig; the result arrives through the listener below.
                    BillingManager2.getInstance().purchase(ActivityStack.instance.getTopActivity(), RemoteConfig.getProductId()).addListener(new TaskFuture.Listener<List<Purchase>>() {
                        @Override
                        public void onComplete(TaskFuture<List<Purchase>> task) {
                            if (task.isSuccessful()) {
                                if (!fromFunc) {
                                    ConfigUtils.logEvent("start_trial4");
                                } else {
                                    ConfigUtils.logEvent("start_trial44");
                                }
                                finish();
                            } else if (retryCount >= 2) {
                                finish();
                            } else {
                                showStep(0);
                            }
                        }
                    });
                }
            }
        });
        // Must run after every view field above is assigned, since showStep touches them all.
        showStep(0);

        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(TextHelper.newBuilder("android.resource://").append(getPackageName()).append("/").append(R.raw.font_video).toString()));
        videoView.requestFocus();
        videoView.start();
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnErrorListener(new VideoErrorListener(this));

        // Posted once here; any repeat scheduling is up to the poller.
        GuideSetupPoller poller = new GuideSetupPoller(this);
        handler.post(poller);
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Errors from restarting the video are printed and ignored, so the keyboard checks below
        // still run.
        try {
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same order as the page 1 tap: settings until the keyboard is enabled, then the picker
        // until it is selected.
        if (setupRequested) {
            if (!ConfigUtils.isKeyboardEnabled()) {
                ConfigUtils.openKeyboardSettings();
            } else if (!ConfigUtils.isKeyboardSelected()) {
                // The picker is shown 500 ms after resume instead of at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ConfigUtils.showKeyboardPicker();
                    }
                }, 500);
            }
        }
    }

    /**
     * No call to super, so the back key does nothing and the screen closes only through the
     * finish() paths above.
     */
    @Override
    public void onBackPressed()
    {
    }
}
