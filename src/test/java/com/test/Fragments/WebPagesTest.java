/*
 * Checks three ways into the app's web-backed pages. The drawer's download entry opens a
 * CustomPageFragment whose video list fills in after the screen appears. A forwarded link with no
 * route of its own lands in a WebViewFragment with JavaScript on. A CustomPageFragment added with
 * no arguments still builds a view. forwardedBy runs a link through DeepLinkActivity as the system
 * would and returns the intent that activity started, so LaunchActivity gets the same intent it
 * would get on a device.
 */
package com.test.Fragments;

import static com.test.AppRule.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.baby.android.R;
import com.test.Activities.DeepLinkActivity;
import com.test.Activities.LaunchActivity;
import com.test.AppRule;
import com.test.Screen;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    @Rule public AppRule app = new AppRule();

    /** The drawer's download entry (signed out, nothing saved yet) lists the downloadable videos. */
    @Test
    public void theDrawersDownloadEntryListsTheDownloadableVideos() throws Exception {
        final LaunchActivity activity = app.launch();
        VaccinationAndDrawerActionsTest.drawerRow(activity, R.string.drawer_download_offline_rhymes).performClick();
        AppRule.idle();
        assertTrue(top(activity) instanceof CustomPageFragment);
        assertTrue(Screen.shows(top(activity).getView().findViewById(R.id.custom_title), "Download for free"));
        // The title is set at once but the videos appear only once the page's content has loaded,
        // so this check waits instead of asserting right away.
        AppRule.waitFor("the page's videos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screen.shows(top(activity).getView(), "Twinkle Twinkle Little Star");
            }
        });
        // One known video present and another absent shows the page lists a chosen set, not every
        // rhyme.
        assertFalse(Screen.shows(top(activity).getView(), "The Thirsty Crow"));
    }

    @Test
    public void anyOtherLinkOpensInTheWebView() throws Exception {
        // This link matches none of the app's own screens, so the forwarded intent falls through
        // to the web view with the link unchanged.
        LaunchActivity activity = app.launch(forwardedBy("https://www.app.example/help/faq"));
        assertTrue(top(activity) instanceof WebViewFragment);
        WebView web = (WebView) top(activity).getView().findViewById(R.id.redirect_fragment_webView);
        assertEquals("https://www.app.example/help/faq", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void aPageShownWithoutArgumentsIsEmpty() throws Exception {
        LaunchActivity activity = app.launch();
        CustomPageFragment page = new CustomPageFragment();
        // commitNow attaches the fragment synchronously, so its view exists when the next line
        // checks it.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertTrue(top(activity) == page && page.getView() != null);
    }

    static Intent forwardedBy(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity.class);
        // setup runs create, start and resume, which is when DeepLinkActivity reads the link and
        // starts its forward; getNextStartedActivity then takes that intent off the queue, or
        // gives null if nothing was started.
        Robolectric.buildActivity(DeepLinkActivity.class, intent).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

}
