/*
 * Each test opens the post-article form from the Shorts tab's floating buttons as a signed-in user
 * and drives it: a post refused without a link or image, the YouTube link dialog and its lookup, a
 * post that fails on the network and is retried, the description's word limit, the video form's
 * gallery, and the more-options screen with its lists. openForm and addLink are the shared steps.
 * Real-time sleeps give the link lookup time to finish, and a paused AsyncTask executor holds back
 * the option lists in the last test.
 */
package com.test.Fragments;

import static com.test.AppRule.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.baby.android.R;
import com.test.AppRule;
import com.test.Activities.LaunchActivity;
import com.test.Utils.ApiClient;
import com.test.Utils.PostArticleFragment;
import com.test.feed.FeedAdapter;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Writing a short from the Shorts tab's floating menu, with a YouTube link, up to the feed. */
@RunWith(RobolectricTestRunner.class)
public class PostArticleTest {
    /**
     * The rule supplies launch for a fresh LaunchActivity in each test.
     */
    @Rule public AppRule app = new AppRule();

    /** Signed in, the Shorts tab's floating menu opens the article form (or the video article form). */
    private LaunchActivity openForm(int button) throws Exception {
        // Each call launches a fresh activity, signs Ravi in with ShortsFeedTest.signIn and brings
        // up the Shorts list before the given floating button is pressed; the idle lets the opened
        // fragment reach the top.
        LaunchActivity activity = app.launch();
        ShortsFeedTest.signIn("ravi@example.org", "ravi123");
        ShortsFeedTest.shortsList(activity);
        activity.findViewById(button).performClick();
        AppRule.idle();
        return activity;
    }

    /** Adds the YouTube link through the form's link dialog, once its title and picture are looked up. */
    private static void addLink(View form) throws Exception {
        // The link button opens a dialog, reached through ShadowDialog as the latest one shown.
        form.findViewById(R.id.youtube_link).performClick();
        AppRule.idle();
        // The root of the link field is the dialog's own view tree, where next_button lives, not
        // the form.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.add_video_url).getRootView();
        ((EditText) dialog.findViewById(R.id.add_video_url)).setText("https://www.youtube.com/watch?v=rhymeVid001");
        // Real time is given for the lookup before the idle runs what it posted back to the main
        // thread.
        Thread.sleep(1500);
        AppRule.idle();
        dialog.findViewById(R.id.next_button).performClick();
        AppRule.idle();
    }

    @Test
    public void anArticleWithAYoutubeLinkIsPostedAndListedInTheShortsFeed() throws Exception {
        final LaunchActivity activity = openForm(R.id.floatingActionArticle);
        final PostArticleFragment post = (PostArticleFragment) top(activity);
        View form = post.getView();
        // refused without a link or an image; nothing of it is posted later
        ((EditText) form.findViewById(R.id.question)).setText("Rhymes for the road");
        ((EditText) form.findViewById(R.id.description)).setText("Short rhymes make any long ride pass quickly.");
        // Title and description alone, without a link or an image, are refused at once with a
        // toast.
        form.findViewById(R.id.post_article).performClick();
        assertEquals("Kindly select either youtube link or an image", ShadowToast.getTextOfLatestToast());

        // a link changed while the first one's lookup runs does not take the first one's title
        form.findViewById(R.id.youtube_link).performClick();
        EditText url = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.add_video_url);
        url.setText("https://www.youtube.com/watch?v=rhymeVid001");
        // The last character is replaced right after the first link is typed, so the lookup
        // started for the first text answers while the field holds another link; the error toast
        // shows its answer was not taken.
        url.getText().replace(url.length() - 1, url.length(), "9");
        Thread.sleep(1500);
        AppRule.idle();
        url.getRootView().findViewById(R.id.next_button).performClick();
        assertEquals(activity.getString(R.string.youtube_error), ShadowToast.getTextOfLatestToast());

        // a link removed again is not posted
        addLink(form);
        // After a link is added, select_image is tapped; the post is still refused with the same
        // message, and the toast count rising by exactly one shows a single toast for the tap.
        form.findViewById(R.id.select_image).performClick();
        int toasts = ShadowToast.shownToastCount();
        form.findViewById(R.id.post_article).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Kindly select either youtube link or an image", ShadowToast.getTextOfLatestToast());

        addLink(form);
        ((EditText) form.findViewById(R.id.question)).setText("Singing rhymes on the bus");
        ((EditText) form.findViewById(R.id.description)).setText("We sing one rhyme at every stop and the trip flies by.");
        // offered again after the network fails; the retry posts the article once
        String server = ApiClient.baseUrl;
        // Port 1 on the loopback address makes the post fail, after which the post button reads
        // the retry label; the saved address is put back before the retry.
        ApiClient.baseUrl = "http://127.0.0.1:1/";
        form.findViewById(R.id.post_article).performClick();
        final TextView postButton = (TextView) form.findViewById(R.id.post_article);
        AppRule.waitFor("the retry button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return postButton.getText().toString().equals(activity.getString(R.string.art_retry));
            }
        });
        ApiClient.baseUrl = server;
        postButton.performClick();
        // a posted article refreshes the Shorts tab, where it is listed
        final FeedAdapter feed = (FeedAdapter) ((RecyclerView) activity.findViewById(R.id.sf_list)).getAdapter();
        AppRule.waitFor("the article in the Shorts tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < feed.getItemCount(); i++) {
                    // Positions without an item are skipped; the matched article must hold exactly
                    // one subData entry.
                    if (feed.getItem(i) != null && feed.getItem(i).optString("t").equals("Singing rhymes on the bus")) {
                        assertEquals(1, feed.getItem(i).optJSONArray("subData").length());
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** "w1 w2 ... wN ". */
    private static String words(String word, int count) {
        // words("w", 3) gives "w1 w2 w3 ", with a space after every word, the last included.
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= count; i++) text.append(word).append(i).append(' ');
        return text.toString();
    }

    @Test
    public void aDescriptionOverTheLimitIsCutToItsCurrentTextEachTimeTheRaiseIsDeclined() throws Exception {
        LaunchActivity activity = openForm(R.id.floatingActionArticle);
        EditText description = (EditText) top(activity).getView().findViewById(R.id.description);
        // 151 words after a leading space go over the limit and bring up a dialog; its negative
        // button declines the raise, and the text is cut to the first 150 words, keeping the
        // leading space.
        description.setText(" " + words("w", 151));
        AppRule.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRule.idle();
        assertEquals(" " + words("w", 150), description.getText().toString());
        // The second cut starts from the new x text, not the earlier w text, and leaves "x1 ...
        // x150 " with its trailing space.
        description.setText(words("x", 151));
        AppRule.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRule.idle();
        assertEquals(words("x", 150), description.getText().toString());
    }

    @Test
    public void aVideoArticleOpensTheGalleryOnceAndNotAgainWhenTheFormComesBack() throws Exception {
        // The video button opens the gallery first, and back returns to the form; more options and
        // back again must leave the form on top, so the gallery does not open a second time.
        LaunchActivity activity = openForm(R.id.floatingActionVideo);
        assertTrue(top(activity) instanceof GalleryFragment);
        activity.onBackPressed();
        AppRule.idle();
        top(activity).getView().findViewById(R.id.more_options).performClick();
        AppRule.idle();
        activity.onBackPressed();
        AppRule.idle();
        assertTrue(top(activity) instanceof PostArticleFragment);
    }

    @Test
    public void optionsAreSavedWithoutAButtonByAUserWithoutTheButtonRight() throws Exception {
        final LaunchActivity activity = openForm(R.id.floatingActionArticle);
        top(activity).getView().findViewById(R.id.more_options).performClick();
        AppRule.idle();
        View options = top(activity).getView();
        final Spinner category = (Spinner) options.findViewById(R.id.auto_complete_tag);
        // The spinner must hold more than one entry before position 1 can be selected.
        AppRule.waitFor("the categories", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return category.getCount() > 1;
            }
        });
        category.setSelection(1);
        ((Spinner) options.findViewById(R.id.select_age_group)).setSelection(1);
        // With a category and an age group set, saving returns to the form.
        options.findViewById(R.id.save_tag).performClick();
        AppRule.idle();
        assertTrue(top(activity) instanceof PostArticleFragment);
    }

    @Test
    public void optionsSavedBeforeTheirListsLoadAreRefusedAndListsComingAfterTheScreenIsLeftAreDropped() throws Exception {
        final LaunchActivity activity = openForm(R.id.floatingActionArticle);
        // the lists' request is held until the screen is left
        PausedExecutorService held = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(held);
        top(activity).getView().findViewById(R.id.more_options).performClick();
        AppRule.idle();
        // Saving while the lists are still unloaded gives the invalid-category toast and keeps the
        // options screen on top.
        top(activity).getView().findViewById(R.id.save_tag).performClick();
        assertEquals(activity.getString(R.string.invalid_category_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(top(activity) instanceof ArticleMoreOptionFragment);
        activity.onBackPressed();
        AppRule.idle();
        // The held request completes only after back has left the screen, and the form must stay
        // on top.
        held.runAll();
        AppRule.idle();
        assertTrue(top(activity) instanceof PostArticleFragment);
    }
}
