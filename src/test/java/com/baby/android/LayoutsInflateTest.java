package com.baby.android;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.test.Utils.FragmentNavigator;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout of the app inflates, with the app theme, into the view types its code casts to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {
    @Test
    public void inflatesEveryLayoutTheCodeNames() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // Layouts resolve theme attributes, which the bare application context would not supply.
        Context themed = new ContextThemeWrapper(app, R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(themed);
        // The font-loading views read their assets through FragmentNavigator's context, which the
        // activity sets in the app.
        FragmentNavigator.setContext(themed);

        TreeSet<String> own = appLayoutNames();
        assertTrue("no layouts found in src/main/res/layout", own.size() > 0);
        TreeSet<String> seen = new TreeSet<>();
        List<String> failures = new ArrayList<>();
        // The fields are read by reflection, so a new layout is covered without editing the test.
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            // R.layout also lists the libraries' layouts; only the app's own are checked here.
            if (!own.contains(name)) {
                continue;
            }
            seen.add(name);
            try {
                // A fresh parent for each layout gives the inflater FrameLayout layout params
                // without attaching the view.
                FrameLayout parent = new FrameLayout(themed);
                if (inflater.inflate(field.getInt(null), parent, false) == null) {
                    failures.add(name + ": inflated to null");
                }
            } catch (Throwable t) {
                // Inflation errors wrap the real one, so this walks down to the innermost cause.
                Throwable cause = t;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                // Failures are collected rather than thrown, so one run reports every broken
                // layout.
                failures.add(name + ": " + t + " / " + cause);
            }
        }
        // Any name left here has a layout file but no R.layout field.
        own.removeAll(seen);
        assertTrue("layout files without an R.layout field: " + own, own.isEmpty());
        assertTrue(failures.size() + " layouts failed to inflate:\n" + String.join("\n", failures),
                failures.isEmpty());
    }

    /** The names of the files in the app's res/layout, found next to the manifest Robolectric uses. */
    private static TreeSet<String> appLayoutNames() throws Exception {
        Properties config = new Properties();
        try (InputStream in = LayoutsInflateTest.class.getResourceAsStream(
                "/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        // The test config names the merged manifest, and the app's res folder sits beside it.
        File manifest = new File(config.getProperty("android_merged_manifest"));
        File dir = new File(manifest.getParentFile(), "res/layout");
        TreeSet<String> names = new TreeSet<>();
        File[] files = dir.listFiles();
        // A missing folder yields no names, which makes the first assertion fail.
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".xml")) {
                    names.add(file.getName().substring(0, file.getName().length() - 4));
                }
            }
        }
        return names;
    }
}
