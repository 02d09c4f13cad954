/*
 * Robolectric tests of two prompts: an update screen reached through a deep link, whose button
 * opens the store listing, and a rate prompt whose display depends on a launch count kept in
 * preferences. Each test seeds or clears preferences, launches the activity through AppRule,
 * clicks buttons in the fragment that top(activity) returns, and idles the main looper before
 * checking what is on top and which intent was started.
 */
package com.test.Fragments;

import static com.test.AppRule.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.baby.android.R;
import com.test.Activities.DeepLinkActivity;
import com.test.Activities.LaunchActivity;
import com.test.AppRule;
import com.test.Utils.AppUtils;
import com.test.Utils.FragmentNavigator;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateUsAndUpdateAppTest {
    @Rule public AppRule app = new AppRule();

    @Test
    public void theUpdateAppLinkOpensTheUpdateScreenWhoseButtonOpensTheStore() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/update_app_page"));
        // setClass pins the link to DeepLinkActivity, so Robolectric builds that activity with the
        // link as its start intent.
        link.setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity.class);
        Robolectric.buildActivity(DeepLinkActivity.class, link).setup();
        // Robolectric records the activity that DeepLinkActivity starts instead of launching it,
        // so the recorded intent is launched through the rule to get an activity the test can
        // inspect.
        LaunchActivity activity = app.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(top(activity) instanceof UpdateAppFragment);
        top(activity).getView().findViewById(R.id.update_now).performClick();
        AppRule.idle();
        assertFalse(top(activity) instanceof UpdateAppFragment);
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** The prompt is due after the fourth launch; "later" closes it and holds it back for a day. */
    @Test
    public void theRatePromptComesAfterThreeLaunchesAndLaterPutsItOff() throws Exception {
        // Seeded at 2, each launch below adds one: the first launch makes it 3, which is not yet
        // due, and the second makes it 4, when shouldShowRateDialog turns true.
        AppUtils.getPreferences().edit().putLong(RateUsFragment.LAUNCH_COUNT_KEY, 2).commit();
        // Other screens hold the prompt back while they are open; none is open at the start.
        RateUsFragment.ratePromptShown = false;
        app.launch();
        assertFalse(RateUsFragment.shouldShowRateDialog());
        // Tears the first activity down before the second launch, which must bring the count to 4.
        app.controller.pause().stop().destroy();
        LaunchActivity activity = app.launch();
        assertEquals(4, RateUsFragment.launchCount);
        assertTrue(RateUsFragment.shouldShowRateDialog());

        // The launch's timer shows the prompt once the app has stayed in front for 20 seconds.
        long deadline = System.currentTimeMillis() + 30000;
        // Sleeps in real time between checks instead of only idling the looper, and fails the test
        // once 30 seconds pass without the prompt.
        while (!(top(activity) instanceof RateUsFragment)) {
            assertTrue("waited for the rate prompt", System.currentTimeMillis() < deadline);
            Thread.sleep(100);
            AppRule.idle();
        }
        top(activity).getView().findViewById(R.id.rate_next_time_button).performClick();
        // Advances the main looper clock by 1600 ms, so tasks posted with up to that delay run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertFalse(top(activity) instanceof RateUsFragment);
        assertFalse(RateUsFragment.shouldShowRateDialog());
    }

    @Test
    public void ratingOpensTheStoreAndFeedbackBothStopThePromptForGood() throws Exception {
        LaunchActivity activity = app.launch();
        // Set after launching, so the count already meets the threshold when the prompt is shown
        // directly.
        AppUtils.getPreferences().edit().putLong(RateUsFragment.LAUNCH_COUNT_KEY, 4).commit();
        FragmentNavigator.showRatePrompt();
        AppRule.idle();
        top(activity).getView().findViewById(R.id.rate_us_button).performClick();
        AppRule.idle();
        // The expected package id is fixed here, while the first test builds it from
        // getPackageName.
        assertEquals("market://details?id=com.baby.android", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(RateUsFragment.shouldShowRateDialog());

        // Removing only this key makes the prompt due again, so the feedback path below starts
        // from a due prompt.
        AppUtils.getPreferences().edit().remove("toRemind").commit();
        assertTrue(RateUsFragment.shouldShowRateDialog());
        activity.onBackPressed();
        FragmentNavigator.showRatePrompt();
        AppRule.idle();
        top(activity).getView().findViewById(R.id.feedback_button).performClick();
        AppRule.idle();
        assertFalse(top(activity) instanceof RateUsFragment);
        assertFalse(RateUsFragment.shouldShowRateDialog());
    }

}
