package com.test.Views;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.exoplayer2.af;
import com.google.android.exoplayer2.d.c_2;
import com.google.android.exoplayer2.g.d;
import com.google.android.exoplayer2.g.n;
import com.google.android.exoplayer2.g_2;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.j.g;
import com.google.android.exoplayer2.j.k;
import com.google.android.exoplayer2.j.m;
import com.google.android.exoplayer2.j.o;
import com.google.android.exoplayer2.j.q;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.k.f;
import com.google.android.exoplayer2.k.h;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.x;
import com.google.android.exoplayer2.y;
import com.test.Utils.AppUtils;
import com.test.Utils.FileDownloader;
import com.test.Utils.Formatters.TextFormatter;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GeneralUtils;
import com.test.Utils.ResultCallback;

import java.util.List;

/**
 * Plays one video from a source URL, retrying on error through candidate extensions and then the
 * plain URL. Events are reported to an optional PlaybackListener.
 */
public class VideoPlayer extends y.a_2 implements x {

    private static final k bandwidthMeter = new k();
    private final String defaultExtension = ".mp4";
    private PlaybackListener listener;
    private af player;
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
    private g.a_2 dataSourceFactory;
    private Handler mainHandler;
    private f trackSelector;
    private Handler progressHandler;
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                long duration = player.m();
                long currentPosition = player.n();

                // The progress check repeats every 100ms until it reaches 100. Starting it is the
                // job of the ready-state callback.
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
    private int urlIndex = 0;
    private boolean retrying;
    private String sourceUrl;
    private String filePath;
    private String url;
    private boolean hasFallback;
    private String cacheKey;
    private boolean hasError;
    private List<String> urls;

    /**
     * If both URLs are null the constructor returns at once, leaving no source and no load. A
     * second URL that differs from url becomes the first source tried, and hasFallback is set.
     * Construction starts a load without autoplay.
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

    private com.google.android.exoplayer2.g.f buildMediaSource(Uri uri) {
        return new d(uri, dataSourceFactory, new c_2(), mainHandler, null);
    }

    private void notifyError(String message) {
        hasError = true;

        if (listener != null) {
            // An error is fatal when there is no player or playback has not moved past position 0.
            boolean fatal = player == null || player.n() <= 0;
            listener.onError(fatal, message);
        }

        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    private void setPlayState(boolean play) {
        if (listener != null) {
            listener.onPlaybackState(play ? 1 : 3);
        }
    }

    /**
     * The player is built only once and kept until release(). Each call with a non-empty mediaUri
     * sets up that source again.
     */
    private void preparePlayer(boolean playWhenReady) {
        if (player == null) {
            userAgent = com.google.android.exoplayer2.k.y.a(FragmentNavigator.getContext(), "SampleAppExoplayer");
            dataSourceFactory = buildDataSourceFactory(true);
            mainHandler = new Handler();
            // The numbers passed here are tuning values for track selection, given in the order
            // this constructor expects.
            com.google.android.exoplayer2.i.a_2.a_3 videoTrackSelectionFactory =
                    new com.google.android.exoplayer2.i.a_2.a_3(bandwidthMeter, 800000, 10000,
                            25000, 25000, 0.75f, 0.75f, 2000L, new com.google.android.exoplayer2.k.b_2() {
                @Override
                public long a() {
                    return SystemClock.elapsedRealtime();
                }

                @Override
                public h a(Looper looper, Handler.Callback callback) {
                    return new HandlerWrapper(new Handler(looper, callback));
                }

                @Override
                public long b() {
                    return SystemClock.uptimeMillis();
                }
            });
            com.google.android.exoplayer2.i.c selector = new com.google.android.exoplayer2.i.c(videoTrackSelectionFactory);
            player = j_2.a(new g_2(FragmentNavigator.getContext(), null, 0), selector);
            player.a(this);

            if (playerView != null) {
                playerView.setPlayer(player);
                playerView.b();
            }

            playerReady = true;
        }
        if (!TextUtils.isEmpty(mediaUri)) {
            com.google.android.exoplayer2.g.f mediaSource = buildMediaSource(Uri.parse(mediaUri));
            player.a(mediaSource, true, true);
            playerReady = false;
        }

        player.a(playWhenReady);
    }

    private g.a_2 buildDataSourceFactory(boolean useBandwidthMeter) {
        return new m(FragmentNavigator.getContext(), useBandwidthMeter ? bandwidthMeter : null,
                buildHttpFactory(useBandwidthMeter));
    }

    private q.b_2 buildHttpFactory(boolean useBandwidthMeter) {
        return new o(userAgent, useBandwidthMeter ? bandwidthMeter : null);
    }

    @Override
    public void a() {
    }

    @Override
    public void a(n trackGroups, com.google.android.exoplayer2.i.g trackSelections) {
    }

    @Override
    public void a(h_2 error) {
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
            if (nextUrl() != null && (hasFallback || !nextUrl().equals(".mp4"))) {
                hasFallback = false;
                extension = nextUrl();
                sourceUrl = TextFormatter.basePath(cacheKey).concat(extension);
                advanceUrl();
            } else {
                sourceUrl = url;
                extension = ".mp4";
                retrying = false;
            }

            // The old player must be released before loading, so preparePlayer builds a new one
            // for the new source.
            release();
            loadSource();
            return;
        } else {
            Toast.makeText(FragmentNavigator.getContext(), "Not able to load video", Toast.LENGTH_SHORT).show();
        }
        notifyError(errorString);
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case 1:
                setPlayState(false);

                if (listener != null) {
                    listener.onPlaybackState(1);
                }

                break;
            case 2:
                if (listener != null) {
                    listener.onPlaybackState(2);
                }
                break;
            case 3:
                if (listener != null) {
                    listener.onPlaybackState(3);
                }
                // Progress polling runs only while the player reports playing. Otherwise pending
                // polls are cancelled.
                if (player.d()) {
                    if (progressHandler == null) {
                        progressHandler = new Handler();
                    }
                    progressHandler.postDelayed(progressRunnable, 15);
                } else if (progressHandler != null) {
                    progressHandler.removeCallbacksAndMessages(null);
                }
                break;
            case 4:
                if (listener != null) {
                    listener.onPlaybackState(4);
                }
                // With looping on, the player seeks to 0 and keeps playing. The completion
                // callback never fires.
                if (looping) {
                    player.a(0L);
                    player.a(true);
                    break;
                }
                if (player.d()) {
                    if (completionCallback != null) {
                        completionCallback.onResult(AppUtils.LoadState.SUCCESS, null);
                    }
                } else {
                    player.a(0L);
                }

                if (progressHandler != null) {
                    progressHandler.removeCallbacksAndMessages(null);
                }
                break;
        }
    }

    public void setPlayerView(PlayerView playerView) {
        if (playerView == null) {
            return;
        }
        this.playerView = playerView;
        this.playerView.requestFocus();
        this.playerView.setPlayer(player);
        this.playerView.b();
    }

    public void setCompletionCallback(ResultCallback completionCallback) {
        this.completionCallback = completionCallback;
    }

    /**
     * Before loading, the listener is hidden. A local file at the source path plays right away
     * only with autoPlay set; without it, the file is only paused. Paths with no file go through
     * loadSource.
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
                    this.listener.setVisibility(0);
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
     * Returns true when this call resumed playback.
     */
    public boolean togglePlay() {
        if (paused) {
            if (player != null) {
                player.a(false);
            }
            setPlayState(true);
            return false;
        } else {
            if (player != null) {
                player.a(true);
            }
            preparePlayer(true);
            setPlayState(false);
            return true;
        }
    }

    private void loadSource() {
        if (recordStartTime) {
            loadStartTime = System.currentTimeMillis();
        }

        String path = sourceUrl;
        mediaUri = path;

        if (listener != null) {
            listener.setVisibility(View.VISIBLE);
        }
        preparePlayer(autoPlay);
    }

    private void pausePlayer() {
        if (player != null) {
            player.a(false);
        }
    }


    /**
     * Saves position, duration and window before dropping the player, so a later prepare starts
     * from a fresh instance. Pending progress polls are cleared.
     */
    public void release() {
        if (player != null) {
            savedPosition = player.n();
            savedDuration = player.m();
            savedWindow = player.p();
            player.h();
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

    public void pause() {
        if (player != null) {
            player.a(false);
        }
        paused = false;
    }

    public boolean isPlaying() {
        return player != null && player.d();
    }

    /**
     * Returns null when no candidate list is set or all candidates have been used.
     */
    private String nextUrl() {
        if (urls == null || urlIndex >= urls.size()) {
            return null;
        }
        return urls.get(urlIndex);
    }

    private void advanceUrl() {
        if (urls != null) {
            urlIndex++;
        }
    }

    /**
     * Adapts an Android Handler to the player's handler interface by passing each call straight
     * through.
     */
    private class HandlerWrapper implements h {

        private final Handler handler;

        public HandlerWrapper(Handler handler) {
            this.handler = handler;
        }

        @Override
        public Looper a() {
            return handler.getLooper();
        }

        @Override
        public Message a(int what, int arg1, int arg2) {
            return handler.obtainMessage(what, arg1, arg2);
        }

        @Override
        public Message a(int what, int arg1, int arg2, Object obj) {
            return handler.obtainMessage(what, arg1, arg2, obj);
        }

        @Override
        public Message a(int what, Object obj) {
            return handler.obtainMessage(what, obj);
        }

        @Override
        public boolean a(int what) {
            return handler.sendEmptyMessage(what);
        }

        @Override
        public boolean a(int what, long when) {
            return handler.sendEmptyMessageAtTime(what, when);
        }

        @Override
        public void b(int what) {
            handler.removeMessages(what);
        }
    }

    public interface PlaybackListener {
        void setVisibility(int visibility);

        void onProgress(int progress, long position);

        void onError(boolean critical, String message);

        void onPlaybackState(int state);
    }
}
