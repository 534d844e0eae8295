/*
 * Covers start-up and onboarding: the launch screen's routing by saved version and login, the
 * intro pager's dots, the preference choice and what follows it, and opening a book file sent by
 * another app. Many of these steps happen after delays, so await moves the Robolectric clock and
 * the main looper forward in steps until a condition holds, and later assertions catch the case
 * where it never does. registerOnThisDevice creates a past account for the routes that depend on
 * one, and tearDown clears the logged-in user so that state does not carry into the next test.
 */
package com.pelverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.core.sdk.core.Location;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.GuideActivity;
import com.pelverix.activity.GuideActivity2;
import com.pelverix.activity.LogInHistoryActivity;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.OpenInActivity;
import com.pelverix.activity.PreferenceChoiceActivity;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import api.UserApi;
import roboguice.RoboGuice;

/** Start-up and onboarding (jobs J1-J5): launch screen routing, intro pages, preference choice, opening a book file. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from the state Start.prepare() sets up.
        Start.prepare();
    }

    @After
    public void tearDown() {
        // Saving null clears the logged-in user that some tests store.
        UserManager.saveLoginUser(null);
    }

    /** J1: a saved version shows the stand-in's splash, then the preference screen; logged in, a tap on the splash opens the main screen and its book's details. */
    @Test
    public void launchScreenShowsSplashAndRoutesByLogin() throws Exception {
        // A saved version is set before launch; with it and no logged-in user, the route must lead
        // to the preference screen.
        UserManager.saveVersion(5332);
        ActivityController<GuideActivity> first = Robolectric.buildActivity(GuideActivity.class).setup();
        GuideActivity guide = first.get();
        // The splash image is taken as the first child of the content view.
        ImageView splash = (ImageView) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // read it at 473.
        await(() -> shadowOf(first.get()).peekNextStartedActivity() != null);
        assertNotNull(splash.getDrawable());
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(PreferenceChoiceActivity.class.getName(), next.getComponent().getClassName());
        // The from_loc extra carries the guide's Location URI, so the preference screen knows
        // where it was opened from.
        assertEquals(new Location(GuideActivity.class.getName()).getUri(), next.getStringExtra("from_loc"));

        User user = new User();
        user.setUserID("70001");
        UserManager.saveLoginUser(user);
        // The first guide is destroyed before a second is built with the user now logged in.
        first.destroy();
        guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        splash = (ImageView) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        // Copied into a local that is never reassigned so the lambda can capture it; splash itself
        // is reassigned.
        ImageView shown = splash;
        await(() -> shown.getDrawable() != null);
        splash.performClick();
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // After settling, nothing else may be started, so the delayed route does not open a second
        // screen after the tap.
        Start.settle();
        assertNull(shadowOf(guide).getNextStartedActivity());
        // the splash's book advert opens that book's details
        Intent details = shadowOf(Robolectric.buildActivity(MainActivity.class, main).setup().get()).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("b101", details.getStringExtra("book_id"));

        // left with back during the splash: nothing opens afterwards
        ActivityController<GuideActivity> left = Robolectric.buildActivity(GuideActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        Start.settle();
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    /** J2: one dot per intro page, the dot following the page. */
    @Test
    public void introPagesMoveTheDot() throws Exception {
        GuideActivity2 intro = Robolectric.buildActivity(GuideActivity2.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.act_guide_view_pager);
        LinearLayout dots = intro.findViewById(R.id.act_guide_dots_layout);
        assertEquals(pager.getAdapter().getCount(), dots.getChildCount());
        // Jumps to page 1 without animation; after settling only dot 1 may use the highlighted
        // drawable, which is checked by its resource id.
        pager.setCurrentItem(1, false);
        Start.settle();
        for (int i = 0; i < dots.getChildCount(); i++) {
            int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            assertEquals(i == 1 ? R.drawable.point_tab_high : R.drawable.point_tab_normal, res);
        }
    }

    /** J3: from the launch screen, a tapped hobby is saved and leads to tab 1, or to the past accounts when there are some. */
    @Test
    public void preferenceChoiceSavesHobbyAndLeadsOn() throws Exception {
        Intent intent = PreferenceChoiceActivity.createIntent(RuntimeEnvironment.getApplication(), new Location(GuideActivity.class.getName()));
        PreferenceChoiceActivity choice = Robolectric.buildActivity(PreferenceChoiceActivity.class, intent).setup().get();
        Start.settle();
        // Row 2 is tapped; the test then expects hobby 22, tab 1 and result code 100.
        clickRow(choice.findViewById(R.id.act_pf_choice_list_view), 2);
        await(choice::isFinishing);
        assertEquals(22, UserManager.getHobby());
        Intent next = shadowOf(choice).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 differs from the expected 1, so the check proves the extra was set.
        assertEquals(1, next.getIntExtra("tab_index", 0));
        assertEquals(100, shadowOf(choice).getResultCode());
        assertTrue(choice.isFinishing());

        // With a past account on this device, the same intent must lead to the account history
        // instead of the main screen.
        String tel = registerOnThisDevice("13900000301");
        PreferenceChoiceActivity again = Robolectric.buildActivity(PreferenceChoiceActivity.class, intent).setup().get();
        Start.settle();
        clickRow(again.findViewById(R.id.act_pf_choice_list_view), 1);
        await(again::isFinishing);
        assertEquals(1, UserManager.getHobby());
        next = shadowOf(again).getNextStartedActivity();
        assertEquals(LogInHistoryActivity.class.getName(), next.getComponent().getClassName());
        LogInHistoryActivity history = Robolectric.buildActivity(LogInHistoryActivity.class, next).setup().get();
        ListView accounts = history.findViewById(R.id.act_login_history_list);
        await(() -> accounts.getCount() > 0);
        // The history list's first item must equal the registered number itself.
        assertEquals(tel, accounts.getAdapter().getItem(0));
        clickRow(accounts, 0);
        next = shadowOf(history).getNextStartedActivity();
        assertEquals(LoginActivityNew.class.getName(), next.getComponent().getClassName());
        // The login screen receives the chosen account as the serialized old_user extra.
        assertEquals(tel, ((User) next.getSerializableExtra("old_user")).getTel());
    }

    /** J4: on the intro's last page, past accounts relabel the button; confirming stores the hobby, prepares starter books and opens the account list. */
    @Test
    public void hobbyPageWithPastAccountsPreparesBooksThenHistory() throws Exception {
        registerOnThisDevice("13900000302");
        GuideActivity2 intro = Robolectric.buildActivity(GuideActivity2.class).setup().get();
        Start.settle();
        ViewPager pager = intro.findViewById(R.id.act_guide_view_pager);
        // The last intro page holds the hobby list; its button is waited for until it exists and
        // shows the relabelled text.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        await(() -> intro.findViewById(R.id.act_pf_choice_btn_bobby_select_ok) != null
                && "下一步".equals(intro.<Button>findViewById(R.id.act_pf_choice_btn_bobby_select_ok).getText().toString()));
        Button ok = intro.findViewById(R.id.act_pf_choice_btn_bobby_select_ok);
        assertEquals("下一步", ok.getText().toString());
        clickRow(intro.findViewById(R.id.act_pf_choice_list_view), 1);
        ok.performClick();
        await(intro::isFinishing);
        // A non-empty book table shows starter books were prepared before the history screen
        // opened.
        BookDao dao = RoboGuice.getInjector(intro).getInstance(BookDao.class);
        assertFalse(dao.findAllBooks().isEmpty());
        assertEquals(1, UserManager.getHobby());
        assertEquals(LogInHistoryActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    /** J5: a .txt file sent by another app goes onto the shelf and the shelf tab opens; another type is refused. */
    @Test
    public void openInImportsTextFileOntoShelf() throws Exception {
        // The file lives in the cache folder; its name without the extension is expected to become
        // the book title.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "远方.txt");
        try (FileWriter w = new FileWriter(file)) {
            w.write("第一章\n山高水长。\n");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        OpenInActivity open = Robolectric.buildActivity(OpenInActivity.class, intent).setup().get();
        await(open::isFinishing);
        Book book = null;
        for (Book b : RoboGuice.getInjector(open).getInstance(BookDao.class).findAllBooks()) {
            if (file.getAbsolutePath().equals(b.getBookURL())) book = b;
        }
        assertEquals("远方", book.getBookTitle());
        Intent next = shadowOf(open).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 differs from the expected 0, so the check proves the tab extra was
        // set.
        assertEquals(0, next.getIntExtra("tab_index", -1));
        assertEquals("notify", next.getStringExtra("start_from_url"));
        assertTrue(open.isFinishing());

        // An unknown file type must show a toast, finish and start nothing.
        open = Robolectric.buildActivity(OpenInActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/a.doc"))).setup().get();
        assertEquals("未知的书籍类型!", ShadowToast.getTextOfLatestToast());
        assertTrue(open.isFinishing());
        assertNull(shadowOf(open).getNextStartedActivity());
        // a file that is not there: a message, and the screen closes
        open = Robolectric.buildActivity(OpenInActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/gone.txt"))).setup().get();
        assertEquals("file import error!", ShadowToast.getTextOfLatestToast());
        assertTrue(open.isFinishing());
    }

    /** Registers a phone account and logs it in from this device, so the stand-in lists it as a past account here. */
    private static String registerOnThisDevice(String tel) throws Exception {
        // The account made by VipTest.register is logged in with the password the tests use.
        new UserApi().login(VipTest.register(tel), "secret1");
        return tel;
    }

    /** Runs the clock and the main looper in 100 ms steps until done holds (at most 200 steps). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 steps, each moving the clock 100 ms, so up to 20 s of simulated time; if
        // done never holds the method returns quietly and the caller's next assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            shadowOf(Looper.getMainLooper()).idle();
            // A short real-time pause gives background threads time to post their results to the
            // main looper.
            Thread.sleep(30);
        }
    }

    private static void clickRow(ListView list, int position) {
        // The row view is built by the adapter with no recycled view, and the position is passed
        // as the row id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
