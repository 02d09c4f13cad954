/*
 * Holds the string keys under which app state is stored in shared preferences, and opens the
 * private preferences file that holds them.
 */
package com.test.Utils;

import android.app.Activity;
import android.content.SharedPreferences;

public class PrefKeys {

//    Declaration of shared preferences keys used in the app.
    public static String firstLaunchKey = "app_launch_first_time";
    public static String isLoggedInKey = "is_logged_in";
    public static String isSignedUpKey = "is_signed_up";
    public static String numberKey = "number";

    public static String loggedInUserKey = "loggedInUser";
    public static String guestIdKey = "guest_id";
    public static String authTokenKey = "auth_token";
    public static String langKey = "lang";
    public static String langFragCountKey = "langFragCount";
    public static String gcmSenderId = "YOUR_GCM_SENDER_ID";
    public static String fbAccessIdKey = "fb_access_id";
    public static String fbUserIdKey = "fb_user_id";


    public static String welcomeTipKey = "welcome_a_tip";
    public static String languageTipKey = "language_selection_tip";
    public static String signupTipKey = "signup_tip";
    public static String editProfileTipKey = "edit_profile_tip";
    public static String inviteTipKey = "invite_win_tip";
    public static String introTipKey = "intro_tip";

    public static String shareOnProfileShownKey = "is_share_on_profile_shown";

    /**
     * Name of the single preferences file; values saved under one name are not read under another.
     */
    private final static String prefsName = "medi_insta";

    /**
     * Uses the navigator's current context, so it fails if no context has been set yet.
     */
    @Deprecated
	public static SharedPreferences getPrefs() {
		return FragmentNavigator.getContext().getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
	}
}
