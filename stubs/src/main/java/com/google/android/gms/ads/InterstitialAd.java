// Stand-in for the Google Mobile Ads SDK: a full-screen ad. Plain stand-in: with no ad server a
// request fills only when a test has called setTestFill(true) (not part of the SDK); otherwise it
// fails with ERROR_CODE_NO_FILL and isLoaded() stays false, so the app shows no interstitial.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private static volatile boolean testFill;

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private int shownCount;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /** For tests only: whether later requests fill. */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // Listeners hear before loadAd returns here; the SDK reports the result later.
        loaded = testFill;
        if (adListener != null) {
            if (loaded) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad: it opens and is closed at once, and must be loaded again. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        shownCount++;
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }

    /** For tests only: how many ads show() has shown. */
    public int getShownCount() {
        return shownCount;
    }
}
