package com.test.Utils;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's activity shadow answers a back press by finishing the activity; on a device the
 * framework first pops the activity's fragment back stack, which the app's screens rely on to
 * close themselves (getActivity().onBackPressed()). This shadow lets Android's own onBackPressed
 * run. robolectric.properties installs it for every test.
 */
@Implements(Activity.class)
public class BackPressShadow extends ShadowActivity {

    @Implementation
    @Override
    protected void onBackPressed() {
        // @Direct calls Activity's own onBackPressed, bypassing this shadow; a plain call would
        // come back here.
        reflector(ActivityDirect.class, realActivity).onBackPressed();
    }

    @ForType(Activity.class)
    interface ActivityDirect {
        @Direct
        void onBackPressed();
    }
}
