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
    public final NativeAdHolder fontInfo;
    public final FontTestActivity activity;

    public NativeAdBinder(FontTestActivity activity, NativeAdHolder fontInfo) {
        this.activity = activity;
        this.fontInfo = fontInfo;
    }

    @Override
    public void run() {
        UnifiedNativeAdView adView = activity.findViewById(R.id.unifiedNativeAdView);
        MediaView mediaView = activity.findViewById(R.id.mediaView);
        TextView buttonView = activity.findViewById(R.id.install);
        ImageView iconView = activity.findViewById(R.id.imageView5);
        TextView titleView = activity.findViewById(R.id.textView11);
        TextView bodyView = activity.findViewById(R.id.textView12);

        adView.setMediaView(mediaView);
        mediaView.setMediaContent(fontInfo.unifiedAd.getMediaContent());
        adView.setNativeAd(fontInfo.unifiedAd);

        if (fontInfo.unifiedAd.getIcon() != null) {
            iconView.setImageDrawable(fontInfo.unifiedAd.getIcon().getDrawable());
        } else {
            iconView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = iconView.getLayoutParams();
            params.width = 1;
            iconView.setLayoutParams(params);
        }

        titleView.setText(fontInfo.unifiedAd.getHeadline());
        bodyView.setText(fontInfo.unifiedAd.getBody());

        adView.setClickConfirmingView(buttonView);
        adView.setCallToActionView(buttonView);
    }
}
