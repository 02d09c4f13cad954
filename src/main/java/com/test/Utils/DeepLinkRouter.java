/*
 * Turns a deep-link URL into navigation. The link, or a redirect_url extra that overrides it, is
 * split into path and query, and a page name and an id are taken from the path segments.
 * dispatchRoute then matches the page name against known names to open a fragment, an activity
 * screen or a custom page. Checks run in order, and the first match returns. Anything unmatched,
 * including links with too few segments, goes to FragmentNavigator.showUrl.
 */
package com.test.Utils;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.test.Activities.LaunchActivity;
import com.test.Fragments.HorizontalPagerFragment;
import com.test.Fragments.ProfileFragment;
import com.test.Fragments.QuizFragment;
import com.test.Fragments.SavedRhymeFragment;
import com.test.Fragments.ShareAppFragment;
import com.test.Fragments.ShareableFragment;
import com.test.Fragments.UpdateAppFragment;
import com.test.Fragments.VaccinationFragment;
import com.test.manager.QuizStartFragment;

/**
 * Routes deep-link URLs to the matching screen.
 */
public class DeepLinkRouter {

    public static void routeDeepLink(String deepLink, Bundle extras) {
        String url = deepLink;
        // When extras exist, redirect_url wins; a missing key falls back to the link itself.
        if (extras != null) {
            url = extras.getString("redirect_url", deepLink);
        }

        String query = null;
        String path = url;
        // Only the first '?' splits; a trailing '?' leaves an empty query.
        int queryIndex = url.indexOf("?");
        if (queryIndex != -1) {
            query = queryIndex + 1 <= url.length() ?
                    url.substring(queryIndex + 1) : null;
            path = url.substring(0, queryIndex);
        }

        String mainpage = null;
        String lastSegment = null;
        String id = null;
        String[] split = path != null ?
                path.replace("http://", "").replace("https://", "").split("[/]") : null;
        if (split != null && split.length > 1) {
            // The page name follows any API prefix: index 3 for versioned paths ("profile" above),
            // index 2 for "api/" paths, otherwise index 1, so "host/shorts/abc" gives "shorts". A
            // bare host leaves the page and the id null.
            if (path.contains("api/v") && split.length > 3) {
                mainpage = split[3];
            } else if (path.contains("api/") && split.length > 2) {
                mainpage = split[2];
            } else {
                mainpage = split[1];
            }
            lastSegment = split[split.length - 1];
        }

        if (lastSegment != null) {
            // The id is the last segment cut at the first '#', '!' or '?', so "42#top" gives "42".
            // For a path ending in the page name itself, the id equals that name.
            String[] parts = lastSegment.split("[#!?]");
            if (parts.length > 0) {
                id = parts[0];
            }
        }

        dispatchRoute(mainpage, id, url, query);
    }

    /**
     * Page names match case-sensitively. The "intent=true" test on the full URL sits after the
     * first four route checks and before the rest, so it overrides only the later names.
     */
    private static void dispatchRoute(String mainpage, String id, String url, String query) {
        if ("getquestion".equals(mainpage)) {
            Analytics.trackCategory("Q_open_th_noti");
            FragmentNavigator.showQuestionDetail(id);
            return;
        }

        if ("custom".equals(mainpage)
                || "taggedrhymes".equals(mainpage)
                || "getvideofeed".equals(mainpage)) {
            Analytics.trackSeeMore(mainpage);
            // The title comes from the "t" query parameter and may be null.
            String title = Uri.parse(url).getQueryParameter("t");
            FragmentNavigator.showCustomPage(url, title);
            return;
        }

        if ("getyoutubevideo".equals(mainpage)) {
            // The video id is the "yvid" query parameter; the path id is passed alongside it.
            FragmentNavigator.openYoutube(Uri.parse(url)
                    .getQueryParameter("yvid"), false, id);
            return;
        }

        if ("update_app".equals(mainpage)) {
            // Shows a toast and opens the app's store listing through an ACTION_VIEW intent.
            AppUtils.showLongToast("Update your app and don't forget to give rating.");
            FragmentNavigator.getContext().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.baby.android")));
            return;
        }

        // Any other link whose text contains intent=true is handed to the system as an ACTION_VIEW
        // intent.
        if (url.contains("intent=true")) {
            FragmentNavigator.getContext().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return;
        }

        Fragment f = null;
        if ("downloaded".equals(mainpage)) {
            f = new SavedRhymeFragment();
            FragmentNavigator.replaceFragment(f, true, true);
            return;
        } else if ("learntools".equals(mainpage)) {
            FragmentNavigator.openGames();
            return;
        } else if ("myqafeed".equals(mainpage)) {
            // These three feeds open only when the navigator's context is LaunchActivity;
            // otherwise the link is consumed with no effect.
            if (FragmentNavigator.getContext() instanceof LaunchActivity) {
                ((LaunchActivity) FragmentNavigator.getContext()).openMyQaFeed();
            }
            return;
        } else if ("myrhymefeed".equals(mainpage)) {
            if (FragmentNavigator.getContext() instanceof LaunchActivity) {
                ((LaunchActivity) FragmentNavigator.getContext()).openMyRhymeFeed();
            }
            return;
        } else if ("mypostfeed".equals(mainpage)) {
            if (FragmentNavigator.getContext() instanceof LaunchActivity) {
                ((LaunchActivity) FragmentNavigator.getContext()).openMyPostFeed();
            }
            return;
        } else if ("short".equals(mainpage)) {
            // Opens a pager over the feed endpoint filtered by eid set to the link's id.
            f = HorizontalPagerFragment.newInstanceForUrl(null, 0, ApiEndpoints.feedUrl + "?eid=" + id);
            FragmentNavigator.replaceFragment(f, true, true);
            return;
        } else if ("update_app_page".equals(mainpage)) {
            f = UpdateAppFragment.newInstance(true);
            FragmentNavigator.replaceFragment(f, true, true);
            return;
        } else if ("profile".equals(mainpage)) {
            f = ProfileFragment.newInstance(id);
            FragmentNavigator.replaceFragment(f, true, true);
            return;
        } else if ("shareable".equals(mainpage)) {
            f = new ShareableFragment();
            FragmentNavigator.replaceFragment(f, true, true);
            return;
        } else if ("share".equals(mainpage)) {
            f = ShareAppFragment.newInstance("");
            FragmentNavigator.replaceFragment(f, true, true);
            return;
        } else if ("createshort".equals(mainpage)) {
            FragmentNavigator.showPostArticle(false);
            return;
        } else if ("shorts".equals(mainpage)) {
            FragmentNavigator.showCustomPage(url, "");
            return;
        } else if ("askquestion".equals(mainpage)) {
            FragmentNavigator.showAskQuestion();
            return;
        } else if ("submitvideo".equals(mainpage)) {
            FragmentNavigator.showAddVideo(null, null);
            return;
        } else if ("listofinvitee".equals(mainpage)) {
            // Ignores the link and always opens the fixed invitee dashboard page.
            FragmentNavigator.showCustomPage("api/v1/listofinvitee?title=Invite and Win Dashboard", null);
            return;
        } else if ("myreferral".equals(mainpage)) {
            FragmentNavigator.showCustomPage(url, null);
            return;
        } else if ("startquiz".equals(mainpage)) {
            f = new QuizStartFragment();
            FragmentNavigator.replaceFragment(f, true, true);
            return;
        } else if ("livequiz".equals(mainpage)) {
            f = new QuizFragment();
            FragmentNavigator.replaceFragment(f, true, true);
            return;
        } else if ("vaccination".equals(mainpage)) {
            f = new VaccinationFragment();
            FragmentNavigator.replaceFragment(f, true, true);
            return;
        } else if ("photoedit".equals(mainpage)) {
            AppUtils.openImageEditor();
            return;
        } else if ("edit_profile".equals(mainpage)) {
            // Signed-in users edit their profile; others are sent to sign-up.
            if (UserSession.getCurrentUser() != null) {
                FragmentNavigator.showEditProfile(false);
            } else {
                FragmentNavigator.showSignUp();
            }
            return;
        }

        // Fallback for unmatched page names: the full URL is shown unless it is empty.
        if (!TextUtils.isEmpty(url)) {
            FragmentNavigator.showUrl(url);
        }
    }
}
