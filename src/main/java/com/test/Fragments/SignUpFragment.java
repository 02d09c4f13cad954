/*
 * Collects name, email, password, phone and referral code for email sign-up, or, after a toggle,
 * email and password for sign-in, and also offers Facebook login. Both paths hand a wrapper from
 * createResultCallback to UserSession or FacebookLoginHelper; on success the wrapper hides the
 * keyboard and reports SUCCESS to the callback given in newInstance. A static weak reference
 * exposes the live instance. The resume, pause and stop hooks switch the window's soft-input mode
 * and the UiIds.signUpActive flag while the screen is shown.
 */
package com.test.Fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.facebook.CallbackManager;
import com.test.Utils.AppSettings;
import com.test.Utils.AppUtils;
import com.test.Utils.UiIds;
import com.test.Utils.Analytics;
import com.test.Utils.AudioPlayer;
import com.test.Utils.FacebookLoginHelper;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GeneralUtils;
import com.test.Utils.ResultCallback;
import com.test.Utils.UserSession;
import com.test.Utils.VoicePrompts;
import com.test.Views.CustomTextUnitView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFragment extends BaseFragment {
    /**
     * Set on each onCreateView and cleared in onDestroy; being weak, it does not keep the fragment
     * from being collected.
     */
    public static WeakReference<SignUpFragment> instance;

    private View rootView;
    private EditText emailField;
    private EditText nameField;
    private EditText passwordField;
    private EditText phoneField;
    private EditText referCodeField;
    /**
     * False means sign-up, where the name is required and the phone is sent; true means sign-in,
     * where those fields are hidden and not required. The sign-in text flips it.
     */
    private boolean signInMode=false;
    private TextView fbFundedTitle;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment SignUpFragment.
     */
    public static Fragment newInstance(ResultCallback callback) {
        SignUpFragment fragment = new SignUpFragment();
        fragment.setCallback(callback);
        return fragment;
    }

    public SignUpFragment() {
        // Required empty public constructor
    }

    /**
     * Back is always allowed; leaving with no logged-in user is only recorded in analytics.
     */
    @Override
    public Boolean canGoBack() {
        if(UserSession.getCurrentUser() == null) {
            Analytics.trackCategory("Sign_back_w/o_login");
        }
        return true;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    ResultCallback callback;

    /**
     * Each call returns a new wrapper; states other than SUCCESS are ignored, so the outer
     * callback only ever hears SUCCESS, with a null result.
     */
    ResultCallback createResultCallback() {
        return new ResultCallback() {
            @Override
            public void onResult(AppUtils.LoadState state, Object result) {
                if (state.equals(AppUtils.LoadState.SUCCESS)) {
                    // Hide the keyboard for these fields in case the
                    // screen is used as an overlay.
                    AppUtils.hideKeyboard(emailField);
                    AppUtils.hideKeyboard(nameField);
                    AppUtils.hideKeyboard(passwordField);
                    if (SignUpFragment.this.callback != null) {
                        SignUpFragment.this.callback.onResult(AppUtils.LoadState.SUCCESS, null);
                    }
                }
            }
        };
    }

    /**
     * Checks run in the order name, phone, email, password, and the first failing check shows a
     * toast and returns. A phone that is non-empty but not 10 characters long shows its toast
     * without returning. Email and name are trimmed; the password is not.
     */
    private void signUp() {
        Analytics.trackCategory("sign_bt_clicked");
        String email = emailField.getText().toString();
        String name = nameField.getText().toString();
        String password = passwordField.getText().toString();
        String phone = phoneField.getText().toString();
        TextUtils.isDigitsOnly(phone);

        email = email.trim();
        name = name.trim();

        // In sign up mode the name is required.
        if (TextUtils.isEmpty(name) && !signInMode) {
            Analytics.trackSignup("Sign_Button","in_valid_name","fail");
            AppUtils.showLongToast(getString(R.string.enter_full_name));
            return;
        }else{
            if (!signInMode ) {
                if(!TextUtils.isEmpty(phone)&& phone.length()!=10){
                    AppUtils.showLongToast(getString(R.string.enter_10digit));
                }
            }

        }

        // The email must be non-empty and pass AppUtils.isValidEmail.
        if (TextUtils.isEmpty(email) || !AppUtils.isValidEmail(email)  ) {
            Analytics.trackSignup("Sign_Button","in_valid_email","fail");
            AppUtils.showLongToast(getString(R.string.enter_valid_email));
            return;
        }else{
            if (TextUtils.isEmpty(password) ) {
                Analytics.trackSignup("Sign_Button","in_valid_password","fail");
                AppUtils.showLongToast(getString(R.string.enter_password));
                return;
            }else{
                // The fields go under userData inside a top-level object whose fromFb is false.
                String  referCode= referCodeField.getText().toString();
                Analytics.trackSignup("Sign_Button","validation_complete","pass");
                JSONObject object = new JSONObject();
                JSONObject userData = new JSONObject();
                try {
                    object.put("fromFb", false);
                    userData.put("email", email);
                    userData.put("name", name);
                    userData.put("password", password);
                    // The code is sent as invited_by only when it is longer than 5 characters; for
                    // example, a 5-character code is left out.
                    if(!TextUtils.isEmpty(referCode)&&referCode.length()>5) {
                        userData.put("invited_by", referCode);
                    }
                    // In sign-in mode only the phone is left out; the name is still sent, and may
                    // be empty.
                    if(!signInMode)
                    {
                        userData.put("mobileNumber", phone);
                    }
                    object.put("userData", userData);
                    UserSession.loginWithCallback(object, createResultCallback(), false,true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Relies on callbackManager, which onCreateView creates before wiring the button that calls
     * this.
     */
    private void startFacebookLogin() {
        new FacebookLoginHelper().loginFromFragment(this,callbackManager,createResultCallback(),null);
    }

    public String getReferCode() {
        return referCodeField.getText().toString();
    }

    /**
     * Created once per inflation; onActivityResult forwards every result to it, so it has to exist
     * before the Facebook result returns.
     */
    private CallbackManager callbackManager;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { // forward to the facebook callback manager
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance=new WeakReference<SignUpFragment>(this);
        Analytics.trackScreen("Sign UP");
        setHasOptionsMenu(true);
        // As in the player screen, the inflated view is kept and, on later calls, only detached
        // from its old parent and returned.
        if (rootView == null) {
            rootView =  inflater.inflate(R.layout.sign_up_fragment, container, false);
            CustomTextUnitView signInButton = (CustomTextUnitView) rootView.findViewById(R.id.sign_up_button);
            final TextView  signInText = (TextView)rootView.findViewById(R.id.sign_in);
            nameField = (EditText) rootView.findViewById(R.id.name);
            emailField = (EditText) rootView.findViewById(R.id.email);
            passwordField = (EditText) rootView.findViewById(R.id.password);
            phoneField = (EditText) rootView.findViewById(R.id.phone_number);
            referCodeField = (EditText) rootView.findViewById(R.id.refer_code);
            fbFundedTitle = (TextView) rootView.findViewById(R.id.fb_funded_title);
            fbFundedTitle.setText(Html.fromHtml(getString(R.string.funded_by_facebook_s_fbstart)));

            CustomTextUnitView titleTextView = (CustomTextUnitView) rootView.findViewById(R.id.title_signup);
            CustomTextUnitView fbTextView = (CustomTextUnitView) rootView.findViewById(R.id.fb_sign_text);

            titleTextView.setCustomTypeFace("fonts/ballobhai.ttf");
            fbTextView.setCustomTypeFace("fonts/ballobhai.ttf");
            nameField.setTypeface(Typeface.createFromAsset(FragmentNavigator.getContext().getAssets(), "fonts/ballobhai.ttf"));
            emailField.setTypeface(Typeface.createFromAsset(FragmentNavigator.getContext().getAssets(), "fonts/ballobhai.ttf"));
            passwordField.setTypeface(Typeface.createFromAsset(FragmentNavigator.getContext().getAssets(), "fonts/ballobhai.ttf"));
            referCodeField.setTypeface(Typeface.createFromAsset(FragmentNavigator.getContext().getAssets(), "fonts/ballobhai.ttf"));
            phoneField.setTypeface(Typeface.createFromAsset(FragmentNavigator.getContext().getAssets(), "fonts/ballobhai.ttf"));

            titleTextView.setCustomTypeFace("fonts/ballobhai.ttf");
            signInButton.setTypeface(Typeface.createFromAsset(FragmentNavigator.getContext().getAssets(), "fonts/ballobhai.ttf"));

            callbackManager = CallbackManager.Factory.create();
            RelativeLayout facebookButton=(RelativeLayout) rootView.findViewById(R.id.btnFB);
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackCategory("Fb_Clicked");
                    startFacebookLogin();
                }
            });
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        signUp();
                }
            });



            // Half a second after inflation, a login voice prompt plays, then a second clip chosen
            // by the AppSettings language; both steps check isAdded, so nothing starts once the
            // fragment is detached.
            GeneralUtils.runOnMainDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    VoicePrompts.playLoginMessage(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (!isAdded()) {
                                return;
                            }
                            if (AppSettings.getLanguage()!=null && AppSettings.getLanguage().equals("hi")) {
                                AudioPlayer.getInstance().playResourceWithListener(R.raw.login_english, false, null);
                            } else {
                                AudioPlayer.getInstance().playResourceWithListener(R.raw.login_hind, false, null);
                            }
                        }
                    });
                }
            }, 500);


            // Switches between the two modes by hiding or showing the name, phone and referral
            // fields and swapping both labels.
            signInText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(signInMode){
                        nameField.setVisibility(View.VISIBLE);
                        phoneField.setVisibility(View.VISIBLE);
                        referCodeField.setVisibility(View.VISIBLE);
                        signInButton.setText(R.string.sign_up);
                        signInText.setText(R.string.already_have_account);
                        signInMode=false;
                    }else{
                        nameField.setVisibility(View.GONE);
                        phoneField.setVisibility(View.GONE);
                        referCodeField.setVisibility(View.GONE);
                        signInButton.setText(R.string.sign_in);
                        signInText.setText(R.string.create_account);
                        signInMode=true;
                    }
                }
            });
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance=null;
    }

    /**
     * Stops any prompt audio and restores resize mode, undoing the pan mode set in onResume.
     */
    @Override
    public void onPause() {
        UiIds.signUpActive=false;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        AudioPlayer.getInstance().stop();
        super.onPause();
    }


    /**
     * With pan mode, the window shifts instead of resizing when the keyboard opens over these
     * fields.
     */
    @Override
    public void onResume() {
        UiIds.signUpActive=true;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onResume();
    }

    /**
     * Repeats the resize reset already done in onPause.
     */
    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
