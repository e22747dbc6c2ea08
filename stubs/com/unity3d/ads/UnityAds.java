// Stand-in for Unity Ads (not served here): reports the default placement ready once.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    public enum UnityAdsError { NOT_INITIALIZED, INTERNAL_ERROR }

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public static void initialize(Activity activity, String gameId, final IUnityAdsListener listener, boolean testMode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsReady("defaultVideoAndPictureZone");
            }
        });
    }
}
