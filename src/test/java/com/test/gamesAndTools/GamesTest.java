/*
 * Holds helpers that GameRulesTest also uses: openGame, speech, advance and text. It also tests
 * three ways into the games screen: the Rhymes tab's button, a deep link, and the greeting row of
 * content creation. Each test launches the app through AppRule, and the games screen is asked for
 * but not started. startedGames finds the GamesActivity intent among the started activities and
 * builds the activity from it. The @After method closes it when a test opened it.
 */
package com.test.gamesAndTools;

import static com.test.AppRule.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Activities.LaunchActivity;
import com.test.AppRule;
import com.test.Fragments.CreateContentFragment;
import com.test.Utils.FragmentNavigator;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The games screen and its two games, reached from the Rhymes tab, a deep link and content creation. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    @Rule public AppRule app = new AppRule();
    private ActivityController<GamesActivity> games;

    @After
    public void closeGames() {
        if (games != null) {
            games.pause().stop().destroy();
        }
    }

    /** Starts the games screen that the app asked for, as the system would. */
    private GamesActivity startedGames() {
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        // Other activities may have been started first, so intents are taken off the queue until
        // the games one appears or the queue runs out.
        while (started != null && !GamesActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app.activity).getNextStartedActivity();
        }
        assertNotNull("games screen started", started);
        games = Robolectric.buildActivity(GamesActivity.class, started).setup();
        AppRule.idle();
        return games.get();
    }

    /** Picks a game on the chooser and waits for its first card or question. */
    static View openGame(GamesActivity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        AppRule.idle();
        // Picking a game hides the chooser.
        assertEquals(View.GONE, activity.findViewById(R.id.games_chooser).getVisibility());
        // The speech engine reports that it is ready, as the platform's does once bound.
        speech().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Fragment game = top(activity);
        final TextView count = (TextView) game.getView().findViewById(R.id.quiz_curr_count);
        AppRule.waitFor("first card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count reads 1/5 once the first card or question is on screen.
                return "1/5".contentEquals(count.getText());
            }
        });
        return game.getView();
    }

    static ShadowTextToSpeech speech() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return shadowOf(tts);
    }

    static void advance(int seconds) {
        // idleFor moves the main looper's clock forward and runs every task that falls due in that
        // time, such as delayed speech.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void rhymesTabGamesButtonOpensLearnAnimalsWhichSpellsTheTitle() throws Exception {
        LaunchActivity activity = app.launch();
        ((ViewPager) activity.findViewById(R.id.home_pager)).setCurrentItem(2);
        AppRule.idle();
        // On this tab the share_friend view is the games button, labelled Play games.
        assertEquals("Play games", text(activity.getWindow().getDecorView(), R.id.share_friend));
        activity.findViewById(R.id.share_friend).performClick();
        View card = openGame(startedGames(), R.id.btn_learn_animals);

        // After three seconds the last thing spoken is the title spelled out and then said whole;
        // for a title "Cat" the expected text is "C, a, t, Cat".
        advance(3);
        String title = text(card, R.id.btn_title);
        StringBuilder spelled = new StringBuilder();
        for (char c : title.toCharArray()) {
            spelled.append(c).append(", ");
        }
        assertEquals(spelled + title, speech().getLastSpokenText());
    }

    @Test
    public void learntoolsDeepLinkOpensThePictureGameWhichReadsOutTheOptions() throws Exception {
        // A bare path as the deep link is enough to reach the games.
        app.launch(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .putExtra("deep_link", "/learntools"));
        View question = openGame(startedGames(), R.id.btn_animals_picture_game);

        // After twelve seconds the spoken list holds exactly the four option texts, in button
        // order.
        advance(12);
        assertEquals(Arrays.asList(text(question, R.id.btn_option_1), text(question, R.id.btn_option_2),
                text(question, R.id.btn_option_3), text(question, R.id.btn_option_4)),
                speech().getSpokenTextList());
    }

    @Test
    public void createContentGreetingRowOpensTheGames() throws Exception {
        LaunchActivity activity = app.launch();
        // As the drawer's create entry and the create card open it.
        FragmentNavigator.replaceFragment(new CreateContentFragment(), true, true);
        AppRule.idle();
        // The greeting row starts the games screen that startedGames then picks up.
        activity.findViewById(R.id.fcc_greeting).performClick();
        openGame(startedGames(), R.id.btn_learn_animals);
    }
}
