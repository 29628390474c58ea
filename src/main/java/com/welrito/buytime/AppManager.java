/*
 * A lazily created singleton tracks activities in two collections: a stack that finishActivity
 * unwinds from the top, and a list that finishBusinessStack finishes as one group.
 * finishAllActivity finishes the stack's live entries and then empties both, so list-only entries
 * are dropped without being finished.
 */
package com.welrito.buytime;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Keeps the open activities in order. Activities are never removed on destroy, so entries that are
 * already finishing are skipped and dropped here.
 */
public class AppManager {
    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();
    private final List<Activity> businessList = new ArrayList<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void addBusinessActivity(Activity activity) {
        businessList.add(activity);
    }

    /**
     * Example: after adding A then B, with B already finishing, this pops and drops B, then
     * finishes A; on an empty stack it does nothing.
     */
    public void finishActivity() {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            if (!isGone(activity)) {
                activity.finish();
                return;
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            if (!isGone(activity)) {
                activity.finish();
            }
        }
        // The stack is cleared after the loop because removing entries during a for-each over the
        // Stack would throw ConcurrentModificationException.
        activityStack.clear();
        businessList.clear();
    }

    public void finishBusinessStack() {
        for (Activity activity : businessList) {
            if (!isGone(activity)) {
                activity.finish();
            }
        }
        businessList.clear();
    }

    /**
     * Drops the list's references without finishing any activity.
     */
    public void clearBussinessStack() {
        businessList.clear();
    }

    private static boolean isGone(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }
}
