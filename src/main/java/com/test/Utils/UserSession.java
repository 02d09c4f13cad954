/*
 * Holds the signed-in user and the feature switch state in static fields. It also runs login,
 * profile refresh, session restore and logout against the server. User JSON from a login reply or
 * a profile fetch passes through updateUser into currentUser, and saveUser also stores it in
 * preferences. restoreSession reads the stored user back at startup and refreshes it with
 * fetchUserProfile. Two pairs of sets, local overrides and remote flags, feed isFeatureEnabled and
 * isRemoteFeatureEnabled. Logout clears the user, the stored login keys and the auth token only
 * after the server call reports success.
 */
package com.test.Utils;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.test.Activities.BaseActivity;
import com.test.Services.GcmRegistrar;
import com.test.Utils.events.EventBus;
import com.test.database.LiveUserCounter;
import com.test.model.UserProfile;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSession {

    /**
     * Null until updateUser runs and again after a successful logout; AppSettings and the feature
     * checks take null to mean nobody is signed in.
     */
    public static UserProfile getCurrentUser() {
        return currentUser;
    }

    /**
     * The remote sets are private and changed only here and in setRemoteDisabled, which keeps a
     * feature in at most one of them.
     */
    public static void setRemoteEnabled(String feature) {
        remoteEnabled.add(feature);
        remoteDisabled.remove(feature);
    }

    /**
     * direction is added as given, and a feature not yet counted starts from 0; for example, calls
     * with 1, 1 and -1 leave a count of 1.
     */
    public static void incrementCounter(String feature, int direction) {
        int counter = counters.containsKey(feature) ? counters.get(feature) : 0;
        counter += direction;
        counters.put(feature, counter);
    }

    /**
     * Replaces currentUser without writing preferences; saveUser is the variant that also stores
     * the JSON.
     */
    public static void updateUser(JSONObject userJson) {

        if (userJson == null) {
            return;
        }

        currentUser = UserProfile.fromJson(userJson);

        /**
         * Register again for the login when sync is turned off.
         * */
        if (!com.test.Services.GcmRegistrar.isSyncEnabled()) {

            GcmRegistrar.sendRegistration(GcmRegistrar.RegistrationAction.Login);
        }
    }

    /**
     * Only forwards to runLoginTask; isSignUp becomes the task's fromSource, which is sent to
     * analytics as text.
     */
    public static void loginWithCallback(JSONObject jsonObject, ResultCallback callback, boolean isSignUp, boolean shouldCloseOnSuccess) {
        runLoginTask(jsonObject, callback, isSignUp, shouldCloseOnSuccess);
    }

    /**
     * setEnabledOverride and setDisabledOverride keep the two local sets disjoint, so at most one
     * of the first two rules can match; a feature in neither set yields useFallback.
     */
    public static boolean isFeatureEnabled(String setting, boolean useFallback) {

        /**
         * Never enable local settings if a user is not signed in.
         * */
        if (getCurrentUser() == null)
            return false;

        /**
         * Enable if present in local override list and not disabled.
         * */
        if (enabledOverrides.contains(setting)
                && !disabledOverrides.contains(setting))
            return true;

        /**
         * Disable if present in local override list and not enabled.
         * */
        if (disabledOverrides.contains(setting)
                && !enabledOverrides.contains(setting))
            return false;

        /**
         * Otherwise use the fallback value.
         * */
        if (useFallback)
            return true;
        else
            return false;
    }

    /**
     * A convenience method for accessing the id of a user.
     * This method does not perform any null checks required.
     * */
    public static String getUserId() {
        return currentUser.getUserId();
    }

    public static void setRemoteDisabled(String feature) {
        remoteEnabled.remove(feature);
        remoteDisabled.add(feature);
    }

    /**
     * currentUser is updated before the JSON is written under loggedInUserKey, where
     * restoreSession looks for it.
     */
    public static void saveUser(JSONObject userJson) {

        if (userJson == null)
            return;

        updateUser(userJson);

        SharedPreferences preferences = PrefKeys.getPrefs();

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PrefKeys.loggedInUserKey);
        editor.commit();

        // The raw JSON text is stored rather than the parsed profile, so restoreSession can hand
        // it to updateUser again.
        editor.putString(PrefKeys.loggedInUserKey, userJson.toString());
        editor.commit();

    }

    /**
     * new String[0] is passed as the whole varargs array, so params inside the task is a String[]
     * and the cast in doInBackground succeeds. The thread pool executor lets the task run
     * alongside other AsyncTasks rather than behind them on the serial default.
     */
    public static void runLoginTask(JSONObject jsonObject, ResultCallback callback,
                                    boolean isSignUp, boolean shouldCloseOnSuccess) {
        LoginTask loginTask = new LoginTask(jsonObject, callback, isSignUp, shouldCloseOnSuccess);
        loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Same rules as isFeatureEnabled, applied to the remoteEnabled and remoteDisabled sets.
     */
    public static boolean isRemoteFeatureEnabled(String setting, boolean useFallback) {

        /**
         * Never enable remote settings if a user is not signed in.
         * */
        if (getCurrentUser() == null)
            return false;

        /**
         * Enable if present in remote override list and not disabled.
         * */
        if (remoteEnabled.contains(setting)
                && !remoteDisabled.contains(setting))
            return true;

        /**
         * Disable if present in remote override list and not enabled.
         * */
        if (remoteDisabled.contains(setting)
                && !remoteEnabled.contains(setting))
            return false;

        /**
         * Otherwise use the fallback value.
         * */
        if (useFallback)
            return true;
        else
            return false;
    }

    /**
     * Null when no user is signed in.
     */
    public static String getUserName() {
        String userName = null;

        if (currentUser != null) {
            userName = currentUser.getName();
        }
        return userName;
    }

    /**
     * Keeps the local override sets disjoint, as the remote setters do for theirs.
     */
    public static void setEnabledOverride(String feature) {
        enabledOverrides.add(feature);
        disabledOverrides.remove(feature);
    }

    /**
     * Only runs when the logged-in flag is set; the saved user is restored first so that
     * getUserId in fetchUserProfile has a user.
     */
    public static void restoreSession() {

        SharedPreferences p = com.test.Utils.PrefKeys.getPrefs();
        boolean isLogin = p.getBoolean(com.test.Utils.PrefKeys.isLoggedInKey, false);
        boolean isSignUp = p.getBoolean(com.test.Utils.PrefKeys.isSignedUpKey, false);
        if (!isLogin) {
            return;
        }
        String userJson = p.getString(com.test.Utils.PrefKeys.loggedInUserKey, null);
        android.util.Log.i(android.content.ContentValues.TAG, "onStartLoginUser");
        // A missing stored user, or JSON that fails to parse, leaves the session empty even though
        // the logged-in flag is set.
        if (userJson != null) {
            try {
                updateUser(new JSONObject(userJson));
                fetchUserProfile();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setDisabledOverride(String feature) {
        enabledOverrides.remove(feature);
        disabledOverrides.add(feature);
    }

    /**
     * Widens the stored Integer to long; a feature never counted reads as 0.
     */
    public static long getCounter(String id) {
        if (counters == null)
            return 0;

        if (counters.containsKey(id)) {
            return counters.get(id);
        }

        return 0;
    }

    /**
     * fetch user profile data from server
     * */
    public static void fetchUserProfile() {
        // The request URL is profileUrl followed by the current user's id.
        com.test.Utils.ApiClient.getAsync(com.test.Utils.ApiEndpoints.profileUrl + com.test.Utils.UserSession.getUserId(), new com.test.Utils.ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.i(ContentValues.TAG, "onNetworkRequestSuccess");
                    String msc = jsonObject.optString("msc", "");
                    // Only a reply whose msc is "700" and that carries a user object replaces the
                    // stored user; any other reply leaves it as it is.
                    if (msc.equals("700")) {
                        if (jsonObject.has("data")) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            JSONObject userJson = data.optJSONObject("user");
                            if (userJson != null)
                                saveUser(userJson);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors are ignored, so the user restored from preferences stays current.
            @Override
            public void onError(int statusCode, Exception e) {
            }
        });
    }

    /**
     * Local state is cleared only in the callback when the result is SUCCESS; otherwise the user
     * stays signed in and sees a toast.
     */
    public static void logout() {

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(AppUtils.LoadState loadState, Object object) {
                if (loadState.equals(AppUtils.LoadState.SUCCESS)) {
                    currentUser = null;
                    // Removing the logged-in flag makes restoreSession return early on the next
                    // start; isSignedUpKey is left in place.
                    PrefKeys.getPrefs().edit().remove(PrefKeys.isLoggedInKey).remove(PrefKeys.loggedInUserKey).commit();
                    AppPrefs.clearFeedbackIds();
                    AppSettings.clearAuthToken();
                    // currentUser and the token are cleared before these events, so their
                    // listeners already see no user.
                    EventBus.getInstance().post(UiIds.LOGOUT_COMPLETE);
                    EventBus.getInstance().post(UiIds.SESSION_CLEARED);
                    AppConfig.fetchRemoteConfig();
                } else {
                    AppUtils.showShortToast("Unable to logout, try again");
                }
            }
        };
        String logoutUrl = com.test.Utils.ApiEndpoints.logoutUrl;
        // The logout request body is an empty JSON object.
        JSONObject requestObject = new JSONObject();
        com.test.network.ShortPostTask feedPostTask = new com.test.network.ShortPostTask(logoutUrl, requestObject, callback);
        feedPostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null, null});
    }

    // instance of current logged-in user
    public static UserProfile currentUser;

    private static HashSet<String> enabledOverrides = new HashSet<>();
    /**
     * Per-feature counts, written only by incrementCounter and not reset on logout.
     */
    private static HashMap<String, Integer> counters = new HashMap<>();
    private static HashSet<String> remoteEnabled = new HashSet<>();
    private static HashSet<String> remoteDisabled = new HashSet<>();
    private static HashSet<String> disabledOverrides = new HashSet<>();

    /**
     * Posts the login or sign-up JSON to signupUrl in the background, then handles the reply in
     * onPostExecute. An msc of "700" stores the login flags and the user, updates the session and
     * notifies listeners; "600" and any other code show a toast.
     */
    protected static class LoginTask extends StringAsyncTask {

        JSONObject response;
        JSONObject requestBody;
        String responseBody;
        ResultCallback callback;
        boolean fromSource, closeOnSuccess, success = false;
        String message;

        public LoginTask(JSONObject jsonObject, ResultCallback callback, boolean fromSource,
                         boolean closeOnSuccess) {
            this.requestBody = jsonObject;
            this.callback = callback;
            this.fromSource = fromSource;
            this.closeOnSuccess = closeOnSuccess;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackgroundStrings(String... params) {
            // With a null body no language is added, and null is what gets posted.
            if (requestBody != null) {
                try {
                    // The language is sent under "ln" with each login request.
                    requestBody.put("ln", AppSettings.getLanguage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The response text is kept in a field for handleLoginResponse; the Void return
            // carries nothing.
            this.responseBody = ApiClient.postJsonWithFlag(ApiEndpoints.signupUrl, requestBody, true);

            return null;
        }


        /**
         * Reached through onPostExecute, which AsyncTask runs on the main thread; that is why it
         * can show toasts and press back directly.
         */
        protected void handleLoginResponse(Void result) {

            if (AppUtils.debugLogging)
                Log.d(LogTags.apiTag, " :" + responseBody);

            if (!TextUtils.isEmpty(responseBody)) {
                try {
                    response = new JSONObject(responseBody);
                    if (response != null) {
                        String msc = response.optString("msc", "");
                        if ("700".equals(msc)) {
                            success = true;
                            SharedPreferences preferences = PrefKeys.getPrefs();
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean(PrefKeys.isSignedUpKey, true);
                            editor.putBoolean(PrefKeys.isLoggedInKey, true);
                            JSONObject responseData = response.optJSONObject("data");
                            if (responseData != null && responseData.has("user")) {
                                JSONObject userJson = responseData.optJSONObject("user");
                                editor.putString(PrefKeys.loggedInUserKey, userJson.toString());
                                editor.apply();

                                // This comes before updateUser, whose GcmRegistrar.isSyncEnabled
                                // check decides whether a Login registration is sent.
                                GcmRegistrar.setSyncEnabled(false);
                                updateUser(userJson);
                                // getAuthToken gives the stored token, or the default when none is
                                // stored.
                                LiveUserCounter.getInstance().signInWithToken(AppSettings.getAuthToken());

                                EventBus.getInstance().post(UiIds.LOGIN_SUCCESS);

                                message = response.optString("msg");

                                if (callback != null) {
                                    // The callback hears SUCCESS only when the reply includes a
                                    // user object.
                                    callback.onResult(AppUtils.LoadState.SUCCESS, null);
                                }
                                // The data flag "signup" decides whether the success is recorded
                                // as a sign-up or a login.
                                if (responseData.optBoolean("signup")) {
                                    Analytics.trackSignUpStatus(true, "" + fromSource);
                                } else {
                                    Analytics.trackLogin(true, "" + fromSource);
                                }
                            }
                            // The screen is closed only when the current context is a BaseActivity
                            // that reports itself active.
                            if (closeOnSuccess && FragmentNavigator.getContext() instanceof BaseActivity && ((BaseActivity) FragmentNavigator.getContext()).isActive()) {
                                ((BaseActivity) FragmentNavigator.getContext()).onBackPressed();
                            }

                            AppConfig.fetchRemoteConfig();

                            if (responseData != null && !TextUtils.isEmpty(responseData.optString("msg")))
                                AppUtils.showLongToast(responseData.optString("msg"));

                            // An afp value of true in data opens the profile editor.
                            if(responseData != null && responseData.optBoolean("afp", false))
                                FragmentNavigator.showEditProfile(true);

                        } else if ("600".equals(msc)) {
                            success = false;
                            // Shows the server's msg, or a default text when it is absent, and
                            // records a failed login with that message.
                            message = response.optString("msg", "Something went wrong try again");
                            Toast.makeText(FragmentNavigator.getContext(), message, Toast.LENGTH_LONG).show();
                            Analytics.trackLogin(false, message);
                        } else {
                            // Any other msc shows a generic toast and records no analytics.
                            Toast.makeText(FragmentNavigator.getContext(), "Something went wrong, Try again", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null or empty body is recorded as a failed sign-up.
                Analytics.trackSignUpStatus(false, "response empty");
                Toast.makeText(FragmentNavigator.getContext(), "Something went wrong, Try again.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Casts the varargs back to String[]; this works because runLoginTask passes a
            // String[] as the whole argument array.
            return doInBackgroundStrings((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is always null; the handler works from the responseBody field instead.
            handleLoginResponse((Void) result);
        }
    }

}
