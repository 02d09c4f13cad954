/*
 * Starts the app, often through deep links such as /getquestion/q1 and /askquestion, and checks
 * the question screens and, through serverJson, what the server holds afterwards. Static helpers
 * lay a view out at a fixed tall size, wait for a list item by one of its JSON fields and return
 * its holder, so cards far down a list can be reached; signIn logs in without any screen and is
 * called by other test classes too. Tests that change ApiClient.baseUrl or AppConfig.loginRequired
 * put the old value back in a finally block, since those statics outlive a test. Some tests bind a
 * card again to another item by hand, to check that nothing from the earlier binding stays.
 */
package com.test.Fragments;

import static com.test.AppRule.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Activities.LaunchActivity;
import com.test.AppRule;
import com.test.Utils.ApiClient;
import com.test.Utils.AppConfig;
import com.test.Utils.AppUtils;
import com.test.Utils.EventCallback;
import com.test.Utils.ResultCallback;
import com.test.Utils.UserSession;
import com.test.feed.FeedAdapter;
import com.test.viewholders.AnswerViewHolder;
import com.test.viewholders.QuestionViewHolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Questions tab, asking a question, a question's page with its answers, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {
    @Rule public AppRule app = new AppRule();

    /**
     * Measures the view at exactly 1080 by 20000 pixels and lays it out at that size, so a
     * RecyclerView binds holders for rows far below a normal screen and
     * findViewHolderForAdapterPosition can return them.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    /** Waits until the list holds an item whose field has the value, and returns its position. */
    static int waitForItem(final RecyclerView list, final String key, final String value) throws Exception {
        // A one-element array lets the callable report the position it found.
        final int[] at = {-1};
        AppRule.waitFor(key + " " + value + " in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                FeedAdapter a = (FeedAdapter) list.getAdapter();
                for (int i = 0; i < a.getItemCount(); i++) {
                    if (value.equals(a.getItem(i).optString(key))) {
                        at[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        return at[0];
    }

    static RecyclerView.ViewHolder holderAt(RecyclerView list, int position) {
        layout(list);
        // Only laid-out positions have a holder, so the list is laid out first; the assert message
        // names the position when none is found.
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        assertNotNull("holder at " + position, h);
        return h;
    }

    @Test
    public void questionsTabShowsTheFeedWithTheRemoteHeaderText() throws Exception {
        LaunchActivity activity = app.launch();
        ((ViewPager) activity.findViewById(R.id.home_pager)).setCurrentItem(1);
        // Page 1 of the home pager is the Questions tab.
        AppRule.idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.question_detail_list);
        int q = waitForItem(list, "id", "q1");
        // The question q1 is listed with "ty" set to "qa".
        assertEquals("qa", ((FeedAdapter) list.getAdapter()).getItem(q).optString("ty"));
        final TextView header = (TextView) activity.findViewById(R.id.ask_question);
        // The header text comes from the remote ui_rules config, which may arrive after the feed.
        AppRule.waitFor("header text from ui_rules", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Ask a question to parents and experts".equals(header.getText().toString());
            }
        });
        // QUESTION_HINT is a static on AskQuestionFragment expected to hold the config's hint by
        // now.
        assertEquals("Ask about sleep, food, health or learning", AskQuestionFragment.QUESTION_HINT);
        holderAt(list, q);

        // Two quick taps on the card's latest answer both ask the server for the upvote: it stays given once.
        signIn("ravi@example.org", "ravi123");
        // The latest answer's upvote control sits on the question card itself.
        View vote = holderAt(list, q).itemView.findViewById(R.id.upvote_outside);
        final TextView voted = (TextView) vote.findViewById(R.id.cuv_upvote_text);
        TextView count = (TextView) vote.findViewById(R.id.cuv_upvote_count);
        // A hidden count stands for no upvotes and is read as 0; then the count expected
        // afterwards is "1".
        int before = count.getVisibility() == View.VISIBLE ? Integer.parseInt(count.getText().toString()) : 0;
        // Two taps in a row, before either reply has come back.
        vote.performClick();
        vote.performClick();
        AppRule.waitFor("upvoted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return voted.getText().toString().equals(voted.getContext().getString(R.string.upvoted));
            }
        });
        // Half a second of real time and an idle let the second tap's reply arrive too; the upvote
        // must still be given and the count raised by one only.
        Thread.sleep(500);
        AppRule.idle();
        assertEquals(voted.getContext().getString(R.string.upvoted), voted.getText().toString());
        assertEquals(String.valueOf(before + 1), count.getText().toString());

        // The floating "write an answer" action lists the questions still without an answer.
        activity.findViewById(R.id.qa_floatingActionAnswer).performClick();
        // The floating answer action opens a list whose every item must have a "cc" of 0.
        AppRule.idle();
        RecyclerView open = (RecyclerView) top(activity).getView().findViewById(R.id.cf_list);
        waitForItem(open, "id", "q3");
        for (int i = 0; i < open.getAdapter().getItemCount(); i++) {
            assertEquals(0, ((FeedAdapter) open.getAdapter()).getItem(i).optInt("cc"));
        }

        // The remote ui_rules arriving again reach the header through the question text event.
        header.setText("");
        // With the header cleared, fetching the config again must set it back through the question
        // text event.
        AppConfig.fetchRemoteConfig();
        AppRule.waitFor("header text set again by the event", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Ask a question to parents and experts".equals(header.getText().toString());
            }
        });
    }

    /**
     * The deep link is in the starting intent, so the activity opens on that screen.
     */
    static LaunchActivity launchWith(AppRule app, String deepLink) throws Exception {
        return app.launch(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .putExtra("deep_link", deepLink));
    }

    /**
     * Signs in through UserSession.loginWithCallback with a request that is not from Facebook
     * ("fromFb" false) and carries the email and password; it waits until the callback gives any
     * state, then asserts SUCCESS.
     */
    static void signIn(String email, String password) throws Exception {
        JSONObject request = new JSONObject().put("fromFb", false)
                .put("userData", new JSONObject().put("email", email).put("password", password));
        final AppUtils.LoadState[] result = {null};
        UserSession.loginWithCallback(request, new ResultCallback() {
            @Override
            public void onResult(AppUtils.LoadState state, Object data) {
                result[0] = state;
            }
        }, false, false);
        AppRule.waitFor("sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        assertEquals(AppUtils.LoadState.SUCCESS, result[0]);
    }

    @Test
    public void aGuestsQuestionIsPostedAfterSignInAndShowsInTheFeed() throws Exception {
        final LaunchActivity activity = launchWith(app, "/askquestion");
        AskQuestionFragment ask = (AskQuestionFragment) top(activity);
        View root = ask.getView();
        TextView input = (TextView) root.findViewById(R.id.question);

        // "Hi?" is too short: it is refused with a toast and the ask screen stays.
        input.setText("Hi?");
        root.findViewById(R.id.faq_submit).performClick();
        AppRule.idle();
        assertEquals("Please enter little more details to your question", ShadowToast.getTextOfLatestToast());
        assertTrue(top(activity) instanceof AskQuestionFragment);

        // Login is required to ask: the sign-in screen comes first, then the post goes out.
        input.setText("When do babies start to crawl?");
        // For a guest, the longer question opens the sign-up screen first.
        root.findViewById(R.id.faq_submit).performClick();
        AppRule.idle();
        View signUp = top(activity).getView();
        // On that screen sign_in is tapped before the email and password are filled and
        // sign_up_button pressed; the question goes out once the sign-in succeeds.
        signUp.findViewById(R.id.sign_in).performClick();
        ((TextView) signUp.findViewById(R.id.email)).setText("ravi@example.org");
        ((TextView) signUp.findViewById(R.id.password)).setText("ravi123");
        signUp.findViewById(R.id.sign_up_button).performClick();
        AppRule.waitFor("question posted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Question Posted".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        ((ViewPager) activity.findViewById(R.id.home_pager)).setCurrentItem(1);
        AppRule.idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.question_detail_list);
        // The posted question is found in the Questions tab by its "q" field.
        waitForItem(list, "q", "When do babies start to crawl?");
    }

    @Test
    public void aQuestionsPageShowsItsAnswersAndTakesANewOne() throws Exception {
        final LaunchActivity activity = launchWith(app, "/getquestion/q1");
        signIn("ravi@example.org", "ravi123");
        QuestionDetailFragment page = (QuestionDetailFragment) top(activity);
        final View root = page.getView();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.question_detail_list);
        waitForItem(list, "id", "a2");
        // The page's list starts with the question itself at position 0, followed by its answers.
        assertEquals("q1", ((FeedAdapter) list.getAdapter()).getItem(0).optString("id"));

        root.findViewById(R.id.write_comment).performClick();
        AppRule.idle();
        View input = top(activity).getView();
        // The page allows anonymous answers, so the input offers the choice.
        assertEquals(View.VISIBLE, input.findViewById(R.id.become_anonymous).getVisibility());
        ((TextView) input.findViewById(R.id.etl_edit_text)).setText("A dark room and white noise helped us.");
        // etl_text_view sends the typed answer.
        input.findViewById(R.id.etl_text_view).performClick();
        AppRule.idle();
        // The new answer shows by its text first; the "Comment Added" toast marks the server's
        // reply, after which the item carries an id.
        int mine = waitForItem(list, "comment", "A dark room and white noise helped us.");
        AppRule.waitFor("answer id from the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Comment Added".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(((FeedAdapter) list.getAdapter()).getItem(mine).has("id"));
        TextView prompt = (TextView) root.findViewById(R.id.write_comment);
        // After posting, the page's prompt is empty and shows its hint.
        assertEquals("", prompt.getText().toString());
        assertEquals("Write your answer", prompt.getHint().toString());

        // A reply with a status code the app does not know ends the post as failed.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system pick a free port, read back with getAddress; every path gets HTTP
        // 200 with a body whose msc is "500" and msg "Busy", so the failure comes from the body's
        // msc, not the HTTP status.
        busy.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "{\"msc\":\"500\",\"msg\":\"Busy\"}".getBytes("UTF-8");
                // The headers announce the body's byte length before it is written, and close ends
                // the exchange.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        busy.start();
        // The app's base URL points at this server only inside try; finally restores the saved URL
        // and stops the server with no delay, so later steps reach the usual server.
        String server = ApiClient.baseUrl;
        ApiClient.baseUrl = "http://127.0.0.1:" + busy.getAddress().getPort() + "/";
        try {
            root.findViewById(R.id.write_comment).performClick();
            AppRule.idle();
            input = top(activity).getView();
            ((TextView) input.findViewById(R.id.etl_edit_text)).setText("Try a warm bath first.");
            input.findViewById(R.id.etl_text_view).performClick();
            AppRule.waitFor("the failed answer reported", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "Unable to comment, Try again".equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            ApiClient.baseUrl = server;
            busy.stop(0);
        }
    }

    /** The question page's list, signed in, once the answer of that id is shown. */
    static RecyclerView answers(LaunchActivity activity, String answerId) throws Exception {
        RecyclerView list = (RecyclerView) top(activity).getView().findViewById(R.id.question_detail_list);
        waitForItem(list, "id", answerId);
        return list;
    }

    /**
     * Waits for the answer of that id and returns its holder, the list laid out first.
     */
    static AnswerViewHolder answer(RecyclerView list, String id) throws Exception {
        return (AnswerViewHolder) holderAt(list, waitForItem(list, "id", id));
    }

    /**
     * Reads the server's current JSON for a path through ApiClient.getJson, so tests can check
     * what the server holds rather than what the screen shows.
     */
    static String serverJson(String path) {
        return ApiClient.getJson(path);
    }

    @Test
    public void anAnswersUpvoteApproveEditDeleteAndAuthor() throws Exception {
        final LaunchActivity activity = launchWith(app, "/getquestion/q1");
        signIn("ravi@example.org", "ravi123");
        final RecyclerView list = answers(activity, "a2");
        layout(list);

        // Upvote toggles through the server: on, then off again.
        final TextView upvote = (TextView) answer(list, "a2").itemView.findViewById(R.id.cuv_upvote_text);
        // The upvote text view is kept, while the holder is looked up again for each click.
        answer(list, "a2").itemView.findViewById(R.id.cuv_upvote_layout).performClick();
        AppRule.waitFor("upvoted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.upvoted).equals(upvote.getText().toString());
            }
        });
        // After the first tap the count reads 1.
        assertEquals("1", ((TextView) answer(list, "a2").itemView.findViewById(R.id.cuv_upvote_count)).getText().toString());
        answer(list, "a2").itemView.findViewById(R.id.cuv_upvote_layout).performClick();
        AppRule.waitFor("upvote taken back", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.upvote).equals(upvote.getText().toString());
            }
        });

        // An expert approves another's answer.
        View approve = answer(list, "a2").itemView.findViewById(R.id.expert_aproved_mark);
        // For this account the approve mark shows on another user's answer; the server's page is
        // then polled until a2's block has isApproved true, with false while the block is missing.
        assertEquals(View.VISIBLE, approve.getVisibility());
        approve.performClick();
        AppRule.waitFor("answer approved on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject page = new JSONObject(serverJson("api/v1/getquestion/q1"));
                for (int i = 0; i < page.getJSONArray("blocks").length(); i++) {
                    JSONObject b = page.getJSONArray("blocks").getJSONObject(i);
                    if ("a2".equals(b.optString("id"))) return b.optBoolean("isApproved");
                }
                return false;
            }
        });

        // The author edits the own answer through the options and the text input.
        final TextView text = (TextView) answer(list, "a1").itemView.findViewById(R.id.answer_text);
        // a1 is the signed-in user's own answer: a tap on its text opens the options dialog, whose
        // edit entry opens the text input.
        text.performClick();
        AppRule.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_layout).performClick();
        AppRule.idle();
        View input = top(activity).getView();
        ((TextView) input.findViewById(R.id.etl_edit_text)).setText("A steady bedtime routine helps most babies by 9 months.");
        input.findViewById(R.id.etl_text_view).performClick();
        AppRule.waitFor("edited text shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only a prefix of the new text is checked on the card.
                return text.getText().toString().startsWith("A steady bedtime routine helps most babies by 9");
            }
        });
        assertTrue(serverJson("api/v1/getquestion/q1").contains("helps most babies by 9 months"));
        // Editing again starts from the edited text.
        text.performClick();
        // Opening edit again must show the edited text in full; back then closes the input.
        AppRule.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_layout).performClick();
        AppRule.idle();
        assertEquals("A steady bedtime routine helps most babies by 9 months.",
                ((TextView) top(activity).getView().findViewById(R.id.etl_edit_text)).getText().toString());
        activity.onBackPressed();
        AppRule.idle();

        // Delete asks first, then the answer leaves the server and the list.
        answer(list, "a1").itemView.findViewById(R.id.answer_text).performClick();
        // Deleting goes through the options dialog and then a confirming AlertDialog, whose
        // positive button is pressed.
        AppRule.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_layout).performClick();
        AppRule.idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.waitFor("answer gone from the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                FeedAdapter a = (FeedAdapter) list.getAdapter();
                for (int i = 0; i < a.getItemCount(); i++) {
                    if ("a1".equals(a.getItem(i).optString("id"))) return false;
                }
                return true;
            }
        });
        // The id is searched with its quotes, so only the exact id "a1" counts, not a longer one
        // starting with it.
        assertFalse(serverJson("api/v1/getquestion/q1").contains("\"a1\""));

        // The author's name opens the profile.
        answer(list, "a2").itemView.findViewById(R.id.comment_user_name).performClick();
        AppRule.idle();
        // The profile opened from a2's author name carries user_id u1.
        assertEquals("u1", top(activity).getArguments().getString("user_id"));
    }

    /** An answer card the list binds again to another answer offers only that answer's actions. */
    @Test
    public void anAnswerCardBoundAgainKeepsNoOptionsOfTheEarlierAnswer() throws Exception {
        final LaunchActivity activity = launchWith(app, "/getquestion/q1");
        // Sana posts an answer of her own first, so one holder shows an answer she may change.
        signIn("sana@example.org", "sana123");
        RecyclerView list = answers(activity, "a2");
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        top(activity).getView().findViewById(R.id.write_comment).performClick();
        AppRule.idle();
        View input = top(activity).getView();
        ((TextView) input.findViewById(R.id.etl_edit_text)).setText("Ours too, it passed by ten months.");
        input.findViewById(R.id.etl_text_view).performClick();
        AppRule.idle();
        RecyclerView.ViewHolder mine = holderAt(list, waitForItem(list, "comment", "Ours too, it passed by ten months."));

        // Sana's own answer offers its options; another's answer in the same card does not.
        mine.itemView.findViewById(R.id.answer_text).performClick();
        AppRule.idle();
        // The options dialog for her own answer is kept and dismissed.
        Dialog options = ShadowDialog.getLatestDialog();
        options.dismiss();
        int a2 = waitForItem(list, "id", "a2");
        // The same holder is bound to a2, another user's answer; after the tap the latest dialog
        // is still the dismissed one, so no new options dialog opened.
        adapter.bindViewHolder(mine, a2);
        mine.itemView.findViewById(R.id.answer_text).performClick();
        AppRule.idle();
        assertEquals(options, ShadowDialog.getLatestDialog());

        // An answer without a user shows its text.
        adapter.getItem(a2).remove("user");
        // With "user" removed from a2's item, binding again shows a2's own text.
        adapter.bindViewHolder(mine, a2);
        assertEquals("Ours did the same until about 10 months; it passes.",
                ((TextView) mine.itemView.findViewById(R.id.answer_text)).getText().toString());
    }

    /** A question card the list binds again shows the new question in full and opens only it. */
    @Test
    public void aQuestionCardBoundAgainKeepsNoLineCapOrTapOfTheEarlierQuestion() throws Exception {
        LaunchActivity activity = app.launch();
        ((ViewPager) activity.findViewById(R.id.home_pager)).setCurrentItem(1);
        AppRule.idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.question_detail_list);
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        int q1 = waitForItem(list, "id", "q1");
        int q3 = waitForItem(list, "id", "q3");
        RecyclerView.ViewHolder card = holderAt(list, waitForItem(list, "id", "q2"));
        TextView question = (TextView) card.itemView.findViewById(R.id.quv_question);
        // A question card in the feed is capped at four lines.
        assertEquals(4, question.getMaxLines());

        // q1 not collapsed, as on its own page
        adapter.getItem(q1).remove("min");
        // Without "min", binding q1 lifts the cap.
        adapter.bindViewHolder(card, q1);
        assertEquals(Integer.MAX_VALUE, question.getMaxLines());

        // q3 as a question alone (is_f_p): a tap opens nothing, not q1
        adapter.getItem(q3).put("is_f_p", true);
        // With "is_f_p" set on q3, a tap opens no question page, neither q3 nor q1 that the holder
        // showed before.
        adapter.bindViewHolder(card, q3);
        question.performClick();
        AppRule.idle();
        assertFalse(top(activity) instanceof QuestionDetailFragment);
    }

    @Test
    public void aCuratorMarksAQuestionSpamFromItsCardAndTheCardOpensThePage() throws Exception {
        LaunchActivity activity = app.launch();
        // Meera's account is expected to see the mark_spam action on question cards.
        signIn("meera@example.org", "meera123");
        ((ViewPager) activity.findViewById(R.id.home_pager)).setCurrentItem(1);
        AppRule.idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.question_detail_list);
        QuestionViewHolder card = (QuestionViewHolder) holderAt(list, waitForItem(list, "id", "q3"));
        card.itemView.findViewById(R.id.mark_spam).performClick();
        AppRule.waitFor("marked spam", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Marked spam".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the toast, the server's feed no longer holds "q3".
        assertFalse(serverJson("api/v1/getfeed").contains("\"q3\""));

        // A tap on another card's question opens its page with the id argument q2.
        card = (QuestionViewHolder) holderAt(list, waitForItem(list, "id", "q2"));
        card.itemView.findViewById(R.id.quv_question).performClick();
        AppRule.idle();
        assertEquals("q2", ((QuestionDetailFragment) top(activity)).getArguments().getString("id"));
    }

    @Test
    public void searchFindsQuestionsByTheTypedWords() throws Exception {
        final LaunchActivity activity = app.launch();
        activity.findViewById(R.id.launch_search).performClick();
        AppRule.idle();
        top(activity).getView().findViewById(R.id.search_question_layout).performClick();
        AppRule.idle();
        TextSearchFragment search = (TextSearchFragment) top(activity);
        // Back in the app after a pause, the first words typed are searched.
        app.controller.pause().resume();
        // The first words typed after a pause and resume must still be searched.
        search.searchBar.setText("finger foods");
        int found = waitForItem(search.searchList, "id", "q2");
        // The found q2 comes back with "fs" true.
        assertTrue(((FeedAdapter) search.searchList.getAdapter()).getItem(found).optBoolean("fs"));

        // Fewer than three letters clear the results.
        search.searchBar.setText("fi");
        AppRule.idle();
        assertEquals(0, search.searchList.getAdapter().getItemCount());

        // "&" is searched as one of the words, not taken for the end of the query: nothing holds
        // "finger", "&" and "foods" together.
        final boolean[] answered = {false};
        // The callback tells when the server has answered the three-word query, since an empty
        // list alone does not show that an answer came.
        search.searchList.setFirstResponseCallback(new EventCallback() {
            @Override
            public void onEvent(AppUtils.LoadState status, Object... response) {
                answered[0] = true;
            }
        });
        search.searchBar.setText("finger & foods");
        AppRule.waitFor("the search's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answered[0];
            }
        });
        // No question holds all three words, so the list stays empty.
        assertEquals(0, search.searchList.getAdapter().getItemCount());
    }

    @Test
    public void aQuestionTheServerRefusesKeepsTheScreenForARetry() throws Exception {
        // Signed in before launch, the ask screen posts straight away without the sign-up step.
        signIn("ravi@example.org", "ravi123");
        LaunchActivity activity = launchWith(app, "/askquestion");
        View root = top(activity).getView();
        // Long enough for the screen, but blank for the server.
        ((TextView) root.findViewById(R.id.question)).setText("       ");
        root.findViewById(R.id.faq_submit).performClick();
        final TextView submit = (TextView) root.findViewById(R.id.faq_submit);
        // After the server refuses, the submit button reads RETRY, the server's message shows as a
        // toast, and the ask screen stays.
        AppRule.waitFor("retry offered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "RETRY".equals(submit.getText().toString());
            }
        });
        assertEquals("Write your question", ShadowToast.getTextOfLatestToast());
        assertTrue(top(activity) instanceof AskQuestionFragment);
    }

    @Test
    public void aGuestAnswersAnonymouslyWhenLoginIsNotRequiredButNotWithBlankText() throws Exception {
        final LaunchActivity activity = launchWith(app, "/getquestion/q3");
        // The remote config is awaited before the static loginRequired is set to false, and
        // finally sets it back to true, as the static outlives the test in this JVM.
        AppRule.waitFor("remote config", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppConfig.questionText != null;
            }
        });
        AppConfig.loginRequired = false;
        try {
            View root = top(activity).getView();
            waitForItem((RecyclerView) root.findViewById(R.id.question_detail_list), "id", "q3");

            root.findViewById(R.id.write_comment).performClick();
            AppRule.idle();
            View input = top(activity).getView();
            ((TextView) input.findViewById(R.id.etl_edit_text)).setText("   ");
            // Half a second of real time after sending blank text, the server's page for q3 must
            // still hold a single block, the question alone.
            input.findViewById(R.id.etl_text_view).performClick();
            AppRule.idle();
            Thread.sleep(500);
            assertEquals(1, new JSONObject(serverJson("api/v1/getquestion/q3")).getJSONArray("blocks").length());

            root.findViewById(R.id.write_comment).performClick();
            AppRule.idle();
            input = top(activity).getView();
            ((TextView) input.findViewById(R.id.etl_edit_text)).setText("Ask the teachers to watch for triggers.");
            input.findViewById(R.id.etl_text_view).performClick();
            AppRule.waitFor("answer posted", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "Comment Added".equals(ShadowToast.getTextOfLatestToast());
                }
            });
            JSONObject page = new JSONObject(serverJson("api/v1/getquestion/q3"));
            // Now two blocks: the answer second, with its text and "db" equal to
            // AppConfig.anonUid.
            assertEquals(2, page.getJSONArray("blocks").length());
            JSONObject answer = page.getJSONArray("blocks").getJSONObject(1);
            assertEquals("Ask the teachers to watch for triggers.", answer.optString("comment"));
            assertEquals(AppConfig.anonUid, answer.optString("db"));
        } finally {
            AppConfig.loginRequired = true;
        }
    }
}
