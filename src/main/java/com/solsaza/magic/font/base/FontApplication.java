/*
 * Sets up process-wide services when the application starts: billing, Branch referral tracking, an
 * activity stack tracker, ad setup on the shared task executor, a Firebase installation token
 * request and Firebase Remote Config. A static reference to the application is kept so other code,
 * such as the keyboard service's input-method picker, can reach an application Context. Remote
 * Config gets its settings and in-app defaults before fetchAndActivate is called, so values read
 * before the fetch completes come from those defaults.
 */
package com.solsaza.magic.font.base;

import android.app.Application;
import android.text.TextUtils;

import app.ads.AdsInitializer;
import app.activity.ActivityStack;
import app.activity.ActivityTracker;
import app.activity.ConfigFetchListener;
import app.activity.InstallationTokenListener;
import app.activity.RemoteConfig;
import app.async.TaskExecutor;
import billing.purchase.BillingManager2;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.branch.referral.Branch;

import java.util.HashMap;

public class FontApplication extends Application {

    public static FontApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup call, so code they trigger can already read the static
        // instance.
        instance = this;
        BillingManager2.init();
        Branch.getAutoInstance(this);
        ActivityStack activityStack = ActivityStack.instance;
        // The shared stack receives the application before the lifecycle tracker that wraps it is
        // registered.
        activityStack.application = this;
        registerActivityLifecycleCallbacks(new ActivityTracker(activityStack));
        if (!TextUtils.isEmpty("ca-app-pub-0000000000000000~0000000000")) {
            TaskExecutor.getInstance().execute(new AdsInitializer(this));
        }
        FirebaseInstallations.getInstance().getToken(false).addOnCompleteListener(new InstallationTokenListener());
        RemoteConfig.remoteConfig = FirebaseRemoteConfig.getInstance();
        // A 10-second minimum fetch interval lets nearly every launch fetch again instead of
        // reusing a cached result for the library's much longer default.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(10L).build();
        RemoteConfig.remoteConfig.setConfigSettingsAsync(settings);
        // These defaults cover the product id and billing period until fetched server values are
        // activated.
        RemoteConfig.defaults = new HashMap<>();
        RemoteConfig.defaults.put("product_id", "com.magicfont199.year");
        RemoteConfig.defaults.put("period", "year");
        RemoteConfig.remoteConfig.setDefaultsAsync(RemoteConfig.defaults);
        RemoteConfig.remoteConfig.fetchAndActivate().addOnCompleteListener(new ConfigFetchListener());
    }


}
