/*
 * Robolectric tests cover video cards against ApiServer. They open a card in YoutubeActivity,
 * favourite it and find it again in FavoritesFragment after a restart and sign-in, submit a video
 * through the form reached by a deep link, and run a curator's upload from a file and edits from a
 * card. They also cover shorts whose video plays in the feed or on VideoPlayerActivity. Checks go
 * both through the screens and straight to the server with ApiClient, and waitFor conditions cover
 * results that arrive later. videoCard and drawerItem find the view for a video id or a drawer
 * title, and postShort creates content as the signed-in user.
 */
package com.test.Fragments;

import static com.test.AppRule.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.stubs.server.ApiServer;
import com.test.AppRule;
import com.test.Screen;
import com.test.Activities.LaunchActivity;
import com.test.Activities.VideoPlayerActivity;
import com.test.Activities.YoutubeActivity;
import com.test.Utils.ApiClient;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.YoutubeVideoTask;
import com.test.feed.FeedAdapter;
import com.test.manager.PlayerCacheManager;
import com.test.viewholders.VideoViewHolder;
import com.test.viewholders.YoutubeVideoViewHolder;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** YouTube video cards of the Rhymes tab, favourites, submitting a video, and shorts' own videos. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {
    /**
     * Supplies launch() and the activity controller that tests use to tear a screen down before
     * launching again.
     */
    @Rule public AppRule app = new AppRule();

    /**
     * Runs before each test so YoutubeVideoTask's static apiHost points at this run's server. The
     * field is set through reflection with access checks lifted, on a null receiver since it is
     * static. If the youtube.api.host property is unset, the field becomes null.
     */
    @Before
    public void pointTheYoutubeLookupAtTheServer() throws Exception {
        // read once when the class loads; this test's server has another port
        java.lang.reflect.Field host = YoutubeVideoTask.class.getDeclaredField("apiHost");
        host.setAccessible(true);
        host.set(null, System.getProperty("youtube.api.host"));
    }

    /**
     * Finds the adapter position whose item has this videoid, scrolls there and lays the list out
     * so the card is bound, then returns its holder. A later match replaces an earlier one, so
     * duplicates give the last; with no match at stays -1. The cast fails unless the bound holder
     * is a YoutubeVideoViewHolder.
     */
    static YoutubeVideoViewHolder videoCard(RecyclerView list, String videoId) {
        int at = -1;
        FeedAdapter a = (FeedAdapter) list.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            if (videoId.equals(a.getItem(i).optString("videoid"))) at = i;
        }
        list.scrollToPosition(at);
        AppRule.layout(list);
        return (YoutubeVideoViewHolder) list.findViewHolderForAdapterPosition(at);
    }

    @Test
    public void aVideoCardOpensTheYoutubePlayerAndAFavouriteIsListedAfterARestart() throws Exception {
        LaunchActivity activity = app.launch();
        RecyclerView list = RhymesTest.rhymesList(activity);
        YoutubeVideoViewHolder card = videoCard(list, "rhymeVid001");
        assertEquals("Twinkle Twinkle Little Star", ((TextView) card.itemView.findViewById(R.id.vuv_title)).getText().toString());

        // The click starts YoutubeActivity from the application context, so the intent is read
        // from the application's shadow, not the activity's.
        card.itemView.findViewById(R.id.vuv_image).performClick();
        Intent youtube = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(YoutubeActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("rhymeVid001", youtube.getStringExtra("videoId"));

        // The favourite button is a text icon: unfavourited it shows icon_love, and a tap switches
        // it at once to icon_loved while the count goes to the server.
        TextView fav = (TextView) card.itemView.findViewById(R.id.vuv_fav_button);
        assertTrue(Screen.shows(fav, activity.getString(R.string.icon_love)));
        fav.performClick();
        assertEquals(activity.getString(R.string.icon_loved), fav.getText().toString());
        // Waits until the server's feed JSON shows an fc of 31, so the favourite is stored before
        // the activity is destroyed.
        AppRule.waitFor("the favourite counted by the server", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ApiClient.getJson("api/v1/getvideofeed").contains("\"fc\":31");
            }
        });
        // Tears the first activity down so the next launch is a fresh start that has to load
        // favourites from the server.
        app.controller.pause().stop().destroy();

        final LaunchActivity again = app.launch();
        // a signed-in user's favourites, whose entries carry no poster
        QuestionsTest.signIn("ravi@example.org", "ravi123");
        // The drawer gains its favourites entry only after sign-in, so the test waits for the row
        // to appear.
        final RecyclerView drawer = (RecyclerView) again.findViewById(R.id.drawer_list);
        AppRule.waitFor("the favourites entry", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawerItem(drawer, "Favourite videos") != null;
            }
        });
        drawerItem(drawer, "Favourite videos").performClick();
        AppRule.idle();
        assertTrue(top(again) instanceof FavoritesFragment);
        final RecyclerView favourites = (RecyclerView) top(again).getView().findViewById(R.id.cf_list);
        // Exactly one entry, the favourited video, is listed.
        assertEquals(1, favourites.getAdapter().getItemCount());
        // The title is awaited because it comes from the YouTube lookup rather than being shown at
        // once.
        AppRule.waitFor("the favourite's card titled through the YouTube lookup", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Twinkle Twinkle Little Star".equals(((TextView) videoCard(favourites, "rhymeVid001")
                        .itemView.findViewById(R.id.vuv_title)).getText().toString());
            }
        });
        // the expert's options for the favourite, whose entry carries no poster
        videoCard(favourites, "rhymeVid001").itemView.findViewById(R.id.edit_icon).performClick();
        AppRule.idle();
        // The edit icon must still open the options dialog for an entry that has no poster.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSignedInUserSubmitsAVideoWithItsLookedUpTitleUnderTheChosenCategory() throws Exception {
        LaunchActivity activity = app.launch();
        RhymesTest.rhymesList(activity);
        QuestionsTest.signIn("ravi@example.org", "ravi123");
        // The deep link opens the submit form, which is the top fragment once the looper is idled.
        DeepLinkRouter.routeDeepLink("/submitvideo", null);
        AppRule.idle();
        final View form = top(activity).getView();
        ((EditText) form.findViewById(R.id.add_video_url)).setText("https://www.youtube.com/watch?v=storyVid002");
        // Typing the URL starts a lookup, and YoutubeVideoTask.videoCache gains the id from the
        // URL when the lookup returns.
        AppRule.waitFor("the looked-up title", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return YoutubeVideoTask.videoCache.containsKey("storyVid002");
            }
        });
        ((EditText) form.findViewById(R.id.vud_video_title)).setText("The Clever Crow");
        // A title alone is not enough: submitting with no category chosen only shows a toast.
        form.findViewById(R.id.vud_submit_button).performClick();
        assertEquals("Please seletec a category", ShadowToast.getTextOfLatestToast());

        ((LinearLayout) form.findViewById(R.id.vud_h_linear)).getChildAt(1).performClick();
        // Child 1 of the category row is chosen, and the submitted video is then expected in the
        // feed under the stories tag.
        form.findViewById(R.id.vud_submit_button).performClick();
        AppRule.waitFor("the new video in the feed", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String feed = ApiClient.getJson("api/v1/taggedrhymes?tag=stories");
                return feed.contains("The Clever Crow");
            }
        });
        // the lookup's thumbnail became the video's picture
        assertTrue(ApiClient.getJson("api/v1/taggedrhymes?tag=stories").contains("thumb/storyVid002.png"));
    }

    @Test
    public void aCuratorUploadsTheVideosListedInAFileFromTheDrawer() throws Exception {
        // The upload reads Download/gpvideos.text from external storage. The file holds one URL
        // and a blank line, and the toast below counts 1, so empty lines are not counted.
        java.io.File list = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download/gpvideos.text");
        list.getParentFile().mkdirs();
        java.nio.file.Files.write(list.toPath(), "https://www.youtube.com/watch?v=storyVid002\n\n".getBytes("UTF-8"));
        LaunchActivity activity = app.launch();
        QuestionsTest.signIn("meera@example.org", "meera123");
        final RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.drawer_list);
        AppRule.waitFor("the curator's drawer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawerItem(drawer, "Upload Video From File") != null;
            }
        });
        drawerItem(drawer, "Upload Video From File").performClick();
        // The count toast is already showing when the click returns, before any upload finishes.
        assertEquals("No of urls in the file is 1", ShadowToast.getTextOfLatestToast());
        AppRule.waitFor("the uploaded video in the feed", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The feed gains the video under the title found by the YouTube lookup, since the
                // file holds only the URL.
                return ApiClient.getJson("api/v1/getvideofeed").contains("The Lion and the Mouse");
            }
        });
        // A completed run must not report zero uploaded videos.
        assertFalse(ShadowToast.showedToast("0Videos uploaded"));
        // a second run in the session posts the file's line again, which the server refuses
        drawerItem(drawer, "Upload Video From File").performClick();
        AppRule.waitFor("the second run's post", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("This video is already there");
            }
        });
        // a line whose video is not found on YouTube stops the upload with a message
        java.nio.file.Files.write(list.toPath(), "https://www.youtube.com/watch?v=noSuchVid01\n".getBytes("UTF-8"));
        // The file is rewritten with a single unknown id, and the run reports that YouTube gave no
        // response for it.
        drawerItem(drawer, "Upload Video From File").performClick();
        AppRule.waitFor("the message for the missing video", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("No response for a video from youtube server");
            }
        });
    }

    @Test
    public void aCuratorRetitlesAVideoFromItsCardAndMarksAnotherAsSpam() throws Exception {
        LaunchActivity activity = app.launch();
        QuestionsTest.signIn("meera@example.org", "meera123");
        RecyclerView list = RhymesTest.rhymesList(activity);
        // The curator's edit icon opens an options dialog, and its edit row opens the submit form
        // filled with the card's current title.
        videoCard(list, "rhymeVid002").itemView.findViewById(R.id.edit_icon).performClick();
        AppRule.idle();
        android.app.Dialog options = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        options.findViewById(R.id.edit_layout).performClick();
        AppRule.idle();
        View form = top(activity).getView();
        assertEquals("Wheels on the Bus", ((EditText) form.findViewById(R.id.vud_video_title)).getText().toString());
        ((EditText) form.findViewById(R.id.vud_video_title)).setText("The Wheels on the Bus Go Round");
        // Submitting the changed title updates the video on the server.
        form.findViewById(R.id.vud_submit_button).performClick();
        AppRule.waitFor("the new title in the feed", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ApiClient.getJson("api/v1/getvideofeed").contains("The Wheels on the Bus Go Round");
            }
        });
        // a title emptied in the form keeps the title the video has
        Callable<Boolean> closed = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once the form is no longer the top fragment; it reads app.activity and is
                // reused after both submissions.
                return !(top(app.activity) instanceof AddVideoFragment);
            }
        };
        AppRule.waitFor("the form closed", closed);
        // The Rhymes list is fetched again because the form had replaced it, and the same card is
        // reopened for editing.
        videoCard(RhymesTest.rhymesList(activity), "rhymeVid002").itemView.findViewById(R.id.edit_icon).performClick();
        AppRule.idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.edit_layout).performClick();
        AppRule.idle();
        form = top(activity).getView();
        ((EditText) form.findViewById(R.id.vud_video_title)).setText("");
        // With an empty title the form still closes, and the server keeps the title set by the
        // first edit.
        form.findViewById(R.id.vud_submit_button).performClick();
        AppRule.waitFor("the form closed", closed);
        assertTrue(ApiClient.getJson("api/v1/getvideofeed").contains("The Wheels on the Bus Go Round"));

        list = RhymesTest.rhymesList(activity);
        // Tapping the spam button removes that video from the server's feed.
        videoCard(list, "learnVid001").itemView.findViewById(R.id.mark_spam).performClick();
        AppRule.waitFor("the spam mark", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each check runs pending main-thread work first, so the toast posted by the spam
                // result gets a chance to appear.
                AppRule.idle();
                return "Marked spam".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(!ApiClient.getJson("api/v1/getvideofeed").contains("learnVid001"));
    }

    /** Posts a short as the signed-in user, as the article uploader does; returns its id. */
    static String postShort(JSONObject article) throws Exception {
        // Reads the id from the response's data object; a response without it makes org.json throw
        // a JSONException.
        return new JSONObject(ApiClient.postJson("api/v1/createarticle", article)).getJSONObject("data").getString("id");
    }

    @Test
    public void aShortWithAnUploadedVideoPlaysInTheShortsFeedFromThePlayerCache() throws Exception {
        app.launch();
        QuestionsTest.signIn("meera@example.org", "meera123");
        String video = ApiServer.baseUrl() + "media/bathtime.mp4";
        // nativeVideo holds the uploaded file's URL, which the shorts card plays inline.
        String id = postShort(new JSONObject().put("title", "Bath time song").put("nativeVideo", video));
        // The first activity is torn down so the relaunch loads a shorts feed that includes the
        // new short.
        app.controller.pause().stop().destroy();

        RecyclerView list = ShortsFeedTest.shortsList(app.launch());
        FeedAdapter feed = (FeedAdapter) list.getAdapter();
        // Finds the short's position by id; at stays -1 if the feed lacks it.
        int at = -1;
        for (int i = 0; i < feed.getItemCount(); i++) {
            if (id.equals(feed.getItem(i).optString("id"))) at = i;
        }
        list.scrollToPosition(at);
        AppRule.layout(list);
        // scrolled away before its two seconds, the card does not start
        list.scrollToPosition(feed.getItemCount() - 1);
        AppRule.layout(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(PlayerCacheManager.getInstance().getPlayer(null, id).isPlaying());
        list.scrollToPosition(at);
        // notifyDataSetChanged rebinds the visible cards, so the short's card is bound and shown
        // again.
        feed.notifyDataSetChanged();
        AppRule.layout(list);
        VideoViewHolder card = (VideoViewHolder) list.findViewHolderForAdapterPosition(at);
        // playback is asked for two seconds after the card is shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The card's PlayerView plays the short's nativeVideo URL and is set to play when ready.
        Player player = ((PlayerView) card.itemView.findViewById(R.id.sfvVideoView)).getPlayer();
        assertEquals(video, player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.getPlayWhenReady());
        // the card plays the player the cache keeps for this short
        assertTrue(PlayerCacheManager.getInstance().getPlayer(null, id).isPlaying());
    }

    @Test
    public void aShortsOwnVideoLinkOpensTheVideoPlayerScreen() throws Exception {
        LaunchActivity activity = app.launch();
        QuestionsTest.signIn("meera@example.org", "meera123");
        String video = ApiServer.baseUrl() + "media/lullaby.mp4";
        // This short gives its video in v, together with one subData page holding a picture and a
        // description, instead of nativeVideo. The picture is what opens the player.
        String id = postShort(new JSONObject().put("title", "A lullaby").put("v", video).put("subData", new JSONArray()
                .put(new JSONObject().put("img", ApiServer.baseUrl() + "thumb/lullaby.png").put("des", "Sing it softly."))));
        // The deep link opens the short in HorizontalPagerFragment, whose recyclerView shows its
        // pages.
        DeepLinkRouter.routeDeepLink("/short/" + id, null);
        AppRule.idle();
        final RecyclerView page = ((HorizontalPagerFragment) top(activity)).recyclerView;
        // Each check lays the pager out again, because the page with the picture is bound only
        // after the short loads.
        AppRule.waitFor("the short's picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppRule.layout(page);
                return page.findViewById(R.id.aiuv_image) != null;
            }
        });
        page.findViewById(R.id.aiuv_image).performClick();
        // Clicking the picture starts VideoPlayerActivity from the application context.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());

        // Builds the player screen from that same intent; the first child of its content view is
        // the PlayerView.
        VideoPlayerActivity screen = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        Player player = ((PlayerView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getPlayer();
        assertEquals(video, player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.getPlayWhenReady());
    }

    /**
     * Measures the drawer at 1080 by 6000 pixels and lays it out, so that being this tall it
     * attaches rows without scrolling. It then returns the first row holding any view whose text
     * contains the title, ignoring case, or null. Unlike drawerRow it never scrolls, so a row
     * below 6000 pixels is not found.
     */
    static View drawerItem(RecyclerView drawer, String title) {
        drawer.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 1080, 6000);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            row.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return row;
        }
        return null;
    }
}
