package com.test.Utils;

/**
 * Event codes posted on the app's EventBus. Where a poster and its listener name one event
 * differently, both names hold the same code (here, and in UiIds).
 */
public class EventCodes {
    /**
     * A new code must not reuse a value unless it is meant as an alias, because a listener for
     * either name gets both posts.
     */
    public static final int FEED_EVENT = 1;
    public static final int STOP_VIDEO = 2;
    public static final int VIDEO_DATA = 3;
    public static final int VIDEO_STARTED = 4;
    /** Args: adapter position of the item to play. */
    public static final int PLAY_VIDEO_AT_POSITION = 6;
    /** Posted when the shorts list stops scrolling, with the first fully visible position. */
    public static final int SCROLL_POSITION = PLAY_VIDEO_AT_POSITION;
    public static final int SHORTS_REFRESH = 8;
    public static final int SHORTS_RESET = 9;
    /** Args: true to close the floating menu. */
    public static final int MENU_CLOSE = 10;
    /** Posted with true when a video starts playing, which closes the floating menu. */
    public static final int VIDEO_PLAYING = MENU_CLOSE;
    public static final int DRAWER_ITEM_CLICKED = 11;
    /** Args: user id, tab position (1 shorts, 2 videos, 3 questions, 4 saved items). */
    public static final int STATUS_PROFILE_ICON_SELECTED = 12;
    public static final int PROFILE_UPDATED = 13;
    public static final int LANGUAGE_CHANGED = 14;
    public static final int QUESTION_TEXT_CHANGED = 15;
    /** A posted article refreshes the shorts feed. */
    public static final int ARTICLE_POSTED = SHORTS_REFRESH;
    /** Posted when the remote ui_rules (short and question texts) arrive. */
    public static final int UI_RULES_UPDATED = QUESTION_TEXT_CHANGED;
    /** Args: request code, album list, camera album id, videos album, photos album, all-items album. */
    public static final int ALBUMS_LOADED = 18;
    public static final int IMAGES_LOADED = 19;
    public static final int RHYME_SAVED = 20;
    public static final int LOGIN_SUCCESS = 21;
    public static final int LOGOUT_COMPLETE = 22;
    public static final int SESSION_CLEARED = 23;
}
