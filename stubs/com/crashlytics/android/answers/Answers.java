// Stand-in for Crashlytics Answers (not served here): writes each custom event to the log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    public static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        // Only logs; sends nothing.
        Log.i("Answers", event.toString());
    }
}
