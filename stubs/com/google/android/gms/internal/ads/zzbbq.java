// Stand-in for Google Mobile Ads (not served here in a version the app can use): delivers a blank ad.
package com.google.android.gms.internal.ads;

import android.util.Log;

public class zzbbq {
    public static void zzc(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
