/*
 * Wraps an ExoPlayer instance to play one progressive video, preferring a local file or an
 * alternate address and retrying other sources on error. The constructor picks the source and
 * calls load, which plays a local file when one exists and otherwise calls loadSource; both end in
 * preparePlayer, which builds the player lazily and prepares the media. Player events come back
 * through onPlayerStateChanged and onPlayerError and go on to a PlaybackListener, while a handler
 * polls progress during playback. release drops the player but keeps mediaUri, so togglePlay or a
 * retry can build a fresh one.
 */
package com.test.Views;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.test.Utils.AppUtils;
import com.test.Utils.FileDownloader;
import com.test.Utils.text.TextFormatter;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GeneralUtils;
import com.test.Utils.ResultCallback;

import java.util.List;

public class VideoPlayer implements Player.EventListener, PlaybackPreparer {

    /**
     * Static, so every instance shares one bandwidth estimate for track selection and data
     * sources.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private final String defaultExtension = ".mp4";
    private PlaybackListener listener;
    private SimpleExoPlayer player;
    private boolean recordStartTime = true;
    private long loadStartTime;
    private boolean playRequested;
    private boolean playerReady;
    private String extension = defaultExtension;
    private String mediaUri;
    private String userAgent;
    private boolean paused;
    private boolean autoPlay;
    private PlayerView playerView;
    private ResultCallback completionCallback;
    private boolean looping;
    private DataSource.Factory dataSourceFactory;
    private Handler mainHandler;
    private DefaultTrackSelector trackSelector;
    private Handler progressHandler;
    /**
     * Runs on progressHandler's thread, reports percent and position to the listener every 100 ms,
     * and stops rescheduling itself once the percent reaches 100 or the player has been released.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                long duration = player.getDuration();
                long currentPosition = player.getCurrentPosition();

                int progress = GeneralUtils.percent(currentPosition, duration);

                if (listener != null) {
                    listener.onProgress(progress, currentPosition);
                }

                if (progress < 100) {
                    progressHandler.postDelayed(this, 100);
                }
            }
        }
    };
    private long savedPosition = 0;
    private long savedDuration = 0;
    private int initialWindow = 0;
    private int savedWindow = 0;
    private int initialPeriod = 0;
    private int extensionIndex = 0;
    private boolean retrying;
    private String sourceUrl;
    private String filePath;
    private String url;
    private boolean hasFallback;
    private String cacheKey;
    private boolean hasError;
    private List<String> extensions;

    /**
     * If both addresses are null every field stays at its default and nothing loads. Otherwise an
     * alternate address that differs from url becomes the first source and marks a fallback: with
     * secondLibUrl a and url b, sourceUrl is a and hasFallback is true; with equal values,
     * sourceUrl is url and there is no fallback. retrying starts true so the first playback error
     * can try another source. No listener is set yet, so load's notifications reach nobody here.
     */
    public VideoPlayer(String secondLibUrl, String url) {
        if (url == null && secondLibUrl == null)
            return;
        this.url = url;
        cacheKey = TextFormatter.keyFor(url, ".org");
        if (secondLibUrl != null && !secondLibUrl.equals(url)) {
            hasFallback = true;
            this.sourceUrl = secondLibUrl;
        } else {
            this.sourceUrl = url;
        }
        retrying = true;
        load(false);
    }

    private com.google.android.exoplayer2.source.MediaSource buildMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Failure counts as fatal when there is no player or it never got past position 0; pending
     * progress polls are cancelled so no updates follow the error.
     */
    private void notifyError(String message) {
        hasError = true;

        if (listener != null) {
            boolean fatal = player == null || player.getCurrentPosition() <= 0;
            listener.onError(fatal, message);
        }

        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sends 1 for true and 3 for false on the same channel that carries player states.
     */
    private void setPlayState(boolean play) {
        if (listener != null) {
            listener.onPlaybackState(play ? 1 : 3);
        }
    }

    /**
     * Builds the player only when none exists, then prepares whatever mediaUri holds, resetting
     * position and state, and finally sets the play intent. With an empty mediaUri the existing
     * player is left unprepared and only its play flag changes.
     */
    private void preparePlayer(boolean playWhenReady) {
        if (player == null) {
            // userAgent must be set before buildDataSourceFactory, because the HTTP factory reads
            // it.
            userAgent = com.google.android.exoplayer2.util.Util.getUserAgent(FragmentNavigator.getContext(), "SampleAppExoplayer");
            dataSourceFactory = buildDataSourceFactory(true);
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one.
            mainHandler = new Handler();
            // All but the bandwidth fraction (0.75f) are the library's defaults.
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(AdaptiveTrackSelection.DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS,
                            AdaptiveTrackSelection.DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS,
                            AdaptiveTrackSelection.DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS, 0.75f,
                            AdaptiveTrackSelection.DEFAULT_BUFFERED_FRACTION_TO_LIVE_EDGE_FOR_QUALITY_INCREASE, new com.google.android.exoplayer2.util.Clock() {
                @Override
                public long currentTimeMillis() {
                    return System.currentTimeMillis();
                }

                @Override
                public long elapsedRealtime() {
                    return SystemClock.elapsedRealtime();
                }

                @Override
                public com.google.android.exoplayer2.util.HandlerWrapper createHandler(Looper looper, Handler.Callback callback) {
                    // Wraps the Android handler so the library's message calls pass through
                    // HandlerWrapper.
                    return new HandlerWrapper(new Handler(looper, callback));
                }

                @Override
                public long uptimeMillis() {
                    return SystemClock.uptimeMillis();
                }

                @Override
                public void onThreadBlocked() {
                }
            });
            DefaultTrackSelector selector = new DefaultTrackSelector(videoTrackSelectionFactory);
            player = new SimpleExoPlayer.Builder(FragmentNavigator.getContext(), new DefaultRenderersFactory(FragmentNavigator.getContext()).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF))
                    .setTrackSelector(selector).setBandwidthMeter(bandwidthMeter).build();
            player.addListener(this);

            // Attaches a view that was set before the player existed; setPlayerView covers the
            // opposite order.
            if (playerView != null) {
                playerView.setPlayer(player);
                playerView.hideController();
            }

            playerReady = true;
        }
        if (!TextUtils.isEmpty(mediaUri)) {
            com.google.android.exoplayer2.source.MediaSource mediaSource = buildMediaSource(Uri.parse(mediaUri));
            player.prepare(mediaSource, true, true);
            playerReady = false;
        }

        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * DefaultDataSourceFactory handles local paths itself and delegates network addresses to the
     * HTTP factory, so one factory serves both a downloaded file and a remote url.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return new DefaultDataSourceFactory(FragmentNavigator.getContext(), useBandwidthMeter ? bandwidthMeter : null,
                buildHttpFactory(useBandwidthMeter));
    }

    private HttpDataSource.Factory buildHttpFactory(boolean useBandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, useBandwidthMeter ? bandwidthMeter : null);
    }

    @Override
    public void preparePlayback() {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
    }

    /**
     * Chooses one of four paths. Without network it toasts, releases and reports the error. A
     * message containing released reports state 5 and toggles play instead of reporting. While
     * retrying it switches source, releases and reloads without reporting. Otherwise it toasts and
     * reports.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        String errorString = "FAIL";
        if (!TextUtils.isEmpty(error.getMessage())) {
            errorString = error.getMessage();
        }
        if (!GeneralUtils.isNetworkAvailable()) {
            Toast.makeText(FragmentNavigator.getContext(), "No Internet", Toast.LENGTH_SHORT).show();
            release();
        } else if (errorString.contains("released")) {
            if (listener != null) {
                listener.onPlaybackState(5);
            }
            togglePlay();
            return;
        } else if (retrying) {
            // try the next candidate extension, otherwise fall back to the original url
            if (nextExtension() != null && (hasFallback || !nextExtension().equals(defaultExtension))) {
                hasFallback = false;
                extension = nextExtension();
                sourceUrl = TextFormatter.basePath(cacheKey).concat(extension);
                advanceExtension();
            } else {
                sourceUrl = url;
                extension = defaultExtension;
                retrying = false;
            }

            // Release sets player to null, so loadSource's preparePlayer builds a new player for
            // the changed sourceUrl.
            release();
            loadSource();
            return;
        } else {
            Toast.makeText(FragmentNavigator.getContext(), "Not able to load video", Toast.LENGTH_SHORT).show();
        }
        notifyError(errorString);
    }

    /**
     * Forwards each state to the listener. READY starts progress polling after 15 ms when playback
     * is wanted and cancels it otherwise; ENDED restarts from 0 when looping, else calls the
     * completion callback if playback was still wanted or rewinds to 0 if not, and stops polling.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_IDLE:
                // Sends code 3 ahead of STATE_IDLE, so the listener gets two notifications for one
                // idle event.
                setPlayState(false);

                if (listener != null) {
                    listener.onPlaybackState(Player.STATE_IDLE);
                }

                break;
            case Player.STATE_BUFFERING:
                if (listener != null) {
                    listener.onPlaybackState(Player.STATE_BUFFERING);
                }
                break;
            case Player.STATE_READY:
                if (listener != null) {
                    listener.onPlaybackState(Player.STATE_READY);
                }
                if (player.getPlayWhenReady()) {
                    if (progressHandler == null) {
                        progressHandler = new Handler();
                    }
                    progressHandler.postDelayed(progressRunnable, 15);
                } else if (progressHandler != null) {
                    progressHandler.removeCallbacksAndMessages(null);
                }
                break;
            case Player.STATE_ENDED:
                if (listener != null) {
                    listener.onPlaybackState(Player.STATE_ENDED);
                }
                // Looping skips the completion callback and leaves polling running, since break
                // exits before the cleanup below.
                if (looping) {
                    player.seekTo(0L);
                    player.setPlayWhenReady(true);
                    break;
                }
                if (player.getPlayWhenReady()) {
                    if (completionCallback != null) {
                        completionCallback.onResult(AppUtils.LoadState.SUCCESS, null);
                    }
                } else {
                    player.seekTo(0L);
                }

                if (progressHandler != null) {
                    progressHandler.removeCallbacksAndMessages(null);
                }
                break;
        }
    }

    /**
     * A null view is ignored. player may still be null here; preparePlayer attaches the view once
     * the player exists.
     */
    public void setPlayerView(PlayerView playerView) {
        if (playerView == null) {
            return;
        }
        this.playerView = playerView;
        this.playerView.requestFocus();
        this.playerView.setPlayer(player);
        this.playerView.hideController();
    }

    public void setCompletionCallback(ResultCallback completionCallback) {
        this.completionCallback = completionCallback;
    }

    /**
     * autoPlay true sets playRequested and sends code 3; false sends code 1. The listener view is
     * hidden, then a local copy at sourceUrl, if FileDownloader reports one, is played directly
     * when autoPlay is set or just paused otherwise; without a local copy loadSource streams
     * sourceUrl.
     */
    public void load(boolean autoPlay) {
        if (autoPlay) {
            playRequested = true;
            this.autoPlay = true;
            setPlayState(false);
        } else {
            setPlayState(true);
            this.autoPlay = false;
        }

        if (listener != null) {
            listener.setVisibility(View.GONE);
        }

        filePath = sourceUrl;
        if (FileDownloader.fileExists(filePath)) {
            if (this.autoPlay) {
                this.mediaUri = filePath;
                if (this.listener != null) {
                    this.listener.setVisibility(View.VISIBLE);
                }
                this.preparePlayer(this.autoPlay);
            } else {
                pausePlayer();
            }
        } else {
            loadSource();
        }
    }

    /**
     * Returns the new playing state, false after pausing and true after resuming; each path also
     * reports a play-state code to the listener.
     */
    public boolean togglePlay() {
        if (!paused) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
            paused = true;
            setPlayState(true);
            return false;
        } else {
            paused = false;
            // A player that is still there resumes where it stopped; only a released one is
            // prepared again.
            if (player != null) {
                player.setPlayWhenReady(true);
            } else {
                preparePlayer(true);
            }
            setPlayState(false);
            return true;
        }
    }

    /**
     * loadStartTime is taken before preparing, so it marks when this load began.
     */
    private void loadSource() {
        if (recordStartTime) {
            loadStartTime = System.currentTimeMillis();
        }

        mediaUri = sourceUrl;

        if (listener != null) {
            listener.setVisibility(View.VISIBLE);
        }
        preparePlayer(autoPlay);
    }

    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }


    /**
     * Position, duration and window are read before release, since the player cannot be queried
     * after it. Pending progress polls are removed too. mediaUri and the source fields stay, so a
     * later preparePlayer can reload the same media.
     */
    public void release() {
        if (player != null) {
            savedPosition = player.getCurrentPosition();
            savedDuration = player.getDuration();
            savedWindow = player.getCurrentWindowIndex();
            player.release();
            player = null;
            trackSelector = null;
        }

        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    public void play() {
        load(true);
    }

    /**
     * Unlike togglePlay, sends no play-state code to the listener.
     */
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        paused = true;
    }

    /**
     * Reports the play intent, so it is true while buffering and false after release.
     */
    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady();
    }

    /**
     * Returns null when no candidate extension list is set or all candidates have been used.
     */
    private String nextExtension() {
        if (extensions == null || extensionIndex >= extensions.size()) {
            return null;
        }
        return extensions.get(extensionIndex);
    }

    /**
     * Has no effect without a list, so nextExtension keeps returning null.
     */
    private void advanceExtension() {
        if (extensions != null) {
            extensionIndex++;
        }
    }

    /**
     * Adapts an Android Handler to the library's HandlerWrapper interface for the custom Clock.
     * Messages it hands out are MessageWrapper objects pointing back at this wrapper.
     */
    private class HandlerWrapper implements com.google.android.exoplayer2.util.HandlerWrapper {

        private final Handler handler;

        public HandlerWrapper(Handler handler) {
            this.handler = handler;
        }

        @Override
        public Looper getLooper() {
            return handler.getLooper();
        }

        @Override
        public boolean hasMessages(int what) {
            return handler.hasMessages(what);
        }

        @Override
        public Message obtainMessage(int what) {
            return new MessageWrapper(handler.obtainMessage(what), this);
        }

        @Override
        public Message obtainMessage(int what, int arg1, int arg2) {
            return new MessageWrapper(handler.obtainMessage(what, arg1, arg2), this);
        }

        @Override
        public Message obtainMessage(int what, int arg1, int arg2, Object obj) {
            return new MessageWrapper(handler.obtainMessage(what, arg1, arg2, obj), this);
        }

        @Override
        public Message obtainMessage(int what, Object obj) {
            return new MessageWrapper(handler.obtainMessage(what, obj), this);
        }

        @Override
        public boolean sendMessageAtFrontOfQueue(Message message) {
            // The cast requires a message obtained from a HandlerWrapper here; any other Message
            // type throws ClassCastException.
            return handler.sendMessageAtFrontOfQueue(((MessageWrapper) message).message);
        }

        @Override
        public boolean sendEmptyMessage(int what) {
            return handler.sendEmptyMessage(what);
        }

        @Override
        public boolean sendEmptyMessageDelayed(int what, int delayMs) {
            return handler.sendEmptyMessageDelayed(what, delayMs);
        }

        @Override
        public boolean sendEmptyMessageAtTime(int what, long when) {
            return handler.sendEmptyMessageAtTime(what, when);
        }

        @Override
        public void removeMessages(int what) {
            handler.removeMessages(what);
        }

        @Override
        public void removeCallbacksAndMessages(Object token) {
            handler.removeCallbacksAndMessages(token);
        }

        @Override
        public boolean post(Runnable runnable) {
            return handler.post(runnable);
        }

        @Override
        public boolean postDelayed(Runnable runnable, long delayMs) {
            return handler.postDelayed(runnable, delayMs);
        }

        @Override
        public boolean postAtFrontOfQueue(Runnable runnable) {
            return handler.postAtFrontOfQueue(runnable);
        }
    }

    /**
     * Pairs an Android message with the wrapper that obtained it, as the player's message type.
     */
    private static class MessageWrapper implements com.google.android.exoplayer2.util.HandlerWrapper.Message {

        private final android.os.Message message;
        private final com.google.android.exoplayer2.util.HandlerWrapper target;

        MessageWrapper(android.os.Message message, com.google.android.exoplayer2.util.HandlerWrapper target) {
            this.message = message;
            this.target = target;
        }

        @Override
        public void sendToTarget() {
            message.sendToTarget();
        }

        @Override
        public com.google.android.exoplayer2.util.HandlerWrapper getTarget() {
            return target;
        }
    }

    /**
     * onPlaybackState receives both the library's player states and the codes 1, 3 and 5 sent by
     * this class.
     */
    public interface PlaybackListener {
        void setVisibility(int visibility);

        void onProgress(int progress, long position);

        void onError(boolean critical, String message);

        void onPlaybackState(int state);
    }
}
