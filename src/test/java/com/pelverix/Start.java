package com.pelverix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.activity.GuideActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: starts the backend stand-in on loopback, points the app at it,
 * launches the manifest's launcher activity, follows the screens it opens (on the intro pages it
 * pages to the reading-preference choice and confirms it, as a user would) and prints each screen
 * reached with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        for (Activity activity : launch()) {
            System.out.println(activity.getClass().getName() + " " + visibleTexts(activity));
        }
    }

    /** The screens reached from the launcher, in order; the stand-in keeps running for the caller. */
    static List<Activity> launch() throws Exception {
        prepare();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> reached = new ArrayList<>();
        while (intent != null && reached.size() < 6) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            if (activity instanceof GuideActivity2) {
                ViewPager pager = activity.findViewById(R.id.act_guide_view_pager);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                settle();
                activity.findViewById(R.id.act_pf_choice_btn_bobby_select_ok).performClick();
            }
            reached.add(activity);
            intent = null;
            // Waits up to 20 s of clock for the screen to open the next one (tasks run off the main thread)
            for (int i = 0; i < 200 && intent == null; i++) {
                step();
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent == null) intent = shadowOf(app).getNextStartedActivity();
            }
        }
        return reached;
    }

    /**
     * Starts the backend stand-in and lets frames wait for the clock, as on a device: a screen that
     * relayouts every frame would otherwise never let the looper go idle.
     */
    static void prepare() throws Exception {
        Backend.start();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /**
     * Lets the main looper and the tasks running off it finish, for three seconds of clock in
     * steps of 100 ms. Each step's looper run is bounded: the shelf's pull-to-refresh scroller
     * reposts itself until the clock moves, so an unbounded idle() would never return.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            step();
        }
    }

    private static void step() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        for (int n = 0; n < 500 && !looper.isIdle(); n++) looper.runOneTask();
        Thread.sleep(50);
    }

    static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
