/*
 * Launches the app and exercises the Shorts tab: finding short cards, opening a short in the
 * horizontal pager, and checking claps, comments, saves, approval, editing, paging,
 * pull-to-refresh, the floating menu and the copy of the feed kept on the device. Results are
 * checked on the views the app draws and on the stub server's JSON fetched through ApiClient.
 * Server checks mostly sit inside AppRule.waitFor conditions rather than being asserted right
 * after a click. The static helpers are shared with ShortActionsTest: shortsList, firstShort and
 * shortWithStatus find cards, and signIn and signedInShorts set up a user. signIn has to run
 * before any screen that needs a user, and signedInShorts also rebinds the cards already shown.
 */
package com.test.Fragments;

import static com.test.AppRule.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baby.android.R;
import com.stubs.server.ApiServer;
import com.test.AppRule;
import com.test.Activities.LaunchActivity;
import com.test.Utils.ApiClient;
import com.test.Utils.AppUtils;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.PostArticleFragment;
import com.test.Utils.ResultCallback;
import com.test.Utils.ShortsFeedLoader;
import com.test.Utils.UserSession;
import com.test.feed.FeedAdapter;
import com.test.viewholders.ShortViewHolder;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Shorts tab, a short's card and the pager it opens, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ShortsFeedTest {
    /**
     * A new rule for each test, through which every test launches the activity and, where needed,
     * recreates or tears it down with its controller.
     */
    @Rule public AppRule app = new AppRule();

    /** The shorts list of the home tab, once its first page holds a short. */
    static RecyclerView shortsList(LaunchActivity activity) throws Exception {
        // The condition checks the adapter's data, not laid-out views, because the first page only
        // fills in after launch. An item whose "ty" is "avh" is what these tests treat as a short
        // card.
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.sf_list);
        AppRule.waitFor("a short in the feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                FeedAdapter a = (FeedAdapter) list.getAdapter();
                for (int i = 0; i < a.getItemCount(); i++) {
                    if ("avh".equals(a.getItem(i).optString("ty"))) return true;
                }
                return false;
            }
        });
        return list;
    }

    /**
     * Lays the list out first so it has attached children. It then returns the first child, in
     * child order, whose holder is a ShortViewHolder, skipping other card types. If no short is on
     * screen, it throws an AssertionError that fails the test.
     */
    static ShortViewHolder firstShort(RecyclerView list) throws Exception {
        AppRule.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            if (h instanceof ShortViewHolder) return (ShortViewHolder) h;
        }
        throw new AssertionError("no short card laid out");
    }

    @Test
    public void aShortOpensInThePagerWhereAClapReachesTheServerAndCommentsOpen() throws Exception {
        LaunchActivity activity = app.launch();
        ShortViewHolder card = firstShort(shortsList(activity));
        // The id and clap count come from the adapter item at the card's position, so later checks
        // compare against the data the card was bound to.
        JSONObject item = ((FeedAdapter) ((RecyclerView) activity.findViewById(R.id.sf_list)).getAdapter())
                .getItem(card.getAdapterPosition());
        final String id = item.optString("id");
        // optLong gives 0 when clapc is missing, so a short with no count expects 1 after the
        // clap.
        final long claps = item.optLong("clapc");

        card.itemView.findViewById(R.id.title_layout).performClick();
        AppRule.idle();
        final HorizontalPagerFragment pager = (HorizontalPagerFragment) top(activity);
        // The pager must open on the tapped short: the item at its first visible position carries
        // the same id.
        assertEquals(id, ((FeedAdapter) pager.recyclerView.getAdapter()).getItem(
                ((android.support.v7.widget.LinearLayoutManager) pager.recyclerView.getLayoutManager()).findFirstVisibleItemPosition()).optString("id"));

        pager.loveLayout.performClick();
        AppRule.idle();
        // The pager's count updates on screen before the server is checked. For example, 4 claps
        // must read "5" here.
        assertEquals(String.valueOf(claps + 1), pager.clapCountView.getText().toString());
        AppRule.waitFor("the clap counted by the server", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String page = ApiClient.getJson("api/v1/getfeed?eid=" + id);
                // The match is on the compact JSON text, so with 4 claps the page must contain
                // "clapc":5 literally.
                return page.contains("\"clapc\":" + (claps + 1));
            }
        });

        pager.commentLayout.performClick();
        AppRule.idle();
        // The comment control in the pager replaces it on top with the comments screen.
        assertTrue(top(activity) instanceof ShortCommentFragment);
    }

    /** A page of the pager bound again to another short (as the pager reuses pages) shows that short's header alone. */
    @Test
    public void aPagerPageBoundAgainShowsOnlyTheNewShortsHeader() throws Exception {
        LaunchActivity activity = app.launch();
        ShortActionsTest.card(shortsList(activity), "s3").findViewById(R.id.title_layout).performClick();
        AppRule.idle();
        // The pager is itself a RecyclerView of pages. Each page holds an inner list whose
        // position 0 is the short's header.
        RecyclerView pages = ((HorizontalPagerFragment) top(activity)).recyclerView;
        FeedAdapter adapter = (FeedAdapter) pages.getAdapter();
        int s3 = QuestionsTest.waitForItem(pages, "id", "s3");
        RecyclerView.ViewHolder page = QuestionsTest.holderAt(pages, s3);
        RecyclerView inner = (RecyclerView) page.itemView.findViewById(R.id.af_recycler_view);
        // s3's config gives its header a button with this label.
        TextView button = (TextView) QuestionsTest.holderAt(inner, 0).itemView.findViewById(R.id.ahv_button);
        assertEquals("Visit website", button.getText().toString());

        // s2 has no button
        adapter.bindViewHolder(page, QuestionsTest.waitForItem(pages, "id", "s2"));
        // The same page holder is bound to s2, so the inner list it reuses must hide the button it
        // showed for s3.
        View header = QuestionsTest.holderAt(inner, 0).itemView;
        assertEquals(View.GONE, header.findViewById(R.id.ahv_button).getVisibility());

        // s1 with an image, then s5 as a video without one: its image shows, and a tap opens no zoom of s1's image
        int s1 = QuestionsTest.waitForItem(pages, "id", "s1");
        // s1's first subData entry is given an image URL on the stub server, and s1 is bound and
        // laid out so the page holds s1's image state.
        adapter.getItem(s1).getJSONArray("subData").getJSONObject(0).put("img", ApiClient.baseUrl + "thumb/s1.png");
        adapter.bindViewHolder(page, s1);
        QuestionsTest.holderAt(inner, 0);
        int s5 = QuestionsTest.waitForItem(pages, "id", "s5");
        // s5 is given a video field and bound onto the same holder. Its image stays visible, but a
        // tap must leave the pager on top instead of opening a zoom of s1's image.
        adapter.getItem(s5).put("v", "https://www.youtube.com/watch?v=abc123");
        adapter.bindViewHolder(page, s5);
        View image = QuestionsTest.holderAt(inner, 0).itemView.findViewById(R.id.aiuv_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        AppRule.idle();
        assertTrue(top(activity) instanceof HorizontalPagerFragment);

        // s7 without subData: its header alone
        int s7 = QuestionsTest.waitForItem(pages, "id", "s7");
        // With subData removed, the inner list must hold exactly one item, the header.
        adapter.getItem(s7).remove("subData");
        adapter.bindViewHolder(page, s7);
        assertEquals(1, inner.getAdapter().getItemCount());
    }

    @Test
    public void aShortsCardCountsItsOneCommentInTheSingular() throws Exception {
        LaunchActivity activity = app.launch();
        View card = ShortActionsTest.card(shortsList(activity), "s1");
        // s1's card must end with the singular "1 Comment", not the plural.
        assertTrue(((TextView) card.findViewById(R.id.a_comment_count)).getText().toString().endsWith("1 Comment"));
    }

    /** Cards bound again for shorts without subData, each with a button: the Facebook button keeps its size. */
    @Test
    public void shortsCardsAreBoundAgainForItemsWithoutSubDataAndWithAButton() throws Exception {
        LaunchActivity activity = app.launch();
        RecyclerView list = shortsList(activity);
        // firstShort lays the list out so the cards are bound once before their data changes.
        firstShort(list);
        FeedAdapter feed = (FeedAdapter) list.getAdapter();
        // s3's button config is copied into every short item, and each item loses its subData. put
        // returns the same JSONObject, so the remove chains onto it, and all items share one
        // config instance.
        JSONObject button = feed.getItem(QuestionsTest.waitForItem(list, "id", "s3")).getJSONObject("butConf");
        for (int i = 0; i < feed.getItemCount(); i++) {
            if ("avh".equals(feed.getItem(i).optString("ty"))) {
                feed.getItem(i).put("butConf", button).remove("subData");
            }
        }
        // notifyDataSetChanged followed by a layout rebinds every visible holder with the edited
        // data.
        feed.notifyDataSetChanged();
        AppRule.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            if (h instanceof ShortViewHolder) {
                // Every laid-out short card, not only the first, must keep its Facebook button at
                // WRAP_CONTENT height after the rebind.
                assertEquals(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                        h.itemView.findViewById(R.id.share_on_fb).getLayoutParams().height);
            }
        }
    }

    /** Signs in on the screen the app opens for an action that needs a user. */
    static void signIn(final String email, String password) throws Exception {
        // Opens the sign-up screen directly, with a callback that ignores the result. The outcome
        // is read from UserSession instead.
        FragmentNavigator.showSignUp(new ResultCallback() {
            @Override
            public void onResult(AppUtils.LoadState state, Object result) {
            }
        });
        AppRule.idle();
        // The top fragment of the activity behind FragmentNavigator's context is the sign-up form.
        View form = top((LaunchActivity) FragmentNavigator.getContext()).getView();
        // sign_in is clicked before the fields are filled, and sign_up_button submits them.
        form.findViewById(R.id.sign_in).performClick();
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.sign_up_button).performClick();
        // Done only when the current user has this email, so a different user still signed in does
        // not satisfy it.
        AppRule.waitFor("signed in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserSession.getCurrentUser() != null && email.equals(UserSession.getCurrentUser().getEmail());
            }
        });
        // A last idle lets the screens that follow the sign-in settle before the caller goes on.
        AppRule.idle();
    }

    /** Signs in and returns the Shorts tab's list with its cards bound again for the signed-in user. */
    static RecyclerView signedInShorts(LaunchActivity activity, String email, String password) throws Exception {
        // The user must be signed in before the list is read, so that cards rebound afterwards can
        // reflect that user.
        signIn(email, password);
        RecyclerView list = shortsList(activity);
        // the cards shown before the sign-in are bound again, as when scrolled back into view
        list.getAdapter().notifyDataSetChanged();
        return list;
    }

    /** Opens the first short of the feed in the pager and its comments from there. */
    static ShortCommentFragment openComments(LaunchActivity activity) throws Exception {
        // Always uses the first short card laid out, so the comments opened belong to whichever
        // short that is.
        ShortViewHolder card = firstShort(shortsList(activity));
        card.itemView.findViewById(R.id.title_layout).performClick();
        AppRule.idle();
        ((HorizontalPagerFragment) top(activity)).commentLayout.performClick();
        AppRule.idle();
        return (ShortCommentFragment) top(activity);
    }

    /** The tab loads its next page at the end of the list, starts over on a pull, and its menu opens each form. */
    @Test
    public void theShortsTabLoadsMoreAtTheEndStartsOverOnAPullAndItsMenuOpensEachForm() throws Exception {
        final LaunchActivity activity = app.launch();
        final RecyclerView list = shortsList(activity);
        // Each poll lays the list out and scrolls 2000 pixels down, drawing the list toward its
        // end until s12 from the next page shows. Scrolling inside the condition repeats it on
        // every check.
        AppRule.waitFor("the second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppRule.layout(list);
                list.scrollBy(0, 2000);
                return FeedCardsTest.has(list, "id", "s12");
            }
        });
        // a pull starts at the top of the list
        list.scrollToPosition(0);
        AppRule.layout(list);
        // The refresh listener is taken by reflection from SwipeRefreshLayout's private mListener
        // field and called directly, in place of a drag gesture.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(activity.findViewById(R.id.fqf_swipe_refresh))).onRefresh();
        AppRule.waitFor("the first page alone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done when s1 shows and s12 is gone, which means the refresh replaced the list
                // instead of appending to it.
                return FeedCardsTest.has(list, "id", "s1") && !FeedCardsTest.has(list, "id", "s12");
            }
        });

        // a video short's form opens the gallery for its video at once
        int[] actions = {R.id.floatingActionVideo, R.id.floatingActionQuestion, R.id.floatingActionAnswer};
        // Parallel arrays: the i-th floating action must put the i-th fragment class on top.
        Class<?>[] forms = {GalleryFragment.class, AskQuestionFragment.class, CustomPageFragment.class};
        for (int i = 0; i < actions.length; i++) {
            activity.findViewById(actions[i]).performClick();
            AppRule.idle();
            assertEquals(forms[i], top(activity).getClass());
            // Each form is popped off the back stack. The video action leaves PostArticleFragment
            // under the gallery, so i == 0 pops once more to return to the tab.
            activity.getFragmentManager().popBackStackImmediate();
            if (i == 0) {
                assertEquals(PostArticleFragment.class, top(activity).getClass());
                activity.getFragmentManager().popBackStackImmediate();
            }
        }
    }

    @Test
    public void aSignedInUserCommentsOnAShortAndTheCommentIsListedAgain() throws Exception {
        LaunchActivity activity = app.launch();
        // The user signs in first, so the comment screen accepts a new comment.
        signIn("ravi@example.org", "ravi123");
        ShortCommentFragment comments = openComments(activity);
        // The short's id is read from the comment fragment's arguments, because openComments chose
        // the short.
        final String id = comments.getArguments().getString("id");

        // The write_comment field opens a separate input screen on top. Its text field is filled,
        // and etl_text_view sends it.
        comments.getView().findViewById(R.id.write_comment).performClick();
        AppRule.idle();
        View input = top(activity).getView();
        ((EditText) input.findViewById(R.id.etl_edit_text)).setText("We tried this, it works");
        input.findViewById(R.id.etl_text_view).performClick();
        AppRule.idle();
        // The comments list is reached through the comments fragment kept from openComments, not
        // through top(), which was the input screen.
        final FeedAdapter listed = (FeedAdapter) ((RecyclerView) comments.getView().findViewById(R.id.question_detail_list)).getAdapter();
        AppRule.waitFor("the comment added to the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < listed.getItemCount(); i++) {
                    // Rows with no item are skipped before their comment text is compared.
                    if (listed.getItem(i) != null && listed.getItem(i).optString("comment").equals("We tried this, it works")) return true;
                }
                return false;
            }
        });
        AppRule.waitFor("the comment stored for the short", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ApiClient.getJson("api/v1/shortcomments/" + id).contains("We tried this, it works");
            }
        });
        // the emptied input still shows its prompt
        assertEquals("Add a comment on this short", ((TextView) comments.getView().findViewById(R.id.write_comment)).getHint().toString());
    }

    /** Lays out the card of the feed's first short whose "status" is the given one. */
    static ShortViewHolder shortWithStatus(RecyclerView list, int status) throws Exception {
        // optInt gives 0 for a missing status, so asking for status 0 also matches shorts without
        // that field.
        FeedAdapter a = (FeedAdapter) list.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            if ("avh".equals(a.getItem(i).optString("ty")) && a.getItem(i).optInt("status") == status) {
                // The list is scrolled to the match and laid out by firstShort, so the holder at
                // that adapter position is attached when it is looked up.
                list.scrollToPosition(i);
                firstShort(list);
                return (ShortViewHolder) list.findViewHolderForAdapterPosition(i);
            }
        }
        throw new AssertionError("no short of status " + status);
    }

    @Test
    public void aCuratorApprovesAShortWithANotification() throws Exception {
        LaunchActivity activity = app.launch();
        RecyclerView list = signedInShorts(activity, "meera@example.org", "meera123");
        // A short with status 0 shows the curator an "Approve" control.
        ShortViewHolder card = shortWithStatus(list, 0);
        final String id = ((FeedAdapter) list.getAdapter()).getItem(card.getAdapterPosition()).optString("id");
        android.widget.TextView approve = (android.widget.TextView) card.itemView.findViewById(R.id.mark_approve_article);
        assertEquals("Approve", approve.getText().toString());
        approve.performClick();
        AppRule.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRule.idle();
        // Turned, the screen keeps its notification; an edited link is the one sent.
        app.controller.recreate();
        // recreate builds a new activity, so the instance and its top fragment are fetched again
        // from the controller. The sender must still hold its description.
        activity = app.controller.get();
        NotificationSenderFragment sender = (NotificationSenderFragment) top(activity);
        assertTrue(sender.description.getText().toString().startsWith("Short blog by "));
        sender.url.setText("https://www.app.example/getquestion/q2");
        sender.sendThisNotification.performClick();
        // notificationData is private. It is read by reflection to check that the edited URL went
        // into the payload as redirect_url before sending.
        Field payload = NotificationSenderFragment.class.getDeclaredField("notificationData");
        payload.setAccessible(true);
        assertEquals("https://www.app.example/getquestion/q2", ((JSONObject) payload.get(sender)).getString("redirect_url"));
        // n_send_default completes the approval, after which the server's page for the short shows
        // "status":1.
        sender.getView().findViewById(R.id.n_send_default).performClick();
        AppRule.waitFor("the short approved", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ApiClient.getJson("api/v1/getfeed?eid=" + id).contains("\"status\":1");
            }
        });
    }

    @Test
    public void aCuratorEditsAShortFromThePagerAndTheNewTitleIsStored() throws Exception {
        final LaunchActivity activity = app.launch();
        signIn("meera@example.org", "meera123");
        ShortViewHolder card = firstShort(shortsList(activity));
        final String id = ((FeedAdapter) ((RecyclerView) activity.findViewById(R.id.sf_list)).getAdapter())
                .getItem(card.getAdapterPosition()).optString("id");
        card.itemView.findViewById(R.id.title_layout).performClick();
        AppRule.idle();
        HorizontalPagerFragment pager = (HorizontalPagerFragment) top(activity);
        // Signed in as a curator, the pager shows its options icon.
        assertEquals(View.VISIBLE, pager.optionsIcon.getVisibility());

        pager.getView().findViewById(R.id.edit_layout).performClick();
        // The condition waits until the edit form is the top fragment, rather than checking once
        // after an idle.
        AppRule.waitFor("the short opened for editing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top(activity) instanceof com.test.Utils.PostArticleFragment;
            }
        });
        View form = top(activity).getView();
        EditText title = (EditText) form.findViewById(R.id.question);
        // The form opens filled with the short's current title. That title is replaced, and
        // post_article stores it on the server.
        assertTrue(title.getText().length() > 0);
        title.setText("A calmer bedtime in five minutes");
        form.findViewById(R.id.post_article).performClick();
        AppRule.waitFor("the new title stored", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ApiClient.getJson("api/v1/getfeed?eid=" + id).contains("A calmer bedtime in five minutes");
            }
        });
    }

    @Test
    public void theSaveActionSavesAShortAndRemovesItOnlyAfterConfirmation() throws Exception {
        LaunchActivity activity = app.launch();
        signIn("ravi@example.org", "ravi123");
        ShortViewHolder card = firstShort(shortsList(activity));
        final String id = ((FeedAdapter) ((RecyclerView) activity.findViewById(R.id.sf_list)).getAdapter())
                .getItem(card.getAdapterPosition()).optString("id");
        card.itemView.findViewById(R.id.title_layout).performClick();
        AppRule.idle();
        final HorizontalPagerFragment pager = (HorizontalPagerFragment) top(activity);

        // The first tap saves without a dialog, and the icon then turns to the filled glyph.
        pager.saveIcon.performClick();
        waitForSaved(id, true);
        AppRule.waitFor("the filled icon", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.saveIcon.getText().toString().equals(pager.getString(R.string.icon_bookmark_filled));
            }
        });

        pager.saveIcon.performClick();
        AppRule.idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second tap asks for confirmation. The negative button keeps the save, checked at
        // once on the server; the third tap confirms with the positive button and removes it.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRule.idle();
        assertTrue(ApiClient.getJson("api/v1/getfeed?eid=" + id).contains("\"saved\":true"));
        pager.saveIcon.performClick();
        AppRule.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForSaved(id, false);
    }

    /**
     * The boolean is joined into the text, so it matches "saved":true or "saved":false literally
     * in the short's feed page.
     */
    static void waitForSaved(final String id, final boolean saved) throws Exception {
        AppRule.waitFor("saved " + saved, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ApiClient.getJson("api/v1/getfeed?eid=" + id).contains("\"saved\":" + saved);
            }
        });
    }

    @Test
    public void theLastShortsPageKeptOnTheDeviceShowsWhileTheServerIsDown() throws Exception {
        LaunchActivity first = app.launch();
        shortsList(first);
        AppRule.waitFor("the page kept", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The loader has kept a page under the "ShortsFragment" key once this returns
                // non-null.
                return ShortsFeedLoader.findPage("ShortsFragment") != null;
            }
        });
        // With the stub server stopped and the first activity destroyed, the second launch can
        // show shorts only from the kept page.
        ApiServer.stop();
        app.controller.pause().stop().destroy();

        LaunchActivity second = app.launch();
        // The adapter is read right after launch, with no wait.
        FeedAdapter shown = (FeedAdapter) ((RecyclerView) second.findViewById(R.id.sf_list)).getAdapter();
        boolean hasShort = false;
        for (int i = 0; i < shown.getItemCount(); i++) {
            // |= keeps the flag true once any item is a short, whatever the items after it.
            hasShort |= "avh".equals(shown.getItem(i).optString("ty"));
        }
        assertTrue(hasShort);
    }
}
