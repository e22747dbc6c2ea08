/*
 * Binds the holder's unified native ad into the FontTestActivity layout: media, icon, headline,
 * body, and one button used as both the call to action and the click-confirming view.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.solsaza.magic.font.FontTestActivity;
import com.solsaza.magic.font.R;

import app.ads2.NativeAdHolder;

public class NativeAdBinder implements Runnable {
    public final NativeAdHolder ad;
    public final FontTestActivity activity;

    public NativeAdBinder(FontTestActivity activity, NativeAdHolder ad) {
        this.activity = activity;
        this.ad = ad;
    }

    @Override
    public void run() {
        UnifiedNativeAdView adView = activity.findViewById(R.id.unifiedNativeAdView);
        MediaView mediaView = activity.findViewById(R.id.mediaView);
        TextView buttonView = activity.findViewById(R.id.install);
        ImageView iconView = activity.findViewById(R.id.imageView5);
        TextView titleView = activity.findViewById(R.id.textView11);
        TextView bodyView = activity.findViewById(R.id.textView12);

        // The media view is registered with the ad view before setNativeAd runs, so the ad view
        // knows about it when the ad is attached.
        adView.setMediaView(mediaView);
        mediaView.setMediaContent(ad.unifiedAd.getMediaContent());
        adView.setNativeAd(ad.unifiedAd);

        // Without an icon, the view is made invisible and narrowed to 1 pixel. INVISIBLE alone
        // would still reserve its full width in the layout.
        if (ad.unifiedAd.getIcon() != null) {
            iconView.setImageDrawable(ad.unifiedAd.getIcon().getDrawable());
        } else {
            iconView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = iconView.getLayoutParams();
            params.width = 1;
            iconView.setLayoutParams(params);
        }

        titleView.setText(ad.unifiedAd.getHeadline());
        bodyView.setText(ad.unifiedAd.getBody());

        // This relies on ad.unifiedAd being non-null and on all six views existing in the current
        // layout; otherwise the calls above throw a NullPointerException.
        adView.setClickConfirmingView(buttonView);
        adView.setCallToActionView(buttonView);
    }
}
