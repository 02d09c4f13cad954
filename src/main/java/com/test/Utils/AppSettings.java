/*
 * Keeps the auth token, guest token, language and a launch counter in static fields that mirror
 * values in AppPrefs preferences. It also builds the common header set for okhttp requests. Each
 * getter reads preferences only while its cached field still holds its unset marker (null, or -1
 * for the counter), then keeps what it read. Each setter commits to preferences before updating
 * its field, so memory and storage stay in step. addRequestHeaders pulls from these getters plus
 * DeviceId, AppInfo and UserSession, so it is the path by which the stored values reach each
 * request.
 */
package com.test.Utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.Request;

/**
 * Tokens, language and launch count, cached in memory and stored in preferences.
 */
public class AppSettings {

    static String userAgentHeader = "User-Agent";
    static String userAgentProperty = "http.agent";

    public static String authorizationHeader = "Authorization";
    public static String guestTokenHeader = "guest_token";
    public static String platformHeader = "platform";
    public static String appVersionHeader = "app_version";

    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    private static String guestToken;
    private static String authToken;

    /**
     * Value getAuthToken falls back to when preferences hold no token, for example right after
     * clearAuthToken.
     */
    private static String defaultAuthToken = "hi";

    public static String getAuthToken() {
        if (authToken != null)
            return authToken;

        authToken = AppPrefs.getPrefs()
                .getString(PrefKeys.authTokenKey, defaultAuthToken);

        return authToken;
    }

    /**
     * -1 marks the counter as not yet loaded; any stored value, including 0, replaces it on the
     * first read.
     */
    private static int appLaunchCount = -1;

    public static void setAppLaunchCount(int appLaunchCount) {
        SharedPreferences.Editor editor = AppPrefs.getPrefs().edit();
        editor.putInt(com.test.Utils.PrefKeys.langFragCountKey, appLaunchCount);
        // commit writes before returning, so the stored count is in place before the cache
        // changes.
        editor.commit();

        AppSettings.appLaunchCount = appLaunchCount;
    }

    public static void setAuthToken(String authToken) {
        SharedPreferences.Editor editor = AppPrefs.getPrefs().edit();
        editor.putString(PrefKeys.authTokenKey, authToken);
        editor.commit();

        AppSettings.authToken = authToken;
    }

    public static void addRequestHeaders(Request.Builder builder) {
        builder.addHeader("Accept", "application/json");
        builder.addHeader("Content-type", "application/json");
        builder.addHeader("Cache-Control", "public, no-cache, no-store");
        builder.addHeader(userAgentHeader, System.getProperty(userAgentProperty));
        // getGuestToken creates and stores a UUID when none exists, so this header never carries
        // an empty token.
        builder.addHeader(guestTokenHeader, getGuestToken());
        builder.addHeader(platformHeader, "and");
        builder.addHeader("did", DeviceId.getDeviceId());
        builder.addHeader(appVersionHeader, AppInfo.getInstance().getVersionCode() + "");
        // The language header is sent under the same key used to store it.
        if (getLanguage() != null) {
            builder.addHeader(com.test.Utils.PrefKeys.langKey, getLanguage());
        }
        // Authorization is added only while UserSession holds a current user; a guest sends no
        // token, even though getAuthToken would return the default.
        if (UserSession.getCurrentUser() != null &&
                getAuthToken() != null) {
            builder.addHeader(authorizationHeader, getAuthToken());
        }
    }


    /**
     * Stays null when no language is stored, so getLanguage rereads preferences on each call until
     * setLanguage supplies one.
     */
    private static String language;

    public static String getLanguage() {

        if (language != null)
            return language;

        language = AppPrefs.getPrefs().getString(com.test.Utils.PrefKeys.langKey, null);
        return language;
    }

    public static void setLanguage(String language) {
        SharedPreferences.Editor prefsEditor = AppPrefs.getPrefs().edit();
        prefsEditor.putString(com.test.Utils.PrefKeys.langKey, language);
        prefsEditor.commit();

        AppSettings.language = language;
    }

    public static int getAppLaunchCount() {
        if (appLaunchCount != -1)
            return appLaunchCount;

        // A counter never stored reads as 0, which GuestPromptHelper treats as the first launch.
        appLaunchCount = AppPrefs.getPrefs().getInt(com.test.Utils.PrefKeys.langFragCountKey, 0);
        return appLaunchCount;
    }

    /**
     * Removes the stored value and the cached one, so getAuthToken gives the default again.
     */
    public static void clearAuthToken() {
        SharedPreferences.Editor editor = AppPrefs.getPrefs().edit();
        editor.remove(PrefKeys.authTokenKey);
        editor.commit();
        authToken = null;
    }

    private static String getGuestToken() {
        if (guestToken != null)
            return guestToken;

        SharedPreferences preferences = AppPrefs.getPrefs();
        guestToken = preferences.getString(PrefKeys.guestIdKey, null);

        // An absent or empty stored id gets a fresh random UUID, saved with apply, which writes in
        // the background; the cached field already holds it, so later calls in this process do not
        // wait on that write.
        if (TextUtils.isEmpty(guestToken)) {
            guestToken = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PrefKeys.guestIdKey, guestToken);
            editor.apply();
        }

        return guestToken;
    }
}
