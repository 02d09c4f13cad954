package com.test.Fragments;

import static com.test.AppRule.top;
import static com.test.Fragments.QuestionsTest.holderAt;
import static com.test.Fragments.QuestionsTest.launchWith;
import static com.test.Fragments.QuestionsTest.waitForItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Activities.LaunchActivity;
import com.test.AppRule;
import com.test.Screen;
import com.test.Utils.PostArticleFragment;
import com.test.feed.FeedAdapter;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cards of a page the server sends (custom/explore) and the banners a page carries. */
@RunWith(RobolectricTestRunner.class)
public class FeedCardsTest {
    @Rule public AppRule app = new AppRule();

    /** Opens the explore page from a link and waits for its cards. */
    static RecyclerView explore(AppRule app) throws Exception {
        // The page counts as loaded once a card whose "ty" is "usr" is in the list; callers then
        // look up the other cards in the same list.
        LaunchActivity activity = launchWith(app, "/custom/explore");
        RecyclerView list = (RecyclerView) top(activity).getView().findViewById(R.id.cf_list);
        waitForItem(list, "ty", "usr");
        return list;
    }

    /**
     * Waits until a card of the given type is in the list, then returns the view its holder shows.
     */
    static View card(RecyclerView list, String type) throws Exception {
        return holderAt(list, waitForItem(list, "ty", type)).itemView;
    }

    /** Taps the view, checks the screen it opens and comes back to the page; returns that screen. */
    static Fragment opens(LaunchActivity activity, View tapped, Class<?> screen) {
        tapped.performClick();
        // Idling lets the tap's fragment change finish before the top screen is read.
        AppRule.idle();
        Fragment opened = top(activity);
        assertEquals(screen, opened.getClass());
        // Going back and idling again puts the page on top, so the next card is found in the same
        // list.
        activity.onBackPressed();
        AppRule.idle();
        return opened;
    }

    /**
     * Each card type on the page is tapped in turn. Every tap comes back to the page, so one list
     * serves all the lookups.
     */
    @Test
    public void eachCardOfThePageOpensTheScreenItsLinkNames() throws Exception {
        RecyclerView list = explore(app);
        LaunchActivity activity = app.activity;

        // The screen the card opens carries the card's link as its "url" argument.
        assertEquals("/shorts/Health", opens(activity, card(list, "ctd").findViewById(R.id.root_layout),
                CustomPageFragment.class).getArguments().getString("url"));
        // the category grid's second cell, in the first row
        View cell = ((ViewGroup) ((ViewGroup) card(list, "ccat")).getChildAt(0)).getChildAt(1);
        assertEquals("/shorts/Food", opens(activity, cell.findViewById(R.id.frame_image),
                CustomPageFragment.class).getArguments().getString("url"));
        View trending = card(list, "trn");
        // only the second tile is a video, and its own block shows the video button
        assertEquals(View.GONE, trending.findViewById(R.id.video_button_1).getVisibility());
        assertEquals(View.VISIBLE, trending.findViewById(R.id.video_button_2).getVisibility());
        assertEquals(View.GONE, trending.findViewById(R.id.video_button_3).getVisibility());
        // The trending block opens the short pager; its image tags are read after returning to the
        // page.
        opens(activity, trending.findViewById(R.id.trending_block1), HorizontalPagerFragment.class);
        // a tile without a picture asks for none
        assertNull(trending.findViewById(R.id.trending_image_1).getTag());
        // bound again for a first tile without a link, the tile no longer opens the earlier one's
        int at = waitForItem(list, "ty", "trn");
        ((FeedAdapter) list.getAdapter()).getItem(at).getJSONArray("t").getJSONObject(0).remove("url");
        list.getAdapter().notifyDataSetChanged();
        // The holder is looked up again after the rebind instead of reusing the earlier view.
        holderAt(list, at).itemView.findViewById(R.id.trending_block1).performClick();
        AppRule.idle();
        // A tile with no link opens nothing, so the explore page stays on top and no back press
        // follows.
        assertEquals(CustomPageFragment.class, top(activity).getClass());
        opens(activity, card(list, "gnbi"), VaccinationFragment.class);
        // The sideways list inside the card has its own adapter; its first item is tapped.
        RecyclerView inner = (RecyclerView) card(list, "hs").findViewById(R.id.hsuv_generic);
        opens(activity, holderAt(inner, 0).itemView, SavedRhymeFragment.class);
        View user = card(list, "usr");
        assertEquals("Dr. Ravi Kumar", ((TextView) user.findViewById(R.id.article_user_name)).getText().toString());
        // This is not done through opens(): only the "user_id" argument is checked, not the
        // screen's class.
        user.performClick();
        AppRule.idle();
        assertEquals("u2", top(activity).getArguments().getString("user_id"));
        activity.onBackPressed();
        AppRule.idle();
        opens(activity, card(list, "cc"), PostArticleFragment.class);
        // the in-house ad routes by its link; the banner ad shows what the ad view loads
        opens(activity, card(list, "badv").findViewById(R.id.ad_root), VaccinationFragment.class);
        assertTrue(Screen.shows(card(list, "bad"), "Ad"));
    }

    /** The category grid and the sideways list, bound again (as the page does), show only their new data. */
    @Test
    public void aGridOrListCardBoundAgainShowsOnlyItsNewData() throws Exception {
        RecyclerView list = explore(app);
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        int grid = waitForItem(list, "ty", "ccat");
        RecyclerView.ViewHolder cells = holderAt(list, grid);
        // Binding the same holder a second time is what the page does on a refresh. A grid that
        // appended rows would now hold two.
        adapter.bindViewHolder(cells, grid);
        // one row of the four categories, not a second row below the first
        assertEquals(1, ((ViewGroup) cells.itemView).getChildCount());

        int hs = waitForItem(list, "ty", "hs");
        RecyclerView.ViewHolder row = holderAt(list, hs);
        RecyclerView inner = (RecyclerView) row.itemView.findViewById(R.id.hsuv_generic);
        // Before the change, the sideways list shows the card's two items.
        assertEquals(2, inner.getAdapter().getItemCount());
        // the same row as a grid without items
        adapter.getItem(hs).put("grid", true).remove("t");
        adapter.bindViewHolder(row, hs);
        assertTrue(inner.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(0, inner.getAdapter().getItemCount());
    }

    /** An answered feedback prompt leaves the page and is not shown on it again. */
    @Test
    public void anAnsweredFeedbackPromptIsNotShownAgain() throws Exception {
        RecyclerView list = explore(app);
        int at = waitForItem(list, "ty", "fdbq");
        // The right-hand feedback button counts as the answer. The card leaves the list at once.
        holderAt(list, at).itemView.findViewById(R.id.right_button_feedback).performClick();
        AppRule.idle();
        assertFalse(has(list, "ty", "fdbq"));

        // The activity is destroyed and the page opened afresh. The answer therefore has to be
        // kept outside this activity.
        app.controller.pause().stop().destroy();
        list = explore(app);
        assertFalse(has(list, "ty", "fdbq"));
    }

    /**
     * Scans every item in the adapter. optString gives "" for a missing key, so an item without
     * the key matches only an empty value.
     */
    static boolean has(RecyclerView list, String key, String value) {
        FeedAdapter a = (FeedAdapter) list.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            if (value.equals(a.getItem(i).optString(key))) return true;
        }
        return false;
    }

    /** The page's banner shows 20 seconds after the page, and a tap (after its first 3 seconds) opens its link. */
    @Test
    public void thePagesBannerShowsAfterTwentySecondsAndOpensItsLink() throws Exception {
        explore(app);
        LaunchActivity activity = app.activity;
        // Advances the main looper's clock by the banner's 20-second delay, so the delayed show
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        AdBlockerFragment banner = (AdBlockerFragment) top(activity);
        assertEquals("Bedtime stories, read aloud",
                ((TextView) banner.getView().findViewById(R.id.ad_one_line)).getText().toString());
        // Real time, 100 ms past the 3 seconds in which the banner does not yet open its link.
        Thread.sleep(3100);
        banner.getView().findViewById(R.id.ad_root).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.storybooks&intent=true",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** A banner for an app the user already has is not shown. */
    @Test
    public void aBannerForAnInstalledAppIsNotShown() throws Exception {
        // A launcher activity under the banner app's package makes the package manager report that
        // app as installed.
        ComponentName main = new ComponentName("com.example.storybooks", "com.example.storybooks.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
        explore(app);
        // 25 seconds is past the 20-second banner delay, so the page still being on top means the
        // banner was skipped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertTrue(top(app.activity) instanceof CustomPageFragment);
    }

    /**
     * The whatsnew page raises the update screen by itself; "later" closes it and leaves the page
     * on top.
     */
    @Test
    public void aPagesUpdateBannerOpensTheUpdateScreen() throws Exception {
        LaunchActivity activity = launchWith(app, "/custom/whatsnew");
        AppRule.waitFor("the update screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top(app.activity) instanceof UpdateAppFragment;
            }
        });
        // "later" is the button that dismisses the update screen without updating.
        top(activity).getView().findViewById(R.id.later).performClick();
        AppRule.idle();
        assertTrue(top(activity) instanceof CustomPageFragment);
    }
}
