/*
 * Central screen switcher that works on whichever Activity was last handed to setContext. Each
 * show method builds a fragment, passes its inputs through a Bundle or setters, and commits a
 * transaction into the Activity's root content view, while the open methods start other Activities
 * through Intents. setContext must run first, since nearly every method casts or dereferences the
 * static context, and the cached FragmentManager is refreshed only there or lazily in
 * getFragmentManager. The shared tagCounter numbers fragment tags and back-stack names across all
 * methods.
 */
package com.test.Utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.baby.android.R;
import com.test.Activities.BaseActivity;
import com.test.Activities.VideoPlayerActivity;
import com.test.Activities.YoutubeActivity;
import com.test.Fragments.AddVideoFragment;
import com.test.Fragments.AdBlockerFragment;
import com.test.Fragments.AskQuestionFragment;
import com.test.Fragments.CustomPageFragment;
import com.test.Fragments.EditProfileFragment;
import com.test.Fragments.EnterTextFragment;
import com.test.Fragments.FavoritesFragment;
import com.test.Fragments.GalleryFragment;
import com.test.Fragments.PlayerFragment;
import com.test.Fragments.ProfileFragment;
import com.test.Fragments.QuestionDetailFragment;
import com.test.Fragments.RateUsFragment;
import com.test.Fragments.SavedRhymeFragment;
import com.test.Fragments.ShortInsightsFragment;
import com.test.Fragments.SignUpFragment;
import com.test.Fragments.VaccinationFragment;
import com.test.Fragments.WebViewFragment;
import com.test.gamesAndTools.GamesActivity;
import com.test.model.PromoItem;
import com.test.viewholders.ShortViewHolder;

import org.json.JSONObject;

public class FragmentNavigator {

    /**
     * Last context passed to setContext; read directly here and by GeneralUtils, and cast to
     * Activity wherever a fragment or window is needed, so it must be an Activity for those calls.
     */
    public static Context context;
    /**
     * Cached manager used by getFragmentManager, addFragment, replaceFragment, showVideo and
     * showQuestionDetail; the other show methods fetch the manager from the current context on
     * each call.
     */
    private static FragmentManager fragmentManager;
    /**
     * Numbers tags and back-stack names as "fragment-tag-N"; it grows only where a method calls
     * addToBackStack with tagCounter++, so a transaction that reads it without incrementing leaves
     * the same number for the next one.
     */
    private static int tagCounter = 0;

    /**
     * Resolves through the static context, so it throws NullPointerException until setContext has
     * supplied one.
     */
    public static ContentResolver getContentResolver() {
        return context.getContentResolver();
    }

    /**
     * Swaps the container content for the fragment, optionally on the back stack and with the
     * slide animations.
     */
    public static void replaceFragment(Fragment fragment, boolean addToBackStack, boolean animate) {
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        if (animate) {
            beginTransaction.setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_left,
                    R.animator.enter_from_right, R.animator.exit_to_right);
        }
        // The root content view of the Activity, so the fragment covers the whole screen.
        beginTransaction.replace(android.R.id.content, fragment, "fragment-tag-" + tagCounter);
        // The tag and back-stack name share one number before the post-increment: with tagCounter
        // at 3 both read "fragment-tag-3" and the counter moves to 4; without a back-stack entry
        // the counter stays put.
        if (addToBackStack) {
            beginTransaction.addToBackStack("fragment-tag-" + tagCounter++);
        }
        // commitAllowingStateLoss does not throw when the Activity has already saved its state,
        // but such a change can be lost if the Activity is later recreated; every transaction in
        // this class commits this way.
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * A null or non-Activity context is stored but leaves the previously cached FragmentManager in
     * place, so methods using getFragmentManager keep committing to the earlier Activity.
     */
    public static void setContext(Context newContext) {
        context = newContext;
        if (context != null && (context instanceof Activity)) {
            fragmentManager = ((Activity) context).getFragmentManager();
        }
    }

    /**
     * Adds the insights fragment over the current screen rather than replacing it; the back-stack
     * entry is named after ShortViewHolder's class, not a tagCounter number.
     */
    public static void showShortInsights(Bundle bundle) {
        FragmentTransaction beginTransaction = ((Activity) getContext()).getFragmentManager().beginTransaction();
        beginTransaction.setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_left, R.animator.enter_from_right, R.animator.exit_to_right);
        ShortInsightsFragment shortInsightsFragment = new ShortInsightsFragment();
        shortInsightsFragment.setArguments(bundle);
        beginTransaction.add(android.R.id.content, shortInsightsFragment);
        beginTransaction.addToBackStack(ShortViewHolder.class.getName());
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * hint is optional; showAnonCheckbox shows the anonymous checkbox.
     */
    public static void showCommentInput(EventCallback eventCallback, String initialText, String title, String hint, boolean showAnonCheckbox) {
        // The callback and starting text go through setters, while title, the checkbox flag and an
        // optional hint travel in the arguments Bundle; the fragment is added on top of the
        // current screen without animation.
        EnterTextFragment enterTextFragment = new EnterTextFragment();
        enterTextFragment.setCallback(eventCallback);
        enterTextFragment.setInitialText(initialText);
        Bundle bundle = new Bundle();
        enterTextFragment.setArguments(bundle);
        bundle.putString("title", title);
        bundle.putBoolean("showAnonCheckbox", showAnonCheckbox);
        if (hint != null) {
            bundle.putString("hint", hint);
        }
        FragmentManager fragmentManager2 = ((Activity) getContext()).getFragmentManager();
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // The soft input mode above is set on the window before the commit so the layout does not
        // resize when the keyboard opens.
        FragmentTransaction beginTransaction = fragmentManager2.beginTransaction();
        beginTransaction.add(android.R.id.content, enterTextFragment);
        beginTransaction.addToBackStack(EnterTextFragment.class.getName());
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * Shown with back-stack entry and animation; resultCallback may be null, as showSignUp()
     * passes.
     */
    public static void showSignUp(ResultCallback resultCallback) {
        addFragment(SignUpFragment.newInstance(resultCallback), true, true);
    }

    /**
     * Replaces the screen with a player for promoItem, passing its localImagePath as "vpath" and
     * the item itself through setSong; no animation is set and the tag and back-stack numbering
     * match replaceFragment.
     */
    public static void showVideo(PromoItem promoItem) {
        Bundle bundle = new Bundle();
        bundle.putString("vpath", promoItem.localImagePath);
        PlayerFragment playerFragment = new PlayerFragment();
        playerFragment.setArguments(bundle);
        playerFragment.setSong(promoItem);
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        beginTransaction.replace(android.R.id.content, playerFragment, "fragment-tag-" + tagCounter);
        beginTransaction.addToBackStack("fragment-tag-" + tagCounter++);
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * Adds an animated page fragment carrying url and title in its Bundle, consuming one
     * tagCounter number for the back-stack name.
     */
    public static void showCustomPage(String url, String title) {
        FragmentTransaction beginTransaction = ((Activity) getContext()).getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        CustomPageFragment customPageFragment = new CustomPageFragment();
        beginTransaction.setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_left,
                R.animator.enter_from_right, R.animator.exit_to_right);
        customPageFragment.setArguments(bundle);
        beginTransaction.add(android.R.id.content, customPageFragment);
        beginTransaction.addToBackStack("fragment-tag-" + tagCounter++);
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * jsonObject is optional and handed to the fragment only when non-null; the window is switched
     * to SOFT_INPUT_ADJUST_NOTHING before the add, as in showCommentInput.
     */
    public static void showAddVideo(String videoURL, JSONObject jsonObject) {
        AddVideoFragment instance = AddVideoFragment.newInstance(videoURL);
        if (jsonObject != null) {
            instance.setVideoJson(jsonObject);
        }
        FragmentManager fragmentManager2 = ((Activity) getContext()).getFragmentManager();
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        FragmentTransaction beginTransaction = fragmentManager2.beginTransaction();
        beginTransaction.add(android.R.id.content, instance);
        beginTransaction.addToBackStack("fragment-tag-" + tagCounter++);
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * Records the screen and the played video with Analytics before launching YoutubeActivity with
     * the extras videoId, allow_download and eid.
     */
    public static void openYoutube(String youtubeId, boolean allowDownload,
                                   String eid) {
        Analytics.trackScreen("Youtube Fragment");
        Analytics.trackVideoPlayed(youtubeId);

        Intent intent = new Intent(context, YoutubeActivity.class);
        intent.putExtra("videoId", youtubeId);
        intent.putExtra("allow_download", allowDownload);
        intent.putExtra("eid", eid);
        context.startActivity(intent);
    }

    public static void showBanner(JSONObject json) {
        if (context == null) {
            return;
        }
        // isDestroyed needs API 17, so older releases skip the lifetime check; an Activity that is
        // not a BaseActivity is not checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !(context instanceof BaseActivity && (((BaseActivity) context).isFinishing()
                || ((BaseActivity) context).isDestroyed()))) {
            // replace removes the fragments already in the content view before the banner appears,
            // unlike the add-based methods; popping the entry named after AdBlockerFragment's
            // class brings them back.
            AdBlockerFragment instance = AdBlockerFragment.newInstance(json);
            FragmentManager fragmentManager2 = ((Activity) getContext()).getFragmentManager();
            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            FragmentTransaction beginTransaction = fragmentManager2.beginTransaction();
            beginTransaction.replace(android.R.id.content, instance);
            beginTransaction.addToBackStack(AdBlockerFragment.class.getName());
            beginTransaction.commitAllowingStateLoss();
        }
    }


    /**
     * hideExtras is set on the fragment field rather than through arguments; the back-stack entry
     * carries ProfileFragment's class name, so a popBackStack by that name matches this edit
     * screen.
     */
    public static void showEditProfile(boolean hideExtras) {
        FragmentTransaction beginTransaction = ((Activity) getContext()).getFragmentManager().beginTransaction();
        beginTransaction.setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_left,
                R.animator.enter_from_right, R.animator.exit_to_right);
        EditProfileFragment editProfileFragment = new EditProfileFragment();
        editProfileFragment.hideExtras = hideExtras;
        beginTransaction.add(android.R.id.content, editProfileFragment);
        beginTransaction.addToBackStack(ProfileFragment.class.getName());
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * getLaunchIntentForPackage returns null both when the package is missing and when it has no
     * launcher activity, so an installed app without a launch entry reports false.
     */
    public static boolean isAppInstalled(String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Same flow as replaceFragment but with add, so the new fragment is stacked over those already
     * in the content view and they stay attached; tag and back-stack numbering follow the same
     * rule.
     */
    public static void addFragment(Fragment fragment, boolean addToBackStack, boolean animate) {
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        if (animate) {
            beginTransaction.setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_left,
                    R.animator.enter_from_right, R.animator.exit_to_right);
        }
        beginTransaction.add(android.R.id.content, fragment, "fragment-tag-" + tagCounter);
        if (addToBackStack) {
            beginTransaction.addToBackStack("fragment-tag-" + tagCounter++);
        }
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * Opens GalleryFragment in favourites mode through the "fav" flag and hands resultCallback to
     * it directly; it is added with animation and a numbered back-stack entry.
     */
    public static void showFavorites(ResultCallback resultCallback) {
        FragmentTransaction beginTransaction = ((Activity) getContext()).getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putBoolean("fav", true);
        GalleryFragment galleryFragment = new GalleryFragment();
        galleryFragment.setArguments(bundle);
        beginTransaction.setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_left, R.animator.enter_from_right, R.animator.exit_to_right);
        galleryFragment.setCallback(resultCallback);
        beginTransaction.add(android.R.id.content, galleryFragment);
        beginTransaction.addToBackStack("fragment-tag-" + tagCounter++);
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * A null or empty id is rejected before any fragment is built, with a log line only when
     * AppUtils.debugLogging is on.
     */
    public static void showQuestionDetail(String id) {
        if (id == null || id.isEmpty()) {
            if (AppUtils.debugLogging) {
                Log.d(LogTags.commentsTag, "comment url is null");
            }
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        QuestionDetailFragment questionDetailFragment = new QuestionDetailFragment();
        questionDetailFragment.setArguments(bundle);
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        beginTransaction.setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_left,
                R.animator.enter_from_right, R.animator.exit_to_right);
        beginTransaction.replace(android.R.id.content, questionDetailFragment, "fragment-tag-" + tagCounter);
        // The entry is unnamed and tagCounter is not advanced, so this fragment's tag number is
        // reused by the next tagged transaction.
        beginTransaction.addToBackStack(null);
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * isVideoArticle is set on the fragment field and the Bundle is attached empty; replace clears
     * the content view before the article form appears.
     */
    public static void showPostArticle(boolean isVideoArticle) {
        FragmentTransaction beginTransaction = ((Activity) getContext()).getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        PostArticleFragment postArticleFragment = new PostArticleFragment();
        postArticleFragment.isVideoArticle = isVideoArticle;
        beginTransaction.setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_left, R.animator.enter_from_right, R.animator.exit_to_right);
        postArticleFragment.setArguments(bundle);
        beginTransaction.replace(android.R.id.content, postArticleFragment);
        beginTransaction.addToBackStack("fragment-tag-" + tagCounter++);
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * Caches the current Activity's manager the first time it is needed; once cached it is
     * refreshed only by setContext, so it can still belong to an earlier Activity.
     */
    public static FragmentManager getFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = ((Activity) context).getFragmentManager();
        }
        return fragmentManager;
    }

    /**
     * Logs the screen and the path with Analytics, then starts VideoPlayerActivity with the path
     * under "videoUrl".
     */
    public static void openVideoPlayer(String videoPath) {
        Analytics.trackScreen("Video Player Activity");
        Analytics.trackVideoPlayed(videoPath);

        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("videoUrl", videoPath);
        context.startActivity(intent);
    }

    /**
     * Added under an empty tag.
     */
    public static void showRatePrompt() {
        FragmentTransaction beginTransaction = ((Activity) getContext()).getFragmentManager().beginTransaction();
        beginTransaction.add(android.R.id.content, new RateUsFragment(), "");
        // No animation is set; the back-stack entry still consumes one tagCounter number.
        beginTransaction.addToBackStack("fragment-tag-" + tagCounter++);
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * Adds a web view fragment for url with slide animations; unlike showCustomPage no title is
     * passed.
     */
    public static void showUrl(String url) {
        FragmentTransaction beginTransaction = ((Activity) getContext()).getFragmentManager().beginTransaction();
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        beginTransaction.setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_left,
                R.animator.enter_from_right, R.animator.exit_to_right);
        webViewFragment.setArguments(bundle);
        beginTransaction.add(android.R.id.content, webViewFragment);
        beginTransaction.addToBackStack("fragment-tag-" + tagCounter++);
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the content view with the vaccination screen; the back-stack entry uses the
     * fragment's class name, so tagCounter is untouched.
     */
    public static void showVaccination() {
        FragmentTransaction beginTransaction = ((Activity) getContext()).getFragmentManager().beginTransaction();
        beginTransaction.setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_left,
                R.animator.enter_from_right, R.animator.exit_to_right);
        beginTransaction.replace(android.R.id.content, new VaccinationFragment());
        beginTransaction.addToBackStack(VaccinationFragment.class.getName());
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * Same pattern as showVaccination, with the ask-question screen and its class name as the
     * back-stack entry.
     */
    public static void showAskQuestion() {
        FragmentTransaction beginTransaction = ((Activity) getContext()).getFragmentManager().beginTransaction();
        beginTransaction.setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_left,
                R.animator.enter_from_right, R.animator.exit_to_right);
        beginTransaction.replace(android.R.id.content, new AskQuestionFragment());
        beginTransaction.addToBackStack(AskQuestionFragment.class.getName());
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * Delegates with a null callback, which SignUpFragment.newInstance receives as-is.
     */
    public static void showSignUp() {
        showSignUp(null);
    }

    /**
     * Adds the saved-rhymes list with animation and a numbered back-stack entry; no arguments are
     * passed.
     */
    public static void showSavedRhymes() {
        FragmentTransaction beginTransaction = ((Activity) getContext()).getFragmentManager().beginTransaction();
        SavedRhymeFragment savedRhymeFragment = new SavedRhymeFragment();
        beginTransaction.setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_left,
                R.animator.enter_from_right, R.animator.exit_to_right);
        beginTransaction.add(android.R.id.content, savedRhymeFragment);
        beginTransaction.addToBackStack("fragment-tag-" + tagCounter++);
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * Mirrors showFavorites but opens FavoritesFragment, again flagged with "fav" true, and sets
     * no callback.
     */
    public static void showFavoriteList() {
        FragmentTransaction beginTransaction = ((Activity) getContext()).getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putBoolean("fav", true);
        FavoritesFragment favoritesFragment = new FavoritesFragment();
        beginTransaction.setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_left,
                R.animator.enter_from_right, R.animator.exit_to_right);
        favoritesFragment.setArguments(bundle);
        beginTransaction.add(android.R.id.content, favoritesFragment);
        beginTransaction.addToBackStack("fragment-tag-" + tagCounter++);
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * Starts GamesActivity from the stored context; unlike the other launchers nothing is tracked
     * with Analytics.
     */
    public static void openGames() {
        getContext().startActivity(new Intent(getContext(), GamesActivity.class));
    }
}
