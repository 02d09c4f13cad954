/*
 * Builds the home screen in onCreate: the toolbar with its drawer toggle, the tabbed home pager,
 * the drawer menu list and the search button. It then restores the session, loads favourites,
 * schedules the recurring offline job, and either routes a deep link or runs the guest prompt. The
 * activity listens on EventBus for the codes in EVENTS: a drawer click closes the drawer, and any
 * other code rebuilds the menu. Back presses and permission results are handed to the fragment in
 * the content container, and static flags record the activity's lifecycle stage.
 */
package com.test.Activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.baby.android.R;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Trigger;
import com.test.Fragments.BaseFragment;
import com.test.Fragments.RateUsFragment;
import com.test.Fragments.SearchStartFragment;
import com.test.Services.OfflineJobService;
import com.test.Utils.AppConfig;
import com.test.Utils.AppUtils;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.EventCodes;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GuestPromptHelper;
import com.test.Utils.UserSession;
import com.test.Utils.events.EventBus;
import com.test.Utils.share.FacebookInviter;
import com.test.Views.UniversalRecyclerView;
import com.test.database.MenuBuilder;
import com.test.feed.HomePagerAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The launcher: the home pager (shorts, questions, rhymes), the drawer menu and search, with the
 * other screens shown over it through FragmentNavigator. Deep links arrive in the "deep_link" and
 * "data" extras, from DeepLinkActivity, at start or through onNewIntent.
 */
public class LaunchActivity extends BaseActivity implements EventBus.EventListener {
    /**
     * Shared statically. onCreate reads it after AppUtils.loadFavoriteRhymes() and copies it into
     * the two fields below.
     */
    public static Set<String> favoriteRhymes = new HashSet<>();
    /**
     * Each onCreate replaces this with a new HashSet, so it never aliases favoriteRhymes and later
     * edits to one do not show in the other.
     */
    public static Set<String> favoriteVideoIds = new HashSet<>();
    /** The favourite videos as they stood at launch. */
    public static List<String> launchVideoIds = new ArrayList<>();
    /**
     * True from onStart to onStop. This is a static flag, separate from BaseActivity's instance
     * isActive() method.
     */
    public static boolean isActive;
    /**
     * True from onCreate to onDestroy.
     */
    public static boolean isRunning;
    /**
     * True from onResume to onPause.
     */
    public static boolean isInForeground;

    /** Login, logout and profile changes change the drawer menu. */
    private static final int[] EVENTS = {EventCodes.DRAWER_ITEM_CLICKED, EventCodes.LOGIN_SUCCESS,
            EventCodes.LOGOUT_COMPLETE, EventCodes.SESSION_CLEARED, EventCodes.PROFILE_UPDATED};

    private DrawerLayout drawerLayout;
    private ViewPager homePager;
    private UniversalRecyclerView drawerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity's onCreate makes this activity FragmentNavigator's context before the
        // search click or deep-link routing here can navigate.
        super.onCreate(savedInstanceState);
        isRunning = true;
        setContentView(R.layout.activity_launch);
        Toolbar toolbar = (Toolbar) findViewById(R.id.launch_toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();
        homePager = (ViewPager) findViewById(R.id.home_pager);
        homePager.setAdapter(new HomePagerAdapter(getFragmentManager()));
        ((TabLayout) findViewById(R.id.home_tabs)).setupWithViewPager(homePager);
        drawerList = (UniversalRecyclerView) findViewById(R.id.drawer_list);
        findViewById(R.id.launch_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator.replaceFragment(new SearchStartFragment(), true, true);
            }
        });
        // Each code is registered separately, and onDestroy unregisters the same list.
        for (int event : EVENTS) {
            EventBus.getInstance().register(this, event);
        }

        // The session is restored before the guest-prompt check below, which reads
        // UserSession.getCurrentUser().
        UserSession.restoreSession();
        AppConfig.fetchRemoteConfig();
        AppUtils.loadFavoriteRhymes();
        // The copies are taken after the favourites are loaded, so both start from the same set;
        // launchVideoIds keeps that starting state as a list.
        favoriteVideoIds = new HashSet<>(favoriteRhymes);
        launchVideoIds = new ArrayList<>(favoriteRhymes);
        buildMenu();
        RateUsFragment.recordLaunch();
        // The shorts feed is refreshed for offline reading while the app is closed (OfflineJobService).
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        // mustSchedule throws if the job cannot be scheduled. The window runs from 43200 s (12 h)
        // to 86400 s (24 h) after each run.
        dispatcher.mustSchedule(dispatcher.newJobBuilder().setService(OfflineJobService.class)
                .setTag("offline_feed").setRecurring(true)
                .setTrigger(Trigger.executionWindow(12 * 60 * 60, 24 * 60 * 60)).build());
        // The guest prompt only runs when there is no deep link. It gets null when no user is
        // logged in, otherwise the user id.
        if (!routeDeepLink(getIntent())) {
            GuestPromptHelper.handleGuestPrompt(UserSession.getCurrentUser() == null ? null : UserSession.getUserId());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this intent. Unlike onCreate, a new
        // intent never leads to the guest prompt.
        setIntent(intent);
        routeDeepLink(intent);
    }

    /**
     * Returns true whenever a "deep_link" extra exists. The "data" bundle is passed as is, and is
     * null when absent.
     */
    private boolean routeDeepLink(Intent intent) {
        String deepLink = intent.getStringExtra("deep_link");
        if (deepLink == null) {
            return false;
        }
        DeepLinkRouter.routeDeepLink(deepLink, intent.getBundleExtra("data"));
        return true;
    }

    private void buildMenu() {
        // The whole item list is rebuilt on each call.
        drawerList.setItems(MenuBuilder.buildMenuItems());
    }

    @Override
    public boolean onEvent(int eventCode, Object... data) {
        // Every other registered code (login, logout, session cleared, profile updated) rebuilds
        // the menu.
        if (eventCode == EventCodes.DRAWER_ITEM_CLICKED) {
            drawerLayout.closeDrawers();
        } else {
            buildMenu();
        }
        // Returning false lets the bus keep delivering the event to later listeners.
        return false;
    }

    public void openMyPostFeed() {
        // ViewPager clamps an index past the adapter's page count.
        homePager.setCurrentItem(0);
    }

    public void openMyQaFeed() {
        homePager.setCurrentItem(1);
    }

    public void openMyRhymeFeed() {
        homePager.setCurrentItem(2);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: an open drawer closes first, then the top fragment may veto,
        // and only then does the default handling run.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return;
        }
        Fragment top = getFragmentManager().findFragmentById(android.R.id.content);
        // A BaseFragment whose canGoBack() is false takes the press, and nothing further happens.
        if (top instanceof BaseFragment && !((BaseFragment) top).canGoBack()) {
            return;
        }
        super.onBackPressed();
    }

    /** Facebook's invite dialog answers through this activity. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The return value is ignored; results that are not Facebook's still reach super.
        FacebookInviter.onActivityResult(requestCode, resultCode, data);
    }

    /** Permissions are asked for with this activity; the screen that asked gets the answer. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without a fragment in the content container, the result goes nowhere beyond super.
        Fragment top = getFragmentManager().findFragmentById(android.R.id.content);
        if (top != null) {
            top.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared in onStop.
        isActive = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared in onPause before super runs.
        isInForeground = true;
    }

    @Override
    protected void onPause() {
        isInForeground = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        isActive = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The bus holds listeners in its lists, so without this it would keep calling the
        // destroyed activity.
        for (int event : EVENTS) {
            EventBus.getInstance().unregister(this, event);
        }
        isRunning = false;
        super.onDestroy();
    }
}
