/*
 * Keeps a process-wide list of live activities, with the most recently resumed one last, and
 * starts new activities from whichever is on top. The single shared instance is created in the
 * static initializer. ActivityTracker's lifecycle callbacks fill and reorder the list.
 */
package app.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.solsaza.magic.font.base.FontApplication;

import java.util.LinkedList;

public class ActivityStack {
    public static ActivityStack instance;
    public LinkedList<Activity> activities;
    public Application application;

    public ActivityStack() {
        activities = new LinkedList<>();
    }

    /**
     * Returns null when no activity is tracked.
     */
    public Activity getTopActivity() {
        if (activities.size() > 0)
            return activities.getLast();
        return null;
    }

    public void launchActivity(Class<? extends Activity> activityClass, Intent intent) {
        // With no activity on top, this falls back to the application context. Starting an
        // activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        Context context = getTopActivity();
        if (context == null) {
            context = FontApplication.instance;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A null class leaves whatever target the intent already has.
        if (activityClass != null)
            intent.setClass(context, activityClass);
        context.startActivity(intent);
    }

    static {
        instance = new ActivityStack();
    }
}
