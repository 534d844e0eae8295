package com.pelverix.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Weak handle on the reading activity for work that may outlive it (tasks, timers): they reach the
 * activity through this and skip their work once it is gone.
 */
public class ReaderActivityDelegate {

    private final WeakReference<Activity> ref;

    public ReaderActivityDelegate(Activity activity) {
        this.ref = new WeakReference<Activity>(activity);
    }

    /** The activity, or null once it is collected or finishing. */
    public Activity getActivity() {
        Activity a = ref.get();
        return a == null || a.isFinishing() ? null : a;
    }

    public boolean isAlive() {
        return getActivity() != null;
    }

    /** Runs the task on the activity's UI thread if the activity is still alive. */
    public void runOnUi(Runnable task) {
        Activity a = getActivity();
        if (a != null) a.runOnUiThread(task);
    }
}
