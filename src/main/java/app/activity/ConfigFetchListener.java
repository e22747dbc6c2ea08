/*
 * Handles the end of a Remote Config fetch-and-activate. It marks config as ready whether or not
 * the fetch succeeded, logs the outcome, and then runs the tasks queued in RemoteConfig.
 */
package app.activity;

import android.util.Log;

import app.text.TextHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ConfigFetchListener implements OnCompleteListener<Boolean> {
    @Override
    public void onComplete(Task<Boolean> task) {
        // Set on both outcomes, so readiness does not depend on the fetch succeeding.
        RemoteConfig.configReady = true;
        if (task.isSuccessful()) {
            Log.d("FirebaseConfig", "Config params updated: " + task.getResult().booleanValue());
            // Reads each listed key; the returned values are discarded.
            for (String key : RemoteConfig.keys) {
                RemoteConfig.remoteConfig.getString(key);
            }
        } else {
            Log.d("FirebaseConfig",
                    TextHelper.newBuilder("Config params updated: ")
                            .append(task.getException())
                            .toString());
        }
        RemoteConfig.runPendingTasks();
    }
}
