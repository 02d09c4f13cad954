/*
 * Drives the app end to end from LaunchActivity under AppRule, which starts the stub API server
 * and resets the static session before each test. Small helpers lay views out, find them by their
 * shown text, click drawer entries and type into forms. Background work is awaited with
 * AppRule.waitFor, which runs the main looper until a condition holds. Tests check results in
 * UserSession, the preference stores, toasts, intents the activity started, and profile JSON
 * fetched back from the server. Many tests first sign in through the drawer, so they depend on the
 * drawer's sign-up screen and its sign-in toggle.
 */
package com.test.Fragments;

import static com.test.AppRule.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.baby.android.R;
import com.google.firebase.auth.FirebaseAuth;
import com.test.Activities.LaunchActivity;
import com.stubs.server.ApiServer;
import com.test.AppRule;
import com.test.Screen;
import com.test.Utils.ApiClient;
import com.test.Utils.AppPrefs;
import com.test.Utils.AppSettings;
import com.test.Utils.PrefKeys;
import com.test.Utils.UserSession;
import com.test.model.UserProfile;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-up and sign-in, logout, language, profile edits and the invite screen, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule public AppRule app = new AppRule();

    /**
     * Depth-first search that returns the first view in child order whose trimmed text equals the
     * wanted string exactly, so " Logout " matches "Logout". It returns null when nothing matches,
     * and callers use that to poll.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Gives the view a 4000 pixel height, taller than AppRule.layout's 2400, so a scrolling list
     * creates child views for more of its rows before findText searches them.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** Clicks the drawer entry with this title. */
    static void clickDrawer(LaunchActivity activity, int title) throws Exception {
        // Rows appear only after layout and once the drawer's data has loaded, so each poll lays
        // the list out again before searching. waitFor fails the test after 20 seconds.
        final RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.drawer_list);
        final String text = activity.getString(title);
        AppRule.waitFor("drawer entry " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(drawer);
                return findText(drawer, text) != null;
            }
        });
        // The entry's row (or its slot in the action group) holds the click listener.
        View entry = findText(drawer, text);
        // Climbs from the matched text to the nearest ancestor with a click listener. Some
        // ancestor must have one, or the walk runs off the top of the tree.
        while (!entry.hasOnClickListeners()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        // Runs the fragment change posted by the click, so top() returns the new screen right
        // after this call.
        AppRule.idle();
    }

    /**
     * setText fires the field's text watchers, as typing does, so a live check such as the website
     * handle runs from this call.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Polls until the presence of a session user matches the wanted state: non-null for signed in,
     * null for signed out.
     */
    static void waitForUser(final boolean signedIn) throws Exception {
        AppRule.waitFor(signedIn ? "signed in" : "signed out", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (UserSession.getCurrentUser() != null) == signedIn;
            }
        });
    }

    /** Signs in through the drawer's sign-up screen, as a user does. */
    static void signIn(LaunchActivity activity, String email, String password) throws Exception {
        // The sign_in toggle makes the form's sign_up_button submit a sign-in, not an account
        // creation.
        clickDrawer(activity, R.string.nav_create_account);
        View form = top(activity).getView();
        form.findViewById(R.id.sign_in).performClick();
        type(form, R.id.email, email);
        type(form, R.id.password, password);
        form.findViewById(R.id.sign_up_button).performClick();
        waitForUser(true);
        // Once the session user is set, the screen changes queued after the login still have to
        // run before the caller reads top().
        AppRule.idle();
    }

    @Test
    public void signUpFromTheDrawerKeepsTheSessionAndGoesBack() throws Exception {
        LaunchActivity activity = app.launch();
        clickDrawer(activity, R.string.nav_create_account);
        SignUpFragment signUp = (SignUpFragment) top(activity);
        View form = signUp.getView();
        type(form, R.id.name, "Asha Rao");
        type(form, R.id.email, "asha@example.org");
        type(form, R.id.password, "asha123");
        type(form, R.id.phone_number, "9876543210");
        type(form, R.id.refer_code, "MEERA1");
        // The sign-up request runs in the background, so the session user appears only after
        // waitForUser has run the looper.
        form.findViewById(R.id.sign_up_button).performClick();
        waitForUser(true);
        AppRule.idle();

        assertEquals("Asha Rao", UserSession.getCurrentUser().getName());
        String token = AppSettings.getAuthToken();
        assertNotEquals("hi", token);
        // Both the logged-in flag and the stored user JSON carrying the e-mail are written at
        // sign-up, so a later start can restore the session.
        assertTrue(PrefKeys.getPrefs().getBoolean(PrefKeys.isLoggedInKey, false));
        assertTrue(PrefKeys.getPrefs().getString(PrefKeys.loggedInUserKey, "").contains("asha@example.org"));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // A new account is asked to fill in its profile next.
        assertTrue(top(activity) instanceof EditProfileFragment);
        // isAdded false means the sign-up fragment was removed from the manager, not just covered
        // by the profile form.
        assertFalse("the sign-up screen closed", signUp.isAdded());
        // Push registration reached the server.
        AppRule.waitFor("push registration", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The "sync" preference turns true only after the push registration call comes
                // back, which can be after the screen change, so it is polled.
                return AppPrefs.getPrefs().getBoolean("sync", false);
            }
        });
        // The drawer now offers the signed-in entries.
        clickDrawer(activity, R.string.my_profile);
        assertTrue(top(activity) instanceof ProfileFragment);
    }

    @Test
    public void signUpFormRefusesMissingFieldsAndTheServerRefusesAWrongPassword() throws Exception {
        LaunchActivity activity = app.launch();
        clickDrawer(activity, R.string.nav_create_account);
        View form = top(activity).getView();
        type(form, R.id.email, "asha@example.org");
        // The name is checked first: with it empty, the toast is the full-name error even though
        // the password "x" and the e-mail are also tested by the form.
        type(form, R.id.password, "x");
        form.findViewById(R.id.sign_up_button).performClick();
        assertEquals(activity.getString(R.string.enter_full_name), ShadowToast.getTextOfLatestToast());
        type(form, R.id.name, "Asha");
        // Once a name is filled in, the malformed e-mail gives the next error. Both checks toast
        // at once, with no server call, so no waiting is needed.
        type(form, R.id.email, "not-an-email");
        form.findViewById(R.id.sign_up_button).performClick();
        assertEquals(activity.getString(R.string.enter_valid_email), ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.sign_in).performClick();
        type(form, R.id.email, "meera@example.org");
        type(form, R.id.password, "wrong");
        // A sign-in refused by the server toasts its message only when the response arrives, so
        // the toast is polled rather than read at once.
        form.findViewById(R.id.sign_up_button).performClick();
        AppRule.waitFor("refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Wrong email or password".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After a refusal there is still no session user, and the form stays on top for another
        // try.
        assertNull(UserSession.getCurrentUser());
        assertTrue(top(activity) instanceof SignUpFragment);
    }

    @Test
    public void logoutFromTheDrawerClearsTheSession() throws Exception {
        LaunchActivity activity = app.launch();
        signIn(activity, "ravi@example.org", "ravi123");
        String token = AppSettings.getAuthToken();
        // Stores a feedback id so the test can see logout clearing that list too.
        AppPrefs.addFeedbackId("f1");
        clickDrawer(activity, R.string.logout_text);
        waitForUser(false);
        // Logout removes the token key from the preferences and replaces the in-memory token, so
        // the old token can't be read back.
        assertNull(AppPrefs.getPrefs().getString(PrefKeys.authTokenKey, null));
        assertNotEquals(token, AppSettings.getAuthToken());
        assertTrue(AppPrefs.getFeedbackIds().isEmpty());
        assertFalse(PrefKeys.getPrefs().getBoolean(PrefKeys.isLoggedInKey, false));
        // a later start of the app stays signed out
        app.controller.pause().stop().destroy();
        activity = app.launch();
        assertNull(UserSession.getCurrentUser());
        // The drawer is rebuilt for a guest.
        clickDrawer(activity, R.string.nav_create_account);
        assertTrue(top(activity) instanceof SignUpFragment);
    }

    /** The app's own GET with its session headers, as the signed-in user. */
    static JSONObject fetch(String path) throws Exception {
        // Goes through the app's own client, so the request carries the current session's headers.
        // A body that isn't a JSON object makes the constructor throw.
        return new JSONObject(ApiClient.getString(path));
    }

    @Test
    public void languageChosenAtTheGuestPromptIsStoredAndTheAppRestartsInIt() throws Exception {
        LaunchActivity activity = app.launch();
        // With no language stored, since AppRule clears it, the first screen of a fresh start is
        // the language prompt.
        LanguageSelectionFragment prompt = (LanguageSelectionFragment) top(activity);
        prompt.getView().findViewById(R.id.hindi).performClick();
        AppRule.idle();
        assertEquals("hi", AppPrefs.getPrefs().getString(PrefKeys.langKey, null));
        // getNextStartedActivity takes the restart intent off the queue. Here that intent targets
        // LaunchActivity itself.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("hi", activity.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void hindiChosenAtThePromptShowsTheDrawerInHindiAndEnglishAgainInEnglish() throws Exception {
        LaunchActivity activity = app.launch();
        top(activity).getView().findViewById(R.id.hindi).performClick();
        // Starts a new activity from the restart intent, as the system would, so the chosen locale
        // applies to its resources.
        activity = app.launch(shadowOf(activity).getNextStartedActivity());
        // The string is read through the relaunched activity's resources, so its Hindi text shows
        // the locale was applied.
        assertEquals("भाषा बदलें", activity.getString(R.string.drawer_change_lang));
        clickDrawer(activity, R.string.drawer_change_lang);
        top(activity).getView().findViewById(R.id.english).performClick();
        activity = app.launch(shadowOf(activity).getNextStartedActivity());
        assertEquals("Change language", activity.getString(R.string.drawer_change_lang));
        // The drawer entry is found by its English text, so the English choice took effect in the
        // drawer as well.
        clickDrawer(activity, R.string.drawer_change_lang);
    }

    @Test
    public void languageChangedFromTheDrawerIsSentToTheServer() throws Exception {
        LaunchActivity activity = app.launch();
        signIn(activity, "ravi@example.org", "ravi123");
        clickDrawer(activity, R.string.drawer_change_lang);
        top(activity).getView().findViewById(R.id.english).performClick();
        // peekNextStartedActivity leaves the intent in place. The restart is started only after
        // the language reaches the server, so this also waits for that call.
        AppRule.waitFor("restart", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app.activity).peekNextStartedActivity() != null;
            }
        });
        assertEquals("en", AppSettings.getLanguage());
        // The server keeps the language in the user's "ln" field, read back here through the same
        // API the app uses.
        assertEquals("en", fetch("api/v1/profile/u2").getJSONObject("data").getJSONObject("user").getString("ln"));
    }

    @Test
    public void editProfileFromTheDrawerSavesTheFormAndTheProfileShowsIt() throws Exception {
        LaunchActivity activity = app.launch();
        signIn(activity, "ravi@example.org", "ravi123");
        clickDrawer(activity, R.string.edit_profile);
        final EditProfileFragment edit = (EditProfileFragment) top(activity);
        View form = edit.getView();
        type(form, R.id.fep_about, "I answer questions on fevers.");
        ((Spinner) form.findViewById(R.id.fep_parent_gender)).setSelection(2);
        ((Switch) form.findViewById(R.id.fep_pregnant_switch)).setChecked(true);
        ((Spinner) form.findViewById(R.id.fep_pregnant_month)).setSelection(3);
        ((Spinner) form.findViewById(R.id.fep_pregnant_week)).setSelection(2);
        ((Spinner) form.findViewById(R.id.fep_user_gender)).setSelection(2);
        type(form, R.id.fep_first_kid_name, "Tara");
        // The website handle is checked with the server as it is typed.
        type(form, R.id.fep_gp_url, "ravikumar");
        final TextView sample = (TextView) form.findViewById(R.id.website_sample);
        AppRule.waitFor("handle check", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sample.getText().toString().contains("is available");
            }
        });
        // The save is sent to the server in the background, and the form closes only when it
        // succeeds, hence the wait on top().
        form.findViewById(R.id.fep_save_button).performClick();
        AppRule.waitFor("saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !(top(app.activity) instanceof EditProfileFragment);
            }
        });
        UserProfile me = UserSession.getCurrentUser();
        assertEquals("I answer questions on fevers.", me.getAbout());
        assertEquals("ravikumar", me.getHandle());
        // The parent gender spinner at position 2 maps to "Father", and the child gender spinner
        // at position 2 to "Female".
        assertEquals("Father", me.getGender());
        // The app derives the stored week from the month and week spinner positions. Month
        // position 3 with week position 2 yields 10.
        assertEquals(10, me.getPregnancyWeek());
        assertEquals("Tara", me.getChildName());
        assertEquals("Female", me.getChildGender());

        // Shown again on the profile, from the server.
        clickDrawer(activity, R.string.my_profile);
        // profileUniversalView holds both the header and the lists, so one search covers both.
        final View list = ((ProfileFragment) top(activity)).profileUniversalView;
        AppRule.waitFor("profile header", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(list);
                return findText(list, "I answer questions on fevers.") != null;
            }
        });
        // The form opened again shows the month and week saved.
        clickDrawer(activity, R.string.edit_profile);
        // Reopening the form shows the same spinner positions, 3 and 2, that were chosen before
        // the save.
        assertEquals(3, ((Spinner) top(activity).getView().findViewById(R.id.fep_pregnant_month)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) top(activity).getView().findViewById(R.id.fep_pregnant_week)).getSelectedItemPosition());
    }

    @Test
    public void editProfilePhotoPickedFromTheGalleryIsUploadedAndTheProfileShowsIt() throws Exception {
        // Storage permissions are granted before launch, so the gallery screen can read the media
        // store without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the test media provider under the media store authority with one photo in one
        // album, so the gallery grid has exactly one item.
        GalleryTest.addPhoto(Robolectric.setupContentProvider(GalleryTest.MediaProvider.class, MediaStore.AUTHORITY),
                "Family", "me.jpg", 1000L);
        LaunchActivity activity = app.launch();
        signIn(activity, "ravi@example.org", "ravi123");
        clickDrawer(activity, R.string.edit_profile);
        View form = top(activity).getView();
        form.findViewById(R.id.chang_image_text).performClick();
        AppRule.idle();
        final GridView grid = (GridView) top(activity).getView().findViewById(R.id.gridGallery);
        AppRule.waitFor("the album's photo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 1;
            }
        });
        // performItemClick needs the row view, so the adapter builds one for position 0.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        AppRule.idle();
        // Picking a photo closes the gallery and returns to the same edit form, so the earlier
        // form view is still valid.
        assertTrue(top(activity) instanceof EditProfileFragment);
        final TextView change = (TextView) form.findViewById(R.id.chang_image_text);
        final String uploaded = activity.getString(R.string.change_image);
        // The button's text changes to change_image once the upload has finished, which is the
        // only sign of completion here.
        AppRule.waitFor("upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uploaded.equals(change.getText().toString());
            }
        });
        form.findViewById(R.id.fep_save_button).performClick();
        AppRule.waitFor("saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !(top(app.activity) instanceof EditProfileFragment);
            }
        });
        // The saved image URL points at the server's files/ path, so the uploaded file, not the
        // local one, was stored.
        assertTrue(UserSession.getCurrentUser().getImage().startsWith(ApiServer.baseUrl() + "files/"));

        clickDrawer(activity, R.string.my_profile);
        final View list = ((ProfileFragment) top(activity)).profileUniversalView;
        AppRule.waitFor("profile photo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(list);
                View cover = list.findViewById(R.id.profile_user_image_cover);
                // The cover view exists only after the list has bound the header, and it becomes
                // visible once the photo is set, so both are checked.
                return cover != null && cover.getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void editProfileRefusesAnEmptyNameUnchosenPregnancyAndATakenHandle() throws Exception {
        LaunchActivity activity = app.launch();
        signIn(activity, "ravi@example.org", "ravi123");
        clickDrawer(activity, R.string.edit_profile);
        View form = top(activity).getView();
        // An empty name is refused with a toast before any request is made.
        type(form, R.id.fep_user_name, "");
        form.findViewById(R.id.fep_save_button).performClick();
        assertEquals(activity.getString(R.string.error_on_name), ShadowToast.getTextOfLatestToast());
        type(form, R.id.fep_user_name, "Ravi");
        ((Switch) form.findViewById(R.id.fep_pregnant_switch)).setChecked(true);
        form.findViewById(R.id.fep_save_button).performClick();
        assertEquals(activity.getString(R.string.error_on_pregnancy_status_not_selected), ShadowToast.getTextOfLatestToast());
        ((Switch) form.findViewById(R.id.fep_pregnant_switch)).setChecked(false);
        ((Spinner) form.findViewById(R.id.fep_user_gender)).setSelection(1);
        form.findViewById(R.id.fep_save_button).performClick();
        assertEquals(activity.getString(R.string.error_on_child_name), ShadowToast.getTextOfLatestToast());

        // A handle first free while typed, then taken, is not kept for the save.
        type(form, R.id.fep_gp_url, "meer");
        final TextView sample = (TextView) form.findViewById(R.id.website_sample);
        AppRule.waitFor("handle check", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sample.getText().toString().contains("is available");
            }
        });
        final String taken = activity.getString(R.string.website_allotment_error);
        type(form, R.id.fep_gp_url, "meera");
        AppRule.waitFor("handle refused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return taken.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A handle refusal leaves the form on top, so later saves come from the same form.
        assertTrue(top(activity) instanceof EditProfileFragment);

        // A save refused with a pregnancy chosen, then saved with the switch off, stores none.
        ((Switch) form.findViewById(R.id.fep_pregnant_switch)).setChecked(true);
        ((Spinner) form.findViewById(R.id.fep_pregnant_month)).setSelection(3);
        ((Spinner) form.findViewById(R.id.fep_pregnant_week)).setSelection(2);
        // With the child gender still set and no child name, the child-name error comes up again,
        // even though a month and week are chosen.
        form.findViewById(R.id.fep_save_button).performClick();
        assertEquals(activity.getString(R.string.error_on_child_name), ShadowToast.getTextOfLatestToast());
        ((Switch) form.findViewById(R.id.fep_pregnant_switch)).setChecked(false);
        type(form, R.id.fep_first_kid_name, "Arjun");
        // With the switch off, the chosen month and week must be dropped: the check after the save
        // expects week 0 and no handle on the server.
        form.findViewById(R.id.fep_save_button).performClick();
        AppRule.waitFor("saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !(top(app.activity) instanceof EditProfileFragment);
            }
        });
        assertEquals(0, UserSession.getCurrentUser().getPregnancyWeek());
        assertTrue(fetch("api/v1/profile/u2").getJSONObject("data").getJSONObject("user").isNull("handle"));
    }

    @Test
    public void profileDeepLinkShowsTheHeaderAndItsTabsLoadTheirLists() throws Exception {
        // The "deep_link" extra opens the named profile directly at start, here for a guest.
        LaunchActivity activity = app.launch(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .putExtra("deep_link", "/profile/u1"));
        final ProfileFragment profile = (ProfileFragment) top(activity);
        final View list = profile.profileUniversalView;
        AppRule.waitFor("header and shorts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(list);
                // Waits until both the header name and an item from the default tab's list are
                // shown, since they load in separate requests.
                return findText(list, "Meera Nair") != null && findText(list, "Five minute bedtime routine") != null;
            }
        });
        clickText(list, "Questions");
        AppRule.waitFor("questions tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(list);
                // The tab switch replaces the list items but keeps the header, so the default
                // tab's item is gone while the name stays.
                return findText(list, "Five minute bedtime routine") == null && findText(list, "Meera Nair") != null;
            }
        });
    }

    /** Clicks the shown text's nearest clickable parent. */
    static void clickText(View root, String text) {
        // Uses the same upward walk as clickDrawer but with no waiting, so the text must already
        // be shown.
        View view = findText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRule.idle();
    }

    @Test
    public void profileOptionsCopyTheProfileLinkAndAnotherUsersProfileIsSharedAsAPicture() throws Exception {
        LaunchActivity activity = app.launch(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .putExtra("deep_link", "/profile/u1"));
        final ProfileFragment profile = (ProfileFragment) top(activity);
        AppRule.waitFor("profile header", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screen.shows(profile.profileUniversalView, "Meera Nair");
            }
        });
        // The profile options label opens an AlertDialog, taken from the shadow's latest dialog.
        clickText(profile.getView(), activity.getString(R.string.label_profile_options));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        clickText(dialog.getWindow().getDecorView(), activity.getString(R.string.copy_profile_link));
        // Choosing copy closes the dialog, puts the profile link on the clipboard and toasts a
        // confirmation.
        assertFalse(dialog.isShowing());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("www.community.example/profile/u1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.url_copied_msg), ShadowToast.getTextOfLatestToast());

        // Sharing writes a picture of the profile to storage first, so the storage permissions are
        // granted before the click.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickText(profile.getView(), activity.getString(R.string.label_share));
        // The share goes through a chooser, whose EXTRA_INTENT holds the real share intent with
        // the link text and the picture stream.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/profile/u1"));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void inviteScreensDashboardListsTheInviteesAndItsRulesOpenTheRulesArticle() throws Exception {
        final LaunchActivity activity = app.launch();
        // Asha joins with Meera's invite code.
        ApiClient.postJsonWithFlag("api/v1/signupuser", new JSONObject().put("fromFb", false).put("userData",
                new JSONObject().put("name", "Asha Rao").put("email", "asha@example.org").put("password", "asha123")
                        .put("invited_by", "MEERA1")), false);
        // The session then moves to the inviting account, whose dashboard is checked.
        QuestionsTest.signIn("meera@example.org", "meera123");
        clickDrawer(activity, R.string.drawer_share_text);
        View page = top(activity).getView();
        page.findViewById(R.id.view_dashboard).performClick();
        AppRule.waitFor("the invitees", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dashboard opens as a CustomPageFragment and fills its list later, so both
                // the screen type and the invitee's name are polled.
                return top(activity) instanceof CustomPageFragment && Screen.shows(top(activity).getView(), "Asha Rao");
            }
        });
        assertTrue(Screen.shows(top(activity).getView(), "Invite and Win Dashboard"));
        // Back returns to the invite page, whose view from before the dashboard opened is used for
        // the rules click.
        activity.onBackPressed();
        AppRule.idle();
        page.findViewById(R.id.rules).performClick();
        AppRule.idle();
        assertTrue(top(activity) instanceof HorizontalPagerFragment);
    }

    @Test
    public void inviteScreenShowsTheReferCodeAndSharesIt() throws Exception {
        LaunchActivity activity = app.launch();
        clickDrawer(activity, R.string.drawer_share_text);
        View page = top(activity).getView();
        // For a guest the page shows the sign-up prompt, which leads to the sign-up screen.
        assertEquals(View.VISIBLE, page.findViewById(R.id.signup_for_code).getVisibility());
        page.findViewById(R.id.signup_for_code).performClick();
        AppRule.idle();
        assertTrue(top(activity) instanceof SignUpFragment);
        activity.onBackPressed();
        AppRule.idle();

        signIn(activity, "meera@example.org", "meera123");
        clickDrawer(activity, R.string.drawer_share_text);
        page = top(activity).getView();
        // Once signed in, the page shows the account's own refer code. Tapping it shares a text
        // that contains that code.
        assertEquals("MEERA1", ((TextView) page.findViewById(R.id.my_invite_code)).getText().toString());
        page.findViewById(R.id.unique_refer_code).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("MEERA1"));
    }

    /** The Facebook service can't be reached here: the real SDK runs up to its own login screen. */
    @Test
    public void facebookSignInStartsTheSdksLoginScreen() throws Exception {
        LaunchActivity activity = app.launch();
        clickDrawer(activity, R.string.nav_create_account);
        top(activity).getView().findViewById(R.id.btnFB).performClick();
        AppRule.idle();
        Intent login = shadowOf(activity).getNextStartedActivity();
        // The real SDK only starts its login activity, and that started intent is all the test can
        // observe.
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
    }

    @Test
    public void curatorMarksAUsersTypeFromTheProfile() throws Exception {
        LaunchActivity activity = app.launch();
        signIn(activity, "meera@example.org", "meera123");
        // newIntent hands the deep link to the running activity, so the signed-in session and the
        // activity stay as they are.
        app.controller.newIntent(new Intent(activity, LaunchActivity.class).putExtra("deep_link", "/profile/u3"));
        AppRule.idle();
        final View list = ((ProfileFragment) top(activity)).profileUniversalView;
        AppRule.waitFor("profile header", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(list);
                return findText(list, "Sana Sheikh") != null;
            }
        });
        // mark_user is shown to this signed-in account, and it opens a screen listing the user
        // types.
        list.findViewById(R.id.mark_user).performClick();
        AppRule.idle();
        final View types = top(activity).getView();
        AppRule.waitFor("user types", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(types);
                return findText(types, "Expert") != null;
            }
        });
        findText(types, "Expert").performClick();
        AppRule.waitFor("marked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Successfully Marked".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The marked type is stored in the user's "ut" field, read back from the server.
        assertEquals("Expert", fetch("api/v1/profile/u3").getJSONObject("data").getJSONObject("user").getString("ut"));
    }

    /** The profile card, for a user who never chose a language (the share text follows it), on a 1080 x 2400 screen. */
    @Test
    @Config(qualifiers = "w360dp-h800dp-xxhdpi")
    public void shareableCardSavesToTheGalleryAndSharesTheProfileLink() throws Exception {
        LaunchActivity activity = app.launch();
        signIn(activity, "ravi@example.org", "ravi123");
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The /shareable deep link opens the card for the signed-in account.
        app.controller.newIntent(new Intent(activity, LaunchActivity.class).putExtra("deep_link", "/shareable"));
        AppRule.idle();
        View card = ((ShareableFragment) top(activity)).getView();
        layout(card);
        // the picture taken is the card: the views the screen fills
        View capture = card.findViewById(R.id.capture_view);
        assertNotNull(capture.findViewById(R.id.pf_unit_view));
        assertNotNull(capture.findViewById(R.id.shareable_title_tv));
        // Saving the card toasts at once, so the toast is read with no waiting.
        card.findViewById(R.id.ic_download).performClick();
        assertEquals(activity.getString(R.string.saved_to_gellary_message), ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.ic_share).performClick();
        Intent share = null;
        // Drains every started intent and keeps the last chooser whose inner intent carries a
        // picture stream. The loop ends when the shadow's queue returns null.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            if (inner != null && inner.getParcelableExtra(Intent.EXTRA_STREAM) != null) share = inner;
        }
        // The shared link points at the signed-in user's own profile, u2.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/profile/u2"));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
