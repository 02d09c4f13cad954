/*
 * Binds the navigation drawer's header row to the current user session. bind first clears the logo
 * image and the name, then picks a layout: the logged-in one when UserSession.currentUser is set,
 * otherwise the logged-out one. The logged-in path hides the logo and fills the name and a credit
 * line, and it shows the avatar, cover and overlay only for a non-empty image URL. The logged-out
 * path shows the app logo and hides and empties the user views.
 */
package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baby.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.test.Utils.GeneralUtils;
import com.test.Utils.ImageLoader;
import com.test.Utils.UserSession;
import com.test.Views.BaloBhaiTextView;

import org.json.JSONObject;

/**
 * Views are looked up once in the constructor and rewritten on each bind, because the holder is
 * reused.
 */
public class DrawerHeaderViewHolder extends RecyclerView.ViewHolder{

    SimpleDraweeView drawerImage;
    SimpleDraweeView userImage,userImageCover;
    BaloBhaiTextView userNameText;
    TextView scoreText;
    View transparentOverlay;

    public DrawerHeaderViewHolder(View itemView) {
        super(itemView);
        drawerImage = (SimpleDraweeView) itemView.findViewById(R.id.drawer_image);
        userImage = (SimpleDraweeView) itemView.findViewById(R.id.drawer_user_image);
        userImageCover = (SimpleDraweeView) itemView.findViewById(R.id.drawer_user_image_cover);
        userNameText = (BaloBhaiTextView) itemView.findViewById(R.id.drawer_user_name);
        scoreText = (TextView) itemView.findViewById(R.id.user_profile_score);
        transparentOverlay = itemView.findViewById(R.id.dt_transparent);
    }


    private void bindLoggedInState() {

        drawerImage.setVisibility(View.GONE);

        // The three user views are made visible only here, so when the image URL is empty they
        // keep the visibility they already had. The same URL feeds both the avatar and the cover.
        if(!TextUtils.isEmpty(UserSession.getCurrentUser().getImage())){
            userImageCover.setVisibility(View.VISIBLE);
            userImage.setVisibility(View.VISIBLE);
            transparentOverlay.setVisibility(View.VISIBLE);
            ImageLoader.setImageFromUrl(userImage, UserSession.getCurrentUser().getImage());
            ImageLoader.setImageFromUrl(userImageCover, UserSession.getCurrentUser().getImage());
        }
        userNameText.setText(UserSession.getUserName());
        // A credit count of zero or below leaves the score empty. Otherwise the formatted count is
        // wrapped in bold tags and followed by the localized credits label, then parsed as HTML.
        scoreText.setText(UserSession.getCurrentUser().getCredits() > 0
                ? Html.fromHtml("<b>" + GeneralUtils.formatCount(UserSession.getCurrentUser().getCredits()) + "</b>" + itemView.getContext().getString(R.string.parenting_credits)) : "");
    }

    private void bindLoggedOutState() {
        drawerImage.setVisibility(View.VISIBLE);
        // Clearing both bitmaps keeps a previous user's picture from staying in the hidden views.
        userImageCover.setImageBitmap(null);
        userImage.setImageBitmap(null);
        userImageCover.setVisibility(View.GONE);
        userImage.setVisibility(View.GONE);
        transparentOverlay.setVisibility(View.GONE);
        scoreText.setText("");
        ImageLoader.setResourceImage(drawerImage,R.drawable.logo_baby);
    }

    public void bind(JSONObject data) {

        // The name is cleared here and never set on the logged-out path, so a signed-out header
        // always shows an empty name.
        drawerImage.setImageBitmap(null);
        userNameText.setText("");

        // bindLoggedInState reads getCurrentUser() several times and relies on this check that the
        // current user is not null.
        if(UserSession.currentUser != null){
            bindLoggedInState();
        } else bindLoggedOutState();
    }
}
