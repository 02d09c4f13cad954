/*
 * Lobby screen for a live quiz. It shows the signed-in user's name, balance and lives, the next
 * show and prize labels held by QuizStateManager, and branding and a start button driven by values
 * in the realtime database. The root view is inflated, bound and wired once per fragment instance
 * and reused by later onCreateView calls, so the database listeners are registered once while the
 * user section is refreshed every time. When the StartQuiz value turns true, a signed-in user is
 * taken straight to QuizFragment. A tune plays from resume to pause.
 */
package com.test.manager;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baby.android.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.test.Fragments.BaseFragment;
import com.test.Fragments.QuizFragment;
import com.test.Fragments.RateUsFragment;
import com.test.Fragments.RedeemFragment;
import com.test.Utils.AppUtils;
import com.test.Utils.AudioPlayer;
import com.test.Utils.Analytics;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.ImageLoader;
import com.test.Utils.UserSession;
import com.test.Views.UserImageUnitView;
import com.test.database.LiveUserCounter;

public class QuizStartFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Public fields filled by ButterKnife and cleared in onDestroy rather than onDestroyView,
     * because the bound root view outlives a single view cycle.
     */
    @BindView(R.id.sqf_next_show)
    public TextView nextShow;
    @BindView(R.id.sqf_price)
    public TextView priceCost;
    @BindView(R.id.sqf_user)
    public UserImageUnitView userImageUnitView;
    @BindView(R.id.sqf_bal)
    public TextView balance;
    @BindView(R.id.sqf_life)
    public TextView lifeCount;
    @BindView(R.id.sqf_user_name)
    public TextView userName;
    @BindView(R.id.sqf_start_quiz)
    public TextView startQuiz;
    @BindView(R.id.sqf_login)
    public TextView signIn;
    @BindView(R.id.sqf_invite)
    public TextView invite;
    @BindView(R.id.game_rules)
    public TextView gameRule;
    @BindView(R.id.tip)
    public TextView brandText;
    @BindView(R.id.quiz_logo)
    public ImageView logo;
    @BindView(R.id.redeem_option)
    public TextView redeemOption;
    @BindView(R.id.last_game_winners)
    public TextView lastGameWinners;
    /**
     * Inflated once; later onCreateView calls return this same view.
     */
    private View rootView;
    private Unbinder unbinder;
    private boolean quizAvailable;

    private void loadBranding() {
        // addValueEventListener reports the current value and then every change, so the logo
        // follows the database node while the listener is attached.
        LiveUserCounter.getInstance().getDatabase().child("BrandLogo").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    // Callbacks can arrive while the fragment is not attached; the update is
                    // skipped then.
                    if(!isAdded()){
                        return;
                    }
                    // Only a String value is used as an image URL; any other value is ignored.
                    if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof String) {
                        ImageLoader.loadImageFromUrl((String) dataSnapshot.getValue(), QuizStartFragment.this.logo);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        LiveUserCounter.getInstance().getDatabase().child("BrandText").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    if(!isAdded()){
                        return;
                    }
                    if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof String) {
                        QuizStartFragment.this.brandText.setText((String) dataSnapshot.getValue());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void refreshUserState() {
        // When signed in, the profile, balance and lives are shown and sign-in is hidden; when
        // signed out, the reverse.
        if (UserSession.getCurrentUser() != null) {
            signIn.setVisibility(View.GONE);
            userImageUnitView.setVisibility(View.VISIBLE);
            balance.setVisibility(View.VISIBLE);
            lifeCount.setVisibility(View.VISIBLE);
            userName.setVisibility(View.VISIBLE);
            userImageUnitView.bind(UserSession.getCurrentUser());
            userName.setText(UserSession.getCurrentUser().getName());
            balance.setText("₹" + UserSession.getCurrentUser().getBalance());
            // Concatenating with an empty string produces a String, so setText takes it as text
            // instead of treating the int as a string resource id.
            lifeCount.setText("" + UserSession.getCurrentUser().getLifeCount());
            // For example, a balance of 0 hides the redeem option and any positive balance shows
            // it.
            if (UserSession.getCurrentUser().getBalance() > 0) {
                redeemOption.setVisibility(View.VISIBLE);
            } else {
                redeemOption.setVisibility(View.GONE);
            }
        } else {
            signIn.setVisibility(View.VISIBLE);
            userImageUnitView.setVisibility(View.GONE);
            balance.setVisibility(View.GONE);
            lifeCount.setVisibility(View.GONE);
            userName.setVisibility(View.GONE);
        }
    }

    private void listenStartQuiz() {
        LiveUserCounter.getInstance().getDatabase().child("StartQuiz").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    if(!isAdded()){
                        return;
                    }
                    // The value is cast to Boolean, so the node must hold a boolean or be absent.
                    // True shows the start button, sends a signed-in user directly to QuizFragment
                    // and sets the shared ready flag to false.
                    if (dataSnapshot.getValue() != null && (Boolean) dataSnapshot.getValue()) {
                        QuizStartFragment.this.startQuiz.setVisibility(View.VISIBLE);
                        if (UserSession.getCurrentUser() != null) {
                            FragmentNavigator.replaceFragment(new QuizFragment(), true, true);
                        }
                        QuizStateManager.getInstance().setReady(false);
                    } else {
                        // A false or missing value hides the start button.
                        QuizStartFragment.this.startQuiz.setVisibility(View.GONE);
                        QuizStartFragment.this.quizAvailable = false;
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the invite and rules buttons set a link for the routing at the end; every other
        // branch returns before it, including unknown ids.
        String link = null;
        if (view.getId() == R.id.sqf_invite) {
            link = "/short/5ba31d4fd64ee32951573239";
        } else if (view.getId() == R.id.sqf_login) {
            FragmentNavigator.showSignUp();
            return;
        } else if (view.getId() == R.id.sqf_start_quiz) {
            // Starting needs a signed-in user; otherwise the sign-up screen opens with a toast.
            if(UserSession.getCurrentUser() == null){
                FragmentNavigator.showSignUp();
                AppUtils.showLongToast(getString(R.string.login_to_play_quiz));
                return;
            }
            FragmentNavigator.replaceFragment(new QuizFragment(), true, true);
            return;
        } else if (view.getId() == R.id.game_rules) {
            Analytics.trackSignup("quz_events", "rules", "");
            link = "/short/5aa29eefd64ee34391816b99";
        } else if (view.getId() == R.id.redeem_option) {
            FragmentNavigator.replaceFragment(new RedeemFragment(), true, true);
            return;
        } else if (view.getId() == R.id.last_game_winners) {
            FragmentNavigator.showCustomPage("/api/v1/custom/lquizw", getString(R.string.last_game_winners));
            return;
        } else {
            return;
        }
        DeepLinkRouter.routeDeepLink(link, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RateUsFragment.ratePromptShown = true;
        Analytics.trackScreen("Quiz Start Fragment");
        // The first call inflates, binds and wires everything. Later calls reuse the root,
        // detaching it from its old parent first, because Android throws when a view that already
        // has a parent is added to another.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.start_quiz_fragment, container, false);
            this.unbinder = ButterKnife.bind(this, this.rootView);
            startQuiz.setOnClickListener(this);
            signIn.setOnClickListener(this);
            invite.setOnClickListener(this);
            gameRule.setOnClickListener(this);
            redeemOption.setOnClickListener(this);
            lastGameWinners.setOnClickListener(this);
            gameRule.setPaintFlags(gameRule.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // Makes sure the shared quiz state exists before its labels are read
            QuizStateManager.getInstance();
            // The labels are read only at first creation, so later changes to them appear only in
            // a new fragment instance.
            this.nextShow.setText(QuizStateManager.nextShowLabel);
            this.priceCost.setText(QuizStateManager.priceLabel);
            listenStartQuiz();
            loadBranding();
        } else if (this.rootView.getParent() != null) {
            ((ViewManager) this.rootView.getParent()).removeView(this.rootView);
        }
        // Runs on every call, so a sign-in made elsewhere shows when the user returns.
        refreshUserState();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        AudioPlayer.getInstance().stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tune starts on every resume and stops on every pause, so it plays only while the
        // screen is in the foreground.
        AudioPlayer.getInstance().playResource(R.raw.tune, true);
    }
}
