/*
 * Plays spoken tips from raw audio resources through the shared AudioPlayer, using AppPrefs to
 * remember how often each tip has played. Boolean keys mark a tip as played and integer keys count
 * plays up to a fixed limit. For tips with two recordings, the Hindi clip is chosen only when
 * AppSettings reports the language "hi", and English otherwise, including when no language is set.
 */
package com.test.Utils;

import android.media.MediaPlayer;

import com.baby.android.R;

public class VoicePrompts {

    public static void playWelcomeTone() {
        // The flag is saved right after playback is requested, so the tone is attempted only on
        // the first call.
        if (!AppPrefs.getPrefs().getBoolean(PrefKeys.welcomeTipKey, false)) {
            AudioPlayer.getInstance().playResource(R.raw.welcome_tone, false);
            AppPrefs.saveBoolean(PrefKeys.welcomeTipKey, true);
        }
    }

    public static void playLoginMessage(MediaPlayer.OnCompletionListener listener) {
        // Stored counts 0, 1 and 2 play and bump the value, so the message is heard at most three
        // times; the listener is passed on for playback completion.
        int count = AppPrefs.getPrefs().getInt(PrefKeys.signupTipKey, 0);
        if (count < 3) {
            if (AppSettings.getLanguage() == null || !AppSettings.getLanguage().equals("hi")) {
                AudioPlayer.getInstance().playResourceWithListener(R.raw.login_english, false, listener);
            } else {
                AudioPlayer.getInstance().playResourceWithListener(R.raw.login_hind, false, listener);
            }
            AppPrefs.saveInt(PrefKeys.signupTipKey, count + 1);
        }
    }

    public static void playEditProfile() {
        int count = AppPrefs.getPrefs().getInt(PrefKeys.editProfileTipKey, 0);
        // Plays on the first two calls, counted in editProfileTipKey.
        if (count < 2) {
            int id = R.raw.edit_profile_eng;
            if (AppSettings.getLanguage() != null) {
                String lang = AppSettings.getLanguage();
                // Only "hi" switches to Hindi; "en" and every other code keep the English clip.
                if (!lang.equals("en") && lang.equals("hi")) {
                    id = R.raw.edit_profile_hindi;
                }
            }
            AudioPlayer.getInstance().playResourceWithListener(id, false, null);
            AppPrefs.saveInt(PrefKeys.editProfileTipKey, count + 1);
        }
    }

    public static void playChooseLanguage(MediaPlayer.OnCompletionListener onCompletionListener) {
        // This method only reads languageTipKey and never sets it, so the Hindi prompt plays on
        // every call while the key is false.
        if (!AppPrefs.getPrefs().getBoolean(PrefKeys.languageTipKey, false)) {
            AudioPlayer.getInstance().playResourceWithListener(R.raw.choose_language_hindi, false, onCompletionListener);
        }
    }

    public static void playInviteGame() {
        int count = AppPrefs.getPrefs().getInt(PrefKeys.inviteTipKey, 0);
        // Two plays at most, counted in inviteTipKey, with the same language choice as
        // playEditProfile.
        if (count < 2) {
            int id = R.raw.invite_game_eng;
            if (AppSettings.getLanguage() != null) {
                String lang = AppSettings.getLanguage();
                if (!lang.equals("en") && lang.equals("hi")) {
                    id = R.raw.invite_game_hindi;
                }
            }
            AudioPlayer.getInstance().playResourceWithListener(id, false, null);
            AppPrefs.saveInt(PrefKeys.inviteTipKey, count + 1);
        }
    }

    public static void playIntro() {
        // Once only: introTipKey is set right after the first playback request.
        if (!AppPrefs.getPrefs().getBoolean(PrefKeys.introTipKey, false)) {
            int id = R.raw.intro_english;
            if (AppSettings.getLanguage() != null) {
                String lang = AppSettings.getLanguage();
                if (!lang.equals("en") && lang.equals("hi")) {
                    id = R.raw.intro_hindi;
                }
            }
            AudioPlayer.getInstance().playResourceWithListener(id, false, null);
            AppPrefs.saveBoolean(PrefKeys.introTipKey, true);
        }
    }
}
