/*
 * Signs Ravi in through AccountTest.signIn and waits until GcmRegistrar reports sync on, which the
 * test expects once the server has accepted the push id. It then reads the id saved under
 * "registration_id" in AppPrefs and checks it is not empty and equals
 * GcmRegistrar.getRegistrationId.
 */
package com.test.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.test.Activities.LaunchActivity;
import com.test.AppRule;
import com.test.Services.GcmRegistrar;
import com.test.Utils.AppPrefs;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    @Rule public AppRule app = new AppRule();

    /** Signing in registers for pushes and hands the id to the server, which turns sync on. */
    @Test
    public void signingInRegistersThePushIdAndTheServerAcceptsIt() throws Exception {
        LaunchActivity activity = app.launch();
        // Before any sign-in, sync is off.
        assertFalse(GcmRegistrar.isSyncEnabled());
        AccountTest.signIn(activity, "ravi@example.org", "ravi123");
        AppRule.waitFor("the server's answer to the registration", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GcmRegistrar.isSyncEnabled();
            }
        });
        String id = AppPrefs.getPrefs().getString("registration_id", "");
        assertFalse(id.isEmpty());
        // The id in the preferences and the one GcmRegistrar returns must be the same string.
        assertEquals(id, GcmRegistrar.getRegistrationId(activity));
    }
}
