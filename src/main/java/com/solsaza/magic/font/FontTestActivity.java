/*
 * Font preview screen: it receives a font entry through the intent and hands its position to
 * FontMethodService through a static field. While the text field has focus and the screen is in
 * front, it sets the service's forceAlphabet flag. If the keyboard is not ready, focusing the
 * field first sends the user to keyboard settings or to the picker, and a native ad is loaded
 * unless the user is subscribed.
 */
package com.solsaza.magic.font;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.ui.NativeAdBinder;
import app.activity.ActivityStack;
import app.activity.BaseActivity;
import app.ads2.NativeAdHolder;
import billing.purchase.BillingManager2;
import common.base.helper.Helpers.ConfigUtils;

import com.solsaza.magic.font.ime.FontMethodService;

public class FontTestActivity extends BaseActivity {
    /**
     * The entry travels as a Parcelable extra under "fontInfo", which onCreate reads back and
     * casts.
     */
    public static void launch(NativeAdHolder fontInfo) {
        Intent i = new Intent();
        i.putExtra("fontInfo", fontInfo);
        ActivityStack.instance.launchActivity(FontTestActivity.class, i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_desc);
        setLightStatusBar(false);
        setTransparentStatusBar();
        // A static field shared with the input method service, so the keyboard can learn which
        // font to render without any binding.
        FontMethodService.forcedAlphabetIndex = ((NativeAdHolder) (getIntent().getParcelableExtra("fontInfo"))).position;
        ((EditText) findViewById(R.id.editText2)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus loss clears the flag, so the forced font applies only while this field is
                // being edited.
                FontMethodService.forceAlphabet = hasFocus;
                if (hasFocus) {
                    // Enabling comes before selecting: an enabled but unselected keyboard skips
                    // settings and only shows the system picker.
                    if (!ConfigUtils.isKeyboardEnabled()) {
                        ConfigUtils.openKeyboardSettings();
                    } else if (!ConfigUtils.isKeyboardSelected()) {
                        ConfigUtils.showKeyboardPicker();
                    }
                }
            }
        });
        // Subscribers get the ad container hidden; everyone else gets a fresh NativeAdHolder bound
        // to this activity's ad view.
        if (BillingManager2.getInstance().isSubscribed()) {
            findViewById(R.id.unifiedNativeAdView).setVisibility(View.GONE);
        } else {
            NativeAdHolder ad = new NativeAdHolder();
            ad.load(new NativeAdBinder(this, ad));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always clears the flag, so other apps never get the forced font from
        // this screen.
        FontMethodService.forceAlphabet = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume whether or not the field has focus, so returning from settings or
        // the picker restores the forced mode.
        FontMethodService.forceAlphabet = true;
    }
}
