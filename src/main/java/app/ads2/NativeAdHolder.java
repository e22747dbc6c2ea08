/*
 * Holds state for a native ad slot: text fields, position, status, retry count and ad/visibility
 * flags, plus the loaded AdMob unified ad. load asks the Mobile Ads SDK for one unified native ad
 * and stores it when it arrives. Text and state fields survive a Parcel round trip, but unifiedAd
 * is not written, so it is null in a recreated holder.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.solsaza.magic.font.base.FontApplication;

public class NativeAdHolder implements Parcelable {
    public String body;
    public String callToAction;
    public boolean isAd;
    public String headline;
    public int position;
    public int retries;
    public int status;
    public UnifiedNativeAd unifiedAd;
    public boolean visible;

    /**
     * The callback runs only after the ad is stored in unifiedAd. Load failures are ignored, so
     * onLoaded is not called and unifiedAd keeps its previous value.
     */
    public void load(Runnable onLoaded) {
        // Video ads start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        AdLoader adLoader = new AdLoader.Builder(FontApplication.instance,
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                .withNativeAdOptions(adOptions)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        unifiedAd = ad;
                        // onLoaded may be null when the caller only needs the ad stored.
                        if (onLoaded != null)
                            onLoaded.run();
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }

                    @Override
                    public void onAdLoaded() {
                    }
                }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor exactly, because a Parcel is read
        // back by position.
        dest.writeString(headline);
        dest.writeString(body);
        dest.writeString(callToAction);
        dest.writeInt(status);
        dest.writeInt(retries);
        dest.writeInt(position);
        // isAd is written as a byte and visible as an int, and the reader uses readByte and
        // readInt to match. Changing one side alone would shift every later read.
        dest.writeByte((byte) (isAd ? 1 : 0));
        dest.writeInt(visible ? 1 : 0);
    }

    public static final Creator<NativeAdHolder> CREATOR = new Creator<NativeAdHolder>() {
        @Override
        public NativeAdHolder createFromParcel(Parcel in) {
            return new NativeAdHolder(in);
        }

        @Override
        public NativeAdHolder[] newArray(int size) {
            return new NativeAdHolder[size];
        }
    };

    public NativeAdHolder() {
    }

    /**
     * Restores fields in writeToParcel order; unifiedAd stays null.
     */
    public NativeAdHolder(Parcel in) {
        headline = in.readString();
        body = in.readString();
        callToAction = in.readString();
        status = in.readInt();
        retries = in.readInt();
        position = in.readInt();
        isAd = in.readByte() != 0;
        visible = in.readInt() != 0;
    }
}
