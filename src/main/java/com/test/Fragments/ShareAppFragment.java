/*
 * Shows the invite screen. A signed-in user sees their refer code with share and invite actions;
 * anyone else sees only a sign-up button. onClick routes each click by view id to an analytics
 * event, followed by a share intent, a deep link or the sign-up screen. The view is inflated and
 * bound anew on every onCreateView call. While resumed it sets RateUsFragment.ratePromptShown to
 * true; on pause it clears the flag and stops the shared AudioPlayer.
 */
package com.test.Fragments;

import android.app.Fragment;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baby.android.R;
import com.test.Utils.AppConfig;
import com.test.Utils.AppUtils;
import com.test.Utils.Analytics;
import com.test.Utils.AudioPlayer;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.UserSession;
import com.test.Utils.VoicePrompts;
import com.test.Views.BaloBhaiTextView;

public class ShareAppFragment extends BaseFragment implements View.OnClickListener {

    private Unbinder unbinder;
    private View rootView;
    private String source;

    @BindView(R.id.invite_whatsapp_friend)
    CardView whatsapp;
    @BindView(R.id.unique_refer_code)
    FrameLayout shareCode;
    @BindView(R.id.my_invite_code)
    TextView myCode;
    @BindView(R.id.text_share_invite_code)
    TextView textShareCode;
    @BindView(R.id.signup_for_code)
    CardView signUpButton;
    @BindView(R.id.rules)
    BaloBhaiTextView terms;
    @BindView(R.id.pro_invite_tip)
    TextView tips;
    @BindView(R.id.view_dashboard)
    BaloBhaiTextView viewRank;

    /**
     * Returns the fragment typed as android.app.Fragment; the source is handed over through
     * setSource rather than an arguments Bundle.
     */
    public static Fragment newInstance(String source) {

        ShareAppFragment fragment = new ShareAppFragment();
        fragment.setSource(source);
        return fragment;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_share_app, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        whatsapp.setOnClickListener(this);
        shareCode.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        terms.setOnClickListener(this);
        viewRank.setOnClickListener(this);
        // OR-ing in the underline flag keeps the paint flags the text views already carry.
        terms.setPaintFlags(terms.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        viewRank.setPaintFlags(viewRank.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);

        // The two share controls are hidden when no user is signed in, so their cases in onClick
        // are only reached while getCurrentUser() returns a user.
        if(UserSession.getCurrentUser() != null) {
            signUpButton.setVisibility(View.GONE);
            myCode.setText(UserSession.getCurrentUser().getReferCode());
        } else {
            shareCode.setVisibility(View.GONE);
            whatsapp.setVisibility(View.GONE);
            textShareCode.setVisibility(View.GONE);
            signUpButton.setVisibility(View.VISIBLE);
        }
        // The configured tip replaces the layout's own text only when one is set.
        if(AppConfig.inviteTip != null) {
            tips.setText(AppConfig.inviteTip);
        }
        VoicePrompts.playInviteGame();
        Analytics.trackScreen("Invite friends & Win");
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.unique_refer_code:
                Analytics.trackSignup("inv_share", "share", "");
                // The refer code is substituted into the share_text format string; this card sends
                // it through shareAppMessage, and the invite card below uses shareAppText.
                AppUtils.shareAppMessage(String.format(getString(R.string.share_text), UserSession.getCurrentUser().getReferCode()));
                break;
            case R.id.invite_whatsapp_friend:
                Analytics.trackSignup("inv_share", "wa", "");
                AppUtils.shareAppText(String.format(getString(R.string.share_text), UserSession.getCurrentUser().getReferCode()));
                break;
            case R.id.rules:
                Analytics.trackSignup("inv_events", "rules", "");
                DeepLinkRouter.routeDeepLink("/short/5aa29eefd64ee34391816b99", null);
                break;
            case R.id.view_dashboard:
                Analytics.trackSignup("inv_events", "my_rank", "");
                DeepLinkRouter.routeDeepLink("/listofinvitee?t=Invite and Win Dashboard", null);
                break;
            case R.id.signup_for_code:
                Analytics.trackSignup("inv_events", "signup", "");
                FragmentNavigator.showSignUp();
                break;

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The two flag writes bracket the visible period: true while resumed, false from pause on.
        RateUsFragment.ratePromptShown = false;
        AudioPlayer.getInstance().stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        RateUsFragment.ratePromptShown = true;
    }

}
