/*
 * Builds a shareable profile card for the current user and offers ways to post a screenshot of it.
 * onCreateView inflates and binds the layout on every call. Only when a user is signed in does it
 * fill the background, avatar, headline and three counters and wire the icons; otherwise the
 * layout is returned as inflated, with no listeners. Each share listener passes the capture_view
 * region, with the app share text plus a language-dependent profile line, to
 * AppUtils.shareScreenshot; the download icon saves that region to the gallery instead.
 */
package com.test.Fragments;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baby.android.R;
import com.test.Utils.AppSettings;
import com.test.Utils.AppUtils;
import com.test.Utils.Analytics;
import com.test.Utils.GeneralUtils;
import com.test.Utils.ImageLoader;
import com.test.Utils.UserSession;
import com.test.Views.UserImageUnitView;
import com.test.model.UserProfile;

public class ShareableFragment extends BaseFragment {
    Unbinder unbinder;

    /**
     * Every icon click goes through here, so all share events use the same tracker call with an
     * empty second argument.
     */
    private void trackShareEvent(String eventLabel) {
        Analytics.trackShareable(eventLabel, "");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.sharable, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        Analytics.trackScreen("Sharable-v1");

        if (UserSession.getCurrentUser() != null) {
            UserProfile profile = UserSession.getCurrentUser();
            String currentLangSession = AppSettings.getLanguage();
            String shareText;
            // The share text is chosen by the language: "hi" gets the Hindi text and any other
            // value, or none chosen yet, gets the English text.
            if ("hi".equals(currentLangSession)) {
                shareText = "\nKidCircle पर मेरी प्रोफ़ाइल चेक करें www.kidcircle.example/profile/" + profile.getUserId();
            } else {
                shareText = "\nCheckout my profile on KidCircle www.kidcircle.example/profile/" + profile.getUserId();
            }

            // Without a profile background URL the layout's default image is left in place.
            if (profile.getProfileBg() != null) {
                ImageLoader.loadImageFromUrl(profile.getProfileBg(), backgroundImage);
            }

            userImageUnitView.bind(profile);

            headlineText.setText(profile.getAchText());

            // Views use < 1, so a negative count hides that row too; shorts and credits hide only
            // on exactly zero, and shown values go through formatCount.
            if (profile.getTviews() < 1) {
                viewsCountLL.setVisibility(View.GONE);
            } else {
                userViews.setText(GeneralUtils.formatCount(profile.getTviews()));
            }
            if (profile.getSc() == 0) {
                shortCountLL.setVisibility(View.GONE);
            } else {
                userShortCount.setText(GeneralUtils.formatCount(profile.getSc()));
            }
            if (profile.getCredits() == 0) {
                creditCountLL.setVisibility(View.GONE);
            } else {
                userCredits.setText(GeneralUtils.formatCount(profile.getCredits()));
            }
            // Each social icon is hidden when its app's package is not installed, so its handler
            // fires only when that app is present; download and share are not hidden here.
            if (!AppUtils.isPackageAvailable("com.instagram.android")) {
                instagramIcon.setVisibility(View.GONE);
            }
            if (!AppUtils.isPackageAvailable("com.facebook.katana")) {
                facebookIcon.setVisibility(View.GONE);
            }
            if (!AppUtils.isPackageAvailable("com.whatsapp")) {
                whatsappIcon.setVisibility(View.GONE);
            }


            facebookIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackShareEvent("Facebook");
                    // The bottom bar is hidden so it stays out of the screenshot, then shown again
                    // once shareScreenshot returns.
                    rootView.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                    AppUtils.shareScreenshot(UserSession.getCurrentUser().getUserId(), "u", rootView.findViewById(R.id.capture_view), getString(R.string.app_share_text) + (shareText), "facebook", getActivity());
                    rootView.findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                }
            });

            instagramIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackShareEvent("Insta");
                    // Same hide, capture and restore order as the icon above, with a different app
                    // name argument.
                    rootView.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                    AppUtils.shareScreenshot(UserSession.getCurrentUser().getUserId(), "u", rootView.findViewById(R.id.capture_view), getString(R.string.app_share_text) + (shareText), "instagram", getActivity());
                    rootView.findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                }
            });

            downloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackShareEvent("Download");
                    // Saves the same capture_view region the share paths use, with the bottom bar
                    // left as it is.
                    AppUtils.saveToGallery((rootView.findViewById(R.id.capture_view)));
                }
            });

            // Passing null as the app name leaves the target choice to shareScreenshot; this
            // handler and the next do not hide the bottom bar first.
            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackShareEvent("Share");
                    AppUtils.shareScreenshot(UserSession.getCurrentUser().getUserId(), "u", rootView.findViewById(R.id.capture_view), getString(R.string.app_share_text) + (shareText), null, getActivity());
                }
            });

            whatsappIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackShareEvent("Whatsapp");
                    AppUtils.shareScreenshot(UserSession.getCurrentUser().getUserId(), "u", rootView.findViewById(R.id.capture_view), getString(R.string.app_share_text) + (shareText), "whatsapp", getActivity());
                }
            });

        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the view fields bound by the latest onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The fields below are set by ButterKnife.bind in onCreateView and nulled by unbind in
     * onDestroy, so they are valid only in between.
     */
    @BindView(R.id.background_image)
    ImageView backgroundImage;

    /**
     * Each counter has a container row, hidden by the zero checks, and a text view for the
     * formatted value.
     */
    @BindView(R.id.credit_count_ll)
    LinearLayout creditCountLL;
    @BindView(R.id.user_credits)
    TextView userCredits;

    @BindView(R.id.short_count_ll)
    LinearLayout shortCountLL;
    @BindView(R.id.user_shorts)
    TextView userShortCount;

    @BindView(R.id.views_count_ll)
    LinearLayout viewsCountLL;
    @BindView(R.id.user_views)
    TextView userViews;

    @BindView(R.id.user_headline)
    TextView headlineText;

    @BindView(R.id.user_image)
    UserImageUnitView userImageUnitView;

    @BindView(R.id.facebook_image_view)
    ImageView facebookIcon;

    @BindView(R.id.instagram_image_view)
    ImageView instagramIcon;

    @BindView(R.id.download)
    ImageView downloadIcon;

    @BindView(R.id.share)
    ImageView shareIcon;

    @BindView(R.id.whatsapp)
    FloatingActionButton whatsappIcon;
}
