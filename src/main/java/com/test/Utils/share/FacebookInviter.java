package com.test.Utils.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.test.Utils.FacebookLoginHelper;
import com.test.Utils.FragmentNavigator;

/**
 * Asks the user to connect Facebook with the friends permission. A successful login shows the
 * given message and marks friends as invited (see FacebookLoginHelper), which unlocks locked
 * rhymes. The current activity must hand its results to onActivityResult.
 */
public class FacebookInviter {

    /**
     * Created once and reused, so that results reach the same manager that started the login.
     */
    private static CallbackManager callbackManager;

    public static void invite(String message) {
        Context context = FragmentNavigator.getContext();
        // Only an activity can start the login; with any other context, or none, the invite does
        // nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        new FacebookLoginHelper().login((Activity) context, callbackManager, null, null, message);
    }

    /** Returns true when the result belonged to the Facebook login. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // False until the first invite has created the manager.
        return callbackManager != null && callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
