/*
 * Drives LaunchActivity through the /startquiz and /livequiz deep links into the quiz lobby
 * (QuizStartFragment) and the live quiz screen (QuizFragment). The curator's side is played either
 * through the curator's own screens or by writing straight to the live database node that
 * LiveUserCounter exposes. The @Before step empties that node and clears the QuizStateManager
 * singleton's field, because both would otherwise carry one test's quiz into the next. Timed steps
 * are passed by advancing the main looper's clock with ShadowLooper.idleFor, while server replies
 * are awaited with AppRule.waitFor. Players sign in through QuestionsTest.signIn, and findText,
 * ask and pageShows are the shared helpers.
 */
package com.test.Fragments;

import static com.test.AppRule.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Activities.LaunchActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.stubs.server.ApiServer;
import com.test.AppRule;
import com.test.Screen;
import com.test.Utils.UserSession;
import com.test.database.LiveUserCounter;
import com.test.manager.QuizStartFragment;
import com.test.manager.QuizStateManager;
import com.test.model.LocalizedText;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The live quiz: its lobby, a quiz run from the curator's screen reaching the live quiz screen's
 * listeners up to its winners, the answer rules, and redeeming the balance.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveQuizTest {
    /**
     * The rule hands each test its LaunchActivity through launch, and its controller delivers
     * later deep-link intents to that same activity with newIntent.
     */
    @Rule public AppRule app = new AppRule();

    /** The database and the quiz state outlive a test in this JVM: each test starts before any quiz. */
    @Before
    public void noQuizYet() throws Exception {
        // Removes every child of the live node at once, such as StartQuiz, EndQuiz,
        // CurrentQuestion, LiveUsers and WinnersUpdated, which the tests below write or read.
        LiveUserCounter.getInstance().getDatabase().removeValue();
        // Clears the static field named "instance" on QuizStateManager through reflection;
        // setAccessible lets the write go through whatever the field's access is, and null is the
        // target because the field is static.
        Field instance = QuizStateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Depth-first search for the first TextView whose text, trimmed, equals the given text
     * exactly; a view is tested before its children, and null comes back when nothing in the tree
     * matches. Only the view's text is trimmed, so the argument must carry no outer spaces, while
     * inner ones count: the curator's rows read like "Question 2?  2".
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        // Only view groups are descended into; any other view that failed the text test ends its
        // branch.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** On a screen tall enough for the curator's list to show all ten questions at once. */
    @Test
    @Config(qualifiers = "h1400dp")
    public void quizRunByTheCuratorOpensTheLobbysQuizAndAPlayerRightTenTimesIsItsWinner() throws Exception {
        // Opening with the /startquiz link puts the lobby on top from the start, before anyone is
        // signed in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .putExtra("deep_link", "/startquiz");
        final LaunchActivity activity = app.launch(intent);
        assertTrue(top(activity) instanceof QuizStartFragment);
        // The test relies on Meera's account seeing the curator's "run quiz" entry in the drawer.
        QuestionsTest.signIn("meera@example.org", "meera123");

        // The drawer's "run quiz" entry, shown to curators.
        final RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.drawer_list);
        final String runQuiz = activity.getString(R.string.run_quiz);
        // The entry may appear only once the sign-in reaches the drawer, so every poll lays the
        // drawer out again to have its rows bound before they are searched.
        AppRule.waitFor("run quiz entry", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AccountTest.layout(drawer);
                return findText(drawer, runQuiz) != null;
            }
        });
        View entry = findText(drawer, runQuiz);
        // The click goes to the drawer's direct child, the whole row, rather than to the TextView
        // nested inside it.
        while (entry.getParent() != drawer) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        AppRule.idle();
        final CreateQuizFragement admin =
                (CreateQuizFragement) top(activity);

        // Each of the ten lines holds the question, its three answers and the number of the right
        // answer, split by underscores; that number is i % 3 + 1, so question 1's right answer is
        // 2 (Green), question 2's is 3 (Red) and question 3's is 1 (Blue).
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        // The folder must exist before FileWriter can create the file in it; mkdirs returning
        // false for a folder already there is ignored.
        download.mkdirs();
        try (FileWriter writer = new FileWriter(new File(download, "questions.text"))) {
            for (int i = 1; i <= 10; i++) {
                writer.write("Question " + i + "?_Blue_Green_Red_" + (i % 3 + 1) + "\n");
            }
        }
        // The curator's add-questions action reads this file; the wait below covers the server
        // creating the quiz and the lobby switching to the live screen.
        admin.addQuestions.performClick();
        // The list is drawn before the server's reply; the questions sent after it carry its quiz id.
        AccountTest.layout(admin.listView);
        // Created on the server, the quiz starts: the lobby opens the live quiz.
        AppRule.waitFor("live quiz opened", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top(activity) instanceof QuizFragment;
            }
        });
        QuizFragment quiz = (QuizFragment) top(activity);

        // A row of the curator's list reads as the question, two spaces and its number; clicking
        // it puts that question on the live screen, as the three asserts on question 2 check.
        findText(admin.listView, "Question 2?  2").performClick();
        AppRule.idle();

        assertEquals("Question 2?", quiz.questionText.getText().toString());
        assertEquals("Blue", quiz.answer1.getText().toString());
        assertEquals("Red", quiz.answer3.getText().toString());

        // The quiz from its first question: the player answers all ten right in time.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // answers[i % 3] follows the file's rule: for i = 1 it is answer2, the right answer 2; for
        // i = 3 it is answer1, the right answer 1.
        TextView[] answers = {quiz.answer1, quiz.answer2, quiz.answer3};
        for (int i = 1; i <= 10; i++) {
            findText(admin.listView, "Question " + i + "?  " + i).performClick();
            AppRule.idle();
            answers[i % 3].performClick();
            // Eleven seconds passes the ten-second answer window, so each answer is judged before
            // the curator sends the next question.
            looper.idleFor(Duration.ofSeconds(11));
        }
        // The curator ends it: the player is a winner, the winners reach the server, and the
        // player's balance and the winners' page follow.
        admin.endQuiz.performClick();
        // One second after the end the screen already names the player a winner; the five seconds
        // that follow let the winners' count reach the same text view.
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.you_are_winner), quiz.eliminationText.getText().toString());
        looper.idleFor(Duration.ofSeconds(5));
        final TextView result = quiz.eliminationText;
        AppRule.waitFor("winners counted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The whole string is compared, so it must count exactly one winner.
                return result.getText().toString().equals("1 Winners, Check your updated balance.");
            }
        });
        looper.idleFor(Duration.ofSeconds(1));
        AppRule.waitFor("winners' page and new balance", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The balance is read from the user held by UserSession, so the wait also covers
                // the account being refreshed after the payout.
                return top(activity) instanceof CustomPageFragment && Screen.shows(top(activity).getView(), "Meera Nair")
                        && UserSession.getCurrentUser().getBalance() == 250;
            }
        });
        assertTrue(Screen.shows(quiz.getView(), activity.getString(R.string.todays_winner)));

        // The lobby's last winners page shows them too.
        app.controller.newIntent(new Intent(activity, LaunchActivity.class).putExtra("deep_link", "/startquiz"));
        AppRule.idle();
        // The new /startquiz intent brings back the lobby, where the last winners entry is found
        // by its text and clicked.
        findText(top(activity).getView(), activity.getString(R.string.last_game_winners)).performClick();
        AppRule.waitFor("last winners", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top(activity) instanceof CustomPageFragment && Screen.shows(top(activity).getView(), "Meera Nair");
            }
        });

        // Winners changed later, as by the next quiz's reset, are not counted again.
        FirebaseDatabase.getInstance().getReference("Winners").removeValue();
        // Removing Winners from the database root, outside the live node, must leave the count
        // under WinnersUpdated at 1.
        AppRule.idle();
        // A one-element array lets the anonymous listener hand the value back to the test method.
        final Object[] counted = new Object[1];
        LiveUserCounter.getInstance().getDatabase().child("WinnersUpdated").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                counted[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppRule.idle();
        // The value arrives as a Number (a Long for a whole number in Firebase), so it is compared
        // through longValue.
        assertEquals(1L, ((Number) counted[0]).longValue());
    }

    @Test
    public void lobbyShowsTheShowThePlayersAccountAndTheBrandAndOpensRulesAndInvite() throws Exception {
        // The brand values are written before launch, so they are in the database when the lobby
        // opens; the logo URL points at the ApiServer's thumb/brand path.
        DatabaseReference live = LiveUserCounter.getInstance().getDatabase();
        live.child("BrandText").setValue("Brought to you by Tiny Steps");
        live.child("BrandLogo").setValue(ApiServer.baseUrl() + "thumb/brand");
        LaunchActivity activity = app.launch();
        QuestionsTest.signIn("meera@example.org", "meera123");
        // Signed in before this intent, the lobby it opens shows the account's name and lives.
        app.controller.newIntent(new Intent(activity, LaunchActivity.class).putExtra("deep_link", "/startquiz"));
        AppRule.idle();
        final QuizStartFragment lobby = (QuizStartFragment) top(activity);
        assertEquals("Next quiz: Sunday 8 PM", lobby.nextShow.getText().toString());
        assertEquals("\u20b9 1000", lobby.priceCost.getText().toString());
        assertEquals("Meera Nair", lobby.userName.getText().toString());
        assertEquals("2", lobby.lifeCount.getText().toString());
        // A signed-in player with no quiz started sees neither button; the guest test sets
        // StartQuiz to true and sees both.
        assertEquals(View.GONE, lobby.signIn.getVisibility());
        assertEquals(View.GONE, lobby.startQuiz.getVisibility());
        assertEquals("Brought to you by Tiny Steps", lobby.brandText.getText().toString());
        // The logo is loaded from its URL, so it can arrive after the text checks and is waited
        // for.
        AppRule.waitFor("brand logo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lobby.logo.getDrawable() != null;
            }
        });

        // The rules and invite pages both open as short pages checked by pageShows; back in
        // between returns to the lobby so invite can be clicked.
        lobby.gameRule.performClick();
        pageShows(activity, "Pick one within ten seconds.");
        activity.onBackPressed();
        AppRule.idle();
        lobby.invite.performClick();
        pageShows(activity, "you earn 10 credits");
    }

    /** The count of players online starts with the first one who comes or goes, and never goes below 0. */
    @Test
    public void theLivePlayersCountStartsWhenItsNodeIsEmpty() throws Exception {
        final Object[] count = {null};
        LiveUserCounter.getInstance().getDatabase().child("LiveUsers").addValueEventListener(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                count[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        // With the node emptied in @Before, the first increment writes 1.
        LiveUserCounter.getInstance().incrementLiveUsers();
        AppRule.idle();
        // Compared with 1L because the database hands whole numbers back as Long, and assertEquals
        // on objects needs the same type.
        assertEquals(1L, count[0]);
        // The node is removed before the decrement, so it starts from empty again and the count
        // lands on 0, not -1.
        LiveUserCounter.getInstance().getDatabase().child("LiveUsers").removeValue();
        LiveUserCounter.getInstance().decrementLiveUsers();
        AppRule.idle();
        assertEquals(0L, count[0]);
    }

    /** Waits for the short page on top to show the text. */
    private static void pageShows(final LaunchActivity activity, final String text) throws Exception {
        // Each poll lays out the top fragment's view so its pages are measured before Screen.shows
        // looks for the text, and the top must also be a HorizontalPagerFragment.
        AppRule.waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppRule.layout(top(activity).getView());
                return top(activity) instanceof HorizontalPagerFragment && Screen.shows(top(activity).getView(), text);
            }
        });
    }

    @Test
    public void aGuestIsAskedToSignInInsteadOfJoiningAStartedQuiz() throws Exception {
        // StartQuiz true before launch makes the lobby offer startQuiz to a guest, next to the
        // sign-in button, with no balance shown.
        LiveUserCounter.getInstance().getDatabase().child("StartQuiz").setValue(true);
        LaunchActivity activity = app.launch(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .putExtra("deep_link", "/startquiz"));
        QuizStartFragment lobby = (QuizStartFragment) top(activity);
        assertEquals(View.VISIBLE, lobby.signIn.getVisibility());
        assertEquals(View.GONE, lobby.balance.getVisibility());
        assertEquals(View.VISIBLE, lobby.startQuiz.getVisibility());
        lobby.startQuiz.performClick();
        AppRule.idle();
        // The guest's tap is turned away with a toast and the sign-up screen instead of the quiz.
        assertEquals(activity.getString(R.string.login_to_play_quiz), ShadowToast.getTextOfLatestToast());
        assertTrue(top(activity) instanceof SignUpFragment);
    }

    /** Nothing has written EndQuiz yet: the database tells its listener so with a null value. */
    @Test
    public void theLiveQuizLinkBeforeAnyQuizWasRunWaitsForTheFirstQuestion() throws Exception {
        LaunchActivity activity = app.launch(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .putExtra("deep_link", "/livequiz"));
        QuizFragment quiz = (QuizFragment) top(activity);
        // With no EndQuiz value, the screen shows the waiting text and keeps the quiz layout
        // hidden.
        assertEquals(View.VISIBLE, quiz.startQuizText.getVisibility());
        assertEquals(View.GONE, quiz.quizLayout.getVisibility());
    }

    /**
     * The admin's write of one question (the object QuizQuestionViewHolder puts on CurrentQuestion), run
     * until the quiz screen shows it and no further: the answer time must not pass yet.
     */
    private static void ask(QuizFragment quiz, String id, int rightAnswer, int seq) throws Exception {
        // One JSONObject serves as all three options, since these tests pick answers by position
        // only.
        JSONObject options = new JSONObject().put("en", "Option");
        LiveUserCounter.getInstance().getDatabase().child("CurrentQuestion").setValue(new LocalizedText(
                new JSONObject().put("en", "Question " + seq), options, options, options, id, rightAnswer, seq));
        // Each pass runs a single main-looper task, so the loop stops as soon as the question text
        // is set instead of draining the queue; it does not return until the text matches.
        while (!quiz.questionText.getText().toString().equals("Question " + seq)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void rightAnswerKeepsThePlayerInAWrongOneUsesALifeAndThenEliminates() throws Exception {
        LaunchActivity activity = app.launch();
        QuestionsTest.signIn("ravi@example.org", "ravi123");
        // As a quiz's creation leaves the live nodes.
        LiveUserCounter.getInstance().getDatabase().child("EndQuiz").setValue(false);
        LiveUserCounter.getInstance().getDatabase().child("CurrentQuestion").removeValue();
        app.controller.newIntent(new Intent(activity, LaunchActivity.class).putExtra("deep_link", "/livequiz"));
        AppRule.idle();
        QuizFragment quiz = (QuizFragment) top(activity);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        // q1's right answer is 1 and answer1 is picked, so after the eleven seconds the player is
        // still enabled and not shown as eliminated.
        ask(quiz, "q1", 1, 1);
        quiz.answer1.performClick();
        looper.idleFor(Duration.ofSeconds(11));
        assertTrue(QuizStateManager.getInstance().isEnabled());
        assertEquals(View.GONE, quiz.eliminationText.getVisibility());

        // Ravi has one life: the wrong answer spends it on the server and he plays on.
        ask(quiz, "q2", 2, 2);
        // q2's right answer is 2, so answer3 is wrong.
        quiz.answer3.performClick();
        looper.idleFor(Duration.ofSeconds(11));
        assertEquals(activity.getString(R.string.life_line_used), ShadowToast.getTextOfLatestToast());
        // The life is spent through a request to the server, so the wait ends once the state
        // manager no longer has it pending, and only then is the life count read.
        AppRule.waitFor("life declared", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !QuizStateManager.getInstance().isLifeDeclarePending();
            }
        });
        assertEquals(0, UserSession.getCurrentUser().getLifeCount());
        assertTrue(QuizStateManager.getInstance().isEnabled());

        // No life left: the next wrong answer eliminates him.
        ask(quiz, "q3", 1, 3);
        // q3's right answer is 1, so answer2 is wrong, now with no life left.
        quiz.answer2.performClick();
        looper.idleFor(Duration.ofSeconds(11));
        assertFalse(QuizStateManager.getInstance().isEnabled());
        assertEquals(View.VISIBLE, quiz.eliminationText.getVisibility());
    }

    /**
     * A link opened over the quiz and closed again: the next question shows. Left for good after
     * a wrong answer, the quiz's judgement of it ten seconds on finds no screen and ends quietly.
     */
    @Test
    public void theQuizComesBackFromALinkWithItsQuestionsAndCanBeLeftBeforeAnAnswerIsJudged() throws Exception {
        final LaunchActivity activity = app.launch();
        QuestionsTest.signIn("ravi@example.org", "ravi123");
        LiveUserCounter.getInstance().getDatabase().child("EndQuiz").setValue(false);
        app.controller.newIntent(new Intent(activity, LaunchActivity.class).putExtra("deep_link", "/livequiz"));
        AppRule.idle();
        final QuizFragment quiz = (QuizFragment) top(activity);
        // A /vaccination link opens over the quiz; back must return the very same QuizFragment
        // instance, compared by identity.
        app.controller.newIntent(new Intent(activity, LaunchActivity.class).putExtra("deep_link", "/vaccination"));
        AppRule.idle();
        activity.onBackPressed();
        AppRule.idle();
        assertTrue(top(activity) == quiz);

        JSONObject options = new JSONObject().put("en", "Option");
        // Written while the quiz screen is back on top; unlike ask, this waits with
        // AppRule.waitFor.
        LiveUserCounter.getInstance().getDatabase().child("CurrentQuestion").setValue(new LocalizedText(
                new JSONObject().put("en", "Question 1"), options, options, options, "q1", 1, 1));
        AppRule.waitFor("the question shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return quiz.questionText.getText().toString().equals("Question 1");
            }
        });
        // answer2 is wrong for q1, whose right answer is 1, so a judgement is due when the screen
        // is left right after.
        quiz.answer2.performClick();
        activity.onBackPressed();
        AppRule.idle();
        assertFalse(top(activity) instanceof QuizFragment);
        // Passing eleven seconds lets that judgement run with the quiz screen gone; the test
        // passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    @Test
    public void balanceIsRedeemedOnceAndAnEmptyBalanceIsRefused() throws Exception {
        LaunchActivity activity = app.launch();
        QuestionsTest.signIn("meera@example.org", "meera123");
        app.controller.newIntent(new Intent(activity, LaunchActivity.class).putExtra("deep_link", "/startquiz"));
        AppRule.idle();
        QuizStartFragment lobby = (QuizStartFragment) top(activity);
        // The balance text has no space after the rupee sign, unlike the prize text in the lobby
        // test.
        assertEquals("\u20b9150", lobby.balance.getText().toString());
        lobby.redeemOption.performClick();
        AppRule.idle();
        RedeemFragment redeem = (RedeemFragment) top(activity);

        // A ten-digit phone number is entered before the redeem button is pressed.
        redeem.editNumber.setText("9876543210");
        redeem.redeemButton.performClick();
        // The payout goes through the server, so the zero balance is waited for.
        AppRule.waitFor("balance paid out", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserSession.getCurrentUser().getBalance() == 0;
            }
        });
        // The second refusal is asserted right after the click without idling, so its toast is
        // shown at once on the zero balance.
        redeem.redeemButton.performClick();
        assertEquals("You don't have any balance to redeem", ShadowToast.getTextOfLatestToast());
    }
}
