/*
 * Keeps one tracker per Application: `of` builds a new one and registers it whenever the
 * application context changes. The lifecycle callbacks keep two things. One is the activity list,
 * ordered so the most recently resumed activity is last. The other is a count of started
 * activities that tells whether the app is visible.
 */
package app.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities through the lifecycle callbacks: which are alive, which is on
 * top, and whether one is started.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static ActivityTracker instance;
    private static Application application;

    private final List<Activity> activities = new ArrayList<>();
    private int started;

    public static synchronized ActivityTracker of(Context context) {
        // A context from a different application replaces the tracker, so activities tracked
        // before that are no longer in the new list.
        if (instance == null || application != context.getApplicationContext()) {
            instance = new ActivityTracker();
            application = (Application) context.getApplicationContext();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public Activity getTopActivity() {
        // Resumed activities are moved to the end, so the last entry is the one resumed most
        // recently; null when none is alive.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public boolean isForeground() {
        // Each start adds one and each stop takes one away; with A and B started and A stopped,
        // the count is 1 and the app counts as in the foreground.
        return started > 0;
    }

    public List<Activity> getActivities() {
        // Hands out the tracker's own list, not a copy.
        return activities;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Removing first keeps one entry per activity while moving it to the top.
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
