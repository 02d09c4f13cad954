// Stand-in for the YouTube Android Player API: the fragment that hosts a player. Plain stand-in:
// there is no YouTube service here, so the player only records what it is asked to do (the video
// it was given, the position, the style, whether it plays or was released) and the fragment shows
// a placeholder naming that video.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private RecordingPlayer player;
    private TextView placeholder;

    public static YouTubePlayerFragment newInstance() {
        return new YouTubePlayerFragment();
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            throw new IllegalArgumentException("Developer key cannot be null or empty");
        }
        if (player == null || player.released) {
            player = new RecordingPlayer();
        }
        final RecordingPlayer initialized = player;
        // Success is always reported, posted to the main looper, with wasRestored false; the
        // library instead binds to the YouTube app's service and can report
        // onInitializationFailure, for example when that app is missing or out of date.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerFragment.this, initialized, false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        placeholder = new TextView(inflater.getContext());
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.BLACK);
        placeholder.setTextColor(Color.WHITE);
        showVideo();
        return placeholder;
    }

    @Override
    public void onDestroyView() {
        placeholder = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    private void showVideo() {
        if (placeholder != null) {
            placeholder.setText(player == null || player.videoId == null ? "YouTube" : "YouTube: " + player.videoId);
        }
    }

    /** The stand-in player: it keeps every request it gets. */
    public class RecordingPlayer implements YouTubePlayer {
        String videoId;
        int positionMillis;
        boolean playing;
        boolean released;
        boolean fullscreen;
        PlayerStyle style = PlayerStyle.DEFAULT;
        PlayerStateChangeListener stateListener;
        PlaybackEventListener playbackListener;

        private void checkNotReleased() {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }

        @Override
        public void release() {
            playing = false;
            released = true;
        }

        /**
         * Loading here only records the video and sets playing; no listener is told, whereas the
         * library reports loading, loaded and video-started to the state-change listener.
         */
        @Override
        public void loadVideo(String videoId) {
            checkNotReleased();
            this.videoId = videoId;
            this.positionMillis = 0;
            this.playing = true;
            showVideo();
        }

        @Override
        public void seekToMillis(int milliSeconds) {
            checkNotReleased();
            positionMillis = milliSeconds;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            checkNotReleased();
            this.fullscreen = fullscreen;
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            checkNotReleased();
            this.style = style;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            checkNotReleased();
            this.stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            checkNotReleased();
            this.playbackListener = listener;
        }
    }
}
