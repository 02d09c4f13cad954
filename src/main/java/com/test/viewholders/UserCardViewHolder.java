/*
 * Card that invites the user to create content. It shows "txt" next to the current user's picture;
 * on tap it follows "url" when present, otherwise it opens the create-content screen.
 */
package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baby.android.R;
import com.test.Fragments.CreateContentFragment;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.UserSession;
import com.test.Views.CustomTextUnitView;
import com.test.Views.UserImageUnitView;
import com.test.model.UserProfile;

import org.json.JSONObject;

public class UserCardViewHolder extends RecyclerView.ViewHolder {

    private CustomTextUnitView titleView;
    private UserImageUnitView userImageView;

    public UserCardViewHolder(View itemView) {
        super(itemView);

        titleView = (CustomTextUnitView) itemView.findViewById(R.id.cc_title);
        userImageView = (UserImageUnitView) itemView.findViewById(R.id.cc_user_image);
    }

    public void bind(final JSONObject object) {

        titleView.setText(object.optString("txt"));

        UserProfile user = UserSession.getCurrentUser();
        // With no signed-in user, the card shows a placeholder profile built from an empty JSON
        // object and given a fixed name.
        if(user == null) {
            user = new UserProfile(new JSONObject());
            user.setName("Example App");
        }
        userImageView.bind(user);

        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The null fallback makes this check true only when "url" is present. An empty url
                // string still goes to the router.
                if(object.optString("url", null) != null) {
                    DeepLinkRouter.routeDeepLink(object.optString("url"), null);
                } else {
                    FragmentNavigator.replaceFragment(new CreateContentFragment(), true, true);
                }
            }
        });
    }
}
