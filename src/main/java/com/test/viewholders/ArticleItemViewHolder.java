/*
 * Shows an article's description with clickable links, plus a banner ad when the shared ad flag is
 * on. Font and link setup happen once in the constructor; the text and ad are set on every bind.
 */
package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baby.android.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.test.Utils.AppUtils;
import com.test.Utils.text.TextFormatter;
import com.test.Views.CustomTextUnitView;
import com.test.model.InterstitialAdManager;

import org.json.JSONObject;

public class ArticleItemViewHolder extends RecyclerView.ViewHolder{

    @BindView(R.id.aiu_desc)
    CustomTextUnitView description;

    @BindView(R.id.adView_fragment)
    AdView mAdView;

    public ArticleItemViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View view) {
        ButterKnife.bind(this, view);
        description.setCustomTypeFace("fonts/Roboto-Regular.ttf");
        Linkify.addLinks(description, Linkify.WEB_URLS);
    }

    public void bind(JSONObject object) {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad loads again on every bind while the flag is set; when it is not set, the view is
        // hidden.
        if (InterstitialAdManager.isEnabled) {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
        description.setText(TextFormatter.formatText(object.optString("des"), new char[10]));
        // Runs after setText so the links are found in the new description.
        AppUtils.linkifyLinks(description);

    }
}
