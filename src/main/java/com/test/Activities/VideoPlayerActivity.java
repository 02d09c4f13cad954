/*
 * Plays "videoUrl" in a PlayerView that fills the screen, releasing the player when the activity
 * is destroyed.
 */
package com.test.Activities;

import android.os.Bundle;

import com.google.android.exoplayer2.ui.PlayerView;
import com.test.Views.VideoPlayer;

/**
 * Plays the video at the "videoUrl" extra full screen through VideoPlayer.
 */
public class VideoPlayerActivity extends BaseActivity {
    private VideoPlayer videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayerView playerView = new PlayerView(this);
        setContentView(playerView);
        videoPlayer = new VideoPlayer(null, getIntent().getStringExtra("videoUrl"));
        // The view is attached before load(true) starts playback.
        videoPlayer.setPlayerView(playerView);
        videoPlayer.load(true);
    }

    @Override
    protected void onDestroy() {
        // Releases the player created in onCreate.
        videoPlayer.release();
        super.onDestroy();
    }
}
