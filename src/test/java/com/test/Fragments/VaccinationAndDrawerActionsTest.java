/*
 * Robolectric tests drive the navigation drawer of LaunchActivity. One group opens the vaccination
 * form through the drawer and checks its validation, the SMS intent it builds, the
 * permission-result path that sends the SMS directly, and its two share buttons. Another group
 * checks the drawer rows that open the Facebook page and the YouTube channel. openVaccination and
 * drawerRow do the shared navigation, and drawerRow polls through row until the wanted label is on
 * screen. Intents the code starts are read back from the activity's shadow, and toasts from
 * ShadowToast.
 */
package com.test.Fragments;

import static com.test.AppRule.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Activities.LaunchActivity;
import com.test.Activities.LaunchActivityTest;
import com.test.AppRule;
import com.test.Screen;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VaccinationAndDrawerActionsTest {
    /**
     * Supplies launch(), which each test here uses, directly or through openVaccination, to start
     * a fresh LaunchActivity.
     */
    @Rule public AppRule app = new AppRule();

    /**
     * The form refuses to go on until it has a non-blank name and a chosen birth date, and only
     * then starts the messaging app with the subscription text.
     */
    @Test
    public void theDrawersVaccineItemChecksNameAndBirthDateThenOpensTheSmsApp() throws Exception {
        LaunchActivity activity = openVaccination();
        View form = top(activity).getView();
        ((EditText) form.findViewById(R.id.vac_name)).setText("  ");
        // A name made only of spaces is rejected, so the trimmed name is what counts, not the raw
        // text.
        form.findViewById(R.id.vac_send_sms).performClick();
        assertEquals(activity.getString(R.string.please_correct_name), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.vac_name)).setText("Asha");
        form.findViewById(R.id.vac_send_sms).performClick();
        assertEquals(activity.getString(R.string.please_choose_birthday), ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt started anything, so no started activity is queued yet.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Tapping the date field opens a DatePickerDialog, which the test takes as the newest
        // dialog.
        form.findViewById(R.id.vac_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March: the 5th of March 2020, which the field
        // shows day first as 5/3/2020.
        picker.updateDate(2020, 2, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the date listener run before the field is read.
        AppRule.idle();
        assertEquals("5/3/2020", ((TextView) form.findViewById(R.id.vac_dob)).getText().toString());
        form.findViewById(R.id.vac_send_sms).performClick();
        // With both fields valid, the click starts an SMS intent whose address and body extras are
        // what the messaging app prefills.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("566778", sms.getStringExtra("address"));
        // The body is the keyword, then the name, then the date text exactly as the field shows
        // it.
        assertEquals("IMMUNIZE Asha 5/3/2020", sms.getStringExtra("sms_body"));
    }

    /** The SMS permission's answer reaches the form through the activity: granted sends, denied says so. */
    @Test
    public void aGrantedSmsPermissionSendsTheSubscriptionAndADeniedOneIsReported() throws Exception {
        LaunchActivity activity = openVaccination();
        View form = top(activity).getView();
        ((EditText) form.findViewById(R.id.vac_name)).setText("Asha ");
        ((TextView) form.findViewById(R.id.vac_dob)).setText("5/3/2020");
        String[] sms = {Manifest.permission.SEND_SMS};
        // The result is handed to the activity with request code 1, and the activity must pass it
        // on to the visible form; a denial only shows a toast and sends nothing.
        activity.onRequestPermissionsResult(1, sms, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.vac_permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        // On a grant the form sends through SmsManager itself, with no intent. The trailing space
        // of the typed name is gone from the sent body, and the button's text turns into the
        // subscribed message.
        activity.onRequestPermissionsResult(1, sms, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("566778", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("IMMUNIZE Asha 5/3/2020", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals(activity.getString(R.string.successfully_subscribed),
                ((Button) form.findViewById(R.id.vac_send_sms)).getText().toString());
    }

    /** The form's two share buttons: a text share of the service and a Facebook link share. */
    @Test
    public void theVaccineFormSharesItsMessageAsTextAndOnFacebook() throws Exception {
        LaunchActivity activity = openVaccination();
        View form = top(activity).getView();
        form.findViewById(R.id.vac_wa_share).performClick();
        // The text share is wrapped in a chooser, so the real share intent is the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.vac_share_message)));
        form.findViewById(R.id.vac_fb_share).performClick();
        // The Facebook share starts its activity only after posted work runs, which is why the
        // looper is idled before it is read.
        AppRule.idle();
        assertEquals("com.facebook.FacebookActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDrawerOpensTheFacebookPageAndTheYoutubeChannel() throws Exception {
        // Uses the drawer straight from a fresh launch, without going through openVaccination.
        LaunchActivity activity = app.launch();
        drawerRow(activity, R.string.likeuson_fb).performClick();
        assertEquals("https://www.facebook.com/ExamplePage/", shadowOf(activity).getNextStartedActivity().getDataString());
        drawerRow(activity, R.string.subscribe_on_youtube).performClick();
        // The YouTube row targets the YouTube app by package, and only the channel prefix of its
        // URL is checked.
        Intent youtube = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.youtube", youtube.getPackage());
        assertTrue(youtube.getDataString().startsWith("https://www.youtube.com/channel/"));
    }

    /**
     * Opens the vaccination form from the drawer and checks both that it became the top fragment
     * and that the drawer closed, so each test starts on the form with nothing covering it.
     */
    private LaunchActivity openVaccination() throws Exception {
        LaunchActivity activity = app.launch();
        drawerRow(activity, R.string.subscribe_for_vaccination).performClick();
        AppRule.idle();
        assertTrue(top(activity) instanceof VaccinationFragment);
        LaunchActivityTest.settle(activity);
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        return activity;
    }

    /** The drawer menu's row that shows the text. */
    static View drawerRow(LaunchActivity activity, int text) throws Exception {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer is opened without animation, and rows are then sought among the list's
        // attached children. Rows off screen are not children, so each failed try scrolls further.
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.drawer_list);
        final String label = activity.getString(text);
        final View decor = activity.getWindow().getDecorView();
        AppRule.waitFor("drawer row " + label, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (row(list, label) != null) {
                    return true;
                }
                // Scrolls 150 pixels down, gives the main looper one 16 ms frame, and draws the
                // whole window into an offscreen bitmap so the scrolled rows are laid out and
                // attached before the next check.
                list.scrollBy(0, 150);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
                return false;
            }
        });
        // The row is looked up once more, since the callable hands back only a flag and not the
        // view.
        return row(list, label);
    }

    /**
     * Returns the first attached child that Screen.shows matches to the label, or null when none
     * does; an empty list gives null.
     */
    private static View row(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screen.shows(list.getChildAt(i), label)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

}
