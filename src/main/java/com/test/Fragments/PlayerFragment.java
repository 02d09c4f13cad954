/*
 * Plays one video at a time in a player view, with previous, next, pause, share and landscape
 * controls, plus banner and interstitial ads. A song handed in through setSong waits in
 * pendingSong until onCreateView starts it. playSong builds a new VideoPlayer for that song,
 * rebinds the control listeners to it, and installs a completion callback that moves on to the
 * next rhyme, sometimes after an interstitial. onPause saves the position and releases the player,
 * and onResume rebuilds it from currentSong and seeks back, except on the first resume after
 * onCreateView. The static playCount and the counters in InterstitialAdManager decide when
 * interstitials appear.
 */
package com.test.Fragments;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.test.Utils.AppUtils;
import com.test.Utils.Analytics;
import com.test.Utils.ChildLockClickListener;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GeneralUtils;
import com.test.Utils.ResultCallback;
import com.test.Utils.ShareUtils;
import com.test.Views.VideoPlayer;
import com.test.model.InterstitialAdManager;
import com.test.model.PromoItem;
import com.test.database.RhymeVideos;

public class PlayerFragment extends BaseFragment {

    /**
     * Static, so it counts plays across every instance of this fragment; the end-of-song
     * interstitial is only considered when this is even.
     */
    public static int playCount=0;

    /**
     * Playback position in milliseconds, written by onPause and the landscape button and sought to
     * by onResume after the player is rebuilt.
     */
    private long savedPosition;
    private PromoItem currentSong;
    private Toolbar toolbar;
    private TextView nextButton;
    private TextView previousButton;
    private TextView pauseButton;
    private ImageView landscapeButton;
    private TextView shareButton;
    private TextView titleView;
    private View rootView;
    private PlayerView playerView;
    /**
     * Stored until the view exists; the share listeners read this field, not currentSong, so they
     * keep using the song given to setSong after next or previous.
     */
    private PromoItem pendingSong;
    /**
     * Replaced, never reused: each song and each later resume gets a new VideoPlayer, and the old
     * one has been released first (by onPause in the resume case).
     */
    VideoPlayer playerController;
    private InterstitialAd interstitialAd;
    private AdView adView;
    /**
     * True from onCreateView until the next onResume clears it; while it is true, onResume does
     * not rebuild the player.
     */
    private boolean firstResume=true;
    /**
     * Kept so onResume can attach to the rebuilt player the same end-of-video handler, still bound
     * to the song last passed to playSong.
     */
    private ResultCallback completionCallback;

    @Override
    public Boolean canGoBack() {
        // We can only go back if child lock is not on or we are in landscape mode.
        return !ChildLockClickListener.childLockEnabled ||
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Only stores the song; it is played when onCreateView runs, so it has to be called before
     * then to take effect there.
     */
    public void setSong(PromoItem song) {
        pendingSong = song;
    }

    /**
     * Called only when rootView is first inflated, so these fields keep pointing into the retained
     * rootView on later onCreateView calls.
     */
    private void initViews() {
        adView = (AdView) rootView.findViewById(R.id.adView_fragment);
        playerView = (PlayerView) rootView.findViewById(R.id.exo_player);
        playerView.hideController();
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
        landscapeButton = (ImageView) rootView.findViewById(R.id.landscape);
        titleView = (TextView) rootView.findViewById(R.id.title_pf);
        shareButton = (TextView) rootView.findViewById(R.id.fb_share);
        nextButton = (TextView) rootView.findViewById(R.id.next_button);
        previousButton = (TextView) rootView.findViewById(R.id.previous_button);
        pauseButton = (TextView) rootView.findViewById(R.id.pause_button);
    }

    /**
     * In landscape the banner, action bar and toolbar are hidden, and the player's height is set
     * to GeneralUtils.metrics.widthPixels with no top margin. In portrait, new
     * MATCH_PARENT/WRAP_CONTENT params replace the old ones, and the top margin is the larger of
     * the old margin and 50 dp. Coming back from landscape (margin 0) therefore gives 50 dp.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        ActionBar actionBar = getActivity().getActionBar();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
        // Read before the portrait branch swaps in new params, whose margin starts at 0.
        int topMargin = lp.topMargin;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adView.setVisibility(View.GONE);
            if (actionBar != null) {
                actionBar.hide();
            }
            toolbar.setVisibility(View.GONE);
            lp.height = GeneralUtils.metrics.widthPixels;
            lp.topMargin = 0;
        } else {
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = Math.max(topMargin, AppUtils.dpToPxFromApp(50));
            adView.setVisibility(View.VISIBLE);
            if (actionBar != null) {
                actionBar.show();
            }
            toolbar.setVisibility(View.VISIBLE);
        }
        playerView.setLayoutParams(lp);
        playerView.requestLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The inflated view is kept across onCreateView calls; on a repeat call it is only
        // detached from its old parent so it can be returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.player_fragment, container, false);
            initViews();
            Drawable backIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null);
            toolbar.setNavigationIcon(backIcon);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            // The banner is requested once per inflation, not on each onCreateView call.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);


            landscapeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The playback position is kept before the orientation change so it can be
                    // restored after rotation; with no song ever set there is no player.
                    if (playerView.getPlayer() != null) {
                        savedPosition = playerView.getPlayer().getCurrentPosition();
                    }
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            });


            // The interstitial exists only when maxLoadAttempts is positive at inflation; every
            // later use checks interstitialAd for null.
            if(InterstitialAdManager.maxLoadAttempts >0){
                interstitialAd = new InterstitialAd(getActivity());
                interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            }




        } else {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }

        Analytics.trackScreen("Play Fragment");

        // Any player left from an earlier view is released and replaced by one with no source, so
        // the unchecked release calls in playSong and playNextSong always have an object.
        if (playerController != null) {
            playerController.release();
        }
        playerController=new VideoPlayer(null,null);
        // The resume that follows this call must not start a second player.
        firstResume = true;
        // Without a pending song, no player is attached to playerView and the control buttons get
        // no listeners.
        if (pendingSong != null) {
            playSong(pendingSong);
            currentSong = pendingSong;
        }

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.SongShare.share(pendingSong,PlayerFragment.this.getActivity());
            }
        });

        // Rounded 15 dp background in the blue color resource; setBackground needs API 16, so
        // older devices get the flat color instead.
        GradientDrawable shape =  new GradientDrawable();
        shape.setColor(getResources().getColor(R.color.com_facebook_blue));
        shape.setCornerRadius(AppUtils.dpToPxFromApp(15));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            shareButton.setBackground(shape);
        } else {
            // for API < 16 use:
            shareButton.setBackgroundColor(ResourcesCompat.getColor(FragmentNavigator.getContext().getResources(),
                    R.color.com_facebook_blue, null));
        }

        rootView.findViewById(R.id.imageView).setOnClickListener(new ChildLockClickListener() {
            @Override
            public void handleClick(View v) {
                ShareUtils.SongShare.share(pendingSong,PlayerFragment.this.getActivity());
            }
        });


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.SongShare.share(pendingSong,PlayerFragment.this.getActivity());
            }
        });


        return rootView;
    }





    /**
     * Releases the current player before the lookup, so when RhymeVideos has no next rhyme for
     * previousSong.id, playback stays stopped.
     */
    private void playNextSong(PromoItem previousSong) {
        playerController.release();
        PromoItem item = RhymeVideos.getNextRhyme(previousSong.id);
        if (item == null) {
            return;
        }
        playSong(item);
    }

    /**
     * Its only caller, playSong, has already checked that interstitialAd is non-null and not
     * loaded.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Unlike playNextSong it does not release first: with no previous rhyme the current video
     * keeps playing, and otherwise playSong releases it.
     */
    private void playPreviousSong(PromoItem song) {

        PromoItem item = RhymeVideos.getPreviousRhyme(song.id);
        if (item == null) {
            return;
        }

        playSong(item);
    }

    /**
     * Makes song current, starts an interstitial load if none is ready, counts the play, and
     * rebinds next, previous and pause to this song, replacing the earlier listeners. The new
     * VideoPlayer gets the song's tag for in-app items and localImagePath otherwise, and is bound
     * to playerView and started.
     */
    private void playSong(final PromoItem song) {
        currentSong=song;
        if(InterstitialAdManager.maxLoadAttempts >0  && interstitialAd !=null && !interstitialAd.isLoaded()){
            loadAd();
        }

        // Counted before the ad checks, so the completion callback sees this play; for example,
        // the second song played makes it 2, which is even.
        playCount++;
        Analytics.trackCategory("External_Offline_Play");
        Analytics.trackSongChanged("Song Played");

        nextButton.setOnClickListener(new ChildLockClickListener() {
            @Override
            public void handleClick(View view) {
                playNextSong(song);
            }
        });
        previousButton.setOnClickListener(new ChildLockClickListener() {
            @Override
            public void handleClick(View view) {
                playPreviousSong(song);
            }
        });
        Uri.parse(song.localImagePath);
        playerController.release();
        playerController=song.isInApp?new VideoPlayer(null,song.getTag()):new VideoPlayer(null,song.localImagePath);

        playerController.setPlayerView(playerView);
        playerController.play();
        // Single-element array so the listener can write it; it is local to this call, so each new
        // song starts from 0.
        final long[] pausedPosition = {0};
        pauseButton.setText(R.string.icon_resume);
        pauseButton.setOnClickListener(new ChildLockClickListener() {
            @Override
            public void handleClick(View view) {
                // Pausing records the position and shows icon_play; resuming seeks back to that
                // position before play and shows icon_resume again.
                if (playerController.isPlaying()) {
                     pausedPosition[0] = playerView.getPlayer().getCurrentPosition();
                    playerController.pause();
                    pauseButton.setText(R.string.icon_play);
                } else {
                    playerView.getPlayer().seekTo(pausedPosition[0]);
                    playerController.play();
                    pauseButton.setText(R.string.icon_resume);
                }
            }
        });


        // Start-of-song interstitial: shown only when counter is positive and an ad is already
        // loaded, and each showing uses up one counter. It is separate from the end-of-song ad,
        // which spends maxLoadAttempts instead.
        if (InterstitialAdManager.counter >0 && interstitialAd != null &&interstitialAd.isLoaded() ) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Analytics.trackSignup("full_add","closed","closed");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Analytics.trackSignup("full_add","opened","opened");
                }
            });
            interstitialAd.show();
            InterstitialAdManager.counter--;
        }


        // At the end of a video, if interstitials are allowed, one is loaded and playCount is
        // even, the ad is shown, one maxLoadAttempts is used up, and the next song starts only
        // when the ad is closed. Otherwise the next song starts at once; for example, playCount 3
        // is odd, so playback moves straight on.
        completionCallback = new ResultCallback() {
            @Override
            public void onResult(AppUtils.LoadState state, Object result) {
                if(InterstitialAdManager.maxLoadAttempts>0 && interstitialAd != null  && interstitialAd.isLoaded() && playCount % 2 == 0 ) {
                    Analytics.trackSignup("full_add","showing","showing");
                        // Replaces any listener set at song start, so closing this ad is what
                        // advances playback.
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                Analytics.trackSignup("full_add","closed","closed");
                                playNextSong(song);
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                                Analytics.trackSignup("full_add","opened","opened");
                            }
                        });
                    interstitialAd.show();
                    InterstitialAdManager.maxLoadAttempts--;
                }
                else {
                    playNextSong(song);
                }

            }
        };
        playerController.setCompletionCallback(completionCallback);



    }

    /**
     * The player is released here and only rebuilt by onResume, so it does not play while the
     * fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null && playerView.getPlayer() != null) {
            savedPosition = playerView.getPlayer().getCurrentPosition();
        }
        if (playerController != null) {
            playerController.release();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An exception in the rebuild, such as from a null currentSong when no song was ever set,
        // silently skips the rest of the block, including clearing firstResume.
        try{
            // The resume right after onCreateView is skipped because onCreateView has already
            // started playback; later resumes rebuild the player released in onPause, from the
            // same source as playSong, and go on from the position saved there.
            if (playerController != null && ! firstResume) {
                if (playerView == null && rootView != null) {
                    playerView = (PlayerView) rootView.findViewById(R.id.exo_player);
                }
                playerController=currentSong.isInApp?new VideoPlayer(null,currentSong.getTag()):new VideoPlayer(null,currentSong.localImagePath);
                playerController.setPlayerView(playerView);
                playerController.setCompletionCallback(completionCallback);
                playerController.play();
                // Continues from the position saved by onPause or the landscape button.
                playerView.getPlayer().seekTo(savedPosition);
            }
            firstResume = false;
        }catch (Exception e){

        }

    }
}
