package com.test.Utils;

import android.text.TextUtils;

import com.test.Fragments.LanguageSelectionFragment;

/**
 * Shows the language prompt only to guests during their first launches.
 */
public class GuestPromptHelper {

    public static boolean handleGuestPrompt(String userId) {

        int launchCount = AppSettings.getAppLaunchCount();

        // From the third counted launch on, the language step is marked done and never shown
        // again.
        if (launchCount >= 3) {
            AppPrefs.saveBoolean(PrefKeys.languageTipKey, true);
            return false;
        }

        if (!TextUtils.isEmpty(userId))
            return false;

        // Only launches that show the prompt are counted, so a user with an id never moves the
        // counter.
        AppSettings.setAppLaunchCount(launchCount + 1);

        FragmentNavigator.replaceFragment(new LanguageSelectionFragment(), true, true);

        return true;
    }
}
