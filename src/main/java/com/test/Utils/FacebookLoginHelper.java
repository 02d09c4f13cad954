/*
 * Runs the Facebook login flow from an Activity or a Fragment and turns the result into an app
 * login. Both entry points check the network, initialize the Facebook SDK if needed, log out any
 * earlier Facebook session, ask for read permissions and register a callback on the given
 * CallbackManager. On success the token and the user id are stored in preferences. fetchFbProfile
 * then shows a progress dialog, requests the user's Graph profile and passes the token and the
 * profile to UserSession.loginWithCallback. Facebook delivers the login result only once the
 * caller forwards onActivityResult to the same CallbackManager.
 */
package com.test.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.test.Fragments.RhymesFragment;
import com.test.Fragments.SignUpFragment;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper methods for facebook login related stuff. It uses utils and apps analytics internally
 */
public class FacebookLoginHelper {

    private long loginStartTime;
    /**
     * Replaced on each fetchFbProfile call; the Graph callback dismisses whichever dialog this
     * field holds when it runs.
     */
    private ProgressDialog progressDialog;

    /**
     * fbCallback gets SUCCESS once the token is stored, and callback gets FAIL only on a Facebook
     * error; a cancel reaches neither. The profile is fetched only when no user is logged in, and
     * then with no callback.
     */
    public void login(final Activity activity, CallbackManager callbackManager, final ResultCallback fbCallback, final ResultCallback callback, final String message) {
        if (!GeneralUtils.isNetworkAvailable()) {
            Analytics.trackCategory("Fb_no_internet");
            AppUtils.showLongToast("You are offline. Wi-Fi and mobile data are unavailable.");
            return;
        }
        loginStartTime = System.currentTimeMillis();
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(FragmentNavigator.getContext().getApplicationContext());
        }
        LoginManager loginManager = LoginManager.getInstance();
        // Clears any current Facebook token and profile, so the result that arrives belongs to
        // this login.
        loginManager.logOut();
        loginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile", "email", "user_friends"));
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Analytics.trackCategory("Fb_onSuccess");

                AccessToken accessToken = loginResult.getAccessToken();
                SharedPreferences.Editor editor = AppUtils.getPreferences().edit();
                editor.putString(PrefKeys.fbAccessIdKey, accessToken.getToken());
                editor.putString(PrefKeys.fbUserIdKey, accessToken.getUserId());
                // commit writes the token and the user id before fbCallback runs, so the callback
                // can read them from preferences.
                editor.commit();

                if (fbCallback != null) fbCallback.onResult(AppUtils.LoadState.SUCCESS, null);
                if (UserSession.getCurrentUser() == null) {
                    fetchFbProfile(loginResult, activity, null, false);
                }

                // Shows the caller's message and sets the invited-friends flag on the main thread.
                GeneralUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showShortToast(message);
                        AppPrefs.markFbFriendsInvited();

                    }
                });

                RhymesFragment.refreshIfVisible();
            }

            @Override
            public void onCancel() {
                Analytics.trackCategory("fb_on_cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Analytics.trackCategory("fb_on_fail");
                if (callback != null) callback.onResult(AppUtils.LoadState.FAIL, null);
            }
        });
    }

    /**
     * Differs from login in that it always fetches the profile, hands fbCallback on to the server
     * login with fromFragment true, and shows no toast and refreshes no screen.
     */
    public void loginFromFragment(final Fragment fragment, final CallbackManager callbackManager, final ResultCallback fbCallback, final ResultCallback callback) {
        if (!GeneralUtils.isNetworkAvailable()) {
            Analytics.trackCategory("Fb_no_internet");
            AppUtils.showLongToast("You are offline. Wi-Fi and mobile data are unavailable.");
            return;
        }
        loginStartTime = System.currentTimeMillis();
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(FragmentNavigator.getContext().getApplicationContext());
        }
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logOut();
        loginManager.logInWithReadPermissions(fragment, Arrays.asList("public_profile", "email", "user_friends"));
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Analytics.trackCategory("Fb_onSuccess");
                AccessToken accessToken = loginResult.getAccessToken();

                SharedPreferences.Editor editor = AppUtils.getPreferences().edit();
                editor.putString(PrefKeys.fbAccessIdKey, accessToken.getToken());
                editor.putString(PrefKeys.fbUserIdKey, accessToken.getUserId());
                editor.commit();
                // fbCallback is not called here; it is passed through fetchFbProfile to
                // UserSession.loginWithCallback.
                fetchFbProfile(loginResult, fragment.getActivity(), fbCallback, true);
            }

            @Override
            public void onCancel() {
                Analytics.trackCategory("fb_on_cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Analytics.trackCategory("fb_on_fail");
                if (callback != null) callback.onResult(AppUtils.LoadState.FAIL, null);
            }
        });
    }

    /**
     * The context hosts a ProgressDialog, so it has to be an Activity context.
     */
    public void fetchFbProfile(LoginResult loginResult, Context context, final ResultCallback callback, final boolean fromFragment) {
        progressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
            }
        });
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Logging in...");
        progressDialog.show();

        final AccessToken accessToken = loginResult.getAccessToken();
        Bundle parameters = new Bundle();
        // Asks Graph for these profile fields, including a large picture, on the request made with
        // the stored access token.
        parameters.putString("fields", "id,name,first_name,gender,last_name,email,cover,picture.type(large)");
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject userObject, GraphResponse response) {
                JSONObject userData = response.getJSONObject();
                JSONObject jsonData = new JSONObject();

                try {
                    // With no data or a status other than 200, the dialog is dismissed and
                    // loginWithCallback is not reached, so the callback gets no result.
                    if (userData == null || response.getConnection().getResponseCode() != 200) {
                        progressDialog.dismiss();
                        return;
                    }
                } catch (IOException e) {
                    // An IOException while reading the status code is only logged, and the flow
                    // goes on to the login request.
                    e.printStackTrace();
                }
                try {
                    progressDialog.dismiss();
                    jsonData.put("accessToken", accessToken.getToken());
                    jsonData.put("userData", userData);
                    jsonData.put("fromFb", true);
                    // A referral code from a live signup screen is added to userData, which
                    // jsonData already holds, so it reaches the server. It is used only when it is
                    // longer than 5 characters: "AB12" is dropped, but "ABC123" is sent.
                    if (SignUpFragment.instance != null && SignUpFragment.instance.get() != null) {
                        String referCode = SignUpFragment.instance.get().getReferCode();
                        if (!TextUtils.isEmpty(referCode) && referCode.length() > 5)
                            userData.put("invited_by", referCode);
                    }
                    Analytics.trackCategory("sign_server_req");
                    UserSession.loginWithCallback(jsonData, callback, true,fromFragment);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        request.setParameters(parameters);
        // Runs the Graph request asynchronously; onCompleted above handles the response.
        request.executeAsync();
    }
}
