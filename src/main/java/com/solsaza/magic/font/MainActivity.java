/*
 * Main screen listing fonts in a RecyclerView: entries flagged isAd become native ad rows, and the
 * rest become font rows with preview and use buttons. onCreate sets up the list and hands a
 * FontLoadTask to the shared executor. onStart opens a Branch session and stores any non-empty
 * referral channel, and onResume sends the first visits to the subscription screen and then to the
 * keyboard setup guide. A row's use button opens FontTestActivity directly when the user is
 * subscribed or PriceStore reports the entry cached. Otherwise it goes through SubscribeUI with a
 * static result callback.
 */
package com.solsaza.magic.font;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.FontLoadTask;
import app.activity.ActivityStack;
import app.activity.BaseActivity;
import app.ads.UnityAdsBroadcaster;
import app.ads2.NativeAdHolder;
import app.async.TaskExecutor;
import billing.purchase.BillingManager2;
import app.billing.PriceStore;
import common.base.helper.Helpers.ConfigUtils;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.solsaza.magic.font.base.FontApplication;
import com.solsaza.magic.font.s.SubscribeUI;
import com.unity3d.ads.UnityAds;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * The list adapter; FontLoadTask receives this activity and the adapter's list starts empty.
     */
    public FontListAdapter adapter;
    /**
     * Marks that the first onResume has run.
     */
    public boolean initialized;
    /**
     * Ensures the setup guide check happens at most once per activity instance.
     */
    public boolean guideShown;
    /**
     * Set on the first resume, so the guide check waits until a later resume, for example on
     * return from SubscribeUI.
     */
    public boolean pendingGuide;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setLightStatusBar(false);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 12 dp in pixels from the system density; at density 2.0 that is 24 px. Only left,
            // right and top get spacing, with no bottom offset.
            int topSpacing = (int) (Resources.getSystem().getDisplayMetrics().density * 12);
            int sideSpacing = (int) (Resources.getSystem().getDisplayMetrics().density * 12);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = sideSpacing;
                outRect.right = sideSpacing;
                outRect.top = topSpacing;
            }
        });
        recyclerView.setAdapter(adapter = new FontListAdapter());
        // The adapter is attached before the task is handed off, so rows can appear as soon as the
        // list is filled.
        TaskExecutor.getInstance().executeTask(null, new FontLoadTask(this, 0));
        if (!TextUtils.isEmpty("YOUR_UNITY_GAME_ID")) {
            UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", new UnityAdsBroadcaster(), false);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the stored intent so later getIntent() calls, such as the link data passed to
        // Branch in onStart, see the newest one.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // First resume: set the flags and show SubscribeUI unless subscribed. Next resume: a
        // single check that opens the guide if the keyboard is not enabled or selected, or the
        // user is not subscribed. Later resumes do nothing.
        if (!initialized) {
            initialized = true;
            pendingGuide = true;
            if (!BillingManager2.getInstance().isSubscribed()) {
                startActivity(new Intent(this, SubscribeUI.class));
            }
        } else if (pendingGuide && !guideShown) {
            guideShown = true; // now or never
            if (!ConfigUtils.isKeyboardEnabled() || !ConfigUtils.isKeyboardSelected() || !BillingManager2.getInstance().isSubscribed())
                startActivity(new Intent(this, GuideSetupActivity.class));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The session listener gets the referring parameters; the intent's data URI and this
        // activity are passed along with it.
        Branch.getInstance()
                .initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    // Empty default, so a missing "~channel" key is skipped just like an empty
                    // value.
                    String referralChannel = referringParams.optString("~channel", "");
                    if (!TextUtils.isEmpty(referralChannel))
                        TaskExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // The preference write is handed to TaskExecutor and stored under
                                // "adChannel" with apply().
                                PreferenceManager.getDefaultSharedPreferences(FontApplication.instance)
                                        .edit()
                                        .putString("adChannel", referralChannel)
                                        .apply();
                            }
                        });
                } else {
                    // On failure only the error message is logged, and nothing is stored.
                    Log.i("BRANCH SDK init fail", error.getMessage());
                }
            }
        }, getIntent().getData(), this);
    }

    /**
     * Holds every row, fonts and ads alike, in one list, and picks the row type per position from
     * the entry's isAd flag.
     */
    public class FontListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<NativeAdHolder> fonts = new ArrayList<>();

        public class FontViewHolder extends RecyclerView.ViewHolder {
            public TextView sampleText;
            public TextView titleText;
            public TextView descText;
            public View useButton;
            public View previewButton;

            /**
             * Gives the inner listeners the outer adapter instance from inside the holder.
             */
            final FontListAdapter getAdapter() {
                return FontListAdapter.this;
            }

            public FontViewHolder(View view) {
                super(view);
                sampleText = view.findViewById(R.id.textView10);
                titleText = view.findViewById(R.id.textView8);
                descText = view.findViewById(R.id.textView9);
                useButton = view.findViewById(R.id.linearLayout5);
                previewButton = view.findViewById(R.id.linearLayout4);
                previewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time, so the listener stays right after
                        // rows move or are recycled.
                        FontTestActivity.launch(getAdapter().fonts.get(getAdapterPosition()));
                    }
                });
                useButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NativeAdHolder holder = getAdapter().fonts.get(getAdapterPosition());
                        // Either an active subscription or a PriceStore hit on the entry's retries
                        // and position opens the font without the subscription flow.
                        if (BillingManager2.getInstance().isSubscribed() || PriceStore.hasCached(holder.retries, holder.position))
                            FontTestActivity.launch(holder);
                        else {
                            // Run with the subscription result: on success it opens the font,
                            // stores an empty entry under key "retries-position" (e.g. 2 and 7
                            // give "2-7"), and refreshes the list. If the user is still not
                            // subscribed, it opens the guide in fromFunc mode.
                            final SubscribeUI.ResultCallback _callback = new SubscribeUI.ResultCallback() {
                                @Override
                                public void onResult(final boolean result) {
                                    if (BillingManager2.getInstance().isSubscribed()) {
                                        FontTestActivity.launch(holder);
                                        PriceStore.prefs.edit().putString(holder.retries + "-" + holder.position, "").apply();
                                        getAdapter().notifyDataSetChanged();
                                    } else {
                                        Intent i = new Intent(MainActivity.this, GuideSetupActivity.class);
                                        i.putExtra("fromFunc", true);
                                        MainActivity.this.startActivity(i);
                                    }
                                }
                            };
                            // If a subscription became active by now, any callback left from an
                            // earlier request is run once with true and then cleared.
                            if (BillingManager2.getInstance().isSubscribed()) {
                                if (SubscribeUI.callback != null) {
                                    SubscribeUI.callback.onResult(true);
                                    SubscribeUI.callback = null;
                                }
                            } else {
                                // Stored in the static field before the screen is launched, and it
                                // replaces any callback still waiting there.
                                SubscribeUI.callback = _callback;
                                Intent i = new Intent();
                                i.putExtra("fromFunc", true);
                                ActivityStack.instance.launchActivity(SubscribeUI.class, i);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return fonts.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks an ad row and 0 a font row; onCreateViewHolder uses the same codes.
            return fonts.get(position).isAd ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 1) {
                return new AdViewHolder(inflater.inflate(R.layout.item_font_ad, parent, false));
            }
            return new FontViewHolder(inflater.inflate(R.layout.item_font, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Ad rows bind themselves, loading the ad first if needed; font rows are filled from
            // the entry below.
            if (holder instanceof AdViewHolder) {
                ((AdViewHolder) holder).bindAd();
                return;
            }
            NativeAdHolder font = fonts.get(position);
            FontViewHolder fontHolder = (FontViewHolder) holder;
            // Font rows reuse the entry's callToAction, headline and body as sample text, title
            // and description.
            fontHolder.sampleText.setText(font.callToAction);
            fontHolder.titleText.setText(font.headline);
            fontHolder.descText.setText(font.body);
        }

        public class AdViewHolder extends RecyclerView.ViewHolder {
            public UnifiedNativeAdView adView;
            public MediaView mediaView;
            public TextView bodyText;
            public View container;

            public AdViewHolder(View view) {
                super(view);
                adView = view.findViewById(R.id.adView);
                mediaView = view.findViewById(R.id.textView10);
                container = view.findViewById(R.id.linearLayout4);
                bodyText = view.findViewById(R.id.textView9);
            }

            public void bindAd() {
                // The entry is looked up by the holder's current position, so bindAd also works
                // when the load callback calls it again later.
                final NativeAdHolder holder = fonts.get(getAdapterPosition());
                // A loaded ad is bound at once: media view, body text, and the content_ad view as
                // both the click-confirming and the call-to-action view.
                if (holder.unifiedAd != null) {
                    adView.setMediaView(mediaView);
                    mediaView.setMediaContent(holder.unifiedAd.getMediaContent());
                    adView.setNativeAd(holder.unifiedAd);
                    bodyText.setText(holder.unifiedAd.getBody());
                    adView.setClickConfirmingView(itemView.findViewById(R.id.content_ad));
                    adView.setCallToActionView(itemView.findViewById(R.id.content_ad));
                } else {
                    // The position is recorded before the async load starts, so the callback can
                    // tell whether the holder now shows another row.
                    final int position = getAdapterPosition();
                    holder.load(new Runnable() {
                        @Override
                        public void run() {
                            // Rebinds only if the holder still sits at the same position; a
                            // recycled holder is left as it is and rebinds on its next
                            // onBindViewHolder.
                            if (position == getAdapterPosition()) {
                                bindAd();
                            }
                        }
                    });
                }
            }
        }
    }
}
