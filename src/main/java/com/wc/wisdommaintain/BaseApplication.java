package com.wc.wisdommaintain;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: a static instance for the helpers that need a Context, and the list of live
 * BaseActivity screens.
 */
public class BaseApplication extends Application {

    /**
     * Null until Application.onCreate has run.
     */
    private static BaseApplication sInstance;

    /**
     * Not synchronized: add, remove and read only on the main thread.
     */
    private final List<Activity> mActivities = new ArrayList<>();

    public static BaseApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * The live MainActivity, or null when none is open.
     */
    public Activity getMainActivity() {
        // The first match in order of creation.
        for (Activity activity : mActivities) {
            if (activity instanceof MainActivity) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every activity in the list.
     */
    public void clearActivity() {
        // A copy is walked, so the list may change while screens finish.
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
    }
}
