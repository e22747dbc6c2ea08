/*
 * Handles the result of requesting a Firebase Installations auth token. On success it starts a
 * Remote Config fetch-and-activate, whose completion goes to ConfigFetchListener. On failure it
 * skips the fetch, marks config ready and runs the queued tasks at once, so waiting work still
 * proceeds.
 */
package app.activity;

import android.util.Log;

import app.text.TextHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.InstallationTokenResult;

public final class InstallationTokenListener implements OnCompleteListener<InstallationTokenResult> {
    @Override
    public void onComplete(Task<InstallationTokenResult> task) {
        // A null result is treated the same as a failed task.
        if (task.isSuccessful() && task.getResult() != null) {
            RemoteConfig.remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(new ConfigFetchListener());
            Log.d("FirebaseConfig", "Installation auth token: " +
                    task.getResult().getToken());
        } else {
            // Readiness is set before the pending tasks run, so they see the flag already true.
            RemoteConfig.configReady = true;
            RemoteConfig.runPendingTasks();
            Log.e("FirebaseConfig",
                    TextHelper.newBuilder("Unable to get Installation auth token")
                            .append(task.getException())
                            .toString());
        }
    }
}
