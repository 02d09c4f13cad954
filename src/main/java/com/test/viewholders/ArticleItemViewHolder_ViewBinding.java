/*
 * Assigns the description and ad views of an ArticleItemViewHolder by id when ButterKnife.bind
 * runs, throwing if either is missing or of the wrong type, and nulls them on unbind.
 */
package com.test.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baby.android.R;
import com.google.android.gms.ads.AdView;
import com.test.Views.CustomTextUnitView;

public class ArticleItemViewHolder_ViewBinding implements Unbinder {
    private ArticleItemViewHolder target;

    @UiThread
    public ArticleItemViewHolder_ViewBinding(ArticleItemViewHolder target, View source) {
        this.target = target;

        target.description = Utils.findRequiredViewAsType(source, R.id.aiu_desc, "field 'description'", CustomTextUnitView.class);
        target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView_fragment, "field 'mAdView'", AdView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind throws, since the first one clears target before nulling the fields.
        ArticleItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.description = null;
        target.mAdView = null;

    }
}
