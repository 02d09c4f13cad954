/*
 * Lets the user pick English or Hindi, applies the choice to the app's resource locale at once,
 * and saves and submits it. A tap on either language highlights it and calls submitLanguage
 * straight away. The submit button repeats that submission with whatever was last chosen. For a
 * signed-in user the code is sent to the profile endpoint, and the screen closes and
 * LaunchActivity restarts only when that request succeeds; otherwise both happen immediately. A
 * voice prompt plays a second after the view is created, and audio stops when the fragment pauses.
 */
package com.test.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baby.android.R;
import com.test.Activities.LaunchActivity;
import com.test.Utils.Analytics;
import com.test.Utils.ApiEndpoints;
import com.test.Utils.AppSettings;
import com.test.Utils.AppUtils;
import com.test.Utils.AudioPlayer;
import com.test.Utils.EventCodes;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GeneralUtils;
import com.test.Utils.ResultCallback;
import com.test.Utils.UserSession;
import com.test.Utils.VoicePrompts;
import com.test.Utils.events.EventBus;
import com.test.Services.GcmRegistrar;
import com.test.network.ShortPostTask;
import com.test.Views.BaloBhaiTextView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageSelectionFragment extends BaseFragment {

    private BaloBhaiTextView englishButton;
    private BaloBhaiTextView hindiButton;
    private BaloBhaiTextView submitButton;
    /**
     * Either "en" or "hi" once a language button is tapped; null until then.
     */
    String selectedLanguage;
    private View rootView;


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_language_selection, container, false);
        englishButton = (BaloBhaiTextView) rootView.findViewById(R.id.english);
        hindiButton = (BaloBhaiTextView) rootView.findViewById(R.id.hindi);
        submitButton = (BaloBhaiTextView) rootView.findViewById(R.id.lang_submit);

        Analytics.trackScreen("Language Selection");

        // Highlights this button and resets the other, then applies and submits the choice without
        // waiting for the submit button.
        englishButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                englishButton.setBackgroundResource(R.drawable.yellow_bg_circular);
                hindiButton.setBackgroundResource(R.drawable.round_rect_white_24dp);
                selectedLanguage = "en";
                setAppLocale(selectedLanguage);
                submitLanguage();

            }
        });

        hindiButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                hindiButton.setBackgroundResource(R.drawable.yellow_bg_circular);
                englishButton.setBackgroundResource(R.drawable.round_rect_white_24dp);
                selectedLanguage = "hi";
                setAppLocale(selectedLanguage);
                submitLanguage();
            }
        });

        // After a one-second delay, plays the choose-language voice prompt and, when it ends, the
        // English recording. Each step is skipped if the fragment has been detached by then.
        GeneralUtils.runOnMainDelayed(new Runnable() {
            @Override public void run() {
                if (!isAdded()) {
                    return;
                }
                VoicePrompts.playChooseLanguage(new MediaPlayer.OnCompletionListener() {
                    @Override public void onCompletion(MediaPlayer mediaPlayer) {
                        if (!isAdded()) {
                            return;
                        }
                        AudioPlayer.getInstance().playResourceWithListener(R.raw.choose_language_eng, false, null);
                    }
                });
            }
        }, 1000);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                submitLanguage();
            }
        });


        return rootView;
    }

    /**
     * If no language has been tapped yet, selectedLanguage is null, and JSONObject.put with a null
     * value leaves the "ln" key out of the body.
     */
    private void submitLanguage() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("ln", selectedLanguage);
            jsonBody.put("reg_id", GcmRegistrar.getRegistrationId(FragmentNavigator.getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (UserSession.getCurrentUser() != null) {
            // The language code is stored through setLanguage on both branches, before the
            // request, so it is saved even if the profile update fails.
            AppSettings.setLanguage(selectedLanguage);
            ShortPostTask.post(ApiEndpoints.editProfileUrl, jsonBody, createUpdateCallback(), true);
        } else {
            AppSettings.setLanguage(selectedLanguage);
            getActivity().onBackPressed();
            restartLaunchActivity();
        }
        // Analytics and the LANGUAGE_CHANGED event fire as soon as the request is started, without
        // waiting for its result.
        Analytics.trackSignup("lang", selectedLanguage, "");

        EventBus.getInstance().post(EventCodes.LANGUAGE_CHANGED);

    }

    /**
     * Stops any voice prompt still playing once the screen is no longer in front.
     */
    @Override public void onPause() {
        super.onPause();
        AudioPlayer.getInstance().stop();
    }

    /**
     * Changes the locale on the navigator context's Resources, so strings loaded afterwards
     * resolve in the new language. It does nothing when no context is available.
     */
    public static void setAppLocale(String localeCode) {
        if (FragmentNavigator.getContext() == null) return;
        Locale locale = new Locale(localeCode);
        Resources res = FragmentNavigator.getContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);

        com.xinlan.imageeditlibrary.editimage.h.f.a(localeCode);
    }

    /**
     * Opens LaunchActivity and, when the navigator's context is an Activity, recreates it so its
     * views are rebuilt under the updated configuration.
     */
    private void restartLaunchActivity() {
        startActivity(new Intent(FragmentNavigator.getContext(), LaunchActivity.class));
        if (FragmentNavigator.getContext() instanceof Activity) {
            ((Activity) FragmentNavigator.getContext()).recreate();
        }


    }
    /**
     * Handles the profile-update response. Results that arrive after the fragment is detached are
     * dropped.
     */
    private ResultCallback createUpdateCallback() {
        return new ResultCallback() {

            @Override public void onResult(AppUtils.LoadState state, Object data) {
                if (!isAdded()) {
                    return;
                }
                if (getActivity() == null) {
                    return;
                }
                // On success the returned "data" object replaces the saved user. The screen then
                // closes and LaunchActivity restarts even if the body was empty or failed to
                // parse. FAIL only shows a toast and leaves the screen open, and other states do
                // nothing.
                if (state.equals(AppUtils.LoadState.SUCCESS)) {
                    if (data != null) {
                        String response = (String) data;
                        try {
                            JSONObject json = new JSONObject(response);
                            UserSession.saveUser(json.optJSONObject("data"));
                            EventBus.getInstance().post(EventCodes.PROFILE_UPDATED);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    getActivity().onBackPressed();
                    restartLaunchActivity();

                } else if (state.equals(AppUtils.LoadState.FAIL)) {
                    AppUtils.showShortToast(getResources().getString(R.string.profile_not_updated));
                }

            }
        };
    }
}
