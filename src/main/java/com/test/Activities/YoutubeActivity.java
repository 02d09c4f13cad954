/*
 * Hosts a YouTubePlayerFragment in a plain frame and starts the "videoId" video once the player
 * initializes asynchronously; failures are only tracked.
 */
package com.test.Activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.test.Utils.Analytics;

/**
 * Plays the YouTube video of the "videoId" extra full screen.
 */
public class YoutubeActivity extends BaseActivity {
    private YouTubePlayer youTubePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        // The frame needs an id so the fragment transaction below can add into it.
        frame.setId(android.R.id.custom);
        setContentView(frame);
        final String videoId = getIntent().getStringExtra("videoId");
        YouTubePlayerFragment playerFragment = YouTubePlayerFragment.newInstance();
        getFragmentManager().beginTransaction().add(android.R.id.custom, playerFragment).commit();
        // Initialization is asynchronous, so videoId is captured as final for the listener.
        playerFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean restored) {
                // Kept only for release in onDestroy; it stays null if initialization failed or
                // has not finished, which is why onDestroy checks it.
                youTubePlayer = player;
                player.loadVideo(videoId);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                // On failure nothing is shown and the screen stays empty; only the result's enum
                // name is tracked.
                Analytics.trackEvent("YouTubeVideo", "init_fail", result.name());
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (youTubePlayer != null) {
            youTubePlayer.release();
        }
        super.onDestroy();
    }
}
