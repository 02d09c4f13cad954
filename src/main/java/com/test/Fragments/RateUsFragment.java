/*
 * Counts app launches, decides when to show a rate-the-app popup, and runs that popup.
 * recordLaunch bumps a launch counter in SharedPreferences and calls scheduleRateDialog. That
 * method checks shouldShowRateDialog and, after a delay, asks the navigator to show the prompt.
 * The popup's buttons write the same preferences that the check reads: "later" stores a timestamp
 * that blocks the prompt for a day, while rating or the feedback button set the remind flag to
 * false, which blocks it for good.
 */
package com.test.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Activities.LaunchActivity;
import com.test.Utils.Analytics;
import com.test.Utils.AppUtils;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GeneralUtils;
import com.test.Utils.LogTags;
import com.test.Views.IconUnitView;

public class RateUsFragment extends BaseFragment {

    /**
     * Preference key under which recordLaunch stores the running launch count.
     */
    public static String LAUNCH_COUNT_KEY = "launch_count";
    /**
     * Copy of the count written by the latest recordLaunch call.
     */
    public static long launchCount;
    /**
     * Read by the scheduling thread; when true, the prompt is skipped.
     */
    public static boolean ratePromptShown = false;
    private Boolean shouldShow;
    private View backgroundView;
    private View rateContainer;
    private TextView titleView;
    private View rateButton;
    private View laterButton;
    private View feedbackButton;
    private IconUnitView smileyIcon;

    private TextView descriptionView;
    private RelativeLayout starLayout;
    /**
     * Set by the later button so that the back press that closes the popup is not logged as
     * BackPressed.
     */
    private boolean laterClicked = false;

    /**
     * Reads the stored count, adds one and writes it back with apply. For example, a stored 3
     * becomes 4 and is logged as "4", while the very first launch is logged as "First Time".
     */
    public static void recordLaunch() {
        SharedPreferences preferences = AppUtils.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        long count = preferences.getLong(LAUNCH_COUNT_KEY, 0) + 1;
        launchCount = count;
        Analytics.trackSignup("Launch", count == 1 ? "First Time" : "" + count, "");
        editor.putLong(LAUNCH_COUNT_KEY, count);
        editor.apply();
        scheduleRateDialog();
    }

    public static void scheduleRateDialog() {

        if(!shouldShowRateDialog()){
            return;
        }


        if (AppUtils.debugLogging) Log.d(LogTags.rateUsTag, "after to show function else case-- :" + LaunchActivity.isInForeground);

        // Waits 20 seconds on a background thread, then acts only if LaunchActivity is in the
        // foreground and no prompt has been shown yet; the prompt is shown from the main thread.
        new Thread(new Runnable() {

            @Override public void run() {

              try {
                  // An interrupt only cuts the wait short; the foreground and shown checks still
                  // run afterwards.
                  Thread.sleep(20 * 1000);
              } catch (InterruptedException e) {
                  e.printStackTrace();
              }
              if (LaunchActivity.isInForeground && !ratePromptShown) {
                  if (AppUtils.debugLogging) Log.d(LogTags.rateUsTag, "after to show main activity is in foreground");
                  GeneralUtils.runOnMain(new Runnable() {
                      @Override public void run() {
                          FragmentNavigator.showRatePrompt();
                      }
                  });
              } else {
                  if (AppUtils.debugLogging) Log.d(LogTags.rateUsTag, "after to show main activity is not in foreground, returning case");
              }
            }
        }).start();
    }

    /**
     * True only if all three hold: the remind flag is true (it counts as true while the key is
     * absent); more than 24 hours have passed since "later" was pressed (a missing timestamp reads
     * as 0, so this passes); and the stored launch count is above 3. For example, count 4 with
     * neither key set gives true, while count 3 gives false.
     */
    public static Boolean shouldShowRateDialog() {
        if (AppUtils.debugLogging) Log.d(LogTags.rateUsTag, "in toShow function");
        SharedPreferences preferences = AppUtils.getPreferences();
        Boolean toRemind = Boolean.TRUE;
        Long lastRemindTime = preferences.getLong("remindLaterSetTime", 0);
        long count = preferences.getLong(LAUNCH_COUNT_KEY, 0);
        if(preferences.contains("toRemind")){
            toRemind = preferences.getBoolean("toRemind", false);
        }
        if (AppUtils.debugLogging) Log.d(LogTags.rateUsTag, "toShow: toRemind = "+toRemind);
        if (AppUtils.debugLogging) Log.d(LogTags.rateUsTag, "toShow: lastRemindTime = "+lastRemindTime);
        if (AppUtils.debugLogging) Log.d(LogTags.rateUsTag, "toShow: launchCount = "+count);
        if (AppUtils.debugLogging)
            Log.d(LogTags.rateUsTag, "toShow: remind time check = " + (System.currentTimeMillis() - lastRemindTime > 24*60*60*1000));

        if(!toRemind || (System.currentTimeMillis() - lastRemindTime <= 24*60*60*1000)
                || count <= 3)
            return false;

        return true;
    }

    /**
     * Records now as the remind-later time, so shouldShowRateDialog returns false for the next 24
     * hours.
     */
    static void setRemindLaterTime() {
        SharedPreferences preferences = AppUtils.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("remindLaterSetTime", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * With the remind flag off, shouldShowRateDialog returns false on every later launch.
     */
    static void clearRemindFlag() {
        SharedPreferences preferences = AppUtils.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("toRemind", false);
        editor.apply();
    }


    /**
     * Always allows the back press. It is logged as BackPressed unless the later button was used
     * first.
     */
    @Override public Boolean canGoBack() {
        if(!laterClicked)
        Analytics.trackRateUs("BackPressed");
        return true;
    }

    /**
     * Logs the choice, shows a toast and opens the store listing through a market intent. Two
     * seconds later the popup switches to the happy smiley and thank-you text, and hides the later
     * button.
     */
    public void rateOnStore(){

        Analytics.trackRateUs("Now");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                smileyIcon.setText(R.string.icon_happy_smiley);
                titleView.setText(R.string.thank_you);
                descriptionView.setText(R.string.rate_us_description);
                smileyIcon.setTextColor(Color.parseColor("#6D3893"));
                laterButton.setVisibility(View.INVISIBLE);

            }
        },2000);


        AppUtils.showLongToast(getString(R.string.rate_5_start_insist_play_store));
        FragmentNavigator.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.baby.android")));
        // From this point the background, the rate button and the star row only close the popup
        // instead of opening the store again.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                ((Activity) FragmentNavigator.getContext()).onBackPressed();
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                ((Activity) FragmentNavigator.getContext()).onBackPressed();
            }
        });
        starLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
               ((Activity) FragmentNavigator.getContext()).onBackPressed();
            }
        });
        // Same write as clearRemindFlag, so once rating has started the prompt is not scheduled
        // again.
        SharedPreferences preferences = AppUtils.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("toRemind", false);
        editor.apply();
    }


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rateus_fragment, container, false);


        backgroundView = rootView.findViewById(R.id.background_rate_us_fragment);
        shouldShow = false;

        rootView.findViewById(R.id.foreground).setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                // absorb touch events in the popup.
                return true;
            }
        });

        rateContainer = rootView.findViewById(R.id.rate_us);
        titleView = (TextView) rootView.findViewById(R.id.rate_us_title);
        rateButton = rootView.findViewById(R.id.rate_us_button);
        laterButton = rootView.findViewById(R.id.rate_next_time_button);
        feedbackButton = rootView.findViewById(R.id.feedback_button);
        smileyIcon = (IconUnitView) rootView.findViewById(R.id.icon_smiley);
        descriptionView = (TextView) rootView.findViewById(R.id.description);
        starLayout = (RelativeLayout) rootView.findViewById(R.id.star_layout);


        // Tapping the stars and tapping the rate button both go through rateOnStore.
        starLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                rateOnStore();
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               rateOnStore();
            }
        });

        // Stores the remind-later time and shows a sad smiley. The popup closes 1.5 s later, but
        // only if LaunchActivity is still in the foreground at that moment.
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                RateUsFragment.setRemindLaterTime();
                laterClicked = true;
                smileyIcon.setText(R.string.icon_sad_smiley);
                smileyIcon.setTextColor(android.support.v4.content.res.ResourcesCompat.getColor(getActivity().getResources(), R.color.outer_purple_color, null));
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (LaunchActivity.isInForeground) {
                            // Code here will run in UI thread
                            ((Activity) FragmentNavigator.getContext()).onBackPressed();
                        }
                    }
                }, 1500);
                Analytics.trackRateUs("Later");
            }
        });

        // Turns the prompt off for good, closes the popup and logs the choice as "Never".
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                clearRemindFlag();
                ((Activity) FragmentNavigator.getContext()).onBackPressed();
                Analytics.trackRateUs("Never");
            }
        });

        return rootView;
    }
}
