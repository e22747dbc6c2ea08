/*
 * Static holder for the Remote Config client, a readiness flag, local defaults and a queue of
 * tasks to run once config is settled. The getters read the remote value when a client exists.
 * They fall back to the defaults map when the client is null or the remote string is empty.
 */
package app.activity;

import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.LinkedList;

public class RemoteConfig {
    public static FirebaseRemoteConfig remoteConfig;
    public static boolean configReady;
    public static String[] keys;
    public static HashMap<String, Object> defaults;
    public static LinkedList<Runnable> pendingTasks;

    /**
     * Returns the remote product_id, or the default when no client is set or the remote value is
     * empty. The result is null if the defaults map has no entry for that key either.
     */
    public static String getProductId() {
        if (remoteConfig == null)
            return (String) defaults.get("product_id");
        if (TextUtils.isEmpty(remoteConfig.getString("product_id")))
            return (String) defaults.get("product_id");
        return remoteConfig.getString("product_id");
    }

    /**
     * Uses the same fallback rule as getProductId, for the period key.
     */
    public static String getPeriod() {
        if (remoteConfig == null)
            return (String) defaults.get("period");
        if (TextUtils.isEmpty(remoteConfig.getString("period")))
            return (String) defaults.get("period");
        return remoteConfig.getString("period");
    }

    public static void runPendingTasks() {
        Runnable pending;
        // poll removes each task before it runs, so each task runs once. Tasks added while the
        // queue drains run in the same loop.
        while ((pending = pendingTasks.poll()) != null) {
            pending.run();
        }
    }

    static {
        // Only product_id is listed, so ConfigFetchListener reads only this key.
        keys = new String[]{"product_id"};
        defaults = new HashMap<String, Object>();
        pendingTasks = new LinkedList<Runnable>();
    }
}
