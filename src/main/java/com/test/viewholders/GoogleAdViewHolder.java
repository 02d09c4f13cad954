/*
 * Holds a Google Mobile Ads banner view; loadAd sends it a default ad request.
 */
package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baby.android.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GoogleAdViewHolder extends RecyclerView.ViewHolder {

    AdView adView;

    public GoogleAdViewHolder(View itemView) {
        super(itemView);
        adView = (AdView)itemView.findViewById(R.id.adView_holder);
    }

    public void loadAd() {
        // Each call builds a new request with no options set, so every call asks for a fresh ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

}
