/*
 * Drives GamesActivity directly rather than through AppRule: each test builds and sets it up
 * before, and tears it down after. rightOption reads the game presenter's private state by
 * reflection to learn which option button is right for the shown question, so tests can answer
 * right or wrong on purpose. The tests cover scoring with a retry, the results dialog's play-again
 * and exit, moving through the learn-animals cards, the options being read out again after a
 * pause, and both games starting when paused and resumed before their questions arrive.
 */
package com.test.gamesAndTools;

import static com.test.AppRule.top;
import static com.test.gamesAndTools.GamesTest.openGame;
import static com.test.gamesAndTools.GamesTest.text;
import static com.test.gamesAndTools.GamesTest.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.baby.android.R;
import com.test.AppRule;
import com.test.Views.SmoothCheckBox;
import com.test.gamesAndTools.animalsPictureGame.Question;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The rules of the picture game, its results dialog, and the learn-animals cards. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    /**
     * Ordered by option index: rightOption returns OPTIONS[i] for the i-th entry of
     * Question.getOptions(), so the two orders must match.
     */
    private static final int[] OPTIONS = {R.id.btn_option_1, R.id.btn_option_2, R.id.btn_option_3, R.id.btn_option_4};
    private ActivityController<GamesActivity> games;
    private GamesActivity activity;

    @Before
    public void startGames() {
        games = Robolectric.buildActivity(GamesActivity.class).setup();
        activity = games.get();
    }

    @After
    public void closeGames() {
        games.pause().stop().destroy();
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, not its superclasses, and
     * throws NoSuchFieldException if the field is renamed.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The option button of the shown question that is right, read from the game's presenter. */
    private int rightOption() throws Exception {
        // Reads the presenter's "questions" list and "currentIndex" to find the question now on
        // screen.
        Object presenter = field(top(activity), "presenter");
        @SuppressWarnings("unchecked")
        List<Question> questions = (List<Question>) field(presenter, "questions");
        Question question = questions.get((Integer) field(presenter, "currentIndex"));
        // The loop has no bound: it needs at least one enabled option, else the array index runs
        // out and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; ; i++) {
            if (question.getOptions()[i].isEnabled()) {
                return OPTIONS[i];
            }
        }
    }

    /**
     * Idling after the click lets the work the click posts run before the caller checks the
     * screen.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        AppRule.idle();
    }

    private GameResultDialog results() {
        // The dialog is found by the tag of its class's simple name; null once it is dismissed.
        return (GameResultDialog) activity.getFragmentManager().findFragmentByTag(GameResultDialog.class.getSimpleName());
    }

    private View skipToResults(View game) {
        // Five skips: four move from 1/5 to 5/5, where the skip button reads "Results", and the
        // fifth opens the dialog.
        for (int i = 0; i < 5; i++) {
            click(game, R.id.btn_skip);
        }
        AppRule.idle();
        return results().getView();
    }

    @Test
    public void wrongAnswerShowsTheCrossAndAllowsARetryRightAnswerScoresAndAdvances() throws Exception {
        View game = openGame(activity, R.id.btn_animals_picture_game);
        SmoothCheckBox mark = (SmoothCheckBox) game.findViewById(R.id.right_answer);
        int right = rightOption();
        // Any option other than the right one: the first, unless the first is right, then the
        // second.
        int wrong = right == OPTIONS[0] ? OPTIONS[1] : OPTIONS[0];

        click(game, wrong);
        // A wrong answer leaves the count at 1/5 and shows the mark as a cross, with a retry
        // toast.
        advance(1);
        assertEquals("1/5", text(game, R.id.quiz_curr_count));
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertTrue(mark.isCross());
        assertEquals("Try Again", ShadowToast.getTextOfLatestToast());

        click(game, right);
        assertFalse(mark.isCross());
        advance(1);
        assertEquals("2/5", text(game, R.id.quiz_curr_count));
        assertEquals(View.GONE, mark.getVisibility());

        // Two skips move from 2/5 to 4/5 and add nothing to the score.
        for (int i = 0; i < 2; i++) {
            click(game, R.id.btn_skip);
        }
        assertEquals("4/5", text(game, R.id.quiz_curr_count));
        click(game, rightOption());
        advance(1);
        assertEquals("5/5", text(game, R.id.quiz_curr_count));
        assertEquals("Results", text(game, R.id.btn_skip));
        click(game, R.id.btn_skip);
        // Trace: question 1 right on the retry, questions 2 and 3 skipped, 4 right, 5 skipped, so
        // 2/5; the wrong first try on question 1 does not cost the point.
        assertEquals("Your score: 2/5", text(results().getView(), R.id.game_result_score));
    }

    @Test
    public void resultsDialogPlaysAgainFromAFreshRoundAndExitsToTheChooser() throws Exception {
        View game = openGame(activity, R.id.btn_animals_picture_game);
        View dialog = skipToResults(game);
        // Every question skipped, so 0/5.
        assertEquals("Your score: 0/5", text(dialog, R.id.game_result_score));

        click(dialog, R.id.btn_game_play_again);
        // Play again dismisses the dialog and restarts from the first question with the button
        // reading Skip again.
        assertNull(results());
        assertEquals("1/5", text(game, R.id.quiz_curr_count));
        assertEquals("Skip", text(game, R.id.btn_skip));

        click(skipToResults(game), R.id.btn_game_exit);
        assertNull(results());
        // Exit removes both the dialog and the game fragment, leaving the chooser visible.
        assertNull(top(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.games_chooser).getVisibility());
    }

    @Test
    public void learnAnimalsGoesBackAndForthAndPlaysAgainAfterTheLastCard() throws Exception {
        View card = openGame(activity, R.id.btn_learn_animals);
        View prev = card.findViewById(R.id.btn_prev);
        // The first card has no previous button.
        assertEquals(View.GONE, prev.getVisibility());

        click(card, R.id.btn_next);
        assertEquals("2/5", text(card, R.id.quiz_curr_count));
        assertEquals(View.VISIBLE, prev.getVisibility());
        click(card, R.id.btn_prev);
        assertEquals("1/5", text(card, R.id.quiz_curr_count));
        assertEquals(View.GONE, prev.getVisibility());

        for (int i = 0; i < 4; i++) {
            click(card, R.id.btn_next);
        }
        assertEquals("5/5", text(card, R.id.quiz_curr_count));
        // On the last card the next button turns into Play Again; stepping back restores Next.
        assertEquals("Play Again", text(card, R.id.btn_next));
        click(card, R.id.btn_prev);
        assertEquals("Next", text(card, R.id.btn_next));
        click(card, R.id.btn_next);

        // Play Again from the last card goes back to card 1 and hides the previous button again.
        click(card, R.id.btn_next);
        assertEquals("1/5", text(card, R.id.quiz_curr_count));
        assertEquals("Next", text(card, R.id.btn_next));
        assertEquals(View.GONE, prev.getVisibility());
    }

    @Test
    public void pictureGameReadsTheOptionsOutAgainAfterThePlayerComesBack() throws Exception {
        openGame(activity, R.id.btn_animals_picture_game);
        ShadowTextToSpeech tts = GamesTest.speech();
        // Twelve seconds give the game time to read out all four options, one spoken entry each.
        advance(12);
        List<String> options = tts.getSpokenTextList();
        assertEquals(4, options.size());

        // Pausing stops the speech, and after resuming the same four options are read again as
        // entries 4 to 7.
        games.pause();
        assertTrue(tts.isStopped());
        games.resume();
        advance(12);
        assertEquals(options, tts.getSpokenTextList().subList(4, 8));
    }

    @Test
    public void eachGameStartsWhenThePlayerLeavesAndComesBackBeforeItsQuestionsHaveLoaded() throws Exception {
        // For each game, the pause and resume come right after the tap, before the questions load;
        // after idling, the game must still show its first item.
        for (int button : new int[]{R.id.btn_animals_picture_game, R.id.btn_learn_animals}) {
            activity.findViewById(button).performClick();
            activity.getFragmentManager().executePendingTransactions();
            games.pause().resume();
            AppRule.idle();
            assertEquals("1/5", text(top(activity).getView(), R.id.quiz_curr_count));
            // Popping the back stack returns to the chooser for the next game's button.
            activity.getFragmentManager().popBackStackImmediate();
        }
    }
}
