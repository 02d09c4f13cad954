package com.test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.stubs.server.ApiServer;
import com.test.Activities.LaunchActivity;
import com.test.Utils.ApiClient;
import com.test.Utils.AppSettings;
import com.test.Utils.UserSession;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as a user does: the API server replacement on this machine, the app pointed at
 * it through its setting, then LaunchActivity, with the main looper run while background work
 * finishes.
 */
public class AppRule extends ExternalResource {
    /**
     * launch sets both fields, and after() tears down the controller.
     */
    public LaunchActivity activity;
    public ActivityController<LaunchActivity> controller;

    @Override
    protected void before() throws Throwable {
        // As on a device with animations off: a screen change ends at once, so a back press right
        // after it finds the replaced screen's view already taken out.
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        // FileProvider keeps the folder roots of the first test's storage; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The session lives in static fields, which outlast one test: each test starts signed out,
        // as at a first start.
        UserSession.currentUser = null;
        for (String name : new String[]{"authToken", "language"}) {
            Field f = AppSettings.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        // Reset along with the other static settings so each test starts as at a first start.
        Field count = AppSettings.class.getDeclaredField("appLaunchCount");
        count.setAccessible(true);
        count.set(null, -1);
        // Normal permissions, granted at install on a device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        ApiServer.start(0);
        // The setting the start command passes as -Dapi.base.url; the class may already be loaded.
        ApiClient.baseUrl = ApiServer.exportSetting();
        // Android sets http.agent on a device; the request headers carry it.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Android 15)");
        }
    }

    @Override
    protected void after() {
        // Work the test's last clicks posted (e.g. butterknife re-enabling clicks app-wide) runs
        // before the looper is reset.
        idle();
        // controller is null when the test never launched the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ApiServer.stop();
    }

    public LaunchActivity launch() throws Exception {
        return launch(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
    }

    public LaunchActivity launch(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(LaunchActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Runs the main looper until the condition holds, letting background work finish (20 s at most). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time, because background threads run in real time while the
        // main looper is idled by hand.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < deadline);
            // The sleep gives background threads time to post their results, which idle then runs.
            Thread.sleep(20);
            idle();
        }
    }

    /** The screen on top: the fragment in the activity's content frame. */
    public static Fragment top(Activity activity) {
        // Screens are placed in android.R.id.content, so the fragment there is the one shown.
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Lays the view out on a phone-sized screen (1080 x 2400 pixels). */
    public static void layout(View view) {
        // EXACTLY specs force this size whatever the view's layout params ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 2400);
    }

    public static void idle() {
        // Runs only what is due now on the main looper; delayed tasks wait for the clock, as in
        // settle.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
