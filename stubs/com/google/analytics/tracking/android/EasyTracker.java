// Stand-in for Google Analytics v2's EasyTracker, whose SDK and backend cannot be had here.
// Activity starts are recorded as screen views on one in-memory Tracker.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
    private static final EasyTracker instance = new EasyTracker();
    private static final Tracker tracker = new Tracker("easy_tracker");
    private Context context;
    private int activeActivities;

    public static EasyTracker getInstance() {
        return instance;
    }

    public static Tracker getTracker() {
        return tracker;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void activityStart(Activity activity) {
        setContext(activity);
        activeActivities++;
        // Every start is recorded, whatever the app's analytics settings.
        tracker.sendView(activity.getClass().getCanonicalName());
    }

    public void activityStop(Activity activity) {
        activeActivities--;
        if (activeActivities <= 0) {
            activeActivities = 0;
            GAServiceManager.getInstance().dispatch();
        }
    }
}
