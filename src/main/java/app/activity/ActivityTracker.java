/*
 * Lifecycle callbacks that keep ActivityStack's list in order. An activity is appended when
 * created, moved to the end when resumed and removed when destroyed, so the last entry is the most
 * recently resumed live activity. Other lifecycle events are ignored.
 */
package app.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public final ActivityStack stack;

    public ActivityTracker(ActivityStack stack) {
        this.stack = stack;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        stack.activities.addLast(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Removing first prevents a duplicate entry, because the activity was already appended in
        // onActivityCreated.
        stack.activities.remove(activity);
        stack.activities.addLast(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        stack.activities.remove(activity);
    }
}
