/*
 * Shows one user row: avatar, name, optional user type, a credits line and an invite count, all
 * taken from the "user" object inside a feed JSON item. The views are looked up once in the
 * constructor. bind builds the profile, wires the row click, then fills the text views through
 * bindUser.
 */
package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Fragments.ProfileFragment;
import com.test.Utils.Analytics;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GeneralUtils;
import com.test.Views.UserImageUnitView;
import com.test.model.UserProfile;

import org.json.JSONObject;

public class UserViewHolder extends RecyclerView.ViewHolder {
    private UserImageUnitView userImageView;
    private TextView nameView;
    TextView scoreView, userTypeView, inviteView;

    public UserViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        nameView = (TextView) itemView.findViewById(R.id.article_user_name);
        userImageView = (UserImageUnitView) itemView.findViewById(R.id.user_image);
        scoreView = (TextView) itemView.findViewById(R.id.user_profile_score);
        userTypeView = (TextView) itemView.findViewById(R.id.usertype_tv);
        inviteView = (TextView) itemView.findViewById(R.id.invite_msg);
    }

    /**
     * Each optional view is shown, hidden or cleared on every call, so a recycled row drops values
     * left from its previous user.
     */
    private void bindUser(UserProfile user) {
        this.nameView.setText(user.getName());
        boolean userTypeSet = false;
        if (user.getUt() != null && !TextUtils.isEmpty(user.getUt())) {
            userTypeView.setVisibility(View.VISIBLE);
            userTypeView.setText(user.getUt());
            userTypeSet = true;
        } else {
            userTypeView.setVisibility(View.GONE);
            userTypeSet = false;
        }
        if (user.getCredits() > 0) {
            String scoreString = "";
            // The separator is prefixed only when the user type is shown. With a type and 1200
            // credits, the text is "  • " followed by the bold formatted count and the credits
            // label, rendered by Html.fromHtml.
            if (userTypeSet) {
                scoreString += "  • ";
            }
            scoreString += "<b>" + GeneralUtils.formatCount(user.getCredits()) + "</b>" + itemView.getContext().getString(R.string.parenting_credits);
            scoreView.setText(Html.fromHtml(scoreString));
        } else {
            scoreView.setText("");
        }
        if (user.getReferredCount() > 0) {
            inviteView.setVisibility(View.VISIBLE);
            // The count is turned into a String before formatting, so the resource text receives
            // it as a string argument.
            inviteView.setText(String.format(itemView.getContext().getString(R.string.user_invite_msg), user.getReferredCount() + ""));
        } else {
            inviteView.setVisibility(View.GONE);
        }
    }

    public void bind(final JSONObject json) {

        final UserProfile user = new UserProfile(json.optJSONObject("user"));
        userImageView.bind(user);
        nameView.setText(user.getName());

        // The click reads the captured json. With 'fs' true it logs a search-result event. An
        // empty or missing 'url' then opens the profile screen with the raw user JSON and the user
        // id; otherwise the link is routed.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (json.optBoolean("fs")
                        ) {
                    Analytics.trackSignup("search_result","user","clicked");
                }
                String link = json.optString("url", null);
                if (TextUtils.isEmpty(link)) {
                    FragmentNavigator.replaceFragment(ProfileFragment.newInstance(json.optJSONObject("user"), user.getUserId()), true, true);
                } else {
                    DeepLinkRouter.routeDeepLink(json.optString("url"), null);
                }
            }
        });
        bindUser(user);
    }


}
