/*
 * Binds RedeemFragment's five annotated view fields from the inflated layout, looking up each id
 * and casting it to the field's type. unbind nulls the same five fields and drops its own target
 * reference.
 */
package com.test.Fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;

import com.baby.android.R;

public class RedeemFragment_ViewBinding implements Unbinder {
    private RedeemFragment target;

    public RedeemFragment_ViewBinding(RedeemFragment target, View source) {
        this.target = target;

        target.availBalance = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.balance_num, "field 'availBalance'", TextView.class);
        target.redeemButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.redeem_option, "field 'redeemButton'", LinearLayout.class);
        target.editNumber = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.edit_number, "field 'editNumber'", EditText.class);
        target.donationNumber = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.donate_amount, "field 'donationNumber'", EditText.class);
        target.donationSwitch = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.donate_switch, "field 'donationSwitch'", Switch.class);
    }

    @Override
    public void unbind() {
        RedeemFragment target = this.target;
        // Clearing target first makes unbind one-shot: any second call on the same binding throws
        // instead of nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.availBalance = null;
        target.redeemButton = null;
        target.editNumber = null;
        target.donationNumber = null;
        target.donationSwitch = null;
    }
}
