package com.test.Fragments;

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
import com.test.AppRule;
import com.test.Utils.UserSession;
import com.test.database.LiveUserCounter;
import com.test.manager.QuizStartFragment;
import com.test.manager.QuizStateManager;
import com.test.model.LocalizedText;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The live quiz: a quiz run from the curator's screen reaches the live quiz screen's listeners. */
@RunWith(RobolectricTestRunner.class)
public class LiveQuizTest {
    @Rule public AppRule app = new AppRule();

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    @Test
    public void quizRunByTheCuratorOpensTheLobbysQuizAndReachesItsQuestionListener() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .putExtra("deep_link", "/startquiz");
        final LaunchActivity activity = app.launch(intent);
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof QuizStartFragment);
        QuestionsTest.signIn("meera@example.org", "meera123");

        // The drawer's "run quiz" entry, shown to curators.
        final RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.drawer_list);
        final String runQuiz = activity.getString(R.string.run_quiz);
        AppRule.waitFor("run quiz entry", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(drawer);
                return findText(drawer, runQuiz) != null;
            }
        });
        View entry = findText(drawer, runQuiz);
        while (entry.getParent() != drawer) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        AppRule.idle();
        final CreateQuizFragement admin =
                (CreateQuizFragement) activity.getFragmentManager().findFragmentById(android.R.id.content);

        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        try (FileWriter writer = new FileWriter(new File(download, "questions.text"))) {
            for (int i = 1; i <= 10; i++) {
                writer.write("Question " + i + "?_Blue_Green_Red_" + (i % 3 + 1) + "\n");
            }
        }
        admin.addQuestions.performClick();
        // Created on the server, the quiz starts: the lobby opens the live quiz.
        AppRule.waitFor("live quiz opened", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof QuizFragment;
            }
        });
        QuizFragment quiz = (QuizFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);

        layout(admin.listView);
        findText(admin.listView, "Question 2?  2").performClick();
        AppRule.idle();

        assertEquals("Question 2?", quiz.questionText.getText().toString());
        assertEquals("Blue", quiz.answer1.getText().toString());
        assertEquals("Red", quiz.answer3.getText().toString());
    }

    /**
     * The admin's write of one question (the object TitleViewHolder puts on CurrentQuestion), run
     * until the quiz screen shows it and no further: the answer time must not pass yet.
     */
    private static void ask(QuizFragment quiz, String id, int rightAnswer, int seq) throws Exception {
        JSONObject options = new JSONObject().put("en", "Option");
        LiveUserCounter.getInstance().getDatabase().child("CurrentQuestion").setValue(new LocalizedText(
                new JSONObject().put("en", "Question " + seq), options, options, options, id, rightAnswer, seq));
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
        QuizFragment quiz = (QuizFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        ask(quiz, "q1", 1, 1);
        quiz.answer1.performClick();
        looper.idleFor(Duration.ofSeconds(11));
        assertTrue(QuizStateManager.getInstance().isEnabled());
        assertEquals(View.GONE, quiz.eliminationText.getVisibility());

        // Ravi has one life: the wrong answer spends it on the server and he plays on.
        ask(quiz, "q2", 2, 2);
        quiz.answer3.performClick();
        looper.idleFor(Duration.ofSeconds(11));
        assertEquals(activity.getString(R.string.life_line_used), ShadowToast.getTextOfLatestToast());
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
        quiz.answer2.performClick();
        looper.idleFor(Duration.ofSeconds(11));
        assertFalse(QuizStateManager.getInstance().isEnabled());
        assertEquals(View.VISIBLE, quiz.eliminationText.getVisibility());
    }

    @Test
    public void balanceIsRedeemedOnceAndAnEmptyBalanceIsRefused() throws Exception {
        LaunchActivity activity = app.launch();
        QuestionsTest.signIn("meera@example.org", "meera123");
        app.controller.newIntent(new Intent(activity, LaunchActivity.class).putExtra("deep_link", "/startquiz"));
        AppRule.idle();
        QuizStartFragment lobby = (QuizStartFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("\u20b9150", lobby.balance.getText().toString());
        lobby.redeemOption.performClick();
        AppRule.idle();
        RedeemFragment redeem = (RedeemFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);

        redeem.editNumber.setText("9876543210");
        redeem.redeemButton.performClick();
        AppRule.waitFor("balance paid out", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserSession.getCurrentUser().getBalance() == 0;
            }
        });
        redeem.redeemButton.performClick();
        assertEquals("You don't have any balance to redeem", ShadowToast.getTextOfLatestToast());
    }
}
