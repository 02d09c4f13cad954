/*
 * Robolectric tests of the Rhymes tab and of saved rhymes: saving a feed rhyme and playing it,
 * failed downloads, the service that saves the built-in rhymes, the saved list with its player,
 * ads and sharing, and the sign-in and invite gates. Helpers find feed items by their "ty" and
 * "id" JSON values through FeedAdapter, scroll cards into view, fake a rhyme saved earlier by
 * writing its files and offline entry, and count ExoPlayer playback threads. Work that finishes
 * off the main thread is awaited with AppRule.waitFor instead of a single idle. Static switches
 * such as AppConfig.rhymeLoginEnabled and the ad test fill are reset in finally blocks, so a
 * failing test does not leave them set for later tests.
 */
package com.test.Fragments;

import static com.test.AppRule.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baby.android.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.InterstitialAd;
import com.test.AppRule;
import com.test.Activities.LaunchActivity;
import com.test.Services.SaveRhymeJobService;
import com.test.Utils.AppConfig;
import com.test.Utils.AppPrefs;
import com.test.Utils.FileDownloader;
import com.test.feed.FeedAdapter;
import com.test.model.InterstitialAdManager;
import com.test.model.PromoItem;
import com.test.viewholders.RhymeViewHolder;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Rhymes tab: the video feed with the rhyme cards, and saving a rhyme for offline play. */
@RunWith(RobolectricTestRunner.class)
public class RhymesTest {
    /**
     * app.controller, used below, is the activity controller that the tests pause, resume,
     * recreate and send new intents through.
     */
    @Rule public AppRule app = new AppRule();

    /** Opens the Rhymes tab and waits until its list holds the rhyme cards and the videos. */
    static RecyclerView rhymesList(LaunchActivity activity) throws Exception {
        ((ViewPager) activity.findViewById(R.id.home_pager)).setCurrentItem(2);
        // Idling lets the pager set up the page before RhymesFragment.currentInstance is read.
        AppRule.idle();
        final RecyclerView list = (RecyclerView) RhymesFragment.currentInstance.get().getView()
                .findViewById(R.id.question_detail_list_l);
        // The feed fills in asynchronously, so this waits until both the rhyme_twinkle card of
        // type "eos" and any item of type "vv" are present.
        AppRule.waitFor("rhymes and videos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return position(list, "eos", "rhyme_twinkle") >= 0 && position(list, "vv", null) >= 0;
            }
        });
        return list;
    }

    /**
     * Returns the first adapter index whose "ty" equals type and, when id is non-null, whose "id"
     * equals id, or -1 if none matches. With items [vv, eos rhyme_twinkle], position(list, "eos",
     * "rhyme_twinkle") is 1 and position(list, "vv", null) is 0.
     */
    static int position(RecyclerView list, String type, String id) {
        FeedAdapter a = (FeedAdapter) list.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            JSONObject item = a.getItem(i);
            if (type.equals(item.optString("ty")) && (id == null || id.equals(item.optString("id")))) return i;
        }
        return -1;
    }

    /** Scrolls the card of that rhyme into view and returns its holder. */
    static RhymeViewHolder rhymeCard(RecyclerView list, String id) {
        int at = position(list, "eos", id);
        list.scrollToPosition(at);
        // scrollToPosition only requests the scroll, so a layout pass is needed before the holder
        // at that position exists.
        AppRule.layout(list);
        return (RhymeViewHolder) list.findViewHolderForAdapterPosition(at);
    }

    @Test
    public void aRhymeOfTheFeedIsSavedThenPlaysAndTheTabStartsTheBuiltInRhymesService() throws Exception {
        LaunchActivity activity = app.launch();
        RecyclerView list = rhymesList(activity);
        // Taking the recorded service start here also consumes it, so later calls see only
        // services started after this point.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SaveRhymeJobService.class.getName(), started.getComponent().getClassName());

        // Built from the same feed JSON, so its local paths are the ones the app writes to.
        final PromoItem rhyme = new PromoItem(((FeedAdapter) list.getAdapter()).getItem(position(list, "eos", "rhyme_twinkle")));
        RhymeViewHolder card = rhymeCard(list, "rhyme_twinkle");
        card.itemView.findViewById(R.id.layout_when_song_not_added).performClick();
        // A final copy of the activity, because the anonymous Callable can only read final locals.
        final LaunchActivity a = activity;
        AppRule.waitFor("the saved rhyme playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the player on top and the video file present, because navigation
                // and the file write may finish at different times.
                return top(a) instanceof PlayerFragment && rhyme.hasLocalVideo();
            }
        });
        // the video lands where the player and the saved list read it, the picture beside it
        assertTrue(FileDownloader.fileExists(rhyme.localImagePath));
        assertTrue(AppPrefs.getOfflineIds().contains("rhyme_twinkle"));
        PlayerFragment player = (PlayerFragment) top(activity);
        assertTrue(player.playerController.isPlaying());
    }

    /** A rhyme whose video is saved fetches its picture alone; a download that fails is not shown as saved. */
    @Test
    public void aRhymeWithItsVideoSavedFetchesItsPictureAndAFailedDownloadIsNotShownAsSaved() throws Exception {
        JSONObject bus = new JSONObject().put("id", "rhyme_bus");
        // Three bytes at rhyme_bus's image path are written before launch, so the card starts with
        // that file already on disk.
        java.nio.file.Files.write(new java.io.File(new PromoItem(bus).localImagePath).toPath(), new byte[]{1, 2, 3});
        final LaunchActivity activity = app.launch();
        RecyclerView list = rhymesList(activity);
        rhymeCard(list, "rhyme_bus").itemView.findViewById(R.id.layout_when_song_not_added).performClick();
        AppRule.waitFor("the rhyme playing with its picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top(activity) instanceof PlayerFragment;
            }
        });
        // the picture, which PromoItem keeps under localVideoPath
        assertTrue(new PromoItem(bus).hasLocalVideo());
        // Pops the player so the Rhymes list is in front again for the next click.
        activity.getFragmentManager().popBackStackImmediate();
        AppRule.idle();

        // Stopping the stub server makes the next download fail.
        com.stubs.server.ApiServer.stop();
        final View card = rhymeCard(list, "rhyme_twinkle").itemView;
        card.findViewById(R.id.layout_when_song_not_added).performClick();
        AppRule.waitFor("the failure shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card.findViewById(R.id.download_icon).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(activity.getString(R.string.icon_download),
                ((android.widget.TextView) card.findViewById(R.id.download_icon)).getText().toString());
        // A failed download must leave no offline entry, or the saved list would show the rhyme.
        assertFalse(AppPrefs.getOfflineIds().contains("rhyme_twinkle"));
        // bound again, the card offers the download, with no spinner of the failed one
        list.getAdapter().notifyDataSetChanged();
        // Rebinding after notifyDataSetChanged needs a layout pass before the holder is read.
        AppRule.layout(list);
        assertEquals(View.GONE, rhymeCard(list, "rhyme_twinkle").itemView.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void theBuiltInRhymesServiceNotifiesWhileRhymesAreMissingAndClearsItOnceAllAreSaved() throws Exception {
        LaunchActivity activity = app.launch();
        rhymesList(activity);
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        final android.app.NotificationManager notifications = (android.app.NotificationManager)
                activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Robolectric records startService without running the service, so the recorded intent is
        // run here by hand with startId 1.
        final SaveRhymeJobService first = org.robolectric.Robolectric.buildService(SaveRhymeJobService.class, started)
                .create().startCommand(0, 1).get();
        // the first run shows the notification and fetches one missing rhyme before it stops
        AppRule.waitFor("the saving notification and the first run's end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Notification id 101 is the one this test expects the service to post; the wait
                // also needs the service to have stopped itself.
                return shadowOf(notifications).getNotification(101) != null && shadowOf(first).isStoppedBySelf();
            }
        });
        assertEquals("Baby Rhymes: Saving offline rhyme!", shadowOf(shadowOf(notifications).getNotification(101)).getContentText());

        org.json.JSONArray builtIn = com.test.database.RhymeVideos.buildRhymeJson();
        // Writes image and video files for every built-in rhyme, so the second run finds nothing
        // missing.
        for (int i = 0; i < builtIn.length(); i++) {
            PromoItem item = new PromoItem(builtIn.getJSONObject(i));
            java.nio.file.Files.write(new java.io.File(item.localImagePath).toPath(), new byte[]{0, 0, 0, 24});
            java.nio.file.Files.write(new java.io.File(item.localVideoPath).toPath(), new byte[]{1, 2, 3});
        }
        // A fresh service instance with startId 2 runs on the now-complete files and must remove
        // notification 101.
        org.robolectric.Robolectric.buildService(SaveRhymeJobService.class, started).create().startCommand(0, 2);
        AppRule.waitFor("the notification cleared", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications).getNotification(101) == null;
            }
        });
    }

    /** A rhyme saved earlier: its video, its picture and its entry among the offline rhymes. */
    static PromoItem saved(String id, String title) throws Exception {
        // Uses the same "ty", "id", "t" and "v_url" keys as feed items; "t" is the title the saved
        // list shows.
        JSONObject json = new JSONObject().put("ty", "eos").put("id", id).put("t", title)
                .put("v_url", "http://127.0.0.1/media/" + id + ".mp4");
        PromoItem item = new PromoItem(json);
        java.nio.file.Files.write(new java.io.File(item.localImagePath).toPath(), new byte[]{0, 0, 0, 24});
        java.nio.file.Files.write(new java.io.File(item.localVideoPath).toPath(), new byte[]{1, 2, 3});
        // The offline entry makes getOfflineIds include this id, so the saved list shows the
        // rhyme.
        AppPrefs.addOfflineObject(id, json);
        return item;
    }

    @Test
    public void savedRhymesPlayInTurnPauseAndResumeAndAreRemovedAfterConfirming() throws Exception {
        PromoItem first = saved("rhyme_a", "First");
        saved("rhyme_b", "Second");
        // The deep_link extra opens the saved rhymes list, checked just below as the top fragment.
        LaunchActivity activity = app.launch(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .putExtra("deep_link", "https://app.example/downloaded"));
        SavedRhymeFragment savedList = (SavedRhymeFragment) top(activity);
        RecyclerView list = (RecyclerView) savedList.getView().findViewById(R.id.cf_list);
        AppRule.layout(list);
        // Each row holds two rhymes: rhyme_a fills text1 and rhyme_b fills text2 of the first row.
        View row = list.getChildAt(0);
        assertEquals("First", ((android.widget.TextView) row.findViewById(R.id.text1)).getText().toString());
        assertEquals("Second", ((android.widget.TextView) row.findViewById(R.id.text2)).getText().toString());

        row.findViewById(R.id.image1).performClick();
        AppRule.idle();
        PlayerFragment player = (PlayerFragment) top(activity);
        View screen = player.getView();
        assertTrue(player.playerController.isPlaying());
        screen.findViewById(R.id.pause_button).performClick();
        assertFalse(player.playerController.isPlaying());
        screen.findViewById(R.id.pause_button).performClick();
        assertTrue(player.playerController.isPlaying());
        screen.findViewById(R.id.next_button).performClick();
        AppRule.idle();
        assertTrue(player.playerController.isPlaying());
        // Paused and resumed mid-song, the song goes on where it was and its end starts the next.
        PlayerView video = (PlayerView) screen.findViewById(R.id.exo_player);
        // Seeks to 2000 ms, then pauses and resumes the activity; the position must still read
        // 2000.
        video.getPlayer().seekTo(2000);
        app.controller.pause().resume();
        assertEquals(2000, video.getPlayer().getCurrentPosition());
        int played = PlayerFragment.playCount;
        // The song end is simulated by calling the listener directly with STATE_ENDED; playCount
        // must grow by exactly one.
        player.playerController.onPlayerStateChanged(true, Player.STATE_ENDED);
        AppRule.idle();
        assertEquals(played + 1, PlayerFragment.playCount);
        assertTrue(player.playerController.isPlaying());
        // Back from a screen a link opened over it, one player plays, as before the link.
        final int players = playbackThreads();
        // newIntent delivers the link to the running activity instead of starting a new one.
        app.controller.newIntent(new Intent(activity, LaunchActivity.class).putExtra("deep_link", "https://app.example/vaccination"));
        AppRule.idle();
        activity.onBackPressed();
        AppRule.idle();
        assertTrue(top(activity) == player);
        // A released player's thread ends asynchronously, so the count is polled until it matches
        // again.
        AppRule.waitFor("one player", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return playbackThreads() == players;
            }
        });
        screen.findViewById(R.id.landscape).performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        activity.getFragmentManager().popBackStackImmediate();
        AppRule.idle();
        // The row is looked up again after the pop, because the list may have rebound its views.
        row = list.getChildAt(0);
        row.findViewById(R.id.remove1).performClick();
        AppRule.idle();
        // getLatestDialog returns the confirmation dialog that the remove click opened.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRule.idle();
        assertFalse(AppPrefs.getOfflineIds().contains("rhyme_a"));
        assertFalse(first.hasLocalVideo() || first.hasLocalImage());
        // An explicit layout rebinds the list after the removal: with one rhyme left, "Second"
        // moves into text1 and the row's second half is GONE.
        list.layout(0, 0, 1080, 2400);
        assertEquals("Second", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.text1)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.frame_two).getVisibility());
    }

    /** Each video player not yet released has its playback thread. */
    static int playbackThreads() {
        // Counts live threads named "ExoPlayer:Playback"; Thread.getAllStackTraces covers only
        // threads that have not ended.
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ExoPlayer:Playback")) count++;
        }
        return count;
    }

    /** The config allows one full-screen ad at the start of a rhyme; the player's share goes to Facebook. */
    @Test
    public void thePlayerShowsTheOneAdTheConfigAllowsAndSharesTheRhyme() throws Exception {
        saved("rhyme_a", "First");
        saved("rhyme_b", "Second");
        // The test-fill switch is static, so the finally block turns it off even when an assertion
        // fails.
        InterstitialAd.setTestFill(true);
        try {
            LaunchActivity activity = app.launch(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                    .putExtra("deep_link", "https://app.example/downloaded"));
            // Waits until the config has set InterstitialAdManager.counter to 1 before a song is
            // played.
            AppRule.waitFor("the config's ad allowance", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return InterstitialAdManager.counter == 1;
                }
            });
            RecyclerView list = (RecyclerView) top(activity).getView().findViewById(R.id.cf_list);
            AppRule.layout(list);
            list.getChildAt(0).findViewById(R.id.image1).performClick();
            AppRule.idle();
            PlayerFragment player = (PlayerFragment) top(activity);
            // Reads the player's interstitialAd field by reflection; setAccessible lifts any
            // access check.
            Field field = PlayerFragment.class.getDeclaredField("interstitialAd");
            field.setAccessible(true);
            InterstitialAd ad = (InterstitialAd) field.get(player);
            assertEquals(1, ad.getShownCount());
            player.getView().findViewById(R.id.next_button).performClick();
            AppRule.idle();
            // Skipping to the next song must not show the ad again, so the count stays at 1.
            assertEquals(1, ad.getShownCount());

            player.getView().findViewById(R.id.fb_share).performClick();
            AppRule.idle();
            assertEquals("com.facebook.FacebookActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            // Turned, the player comes back without a song (under the saved rhymes the link opens
            // again); its landscape button still answers.
            app.controller.recreate();
            app.controller.get().onBackPressed();
            AppRule.idle();
            top(app.controller.get()).getView().findViewById(R.id.landscape).performClick();
        } finally {
            InterstitialAd.setTestFill(false);
        }
    }

    @Test
    public void aGuestIsSentToSignInWhenRhymesNeedItAndALockedRhymeAsksForAnInvite() throws Exception {
        LaunchActivity activity = app.launch();
        RecyclerView list = rhymesList(activity);

        // The locked rhyme must open a dialog and not navigate, as the checks below show.
        rhymeCard(list, "rhyme_locked").itemView.findViewById(R.id.layout_when_song_not_added).performClick();
        AppRule.idle();
        AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(invite);
        assertTrue(invite.isShowing());
        invite.dismiss();
        assertFalse(top(activity) instanceof SignUpFragment);

        // Enables the sign-in requirement only for the rest of this test; the finally block
        // switches it off again.
        AppConfig.rhymeLoginEnabled = true;
        try {
            rhymeCard(list, "rhyme_bus").itemView.findViewById(R.id.layout_when_song_not_added).performClick();
            AppRule.idle();
            assertTrue(top(activity) instanceof SignUpFragment);
            // A guest sent to sign-in must not have started the rhyme's download, checked by its
            // "v_url".
            assertFalse(FileDownloader.isDownloading(
                    ((FeedAdapter) list.getAdapter()).getItem(position(list, "eos", "rhyme_bus")).optString("v_url")));
        } finally {
            AppConfig.rhymeLoginEnabled = false;
        }
    }
}
