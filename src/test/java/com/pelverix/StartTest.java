package com.pelverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelverix.activity.GuideActivity;
import com.pelverix.activity.GuideActivity2;
import com.pelverix.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** From the launcher on first run: launch screen, intro pages with the preference choice, then the main screen's four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsThroughIntroToMainTabs() throws Exception {
        List<Activity> reached = Start.launch();
        assertEquals(GuideActivity.class, reached.get(0).getClass());
        assertEquals(GuideActivity2.class, reached.get(1).getClass());
        Activity main = reached.get(2);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(Start.visibleTexts(main).containsAll(List.of("书架", "精选", "书库", "发现")));
    }
}
