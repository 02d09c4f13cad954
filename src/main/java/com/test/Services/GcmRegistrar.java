/*
 * Keeps a Google Cloud Messaging registration id for the device and reports it to the app's
 * server. Registration runs on a background AsyncTask and stores the id in shared preferences with
 * the app version code and OS SDK level. Then, on the main thread, it hands off to
 * sendRegistrationToServer, whose server reply decides the stored "sync" flag. The static gcm
 * client and registrationId are shared by every call, and sendRegistrationToServer registers first
 * whenever no id is held in memory. The background tasks, the sync-flag helpers and
 * checkPlayServices read their context from FragmentNavigator.
 */
package com.test.Services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.test.Utils.ApiClient;
import com.test.Utils.AppPrefs;
import com.test.Utils.AppSettings;
import com.test.Utils.Analytics;
import com.test.Utils.AppUtils;
import com.test.Utils.DeviceId;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.ResultCallback;
import com.test.Utils.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmRegistrar {

    /**
     * Shared client used by registerInBackground. init replaces it, and the task creates it lazily
     * if it is still null.
     */
    static GoogleCloudMessaging gcm;
    /**
     * In-memory id written by the registration task and read by sendRegistrationToServer. A null
     * or empty value means registration is still needed.
     */
    private static String registrationId;

    /**
     * Selects the server endpoint in sendRegistrationToServer.
     */
    public enum RegistrationAction {
        Login,
        Logout,
        guest
    }

    static public String getRegistrationId(Context context) {
        final SharedPreferences prefs =   AppPrefs.getPrefs();
        String registrationId = prefs.getString("registration_id", "");
        if (TextUtils.isEmpty(registrationId)) {
            Log.i("GCM", "Registration regId not found.");
            return "";
        }

        // If the app was updated, the existing regId is not guaranteed to work
        // with the new app version.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        // A missing stored version reads as Integer.MIN_VALUE, which cannot match a real version
        // code, so an id saved without versions is treated as absent.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            if (AppUtils.debugLogging) Log.i("GCM", "App version changed.");
            Analytics.trackCategory("app_updated");
            return "";
        }
        // A stored id is also discarded after an OS upgrade, for example when the saved sdkVersion
        // is 27 and the device now reports 28.
        int osVersion = prefs.getInt("sdkVersion", Integer.MIN_VALUE);
        if (osVersion != android.os.Build.VERSION.SDK_INT) {
            if (AppUtils.debugLogging) Log.i("GCM", "Os version changed.");
            return "";
        }

        return registrationId;
    }

    /**
     * Writes the id, both versions and the sync flag in one blocking commit. Every later
     * getRegistrationId call compares against these versions.
     */
    static public void storeRegistrationId(Context context, String regId, Boolean synced) {
        final SharedPreferences prefs = AppPrefs.getPrefs();

        int appVersion = getAppVersion(context);
        int osVersion = android.os.Build.VERSION.SDK_INT;
        Log.i("GCM", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        editor.putInt("sdkVersion", osVersion);
        editor.putBoolean("sync", synced);
        editor.commit();
    }

    static public void registerInBackground(final RegistrationAction action) {
        if (AppUtils.debugLogging) Log.d("GCM", "MainActivity: registerInBackground");
        // Runs on THREAD_POOL_EXECUTOR, so it is not queued behind other AsyncTasks on the default
        // serial executor.
        new AsyncTask() {
            String regId = "";

            @Override
            protected Object doInBackground(Object... params) {
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(FragmentNavigator.getContext());
                        if (gcm == null) {
                            return null;
                        }
                    }
                    // gcm.register blocks on the network, which is why it runs here. Any exception
                    // is swallowed, leaving registrationId at its previous value.
                    registrationId = gcm.register(AppPrefs.appId);
                    // The id is stored as not yet synced. The flag becomes true only after the
                    // server acknowledges it.
                    storeRegistrationId(FragmentNavigator.getContext(), registrationId, false);
                } catch (Exception ex) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object msg) {
                // onPostExecute runs on the main thread after doInBackground, so it sees the id
                // written there. With no id, the sync flag is cleared and nothing is sent.
                if (registrationId == null || registrationId.isEmpty()) {
                    setSyncEnabled(false);
                    return;
                }

                sendRegistration(action);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null, null, null);
    }


    static public void sendRegistrationToServer(final RegistrationAction action, final ResultCallback callback) {
        // Without an id in memory, registration happens first. Its completion calls back here
        // through sendRegistration with the same action.
        if (registrationId == null || registrationId.equals("")) {
            registerInBackground(action);
            return;
        }
        new AsyncTask() {
            String response, apiPath;
            JSONObject requestParams = new JSONObject();

            @Override
            protected Object doInBackground(Object[] params) {
                response = ApiClient.sendRequest(apiPath, 2, requestParams);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (response != null) {
                    if (AppUtils.debugLogging)
                        Log.d("gcm", "reg id  = " + response);
                    JSONObject jsonResp = null;
                    String msc = null;
                        try {
                            jsonResp = new JSONObject(response);
                            msc = jsonResp.optString("msc", "");
                        } catch (JSONException e) {
                            if (AppUtils.debugLogging)
                                e.printStackTrace();
                        }
                    // Only an "msc" of "700" marks the registration as synced. Any other value, a
                    // missing field (read as "") or unparsable JSON (msc stays null) stores false.
                    setSyncEnabled("700".equals(msc));
                } else {
                    if (AppUtils.debugLogging)
                        Log.d("gcm", "share reg id response is null ");
                }
            }

            @Override
            protected void onPreExecute() {
                // Login and Logout each pick an endpoint. guest matches no case and leaves apiPath
                // null. This runs on the main thread before doInBackground reads the path and
                // body.
                switch (action) {
                    case Login:
                        apiPath = "api/v1/loginappbaby";
                        break;
                    case Logout:
                        apiPath = "logout-app";
                        break;
                }
                try {
                    requestParams.put("reg_id", registrationId);
                    requestParams.put("app_ver", getAppVersion(FragmentNavigator.getContext()));
                    requestParams.put("ln", AppSettings.getLanguage());
                    requestParams.put("did", DeviceId.getDeviceId());
                    // user_id is included only when a user session is active.
                    if (UserSession.getCurrentUser() != null) {
                        requestParams.put("user_id", UserSession.getUserId());
                    }
                } catch (JSONException e) {
                    if (AppUtils.debugLogging)
                        e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null, null, null);
    }

    /**
     * Does nothing when FragmentNavigator has no context. The app version is read only for the log
     * line.
     */
    static public void setSyncEnabled(boolean enabled) {
        if (AppUtils.debugLogging) Log.d("gcm", "putSyncGCM: with" + enabled);
        Context context = FragmentNavigator.getContext();
        if (context == null) return;

        final SharedPreferences prefs = AppPrefs.getPrefs();

        int appVersion = getAppVersion(context);
        if (AppUtils.debugLogging) Log.i("GCM", "Saving syncGSM on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sync", enabled);
        editor.commit();

    }

    /**
     * Returns the installed versionCode. Failing to find the app's own package is treated as
     * impossible and rethrown unchecked.
     */
    static public int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    static public void sendRegistration(final RegistrationAction action) {
        sendRegistrationToServer(action, null);
    }

    static public boolean checkPlayServices() {
        // Check if Google Play Services is installed on Device
        // Play Services is needed to handle GCM stuffs
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(FragmentNavigator.getContext());
        // Any result other than SUCCESS yields false without prompting the user, including states
        // the user could resolve.
        if (resultCode != ConnectionResult.SUCCESS)
            return false;

        if (AppUtils.debugLogging) Log.d("GCM", "MainActivity: in checkPlayServices: returning true");
        return true;
    }

    /**
     * Returns false both when no context is set and when the flag has never been stored.
     */
    static public boolean isSyncEnabled() {
        if (AppUtils.debugLogging) Log.d("gcm", "in getSyncGCM");
        if (FragmentNavigator.getContext() == null) {
            if (AppUtils.debugLogging) Log.d("gcm", "getSyncGCM: return false:  context is null");
            return false;
        }
        final SharedPreferences prefs = AppPrefs.getPrefs();
        boolean result = prefs.getBoolean("sync", false);
        if (AppUtils.debugLogging) Log.d("gcm", "getSyncGCM: return " + result);
        return result;
    }

    /**
     * Clearing registrationId forces a fresh registration on each call, and that registration then
     * reports itself with the Login action.
     */
    public void init() {
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(FragmentNavigator.getContext());
            registrationId = null;
            registerInBackground(GcmRegistrar.RegistrationAction.Login);
        } else {
            if (AppUtils.debugLogging) Log.i("GCM", "No valid Google Play Services APK found.");
        }
    }
}
