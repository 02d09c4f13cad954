package com.test.Fragments;

import static com.test.AppRule.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.baby.android.R;
import com.test.AppRule;
import com.test.Activities.LaunchActivity;
import com.test.Utils.PostArticleFragment;
import com.test.feed.FeedAdapter;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Writing a short from the Shorts tab's floating menu, with a YouTube link, up to the feed. */
@RunWith(RobolectricTestRunner.class)
public class PostArticleTest {
    @Rule public AppRule app = new AppRule();

    /** Signed in, the Shorts tab's floating menu opens the article form. */
    private LaunchActivity openForm() throws Exception {
        LaunchActivity activity = app.launch();
        ShortsFeedTest.signIn("ravi@example.org", "ravi123");
        ShortsFeedTest.shortsList(activity);
        activity.findViewById(R.id.floatingActionArticle).performClick();
        AppRule.idle();
        return activity;
    }

    @Test
    public void anArticleWithAYoutubeLinkIsPostedAndListedInTheShortsFeed() throws Exception {
        final LaunchActivity activity = openForm();
        final PostArticleFragment post = (PostArticleFragment) top(activity);
        View form = post.getView();
        // refused without a link or an image; nothing of it is posted later
        ((EditText) form.findViewById(R.id.question)).setText("Rhymes for the road");
        ((EditText) form.findViewById(R.id.description)).setText("Short rhymes make any long ride pass quickly.");
        form.findViewById(R.id.post_article).performClick();
        assertEquals("Kindly select either youtube link or an image", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.youtube_link).performClick();
        AppRule.idle();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.add_video_url).getRootView();
        ((EditText) dialog.findViewById(R.id.add_video_url)).setText("https://www.youtube.com/watch?v=rhymeVid001");
        // the link's title and picture are looked up while the dialog is open
        Thread.sleep(1500);
        AppRule.idle();
        dialog.findViewById(R.id.next_button).performClick();
        AppRule.idle();

        ((EditText) form.findViewById(R.id.question)).setText("Singing rhymes on the bus");
        ((EditText) form.findViewById(R.id.description)).setText("We sing one rhyme at every stop and the trip flies by.");
        form.findViewById(R.id.post_article).performClick();
        // a posted article refreshes the Shorts tab, where it is listed
        final FeedAdapter feed = (FeedAdapter) ((RecyclerView) activity.findViewById(R.id.sf_list)).getAdapter();
        AppRule.waitFor("the article in the Shorts tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < feed.getItemCount(); i++) {
                    if (feed.getItem(i) != null && feed.getItem(i).optString("t").equals("Singing rhymes on the bus")) return true;
                }
                return false;
            }
        });
    }

    @Test
    public void optionsAreSavedWithoutAButtonByAUserWithoutTheButtonRight() throws Exception {
        final LaunchActivity activity = openForm();
        top(activity).getView().findViewById(R.id.more_options).performClick();
        AppRule.idle();
        View options = top(activity).getView();
        final Spinner category = (Spinner) options.findViewById(R.id.auto_complete_tag);
        AppRule.waitFor("the categories", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return category.getCount() > 1;
            }
        });
        category.setSelection(1);
        ((Spinner) options.findViewById(R.id.select_age_group)).setSelection(1);
        options.findViewById(R.id.save_tag).performClick();
        AppRule.idle();
        assertTrue(top(activity) instanceof PostArticleFragment);
    }

    @Test
    public void optionsSavedBeforeTheirListsLoadAreRefusedAndListsComingAfterTheScreenIsLeftAreDropped() throws Exception {
        final LaunchActivity activity = openForm();
        // the lists' request is held until the screen is left
        PausedExecutorService held = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(held);
        top(activity).getView().findViewById(R.id.more_options).performClick();
        AppRule.idle();
        top(activity).getView().findViewById(R.id.save_tag).performClick();
        assertEquals(activity.getString(R.string.invalid_category_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(top(activity) instanceof ArticleMoreOptionFragment);
        activity.onBackPressed();
        AppRule.idle();
        held.runAll();
        AppRule.idle();
        assertTrue(top(activity) instanceof PostArticleFragment);
    }
}
