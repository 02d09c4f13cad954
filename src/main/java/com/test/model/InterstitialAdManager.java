/*
 * Keeps one interstitial ad ready for the whole app. The lazily created singleton builds the ad
 * with the navigator's context, requests the first ad at once, and requests another each time one
 * is shown or closed. Callers need only getInstance and showAd.
 */
package com.test.model;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.test.Utils.FragmentNavigator;

public class InterstitialAdManager {
    static InterstitialAdManager instance;
    public static int maxLoadAttempts = 2;
    public static int minLoadAttempts = 1;
    public static int counter = 0;
    public static boolean isEnabled;
    public static boolean isLoading;
    public static boolean isShown;
    private InterstitialAd interstitialAd;

    /**
     * The first call must come after FragmentNavigator can supply a context, because the
     * constructor builds the ad from it.
     */
    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialAdManager.class) {
                if (instance == null) {
                    instance = new InterstitialAdManager();
                }
            }
        }
        return instance;
    }

    public InterstitialAdManager() {
        interstitialAd = new InterstitialAd(FragmentNavigator.getContext());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        loadAd(interstitialAd);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Preload the next ad as soon as the current one is dismissed
                loadAd(interstitialAd);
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
            }
        });
    }


    /**
     * Each call builds a fresh default request with no extra targeting.
     */
    public static void loadAd(InterstitialAd interstitialAd) {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showAd() {
        if (interstitialAd != null) {
            // Does nothing while no ad has finished loading, so a call just after start-up shows
            // nothing.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                // Requests the next ad as soon as this one is shown; onAdClosed requests again
                // when it is dismissed.
                loadAd(interstitialAd);
            }
        }
    }
}
