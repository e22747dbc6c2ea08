// Stand-in for Firebase (its client needs a Google project and Google's servers), on the real Tasks.
package com.google.firebase.installations;

public class InstallationTokenResult {
    public final String token;

    public InstallationTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
