// Stand-in for Firebase (its client needs a Google project and Google's servers), on the real Tasks.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public long minimumFetchIntervalInSeconds;

    public static class Builder {
        public FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings();

        /**
         * Accepts negatives; Firebase throws on them.
         */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            settings.minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return settings;
        }
    }
}
