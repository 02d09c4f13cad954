/*
 * Drives the app from launch through the Shorts tab's cards and the pager they open, clicking
 * share, link-copy, insights and role-specific controls. Each effect is checked where it lands:
 * the intent Robolectric records, the clipboard, the latest toast or dialog, or the stub server's
 * JSON read back through ApiClient. ShortsFeedTest and QuestionsTest supply helpers to reach a
 * list, find an item by id and lay out its holder. AppRule launches the app and idles between a
 * click and its check. Tests that need a role sign in first, through helpers that rebind the list
 * so cards show that user's controls.
 */
package com.test.Fragments;

import static com.test.AppRule.top;
import static com.test.Fragments.QuestionsTest.holderAt;
import static com.test.Fragments.QuestionsTest.waitForItem;
import static com.test.Fragments.ShortsFeedTest.shortsList;
import static com.test.Fragments.ShortsFeedTest.signIn;
import static com.test.Fragments.ShortsFeedTest.signedInShorts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baby.android.R;
import com.test.Activities.LaunchActivity;
import com.test.AppRule;
import com.test.Utils.ApiClient;
import com.test.Utils.AppUtils;
import com.test.feed.FeedAdapter;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A short's share, link copy and insights, and the curator's and author's actions on a card. */
@RunWith(RobolectricTestRunner.class)
public class ShortActionsTest {
    /**
     * A new rule for each test. The tests assume the stub data holds fixed shorts such as s1, s3,
     * s4, s5, s6 and s7, and fixed accounts for an author, an expert and a curator.
     */
    @Rule public AppRule app = new AppRule();

    /** The card of the short with this id in the Shorts tab, laid out. */
    static View card(RecyclerView list, String id) throws Exception {
        // The position that waitForItem finds for the id is handed to holderAt, and that holder's
        // itemView is the card. findViewById on it therefore reaches only that card's own
        // controls.
        return holderAt(list, waitForItem(list, "id", id)).itemView;
    }

    /**
     * Only the most recent toast is compared, and its text must match exactly. An earlier toast
     * with the same text no longer counts once another toast has shown.
     */
    static void waitForToast(final String text) throws Exception {
        AppRule.waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void aShortSharedFromThePagerIsCountedByTheServer() throws Exception {
        LaunchActivity activity = app.launch();
        // The title area opens the pager on s1. The idle lets that screen become the top fragment
        // before top() casts it.
        card(shortsList(activity), "s1").findViewById(R.id.title_layout).performClick();
        AppRule.idle();
        ((HorizontalPagerFragment) top(activity)).share.performClick();
        // The share click starts a chooser. The intent actually shared is carried in its
        // EXTRA_INTENT, and its text must hold the short's share link ending in its id.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("www.app-share.example/short/s1"));
        // The share is read back from the server, not from the screen, so this proves the app
        // posted it. Expecting exactly 1 assumes s1 starts with no shares.
        AppRule.waitFor("the share counted", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // the stat reply carries the short's counts
                String stats = ApiClient.postJson("api/v1/shortstat", new JSONObject().put("id", "s1").put("action", "read_stats"));
                return new JSONObject(stats).getJSONObject("data").getLong("shares") == 1;
            }
        });
    }

    /** A card's configured button opens its page or a WhatsApp chat; the Facebook button shares the short. */
    @Test
    public void aCardsButtonOpensItsPageOrAChatAndTheFacebookButtonSharesTheShort() throws Exception {
        LaunchActivity activity = app.launch();
        RecyclerView list = shortsList(activity);
        // s3's button config points at a page, so the started intent's data is a browser-scheme
        // URI that wraps the page address.
        card(list, "s3").findViewById(R.id.share_video).performClick();
        assertEquals("googlechrome://navigate?url=https://www.example.org/counting",
                shadowOf(activity).getNextStartedActivity().getDataString());
        card(list, "s6").findViewById(R.id.share_video).performClick();
        // Each getNextStartedActivity call takes the next recorded start off the queue, so the
        // three checks read the three clicks in order. s6's button opens a chat instead: the
        // intent is pinned to the messaging app's package, and its data is a send link with a
        // phone number and text.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getPackage());
        assertTrue(chat.getDataString().startsWith("https://api.whatsapp.com/send?phone=919876543210&text="));
        card(list, "s3").findViewById(R.id.share_on_fb).performClick();
        // The idle lets the social share flow start its own activity before the recorded intent is
        // read.
        AppRule.idle();
        assertEquals("com.facebook.FacebookActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLongPressOnAShortsCardCopiesItsLink() throws Exception {
        LaunchActivity activity = app.launch();
        RecyclerView list = shortsList(activity);
        // The expected link is read from s2's adapter item before the long press, so the check
        // follows whatever URL the data holds.
        String url = ((FeedAdapter) list.getAdapter()).getItem(waitForItem(list, "id", "s2")).getString("url");
        card(list, "s2").performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The long press must put that URL as plain text in the first item of the primary clip.
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The author sees the insights of an own short, not of another's. */
    @Test
    public void theAuthorOpensTheInsightsOfAnOwnShort() throws Exception {
        LaunchActivity activity = app.launch();
        RecyclerView list = signedInShorts(activity, "sana@example.org", "sana123");
        // s1 is someone else's short, so its insights control stays GONE for this author, while s4
        // is theirs.
        assertEquals(View.GONE, card(list, "s1").findViewById(R.id.short_insights).getVisibility());
        card(list, "s4").findViewById(R.id.short_insights).performClick();
        AppRule.idle();
        // The insights screen is the top fragment after the idle, and it titles itself with the
        // short's title.
        View insights = ((ShortInsightsFragment) top(activity)).getView();
        assertEquals("Our first trip by train",
                ((android.widget.TextView) insights.findViewById(R.id.short_insights_textview)).getText().toString());
    }

    /** An expert is offered the approval of a short not approved yet, and it reaches the server. */
    @Test
    public void anExpertApprovesAShortNotApprovedYet() throws Exception {
        LaunchActivity activity = app.launch();
        RecyclerView list = signedInShorts(activity, "ravi@example.org", "ravi123");
        // s1 shows no approve control for the expert; s4, not yet approved, does.
        assertEquals(View.GONE, card(list, "s1").findViewById(R.id.mark_expert_approved).getVisibility());
        card(list, "s4").findViewById(R.id.mark_expert_approved).performClick();
        AppRule.waitFor("the short approved", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A getfeed call with eid returns a page whose first block is that short. Its
                // isApproved flag turns true once the click has reached the server.
                return new JSONObject(ApiClient.getJson("api/v1/getfeed?eid=s4")).getJSONArray("blocks")
                        .getJSONObject(0).getBoolean("isApproved");
            }
        });
    }

    @Test
    public void aCuratorMakesAnotherUsersShortTheShortOfTheDay() throws Exception {
        LaunchActivity activity = app.launch();
        RecyclerView list = signedInShorts(activity, "meera@example.org", "meera123");
        // The self-service icon opens a dialog of actions. The idle lets it show before
        // ShadowDialog reads the latest dialog.
        card(list, "s5").findViewById(R.id.self_service_icon).performClick();
        AppRule.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.short_of_the_day).performClick();
        waitForToast("50 Rs/- added");
        // After the toast, the post feed must list s5 as its first block.
        JSONObject first = new JSONObject(ApiClient.getJson("api/v1/getpostfeed")).getJSONArray("blocks").getJSONObject(0);
        assertEquals("s5", first.getString("id"));
    }

    @Test
    public void theAuthorDeletesAShortFromItsCardAndItLeavesTheFeed() throws Exception {
        LaunchActivity activity = app.launch();
        final RecyclerView list = signedInShorts(activity, "sana@example.org", "sana123");
        card(list, "s7").findViewById(R.id.self_service_icon).performClick();
        AppRule.idle();
        // Two dialogs in turn: the action dialog, then an AlertDialog asking for confirmation,
        // whose positive button deletes.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_layout).performClick();
        AppRule.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Deleted");
        assertFalse(FeedCardsTest.has(list, "id", "s7"));
        // The short is checked both in the shown list and on the server. Matching the quoted "s7"
        // avoids a false hit on ids that merely start with s7.
        assertFalse(ApiClient.getJson("api/v1/getfeed?eid=s7").contains("\"s7\""));
    }

    /** Sending a question to everyone is offered to curators in debug builds. */
    @Test
    public void aCuratorSendsAQuestionToEveryone() throws Exception {
        // debugLogging is static and outlives the test, so the finally block sets it back even
        // when a step fails.
        AppUtils.debugLogging = true;
        try {
            LaunchActivity activity = app.launch();
            signIn("meera@example.org", "meera123");
            ((ViewPager) activity.findViewById(R.id.home_pager)).setCurrentItem(1);
            AppRule.idle();
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.question_detail_list);
            // Rebinding the rows after sign-in lets them show the curator's controls before q2's
            // row is laid out.
            list.getAdapter().notifyDataSetChanged();
            holderAt(list, waitForItem(list, "id", "q2")).itemView.findViewById(R.id.inform_all).performClick();
            waitForToast("Done");
        } finally {
            AppUtils.debugLogging = false;
        }
    }
}
