/*
 * Sends Google Analytics hits from static helpers that all share one lazily created Tracker.
 * getTracker builds that tracker on first use from the context FragmentNavigator supplies, and
 * every track method fetches it before sending. Each method maps its arguments onto a screen view
 * or onto an event's category, action and label, several of them with fixed strings. Several
 * methods return early on null or empty input, so no hit is sent for it. Debug lines go to logcat
 * only while AppUtils.debugLogging is true.
 */
package com.test.Utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics {

    /**
     * Created once by getTracker and then reused for every hit; nothing here clears it.
     */
    private static Tracker tracker;

    /**
     * Synchronized so that concurrent first calls create only one tracker; every later call
     * returns that same instance.
     */
    public static synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.
                    getInstance(FragmentNavigator.getContext()).newTracker("UA-XXXXXXXX-X");
        }
        return tracker;
    }


    public static void trackScreen(String screen) {
        if (screen == null || "".equals(screen)) {
            return;
        }

        if (AppUtils.debugLogging) {
            Log.d("EventTrack", " pageviewed: page = " + screen);
        }

        Tracker t = getTracker();
        // The screen name is stored on the tracker itself, so it stays attached to later hits
        // until another screen name replaces it.
        t.setScreenName(screen);
        t.send(new HitBuilders.AppViewBuilder().build());

    }


    /**
     * The category fills both category and label, and page becomes the action: ("menu", "home")
     * sends category "menu", action "home", label "menu". Returns without sending when page is
     * null or empty.
     */
    public static void trackEvent(String category, String page) {
        if (page == null || "".equals(page)) {
            return;
        }
        if (AppUtils.debugLogging) {
            Log.d("EventTrack", " pageviewed: page = " + page);
        }
        Tracker t = getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(page)
                .setLabel(category)
                .build());


    }

    /**
     * Sends only when the context is an Activity; with an application or service context nothing
     * is sent. The category on the hit is always the fixed "notification".
     */
    public static void trackNotification(String category, String label, Context context, String action) {
        if (AppUtils.debugLogging) {
            Log.d("EventTrack", " pushNotification: google analytics: Before: context is instance of Activity ");
        }
        if (context instanceof Activity) {
            if (AppUtils.debugLogging) {
                Log.d("EventTrack", " pushNotification: google analytics: context is instance of Activity ");
            }
            getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("notification")
                    .setLabel(label)
                    .setAction(action)
                    .build());
        }
    }

    /**
     * Generic event sender with no input check: the three arguments go straight to category,
     * action and label. The three-argument trackEvent, trackShare and trackShareable all route
     * through it.
     */
    public static void trackSignup(String category, String page, String label) {
        if (AppUtils.debugLogging) {
            Log.d("EventTrack signup ", " status " + category + "action " + page);
        }
        Tracker t = getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(page)
                .setLabel(label)
                .build());
    }

    /**
     * Both values become text by concatenation, so set turns into "true" or "false" and a null id
     * into "null".
     */
    public static void trackFavorite(boolean set, String id) {
        if (AppUtils.debugLogging) {
            Log.d("EventTrack", " pageviewed: page = " + set);
        }
        Tracker t = getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("fav set")
                .setAction("" + id)
                .setLabel("" + set)
                .build());
    }


    /**
     * The page becomes the category while action and label are fixed: "player" gives category
     * "player", action "song changed", label "songPlayed".
     */
    public static void trackSongChanged(String page) {
        if (page == null || "".equals(page)) {
            return;
        }
        if (AppUtils.debugLogging) {
            Log.d("EventTrack", " pageviewed: page = " + page);
        }
        Tracker t = getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(page)
                .setAction("song changed")
                .setLabel("songPlayed")
                .build());
    }

    public static void trackEvent(String category, String action, String label) {
        // Same event as trackSignup: category, action and label.
        trackSignup(category, action, label);
    }

    /**
     * For example trackShare("42", "sms") sends category "share", action "42", label "sms".
     */
    public static void trackShare(String itemId, String medium) {
        trackSignup("share", itemId, medium);
    }

    /**
     * The boolean becomes the action text "true" or "false" under the fixed "Sign Up" category.
     */
    public static void trackSignUpStatus(boolean status, String label) {
        if (AppUtils.debugLogging) {
            Log.d("EventTrack signup ", " status " + status);
        }
        Tracker t = getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Sign Up")
                .setAction("" + status)
                .setLabel(label)
                .build());
    }

    /**
     * Null or empty ratings are dropped; otherwise the rating is the action between two fixed
     * "rate us" strings.
     */
    public static void trackRateUs(String rating) {
        if (rating == null || "".equals(rating)) {
            return;
        }
        if (AppUtils.debugLogging) {
            Log.d("EventTrack", " pageviewed: page = " + rating);
        }
        Tracker t = getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("rate us")
                .setAction(rating)
                .setLabel("rate us")
                .build());
    }

    /**
     * Fixed category "shareable-v1"; type becomes the action and page the label.
     */
    public static void trackShareable(String type, String page) {
        trackSignup("shareable-v1", type, page);
    }

    /**
     * Same shape as trackSignUpStatus, but under the "Login" category.
     */
    public static void trackLogin(boolean status, String label) {
        if (AppUtils.debugLogging) {
            Log.d("EventTrack login ", " status " + status);
        }
        Tracker t = getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Login")
                .setAction("" + status)
                .setLabel(label).build());
    }

    /**
     * The title is sent as the action; the label is always the literal text "video id".
     */
    public static void trackVideoPlayed(String videoTitle) {
        if (videoTitle == null || "".equals(videoTitle)) {
            return;
        }
        if (AppUtils.debugLogging) {
            Log.d("EventTrack", " pageviewed: page = " + videoTitle);
        }
        Tracker t = getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("video played")
                .setAction(videoTitle)
                .setLabel("video id")
                .build());
    }


    /**
     * Only the category is set, with no action or label, and page is passed on even when null or
     * empty.
     */
    public static void trackCategory(String page) {
        if (AppUtils.debugLogging) {
            Log.d("EventTrack", " pageviewed: page = " + page);
        }
        Tracker t = getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(page)
                .build());
    }

    /**
     * Null or empty actions are dropped; the label is always the fixed text "category".
     */
    public static void trackSeeMore(String action) {
        if (action == null || "".equals(action)) {
            return;
        }
        if (AppUtils.debugLogging) {
            Log.d("EventTrack", " pageviewed: page = " + action);
        }
        Tracker t = getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("see more clicked")
                .setAction(action)
                .setLabel("category")
                .build());
    }
}
