/*
 * Plays raw audio resources through one MediaPlayer, held by a lazily created shared instance.
 * Each play call stops the current player and creates a new one for the resource using
 * FragmentNavigator's context. startPlayback then sets the stream, the looping and the completion
 * listener, and mute and unmute change the volume of whichever player is current.
 */
package com.test.Utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

public class AudioPlayer {

    private MediaPlayer mediaPlayer;
    private static AudioPlayer instance;

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public AudioPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    private void startPlayback(boolean loop, MediaPlayer.OnCompletionListener listener) {
        // MediaPlayer.create returns null when the resource cannot be prepared, and in that case
        // nothing plays.
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            stop();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Looping is cleared first and then set only when loop is true.
        mediaPlayer.setLooping(false);
        if (loop) {
            mediaPlayer.setLooping(true);
        }
        mediaPlayer.start();
        // A null listener, as playResource passes, clears any listener set by an earlier call.
        mediaPlayer.setOnCompletionListener(listener);
    }

    public void playResource(int resId, boolean loop) {
        if (mediaPlayer != null) {
            // Stops the previous player, if it is playing, before the field is replaced by a new
            // one.
            stop();
        }
        mediaPlayer = MediaPlayer.create(FragmentNavigator.getContext(), resId);
        startPlayback(loop, null);
    }

    public void playResourceWithListener(int resId, boolean loop, MediaPlayer.OnCompletionListener listener) {
        if (mediaPlayer != null) {
            stop();
        }
        mediaPlayer = MediaPlayer.create(FragmentNavigator.getContext(), resId);
        startPlayback(loop, listener);
    }

    /**
     * Acts only while the player is playing. A stopped MediaPlayer has to be prepared again before
     * it can play, so replays go through the play methods, which create a new player.
     */
    public void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    public void mute() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0, 0);
        }
    }

    public void unmute() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1, 1);
        }
    }

}
