// Stand-in for Firebase (its client needs a Google project and Google's servers), on the real Tasks.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

// Issues an installation token made on the device: kept, and a new one when forced.
public class FirebaseInstallations {
    public static final FirebaseInstallations instance = new FirebaseInstallations();
    public String token;

    public static FirebaseInstallations getInstance() {
        return instance;
    }

    public synchronized Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        if (token == null || forceRefresh) {
            token = UUID.randomUUID().toString();
        }
        return Tasks.forResult(new InstallationTokenResult(token));
    }
}
