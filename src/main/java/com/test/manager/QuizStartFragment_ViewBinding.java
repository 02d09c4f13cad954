/*
 * Fills QuizStartFragment's fourteen view fields from an inflated layout by id, looking up each
 * view and casting it to its declared type. ButterKnife raises an error naming the field when a
 * view is missing or of the wrong type. No click listeners are set here, since the fragment wires
 * its own in onCreateView. unbind nulls every field and drops the target.
 */
package com.test.manager;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.baby.android.R;
import com.test.Views.UserImageUnitView;

public class QuizStartFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being filled in; null after unbind.
     */
    private QuizStartFragment target;

    public QuizStartFragment_ViewBinding(QuizStartFragment target, View source) {
        this.target = target;
        
        target.nextShow = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sqf_next_show, "field 'nextShow'", TextView.class);
        target.priceCost = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sqf_price, "field 'priceCost'", TextView.class);
        // The custom profile view is cast like the TextViews, so the layout element must be a
        // UserImageUnitView.
        target.userImageUnitView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sqf_user, "field 'userImageUnitView'", UserImageUnitView.class);
        target.balance = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sqf_bal, "field 'balance'", TextView.class);
        target.lifeCount = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sqf_life, "field 'lifeCount'", TextView.class);
        target.userName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sqf_user_name, "field 'userName'", TextView.class);
        target.startQuiz = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sqf_start_quiz, "field 'startQuiz'", TextView.class);
        target.signIn = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sqf_login, "field 'signIn'", TextView.class);
        target.invite = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sqf_invite, "field 'invite'", TextView.class);
        target.gameRule = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.game_rules, "field 'gameRule'", TextView.class);
        target.brandText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tip, "field 'brandText'", TextView.class);
        target.logo = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.quiz_logo, "field 'logo'", ImageView.class);
        target.redeemOption = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.redeem_option, "field 'redeemOption'", TextView.class);
        target.lastGameWinners = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.last_game_winners, "field 'lastGameWinners'", TextView.class);
    }

    @Override
    public void unbind() {
        QuizStartFragment target = this.target;
        // A second unbind throws instead of clearing an already cleared fragment.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so the guard above sees it on any later call.
        this.target = null;

        // From here on the fragment's view fields are null, so any code that touches them after
        // onDestroy hits null.
        target.nextShow = null;
        target.priceCost = null;
        target.userImageUnitView = null;
        target.balance = null;
        target.lifeCount = null;
        target.userName = null;
        target.startQuiz = null;
        target.signIn = null;
        target.invite = null;
        target.gameRule = null;
        target.brandText = null;
        target.logo = null;
        target.redeemOption = null;
        target.lastGameWinners = null;

    }
}
