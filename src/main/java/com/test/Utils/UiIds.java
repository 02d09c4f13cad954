package com.test.Utils;

/**
 * Screen state flags, and event codes under the names their posters use; each code is the
 * same value as in EventCodes, so a post reaches the listener of the EventCodes name.
 */
public class UiIds {
    /**
     * Aliases only. Changing a value here without EventCodes would split poster from listener.
     */
    public static final int DRAWER_ITEM_CLICKED = EventCodes.DRAWER_ITEM_CLICKED;
    public static final int MEDIA_BUCKETS_LOADED = EventCodes.ALBUMS_LOADED;
    public static final int OFFLINE_RHYME_SAVED = EventCodes.RHYME_SAVED;
    public static final int LOGIN_SUCCESS = EventCodes.LOGIN_SUCCESS;
    public static final int LOGOUT_COMPLETE = EventCodes.LOGOUT_COMPLETE;
    public static final int SESSION_CLEARED = EventCodes.SESSION_CLEARED;

    /** Set once the quiz-creation screen has been shown. */
    public static boolean createQuizVisible;
    /** Set once the quiz screen has been shown. */
    public static boolean quizScreenShown;
    /** True while the sign-up screen is resumed. */
    public static boolean signUpActive;
}
