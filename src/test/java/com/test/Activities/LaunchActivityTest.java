/*
 * Robolectric tests that launch LaunchActivity through AppRule and check its home screen, drawer,
 * search, and how links and notifications are routed to screens. Link tests pass an intent through
 * DeepLinkActivity with forwardedBy, then launch or deliver the intent it starts, so both
 * activities take part. Content that arrives later is awaited with AppRule.waitFor. Drawer slides
 * need settle, which advances the main looper and draws the window. Screens are identified by the
 * type of top(activity) and by text that Screen.shows finds.
 */
package com.test.Activities;

import static com.test.AppRule.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.baby.android.R;
import com.test.AppRule;
import com.test.Fragments.ProfileFragment;
import com.test.Fragments.QuestionDetailFragment;
import com.test.Fragments.SearchStartFragment;
import com.test.Fragments.ShareAppFragment;
import com.test.Fragments.ShortsFragment;
import com.test.Fragments.TextSearchFragment;
import com.test.Screen;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    @Rule public AppRule app = new AppRule();

    @Test
    public void startsOnTheHomePagerWithItsThreeTabsAndTheDrawerMenu() throws Exception {
        LaunchActivity activity = app.launch();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.home_pager);
        assertEquals(3, pager.getAdapter().getCount());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.home_tabs);
        assertEquals("Shorts", tabs.getTabAt(0).getText());
        assertEquals("Discuss", tabs.getTabAt(1).getText());
        assertEquals("Videos", tabs.getTabAt(2).getText());
        assertEquals(0, pager.getCurrentItem());
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<index>", so
        // index 0 finds the first tab's fragment without going through the pager's adapter.
        Fragment first = activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_pager + ":0");
        assertTrue(first instanceof ShortsFragment);
        final RecyclerView shorts = (RecyclerView) first.getView().findViewById(R.id.sf_list);
        // The shorts list fills asynchronously, so its item count is polled until it is above zero
        // rather than asserted at once; the drawer menu is checked the same way.
        AppRule.waitFor("the shorts of the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shorts.getAdapter().getItemCount() > 0;
            }
        });
        final RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.drawer_list);
        AppRule.waitFor("drawer menu", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawer.getAdapter().getItemCount() > 0;
            }
        });
    }

    @Test
    public void theToolbarOpensTheDrawerAndItsShareItemOpensTheShareScreen() throws Exception {
        LaunchActivity activity = app.launch();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.launch_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Without settling, the drawer's slide would not advance and isDrawerOpen would still be
        // false.
        settle(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Picking the drawer's share row must both put ShareAppFragment on top and close the
        // drawer, and closing needs another settle to finish sliding.
        rowShowing((RecyclerView) activity.findViewById(R.id.drawer_list), "Share the app").performClick();
        settle(activity);
        assertTrue(top(activity) instanceof ShareAppFragment);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void aLinkOnTheAppsHostOpensItsScreenThroughDeepLinkActivity() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/profile/u1"));
        // DeepLinkActivity routes the link, and the intent it forwards starts LaunchActivity; the
        // profile screen must be on top at once, while its name only arrives later.
        final LaunchActivity activity = app.launch(forwardedBy(link));
        assertTrue(top(activity) instanceof ProfileFragment);
        AppRule.waitFor("the profile's name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screen.shows(top(activity).getView(), "Meera Nair");
            }
        });
    }

    @Test
    public void aLinkWithExtrasButNoRedirectOpensTheLinksScreen() throws Exception {
        // LaunchActivity is started directly here, with the link in the "deep_link" extra plus a
        // "data" bundle but no "redirect_url", and must still open the profile screen.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        link.putExtra("deep_link", "https://www.app.example/profile/u1");
        android.os.Bundle extras = new android.os.Bundle();
        extras.putString("title", "Meera's profile");
        link.putExtra("data", extras);
        assertTrue(top(app.launch(link)) instanceof ProfileFragment);
    }

    @Test
    public void aNotificationOpensItsRedirectInTheOpenApp() throws Exception {
        final LaunchActivity activity = app.launch();
        Intent notification = new Intent(Intent.ACTION_VIEW);
        notification.putExtra("redirect_url", "https://www.app.example/getquestion/q1");
        notification.putExtra("title", "A new answer");
        notification.putExtra("id", "n1");
        Intent forwarded = forwardedBy(notification);
        // DeepLinkActivity copies the notification's "redirect_url" into the "deep_link" extra of
        // the intent it forwards.
        assertEquals("https://www.app.example/getquestion/q1", forwarded.getStringExtra("deep_link"));
        // The forwarded intent reaches the already running activity through newIntent rather than
        // a new launch, and idle runs the work it posts before the top screen is checked.
        app.controller.newIntent(forwarded);
        AppRule.idle();
        assertTrue(top(activity) instanceof QuestionDetailFragment);
        AppRule.waitFor("the question", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screen.shows(top(activity).getView(), "wakes up every two hours");
            }
        });
    }

    @Test
    public void searchOpensFromTheToolbarAndLeadsToATextSearch() throws Exception {
        LaunchActivity activity = app.launch();
        // Each click leads to a fragment change, so the looper is idled before checking which
        // fragment is on top.
        activity.findViewById(R.id.launch_search).performClick();
        AppRule.idle();
        assertTrue(top(activity) instanceof SearchStartFragment);
        assertTrue(Screen.shows(top(activity).getView(), "Search questions"));
        top(activity).getView().findViewById(R.id.search_question_layout).performClick();
        AppRule.idle();
        assertTrue(top(activity) instanceof TextSearchFragment);
    }

    /** DeepLinkActivity started by the system with this intent; the LaunchActivity intent it sends. */
    static Intent forwardedBy(Intent intent) {
        // setClass changes the caller's intent in place, pointing it at DeepLinkActivity.
        intent.setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity.class);
        Robolectric.buildActivity(DeepLinkActivity.class, intent).setup();
        // Returns the next intent recorded as started, which is the one DeepLinkActivity sent
        // during setup, or null if it started none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The list row (a view holder's view) that shows the text. */
    static View rowShowing(RecyclerView list, String text) {
        // Only rows currently attached to the list are searched, so a row scrolled off screen is
        // not found and the helper throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screen.shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Lets a second of the app's clock pass, frame by frame, drawing the window as a display would
     * (the drawer's slide advances only while it is drawn).
     */
    public static void settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // One frame the size of the window is reused; the window must already be laid out, as
        // Bitmap.createBitmap rejects a zero width or height.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // 60 frames of 16 ms give 960 ms of app time, about the second the comment promises.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Drawing after each clock step lets the drawer's animation take that step.
            decor.draw(new Canvas(frame));
        }
    }
}
