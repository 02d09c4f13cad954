/*
 * Binds a UserProfile, built from the item's "user" object, into a profile header: name, cover
 * image, about, blog, user type, credits, badge, a link shown to curators for marking the user,
 * and the tab buttons. bind fills most views and calls bindHeader partway through and bindButtons
 * at the end. bindButtons shows the fourth tab only when the profile belongs to the signed-in
 * user. onClick reads the user field set by the latest bind and bolds the chosen tab through
 * selectTab.
 */
package com.test.viewholders;

import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.test.Utils.AppUtils;
import com.test.Utils.EventCodes;
import com.test.Utils.events.EventBus;
import com.test.Utils.text.TextFormatter;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GeneralUtils;
import com.test.Utils.ImageLoader;
import com.test.Utils.UserSession;
import com.test.Views.BaloBhaiTextView;
import com.test.Views.UserImageUnitView;
import com.test.model.UserProfile;

import org.json.JSONObject;

/**
 * Profile header with up to four tab buttons. A tap posts STATUS_PROFILE_ICON_SELECTED with the user id and the tab
 * number.
 */
public class UserProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    SimpleDraweeView coverImage;
    BaloBhaiTextView userName;
    private TextView about, blog;
    private UserImageUnitView userUnitView;
    private SimpleDraweeView badgeImage;
    private TextView score, badgeText;
    private TextView firstButton, secondButton, thirdButton, fourthButton;
    private LinearLayout buttonLayout;
    /**
     * This view comes from the same id as score, so bindHeader and bind write to one TextView and
     * the later write in bind wins.
     */
    TextView credits;
    View transparentOverlay;
    private TextView userType;
    private View divider;
    private TextView markUser;

    /**
     * Set on every bind and read at click time by onClick and the mark-user listener, so both act
     * for the profile bound most recently.
     */
    UserProfile user;

    private void bindHeader(UserProfile user) {
        // The cover and its overlay are only made visible here. Nothing in this method hides them.
        if (!TextUtils.isEmpty(user.getImage())) {
            coverImage.setVisibility(View.VISIBLE);
            transparentOverlay.setVisibility(View.VISIBLE);
            ImageLoader.setImageFromUrl(coverImage, user.getImage());
        }

        userName.setText(user.getName());
        if (user.getCredits() > 0) {
            // The formatted count is wrapped in <b> and parsed by Html.fromHtml so that only the
            // number is bold. bind later replaces this text because score is the same view.
            credits.setText(Html.fromHtml("<b>" + GeneralUtils.formatCount(user.getCredits()) + "</b> Parenting Credits"));
        }
        else {
            credits.setText("");
        }
    }

    private void bindButtons(UserProfile user) {
        // All four buttons share this holder as their listener, and onClick tells them apart by
        // view id.
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        fourthButton.setOnClickListener(this);

        // The profile counts as the viewer's own only when a user is signed in and the ids are
        // equal. The weight sum follows the number of visible buttons, 4 or 3.
        if (UserSession.getCurrentUser() != null && user.getUserId().equals(UserSession.getUserId())) {
            fourthButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            buttonLayout.setWeightSum(4f);
        }
        else {
            fourthButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            buttonLayout.setWeightSum(3f);
        }
    }

    /**
     * One tab is made bold and the other three normal. A value outside 1 to 4 changes nothing.
     */
    private void selectTab(int tab) {
        switch (tab) {
            case 1:
                firstButton.setTypeface(null, Typeface.BOLD);
                secondButton.setTypeface(null, Typeface.NORMAL);
                thirdButton.setTypeface(null, Typeface.NORMAL);
                fourthButton.setTypeface(null, Typeface.NORMAL);
                break;

            case 2:
                firstButton.setTypeface(null, Typeface.NORMAL);
                secondButton.setTypeface(null, Typeface.BOLD);
                thirdButton.setTypeface(null, Typeface.NORMAL);
                fourthButton.setTypeface(null, Typeface.NORMAL);
                break;

            case 3:
                firstButton.setTypeface(null, Typeface.NORMAL);
                secondButton.setTypeface(null, Typeface.NORMAL);
                thirdButton.setTypeface(null, Typeface.BOLD);
                fourthButton.setTypeface(null, Typeface.NORMAL);
                break;

            case 4:
                firstButton.setTypeface(null, Typeface.NORMAL);
                secondButton.setTypeface(null, Typeface.NORMAL);
                thirdButton.setTypeface(null, Typeface.NORMAL);
                fourthButton.setTypeface(null, Typeface.BOLD);
                break;

        }
    }

    public UserProfileViewHolder(View view) {
        super(view);

        badgeImage = (SimpleDraweeView) view.findViewById(R.id.user_profile_badge_image);
        userUnitView = (UserImageUnitView) view.findViewById(R.id.pf_user_unit_view);
        score = (TextView) view.findViewById(R.id.user_profile_score);
        badgeText = (TextView) view.findViewById(R.id.user_profile_badge_text);
        about = (TextView) view.findViewById(R.id.user_profile_about);
        blog = (TextView) view.findViewById(R.id.user_blog);
        firstButton = (TextView) view.findViewById(R.id.phf_button1);
        secondButton = (TextView) view.findViewById(R.id.phf_button2);
        thirdButton = (TextView) view.findViewById(R.id.phf_button3);
        fourthButton = (TextView) view.findViewById(R.id.phf_button4);
        coverImage = (SimpleDraweeView) view.findViewById(R.id.profile_user_image_cover);
        userName = (BaloBhaiTextView) view.findViewById(R.id.drawer_user_name);
        credits = (TextView) view.findViewById(R.id.user_profile_score);
        transparentOverlay = view.findViewById(R.id.dt_transparent);
        divider = view.findViewById(R.id.btn_3_4_divider);
        buttonLayout = (LinearLayout) view.findViewById(R.id.vButtons);
        userType = (TextView) view.findViewById(R.id.usertype_tv);
        markUser = (TextView) view.findViewById(R.id.mark_user);

        // Blog links are drawn in white, using the color resolved from FragmentNavigator's
        // context.
        blog.setLinkTextColor(android.support.v4.content.ContextCompat.getColor(FragmentNavigator.getContext(),R.color.white));
        // Tab 1 is bold at construction. bind never calls selectTab, so a recycled holder keeps
        // the tab chosen last.
        selectTab(1);
    }

    public void bind(JSONObject userObject) {
        user = new UserProfile(userObject.optJSONObject("user"));
        // Without a signed-in user, the viewer is treated as not a curator.
        boolean isCurator = (UserSession.getCurrentUser() != null) ? UserSession.getCurrentUser().isCurator() : false;
        // The first button's text is replaced only when the count is positive; otherwise it keeps
        // its layout text or the text from an earlier bind. For example, a count of 12 gives "( "
        // plus the formatted 12 plus " ) " and the shorts string.
        if (user.getSc() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("( ")
                    .append(GeneralUtils.formatCount(user.getSc()))
                    .append(" ) ")
                    .append(itemView.getContext().getString(R.string.shorts_camel_case));
            firstButton.setText(sb);
        }

        // The link is only made visible here; bind never hides it.
        if(isCurator){
            markUser.setVisibility(View.VISIBLE);
        }
        markUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path is built from the user id at click time and opened as a custom page
                // titled "Mark the user".
                String path = "api/v1/usertypes/"+user.getUserId();
                FragmentNavigator.showCustomPage(path, "Mark the user");
            }
        });

        if (!TextUtils.isEmpty(user.getAbout())) {
            about.setVisibility(View.VISIBLE);
            about.setText(TextFormatter.format(user.getAbout(), new char[10]));
        } else {
            about.setVisibility(View.GONE);
        }

        // Links are turned into clickable text even when the about view is hidden.
        AppUtils.linkifyLinks(about);
        bindHeader(user);
        if (!TextUtils.isEmpty(user.getBlog())) {
            blog.setVisibility(View.VISIBLE);
            blog.setText(user.getBlog());
        } else {
            blog.setVisibility(View.GONE);
        }

        userUnitView.bind(user);
        boolean hasUserType = false;
        if(user.getUt() != null && !TextUtils.isEmpty(user.getUt())){
            hasUserType = true;
            userType.setVisibility(View.VISIBLE);
            userType.setText(user.getUt());
        }else {
            userType.setVisibility(View.GONE);
        }

        // With a user type shown, a bullet separator comes first. For example, 250 credits become
        // "  • <b>" plus the formatted 250, then "</b>" and the parenting_credits string.
        if (user.getCredits() > 0) {
            StringBuilder builder = new StringBuilder();
            if(hasUserType){
                builder.append("  \u2022 ");
            }
            builder.append("<b>")
                    .append(GeneralUtils.formatCount(user.getCredits()))
                    .append("</b>")
                    .append(itemView.getContext().getString(R.string.parenting_credits));

            // This replaces the text bindHeader wrote, since credits and score are the same view.
            score.setText(Html.fromHtml(builder.toString()));
        }
        else {
            score.setText("");
        }

        // With no badge URL, the image is cleared so a recycled holder does not keep another
        // user's badge.
        if (user.getBadgeUrl() != null) {
            badgeImage.setImageURI(Uri.parse(user.getBadgeUrl()));
        } else {
            badgeImage.setImageBitmap(null);
        }

        // bindButtons runs last, after the user field and all other views are set.
        bindButtons(user);
    }

    @Override
    public void onClick(View v) {
        // Each button posts the user id with its tab number, 1 to 4, and then bolds that tab.
        // Other ids are ignored.
        switch (v.getId()) {
            case R.id.phf_button1:
                EventBus.getInstance().post(EventCodes.STATUS_PROFILE_ICON_SELECTED,new Object[]{user.getUserId(), 1});
                selectTab(1);
                break;

            case R.id.phf_button2:
                EventBus.getInstance().post(EventCodes.STATUS_PROFILE_ICON_SELECTED,new Object[]{user.getUserId(), 2});
                selectTab(2);
                break;

            case R.id.phf_button3:
                EventBus.getInstance().post(EventCodes.STATUS_PROFILE_ICON_SELECTED,new Object[]{user.getUserId(), 3});
                selectTab(3);
                break;

            case R.id.phf_button4:
                EventBus.getInstance().post(EventCodes.STATUS_PROFILE_ICON_SELECTED,new Object[]{user.getUserId(), 4});
                selectTab(4);
                break;
        }
    }
}
