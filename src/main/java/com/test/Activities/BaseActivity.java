package com.test.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.test.Utils.FragmentNavigator;

/**
 * Base of the app's activities. Each one makes itself FragmentNavigator's context, which all
 * navigation needs, and tells through isActive() whether it is in the foreground.
 */
public class BaseActivity extends AppCompatActivity {
    private boolean active;

    public boolean isActive() {
        return active;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set during creation so that navigation started while the activity is being built already
        // has a context.
        FragmentNavigator.setContext(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume, because another activity may have taken the navigator's context
        // while this one was paused.
        FragmentNavigator.setContext(this);
        active = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause(), so isActive() is already false during the rest of the
        // pause.
        active = false;
        super.onPause();
    }
}
