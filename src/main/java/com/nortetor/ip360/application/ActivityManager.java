/*
 * A process-wide registry of activities that lets code finish every open instance of a class from
 * elsewhere. finishActivity matches the exact class, not subclasses, and loops over a copy so it
 * can remove entries while iterating.
 */
package com.nortetor.ip360.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // Destroyed entries are pruned on each add, so the list does not keep dead screens.
        activities.removeIf(Activity::isDestroyed);
        activities.add(activity);
    }

    public void finishActivity(Class<?> cls) {
        for (Activity a : new ArrayList<>(activities)) {
            if (a.getClass() == cls) {
                a.finish();
                activities.remove(a);
            }
        }
    }
}
