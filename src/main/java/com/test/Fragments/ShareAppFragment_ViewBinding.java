/*
 * Binds ShareAppFragment's eight annotated views from the inflated layout, each looked up by id
 * and cast to its field's declared type, including the two BaloBhaiTextView controls. unbind drops
 * the target reference and then nulls the same eight fields.
 */
package com.test.Fragments;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.baby.android.R;
import com.test.Views.BaloBhaiTextView;

public class ShareAppFragment_ViewBinding implements Unbinder {
    private ShareAppFragment target;

    public ShareAppFragment_ViewBinding(ShareAppFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails at bind time if an id is missing from the layout or its
        // view has another type, so layout and field types must change together.
        target.whatsapp = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.invite_whatsapp_friend, "field 'whatsapp'", CardView.class);
        target.shareCode = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.unique_refer_code, "field 'shareCode'", FrameLayout.class);
        target.myCode = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.my_invite_code, "field 'myCode'", TextView.class);
        target.textShareCode = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_share_invite_code, "field 'textShareCode'", TextView.class);
        target.signUpButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.signup_for_code, "field 'signUpButton'", CardView.class);
        target.terms = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rules, "field 'terms'", BaloBhaiTextView.class);
        target.tips = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.pro_invite_tip, "field 'tips'", TextView.class);
        target.viewRank = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.view_dashboard, "field 'viewRank'", BaloBhaiTextView.class);
    }

    @Override
    public void unbind() {
        ShareAppFragment target = this.target;
        // A second call throws; ShareAppFragment calls this from onDestroy, and only when its
        // unbinder is non-null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.whatsapp = null;
        target.shareCode = null;
        target.myCode = null;
        target.textShareCode = null;
        target.signUpButton = null;
        target.terms = null;
        target.tips = null;
        target.viewRank = null;
    }
}
