package com.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.baby.android.R;
import com.test.Activities.DeepLinkActivity;
import com.test.Activities.LaunchActivity;
import com.test.Utils.AppSettings;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README, "Start"): the API server replacement on this machine, then the app
 * from DeepLinkActivity as the system starts it, with -Dlink=<url> as the link it opens (none:
 * the home screen; -Dlaunches=3 as after three earlier launches, past the guest's language prompt).
 * It runs -Dwait seconds (default 3), prints the visible screen and, with -Dshot=<file.png>, draws
 * it into a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Rule public AppRule app = new AppRule();

    @Test
    public void start() throws Exception {
        String link = System.getProperty("link");
        if (System.getProperty("launches") != null) {
            // Launches before this one: from the third on, a guest is no longer asked for a language.
            AppSettings.setAppLaunchCount(Integer.parseInt(System.getProperty("launches")));
        }
        // An empty or missing link gives an intent with no data, which lands on the home screen.
        Intent view = new Intent(Intent.ACTION_VIEW, link == null || link.isEmpty() ? null : Uri.parse(link));
        view.setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity.class);
        Robolectric.buildActivity(DeepLinkActivity.class, view).setup();
        // DeepLinkActivity only forwards; the intent it starts is what the app is launched with.
        Intent forwarded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LaunchActivity activity = app.launch(forwarded);

        // The wait may be fractional: 2.5 gives 2,500 ms.
        long until = System.currentTimeMillis() + (long) (Double.parseDouble(System.getProperty("wait", "3")) * 1000);
        while (System.currentTimeMillis() < until) {
            // Real sleep lets background threads make progress, while idleFor moves the main
            // looper's clock by the same 50 ms so delayed work runs too.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        System.out.println("---- screen" + (link == null ? "" : " for " + link) + " ----");
        System.out.print(Screen.dump(activity));
        String shot = System.getProperty("shot");
        if (shot != null && !shot.isEmpty()) {
            Screen.writePng(activity, shot);
            System.out.println("---- picture: " + shot);
        }
        // The home pager has three tabs.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.home_pager)).getAdapter().getCount());
    }
}
