/*
 * Screen for composing an article post: a title, a description capped by a word limit, gallery
 * photos or a YouTube link, and extra options, built from scratch or from a draft JSON given to
 * newInstance. onCreateView builds the view once and keeps it, fills it from the draft and wires
 * the click handlers, a description TextWatcher and the gallery, video and more-options callbacks.
 * These callbacks write into shared fields such as selectedImagePaths, videoLink, videoId,
 * imageLink and moreOptionsJson. On the post button, submitArticle checks those fields, assembles
 * articleItems (title item first, then images and one description item) and hands them to
 * ArticleUploader. The upload callback resets the form and goes back on success, or offers a retry
 * on failure.
 */
package com.test.Utils;

import android.app.Fragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baby.android.R;
import com.test.Activities.BaseActivity;
import com.test.Fragments.ArticleMoreOptionFragment;
import com.test.Fragments.BaseFragment;
import com.test.Fragments.GalleryFragment;
import com.test.Fragments.ImageZoomFragment;
import com.test.Fragments.RateUsFragment;
import com.test.Utils.events.EventBus;
import com.test.Views.BaloBhaiTextView;
import com.test.dialogs.GoParentoAlertDialog;
import com.test.model.DownloadItem;
import com.test.model.Post;
import com.test.model.SubItem;

import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Implements OnClickListener so one onClick handles the view-photo, back, more-options, post,
 * guidelines and YouTube-link taps.
 */
public class PostArticleFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Not set in this class; when true, onCreateView hides the description and photo picker, opens
     * the YouTube dialog at once and asks the gallery for a single cover image.
     */
    public boolean isVideoArticle;
    /**
     * Both color fields are filled by PostArticleFragment_ViewBinding when ButterKnife.bind runs
     * in onCreateView.
     */
    @BindColor(R.color.md_red_400)
    int redColor;
    @BindColor(R.color.grey_bg_intro)
    int greyBgIntroColor;
    /**
     * Created in onCreateView and handed to ArticleMoreOptionFragment; it stores the returned JSON
     * in moreOptionsJson, which submitArticle attaches to the title item.
     */
    ActionCallback moreOptionsCallback;
    private EditText titleEditText;
    private EditText descriptionEditText;
    private TextView selectImageText, viewPhotoText;
    /**
     * Local gallery paths, or in video mode the video id added by the YouTube callback;
     * submitArticle turns each entry into an item placed after the title.
     */
    private ArrayList<String> selectedImagePaths;
    private TextView youtubeLinkText, wordCountText;
    private TextView moreOptionsText, postButton, backButton;
    /**
     * imageLink is set only by the video-mode gallery callback and becomes the title item's link.
     */
    private String videoLink, imageLink;
    private View photoSeparatorView;
    private String videoId;
    /**
     * True from the moment an upload starts until its result arrives; submitArticle returns at
     * once while it is set.
     */
    private boolean isPosting;
    /**
     * Set after a successful upload; canGoBack logs the title as an abandoned post while it is
     * false.
     */
    private boolean isPosted = false;
    private View rootView;
    /**
     * Regenerated in onCreateView and after each success; submitArticle generates one only if it
     * is empty and passes it to a new title item.
     */
    private String draftId;
    private Unbinder unbinder;
    private JSONObject draftJson;
    /**
     * Set only through setDraft; it makes submitArticle reuse the draft's title item, skips the
     * media check and stops the text watcher from counting.
     */
    private boolean isEditingDraft;
    private boolean photosChanged = false;
    private View bottomLayout;
    private ProgressBar progressBar;
    private JSONObject moreOptionsJson = null;
    Post draft;
    /**
     * List sent to the uploader: index 0 is the title item, later entries are image items and
     * description text. When editing, the draft's own items replace this list.
     */
    ArrayList<SubItem> articleItems = new ArrayList<>();
    private ArrayList<SubItem> pendingItems = new ArrayList<>();
    /**
     * Starts at 150 and rises to maxWordLimit (200) when the user accepts the limit dialog, or
     * when a draft's description already has 151 to 200 words.
     */
    private int wordLimit = 150;
    private int maxWordLimit = 200;
    private GoParentoAlertDialog wordLimitDialog;


    /**
     * A null JSON gives a blank compose screen; otherwise the draft is stored and parsed only when
     * the view is first built.
     */
    public static PostArticleFragment newInstance(JSONObject jsonObject) {
        PostArticleFragment fragment = new PostArticleFragment();
        if (jsonObject != null)
            fragment.setDraft(jsonObject);
        return fragment;
    }

    /**
     * Counts runs of word characters (letters, digits, underscore), so "don't stop" counts 3 words
     * and text of punctuation only counts 0.
     */
    private int countWords(CharSequence s) {
        int wordCount = 0;

        Pattern pattern = Pattern.compile("\\w+");
        Matcher matcher = pattern.matcher(s);

        while (matcher.find()) {
            wordCount++;
        }

        return wordCount;
    }

    /**
     * Joins the current time in milliseconds with a random int, which may be negative; for example
     * 1000 and -5 give "1000-5".
     */
    public static String generateId() {
        return System.currentTimeMillis() + "" + new Random().nextInt();
    }

    /**
     * The dialog is created only once; its callbacks read the description as it is when the user
     * answers.
     */
    private void showWordLimitDialog(final CharSequence s, final int count) {
        // The first call builds and shows the dialog; later calls only show it again.
        if (wordLimitDialog == null) {
            wordLimitDialog = GoParentoAlertDialog.show(getActivity(), getString(R.string.wirting_limit_Title), getString(R.string.writing_limit_warning_title), getString(R.string.request), getString(R.string.cancel), false, new ActionCallback() {
                @Override
                public void onPositive(Object... args) {
                    // Accepting raises the limit to 200 and repaints the counter grey, so the text
                    // watcher now allows up to 200 words.
                    wordLimit = maxWordLimit;
                    wordCountText.setTextColor(greyBgIntroColor);
                    wordCountText.setText(countWords(descriptionEditText.getText()) + "/" + wordLimit + " words");
                }

                @Override
                public void onNegative(Object... args) {
                    // Declining cuts the description back to 150 words. The setText call runs the
                    // text watcher again, which now counts no more than the limit and so shows no
                    // dialog.
                    String text = truncateToWordLimit(descriptionEditText.getText());
                    descriptionEditText.setText(text);
                    // Puts the cursor after the kept text.
                    descriptionEditText.setSelection(text.length());
                }
            });
        } else {
            wordLimitDialog.show();
        }
    }

    /**
     * Keeps the first wordLimit words together with the non-word characters after each, and any
     * non-word characters before the first word.
     */
    private String truncateToWordLimit(CharSequence s) {

        // Example with wordLimit 2: "Hi, there you!" matches "Hi, there " because each counted
        // word takes the non-word run after it.
        Pattern pattern = Pattern.compile("\\W*(?:\\w+(?:\\W+|$)){0," + wordLimit + "}");
        Matcher matcher = pattern.matcher(s);
        // The pattern can match empty text, so find succeeds on any input and the match starts at
        // index 0.
        if (matcher.find())
            return s.toString().substring(matcher.start(0), matcher.end(0));
        return "";

    }

    /**
     * Called only from newInstance, before any view exists; onCreateView later turns the JSON into
     * a Post.
     */
    private void setDraft(JSONObject draftJson) {
        this.draftJson = draftJson;
        isEditingDraft = true;
    }

    /**
     * Checks the input, builds articleItems in place and starts the upload. Each refusal shows a
     * toast and logs the failed check to Analytics, leaving the typed fields untouched.
     */
    private void submitArticle() {

        // A second tap while an upload is running is ignored; the upload callback clears the flag.
        if (isPosting) return;

        // Logged on every tap that passes the isPosting guard, even if a check below then fails.
        Analytics.trackSignup("article", "next_click", "");
        String title = titleEditText.getText().toString();
        String description = descriptionEditText.getText().toString();

        if (TextUtils.isEmpty(title)) {
            AppUtils.showLongToast("Please enter your title");
            Analytics.trackSignup("A_P_Failed", "text size 0", "AP");
            return;
        } else if (title.length() <= 5) {
            Analytics.trackSignup("A_P_Failed", "text size < 5", "AP");
            AppUtils.showLongToast("Please enter little more details to your title");
            return;
        } else if (videoLink == null && imageLink == null && !isVideoArticle) {
            if (TextUtils.isEmpty(description)) {
                AppUtils.showLongToast("Please write some description");
                Analytics.trackSignup("A_P_Failed", "des text size 0", "AP");
                return;
            } else if (description.length() <= 20) {
                Analytics.trackSignup("A_P_Failed", "des text size < 5", "AP");
                AppUtils.showLongToast("Please enter little more details to your description");
                return;
            }
        }

        // draftId is normally already set in onCreateView; this covers an empty value.
        if (TextUtils.isEmpty(draftId)) {
            draftId = generateId();
        }

        // add title
        SubItem titleItem;
        // When editing a draft with more than one item, the existing title item is reused. Its
        // title text goes into the id field, unlike the constructor used for new items. Otherwise
        // the list is built anew, so a retry after a failed upload adds no second title or images.
        if (isEditingDraft && articleItems != null && articleItems.size() > 1) {
            titleItem = articleItems.get(0);
            titleItem.id = title;
        } else {
            articleItems.clear();
            titleItem = new SubItem(title, null, draftId, draft != null ? draft.getShortCode() : null);
            articleItems.add(titleItem);
        }

        //add video
        if (videoLink != null)
            titleItem.videoUrl = videoLink;
        // For text articles imageLink stays null, so a reused draft title item keeps whatever link
        // it had.
        if (!TextUtils.isEmpty(imageLink))
            titleItem.link = imageLink;
        //add more option params

        if (moreOptionsJson != null) {
            // The whole options object travels on the title item; the checks below only log the
            // chosen button, category and age values.
            titleItem.json = moreOptionsJson;
            Analytics.trackSignup("more_option", "but", "");

            if (moreOptionsJson.has("butConf")) {
                JSONObject buttonJSON = moreOptionsJson.optJSONObject("butConf");

                if (buttonJSON.has("dname"))
                    Analytics.trackSignup("more_option", "button", buttonJSON.optString("dname"));
                if (buttonJSON.has("buttonUrl"))
                    Analytics.trackSignup("more_option", "button", buttonJSON.optString("buttonUrl"));
                if (buttonJSON.has("phone"))
                    Analytics.trackSignup("more_option", "button", buttonJSON.optString("phone"));

            }


            if (moreOptionsJson.has("cat")) {
                JSONObject cat = moreOptionsJson.optJSONObject("cat");
                if (cat.has("dname")) {
                    Analytics.trackSignup("more_option", "category", cat.optString("dname"));
                }
            }
            if (moreOptionsJson.has("age")) {
                JSONObject age = moreOptionsJson.optJSONObject("age");
                if (age.has("dname")) {
                    Analytics.trackSignup("more_option", "age", age.optString("dname"));
                }
            }
        }

        // add images
        for (int i = 0; selectedImagePaths != null && i < selectedImagePaths.size(); i++) {

            // Each entry is inserted at index i + 1, so new items keep their selection order right
            // after the title and ahead of any items already in a reused draft list.
            SubItem imageItem = new SubItem();
            // In video mode entry 0 is the video id from the YouTube callback and becomes a video
            // item through imageUrl; if videoId is null the item stays empty.
            if (i == 0 && !TextUtils.isEmpty(videoLink)) {
                if (videoId != null) {
                    imageItem.imageUrl = selectedImagePaths.get(i);
                    imageItem.isVideo = true;
                }
            } else {
                // Photo paths go in the title field, which the media check below reads through
                // articleItems.get(1).title.
                imageItem.title = selectedImagePaths.get(i);
            }

            articleItems.add(i + 1, imageItem);
        }

        // if already descriptionSubItem added, replace it's text
        if (articleItems.size() >= 2) {
            boolean added = false;
            // Starts at index 1 to skip the title and writes the description into the first item
            // whose isSelected is false; items flagged by the remove-photo callback are passed
            // over.
            for (int i = 1; i < articleItems.size(); i++) {
                SubItem item = articleItems.get(i);

                if (!item.isSelected) {
                    item.text = description;
                    added = true;
                    break;
                }
            }

            // else add new description item
            if (!added) {
                SubItem descriptionSubItem = new SubItem();
                descriptionSubItem.text = description;
                articleItems.add(descriptionSubItem);
            }
        } else {
            // A list holding only the title gets a separate description item, so the list has at
            // least two items after this step.
            SubItem descriptionSubItem = new SubItem();
            descriptionSubItem.setText(description);
            articleItems.add(descriptionSubItem);
        }

        //remove multiple description items
        boolean found = false;
        // Every later item with isSelected false has its text cleared, so only one item keeps the
        // description. For example, with [title, A, B] and both unflagged, A keeps the text and B
        // gets "".
        for (int i = 1; i < articleItems.size(); i++) {
            SubItem item = articleItems.get(i);
            if (!item.isSelected) {
                if (!found) {
                    found = true;
                } else {
                    item.text = "";
                }
            }
        }

        // Needs articleItems to hold at least two items, which the description step above always
        // ensures. A refused submit empties articleItems again, so the next submit builds it anew.
        if (titleItem.videoUrl == null && articleItems.get(1).title == null && articleItems.get(0).link == null && !isEditingDraft) {
            Toast.makeText(getActivity().getApplicationContext(), "Kindly select either youtube link or an image",
                    Toast.LENGTH_SHORT).show();
            articleItems.clear();
            return;
        }

        // From here the upload is under way: the post button is hidden behind the progress bar
        // until the callback restores it.
        GeneralUtils.hideKeyboard(titleEditText);
        isPosting = true;
        progressBar.setVisibility(View.VISIBLE);
        postButton.setVisibility(View.GONE);
        // articleItems itself is passed, not a copy; the first and third arguments are null and 0.
        ArticleUploader.createArticleAsync(null, createUploadCallback(), 0,
                articleItems);
    }

    /**
     * Returns the listener for the upload result. Any state other than FAIL or SUCCESS only clears
     * isPosting and restores the button.
     */
    private ResultCallback createUploadCallback() {
        return new ResultCallback() {
            @Override
            public void onResult(AppUtils.LoadState loadState, Object result) {
                // Drops the result once the fragment is no longer attached, because the view
                // updates and getString calls below need an attached fragment.
                if (!isAdded()) return;
                isPosting = false;
                progressBar.setVisibility(View.GONE);
                postButton.setVisibility(View.VISIBLE);
                if (loadState.equals(AppUtils.LoadState.FAIL))
                    postButton.setText(getString(R.string.art_retry));

                else if (loadState.equals(AppUtils.LoadState.SUCCESS)) {
                    AppUtils.showLongToast(getString(R.string.success_message));
                    // A fresh id, so a later post from this screen is not tied to the one just
                    // uploaded.
                    draftId = generateId();
                    titleEditText.setText("");
                    descriptionEditText.setText("");
                    selectImageText.setText(getString(R.string.art_add_photos));
                    selectImageText.setTextColor(getResources().getColor(R.color.black_o_80));
                    viewPhotoText.setVisibility(View.GONE);
                    videoId = null;
                    imageLink = null;
                    isPosted = true;

                    // Announces the post on the app-wide EventBus before leaving the screen.
                    EventBus.getInstance().post(EventCodes.ARTICLE_POSTED);
                    if (FragmentNavigator.getContext() instanceof BaseActivity)
                        ((BaseActivity) FragmentNavigator.getContext()).onBackPressed();

                }
            }
        };
    }

    private void refreshSelection() {

    }

    /**
     * Logs the typed title as an abandoned post whenever the user leaves without a successful
     * upload, then lets the base class decide.
     */
    @Override
    public Boolean canGoBack() {
        if (!isPosted) {
            Analytics.trackSignup("A_P_Failed_back", titleEditText.getText().toString(), "AP");
        }
        return super.canGoBack();
    }

    /**
     * Given to ImageZoomFragment, where args[0] is the removed path. It drops that path from the
     * local selection and flags every draft item with a matching imageUrl as isSelected. A flagged
     * item is left out of the view-photo list and never receives the description.
     */
    public ActionCallback createRemovePhotoCallback() {
        return new ActionCallback() {
            @Override
            public void onSuccess(Object... args) {
                if (args != null && args[0] instanceof String) {
                    if (selectedImagePaths != null) {
                        selectedImagePaths.remove(args[0]);
                    }
                    refreshSelection();
                    if (articleItems != null) {
                        for (SubItem item : articleItems) {
                            if (args[0].equals(item.imageUrl))
                                item.isSelected = true;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Object... args) {

            }
        };
    }


    @Override
    public void onClick(View v) {
        Fragment fragment;
        switch (v.getId()) {
            case R.id.af_view_photo:
                // Collects the local selection plus the imageUrl of each draft item not flagged as
                // removed; with no paths the tap does nothing.
                ArrayList<String> paths = new ArrayList<>();
                if (selectedImagePaths != null)
                    paths.addAll(selectedImagePaths);

                // add article image and video
                if (articleItems != null) {
                    for (SubItem item : articleItems) {
                        if (!TextUtils.isEmpty(item.imageUrl)) {
                            if (!item.isSelected)
                                paths.add(item.imageUrl);
                        }
                    }
                }

                if (paths.size() > 0)
                    fragment = ImageZoomFragment.newInstance(paths, null, false, createRemovePhotoCallback());
                else break;

                FragmentNavigator.replaceFragment(fragment, true, true);
                break;
            case R.id.fp_back_button:
                getActivity().onBackPressed();
                break;
            case R.id.more_options:
                // The options screen gets the current options to prefill and reports back through
                // moreOptionsCallback.
                fragment = ArticleMoreOptionFragment.newInstance(moreOptionsCallback, moreOptionsJson, isEditingDraft);
                FragmentNavigator.replaceFragment(fragment, true, true);
                break;
            case R.id.post_article:
                submitArticle();
                break;
            case R.id.see_guide_lines:
                // Video and text articles open different guideline pages.
                String url = isVideoArticle ? "/short/5b23a021d64ee30172822b28" : "/short/596ccf1bd64ee317121bf2e4";
                DeepLinkRouter.routeDeepLink(url, null);
                break;
            case R.id.youtube_link:
                // Opening the YouTube dialog discards any photo selection, so the next selection
                // holds only the video id.
                selectedImagePaths = null;
                viewPhotoText.setVisibility(View.GONE);
                AppUtils.showYoutubeDialog((ViewGroup) rootView, videoLink, new ActionCallback() {
                    @Override
                    public void onSuccess(Object... args) {
                        // args[0] is the link and args[1] the video id; an optional args[2]
                        // replaces the title text.
                        if (args == null)
                            return;
                        if (args.length == 0)
                            return;

                        videoLink = (String) args[0];
                        videoId = (String) args[1];

                        if (selectedImagePaths == null)
                            selectedImagePaths = new ArrayList<>();
                        // Stored as a selection entry so that submitArticle turns entry 0 into the
                        // video item.
                        selectedImagePaths.add(videoId);
                        if (args.length > 2) {
                            titleEditText.setText((String) args[2]);
                        }

                    }

                    @Override
                    public void onFailure(Object... args) {
                        // The typed link is kept and passed back to showYoutubeDialog the next
                        // time it opens.
                        if (args != null && args.length > 0)
                            videoLink = (String) args[0];
                        AppUtils.showLongToast(getString(R.string.youtube_error));
                    }
                });
                break;
        }
    }

    /**
     * Inflates and fills the layout only when rootView is null and keeps it afterwards. Later
     * calls detach the kept view and reuse it, so entered text and selections survive a return
     * from child screens. The listeners and callbacks below are attached on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        Analytics.trackScreen("PostArticleScreen");
        boolean shouldAddListener = true;
        // Recorded before rootView is assigned, so the video-mode gallery below opens only on the
        // first creation.
        boolean isNewView = rootView == null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_post_article, container, false);
            unbinder = ButterKnife.bind(this, rootView);
            titleEditText = rootView.findViewById(R.id.question);
            descriptionEditText = rootView.findViewById(R.id.description);
            selectImageText = rootView.findViewById(R.id.select_image);
            viewPhotoText = rootView.findViewById(R.id.af_view_photo);
            postButton = rootView.findViewById(R.id.post_article);
            backButton = rootView.findViewById(R.id.fp_back_button);
            youtubeLinkText = rootView.findViewById(R.id.youtube_link);
            wordCountText = rootView.findViewById(R.id.word_count);

            moreOptionsText = rootView.findViewById(R.id.more_options);
            photoSeparatorView = rootView.findViewById(R.id.af_view_photo_seperator);
            TextView guideTextView = rootView.findViewById(R.id.see_guide_lines);
            guideTextView.setOnClickListener(this);
            bottomLayout = rootView.findViewById(R.id.bottom_layout_edit);
            youtubeLinkText.setOnClickListener(this);
            moreOptionsText.setOnClickListener(this);
            progressBar = rootView.findViewById(R.id.fpa_loader);
            if (progressBar != null) {
                progressBar.setIndeterminate(true);

                progressBar.getIndeterminateDrawable()
                        .setColorFilter(ResourcesCompat.getColor(FragmentNavigator.getContext()
                                        .getResources(),
                                R.color.white, null),
                                PorterDuff.Mode.SRC_IN);
            }


            // Video mode hides the description, counter and photo picker and makes the YouTube row
            // full width and 50dp tall. performClick runs onClick's youtube_link case at once.
            if (isVideoArticle) {
                BaloBhaiTextView titleToolbar = rootView.findViewById(R.id.fpa_tootlbar_title);
                titleToolbar.setText(getResources().getString(R.string.fpa_toolbar_title));
                titleEditText.setHint(getResources().getString(R.string.post_video_article_title));
                titleEditText.setHintTextColor(getResources().getColor(R.color.black_o_50));
                titleEditText.setTextColor(getResources().getColor(R.color.black));
                guideTextView.setText(getResources().getString(R.string.read_video_guidelines));
                wordCountText.setVisibility(View.GONE);
                youtubeLinkText.performClick();
                descriptionEditText.setVisibility(View.GONE);
                selectImageText.setVisibility(View.GONE);
                selectImageText.setClickable(false);
                youtubeLinkText.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPxFromApp(50)));


            }

            // A new id on each first view creation; submitArticle keeps it unless it is empty.
            draftId = generateId();

            if (isEditingDraft && draftJson != null) {

                draft = new Post(draftJson, true);
                // The draft's items become the working list, so submitArticle edits them in place
                // and reuses its title item.
                articleItems = draft.getSubItems();
                moreOptionsJson = draft.getExtrasJson();
                if (!TextUtils.isEmpty(draft.getVideoUrl())) {
                    this.videoLink = draft.getVideoUrl();
                }
                titleEditText.setText(draft.getTitle());
                String description = draft.getDescription();
                int words = countWords(description);

                // A draft of 151 to 200 words starts with the raised limit, so 180 words shows as
                // 180/200. Over 200 words the counter is hidden and no text watcher is added.
                if (words > wordLimit && words <= maxWordLimit)
                    wordLimit = maxWordLimit;

                wordCountText.setText(words + "/" + wordLimit + " " + getString(R.string.words));
                // The counter turns red within 10 words of the limit, for example from 141 words
                // at a limit of 150.
                wordCountText.setTextColor(words > wordLimit - 10 ? redColor : greyBgIntroColor);
                if (words > maxWordLimit) {
                    wordCountText.setVisibility(View.INVISIBLE);
                    shouldAddListener = false;
                }
                descriptionEditText.setText(description);
                bottomLayout.setVisibility(View.VISIBLE);
                // A draft with an image shows the added-photos link, or the video layout when it
                // has a video; in both cases the picker text becomes the art_remove_photos string.
                if (!TextUtils.isEmpty(draft.getImageUrl())) {
                    if (!draft.hasVideo()) {
                        if (draft.getImages() != null) {
                            viewPhotoText.setVisibility(View.VISIBLE);
                            photoSeparatorView.setVisibility(View.VISIBLE);
                            viewPhotoText.setText(R.string.added_photos);
                        }
                    } else {
                        this.videoLink = draft.getVideoUrl();
                        viewPhotoText.setVisibility(View.GONE);
                        descriptionEditText.setVisibility(View.GONE);
                        selectImageText.setVisibility(View.GONE);
                        selectImageText.setClickable(false);
                        wordCountText.setVisibility(View.GONE);

                        youtubeLinkText.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPxFromApp(50)));

                    }

                    selectImageText.setText(getString(R.string.art_remove_photos));
                    selectImageText.setTextColor(getResources().getColor(R.color.black_o_80));
                }
            } else {
                articleItems = new ArrayList<>();
            }

        } else {
            // A view kept from an earlier call must leave its old parent before the framework adds
            // it again, or adding it would throw.
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }


        // The picker toggles: with a video id set it clears the video and photo selection;
        // otherwise it opens the gallery preselected with the current paths.
        selectImageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoId != null) {

                    selectImageText.setText(getString(R.string.art_add_photos));
                    selectImageText.setTextColor(getResources().getColor(R.color.black_o_80));
                    viewPhotoText.setVisibility(View.GONE);
                    videoId = null;
                    videoLink = null;
                    selectedImagePaths = null;
                    photosChanged = true;

                } else {
                    AppUtils.hideKeyboard(titleEditText);
                    AppUtils.hideKeyboard(descriptionEditText);

                    ActionCallback imageCallback = new ActionCallback() {
                        @Override
                        public void onSuccess(Object... args) {
                            //todo delete removed images
                            if ((args[0] instanceof ArrayList) && (((ArrayList) args[0]).size() > 0)) {

                                if (selectedImagePaths == null)
                                    selectedImagePaths = new ArrayList<>();

                                ArrayList<DownloadItem> downloadItems = (ArrayList<DownloadItem>) args[0];
                                ArrayList<String> paths = new ArrayList<>();

                                for (DownloadItem item : downloadItems) {
                                    paths.add(item.path);
                                }

                                // The gallery result replaces the whole selection, so what the
                                // gallery returns decides which photos stay.
                                selectedImagePaths = paths;
                                selectImageText.setText(getString(R.string.art_remove_photos));
                                photosChanged = true;
                                selectImageText.setTextColor(getResources().getColor(R.color.black_o_80));
                                viewPhotoText.setVisibility(View.VISIBLE);
                                photoSeparatorView.setVisibility(View.VISIBLE);
                                viewPhotoText.setText(R.string.selected_photos);
                                // Returns from the gallery screen once photos are picked; an empty
                                // pick leaves the gallery open.
                                getActivity().onBackPressed();
                            }
                        }

                        @Override
                        public void onFailure(Object... args) {

                        }
                    };
                    FragmentNavigator.addFragment(new GalleryFragment.Builder()
                            .setAutoSelect(true)
                            .setMaxCount(5)
                            .setSingleSelect(true)
                            .setListener(imageCallback)
                            .setPreselected(selectedImagePaths) //selected Path previousely
                            .setSelectMode(4)
                            .setDoneText("ADD")
                            .build(), true, true);
                }
            }
        });
        postButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        viewPhotoText.setOnClickListener(this);

        // Skipped for drafts over 200 words, so such text is never truncated.
        if (shouldAddListener)
            descriptionEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // While a draft is being edited, the counter is not updated and no limit is
                    // applied.
                    if (isEditingDraft) return;
                    int wordCount = countWords(s);
                    wordCountText.setText(wordCount + "/" + wordLimit + " words");
                    wordCountText.setTextColor(wordCount > wordLimit - 10 ? redColor :
                            greyBgIntroColor);
                    // Past the limit, at 200 the text is cut back at once; at 150 the dialog
                    // offers to raise the limit. For example, a 151st word at limit 150 opens the
                    // dialog, and a 201st word at limit 200 truncates to 200 words.
                    if (wordCount > wordLimit) {
                        if (wordLimit == maxWordLimit) {
                            Toast.makeText(getActivity(), "Word limit reached!", Toast.LENGTH_SHORT)
                                    .show();
                            String text = truncateToWordLimit(s);
                            // setText runs this watcher again with at most wordLimit words, so the
                            // second pass makes no further change.
                            descriptionEditText.setText(text);
                            descriptionEditText.setSelection(text.length());
                        } else {
                            showWordLimitDialog(s, wordCount);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        titleEditText.requestFocus();
        // Recreated on every view creation; the more-options tap passes the current instance to
        // ArticleMoreOptionFragment.
        moreOptionsCallback = new ActionCallback() {
            @Override
            public void onSuccess(Object... args) {
                if (args == null || args.length <= 0) return;
                if (args[0] instanceof JSONObject) {
                    moreOptionsJson = (JSONObject) args[0];
                }
            }

            @Override
            public void onFailure(Object... args) {

            }
        };

        // Video mode takes one image from the gallery as the cover image link. The gallery opens
        // on the first view creation only, not when the screen comes back.
        ActionCallback imageCallback = new ActionCallback() {
            @Override
            public void onSuccess(Object... args) {
                if ((args[0] instanceof ArrayList) && (((ArrayList) args[0]).size() > 0)) {

                    // Only the first picked item is used; its path becomes imageLink, which
                    // submitArticle puts on the title item's link.
                    DownloadItem item = ((ArrayList<DownloadItem>) args[0]).get(0);
                    imageLink = item.path;
                    getActivity().onBackPressed();
                }
            }

            @Override
            public void onFailure(Object... args) {

            }
        };

        if (isVideoArticle && isNewView) {
            FragmentNavigator.addFragment(new GalleryFragment.Builder()
                    .setAutoSelect(true)
                    .setMaxCount(5)
                    .setSingleSelect(true)
                    .setListener(imageCallback)
                    .setPreselected(selectedImagePaths) //selected Path previousely
                    .setSelectMode(5)
                    .setDoneText("ADD")
                    .build(), true, true);
        }

        return rootView;
    }


    /**
     * rootView survives this call, but the binding is released. The next onCreateView does not
     * bind again because rootView is not null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * ratePromptShown is true only while this screen is resumed: set in onResume and cleared here.
     */
    @Override
    public void onPause() {
        RateUsFragment.ratePromptShown = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        RateUsFragment.ratePromptShown = true;
        super.onResume();
    }
}
