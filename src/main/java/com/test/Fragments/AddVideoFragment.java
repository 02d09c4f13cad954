/*
 * Screen for submitting a YouTube video link, or for retitling an already posted video. Typing in
 * the URL field extracts a video id and starts a YoutubeVideoTask. That task's callback fills
 * selectedVideo and the thumbnail. Tapping a category chip keeps at most one tag in selectedTags.
 * The submit button builds a JSON object and hands it to QaSubmitTask together with a callback
 * from createPostCallback. Edit mode is entered only when setVideoJson was called before
 * onCreateView, and the chips appear only if the static categories array is filled before the view
 * is built.
 */
package com.test.Fragments;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baby.android.R;
import com.bumptech.glide.Glide;
import com.test.Utils.AppUtils;
import com.test.Utils.Analytics;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GeneralUtils;
import com.test.Utils.ResultCallback;
import com.test.Utils.YoutubeVideoTask;
import com.test.network.QaSubmitTask;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddVideoFragment extends BaseFragment {
    private View rootView;
    private EditText urlInput, titleInput;
    private TextView submitButton;
    private JSONObject videoJson;
    /**
     * Shared by every instance and read only while the view is built. When it is null or empty,
     * the chip row is hidden and submit no longer requires a category.
     */
    public static JSONArray categories;
    /**
     * Last completed lookup result. It is null while a lookup is pending or when none has run, and
     * submit then omits thumb and title.
     */
    private YoutubeVideoTask.VideoResult selectedVideo;
    /**
     * Holds zero or one tag, because a tap either empties it or replaces its content with the
     * tapped chip's tag.
     */
    private ArrayList<String> selectedTags = new ArrayList<>();
    /**
     * Child position in tagContainer of the chip shown as selected, or -1 when none is selected.
     */
    private int selectedIndex = -1;
    private boolean editMode = false;
    private String videoId = null;

    /**
     * The id goes into the arguments only when it is non-null. onCreateView writes it into the URL
     * field, which starts the same lookup as typing it.
     */
    public static  AddVideoFragment newInstance( String videoId){
        AddVideoFragment videoFragment=new AddVideoFragment();
        Bundle bundle=new Bundle();
        if(videoId!=null)
            bundle.putString("video_id",videoId);
        videoFragment.setArguments(bundle);
        return videoFragment;
    }

    /**
     * Each call yields a fresh callback for one post. Only FAIL and SUCCESS are acted on, and any
     * other load state leaves the button as it is.
     */
    private ResultCallback createPostCallback() {
        return new ResultCallback() {
            @Override
            public void onResult(AppUtils.LoadState loadState, Object object) {
                if (loadState.equals(AppUtils.LoadState.FAIL)) {
                    submitButton.setText("RETRY");
                    Analytics.trackSignup("VideoPost", "false", "YV");
                } else if (loadState.equals(AppUtils.LoadState.SUCCESS)) {
                    Analytics.trackSignup("VideoPost", "true", "YV");
                    submitButton.setText("Posted");
                    AppUtils.showLongToast("Posted");
                    RhymesFragment.refreshIfVisible();
                    // The post may finish after the fragment is detached, and getActivity would
                    // then return null.
                    if (isAdded())
                        getActivity().onBackPressed();
                }

            }
        };
    }

    /**
     * Takes effect only if called before onCreateView, because that is where editMode and videoId
     * are derived from it.
     */
    public void setVideoJson(JSONObject videoJson) {
        this.videoJson = videoJson;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.video_url_dialog, container, false);
        urlInput = (EditText) rootView.findViewById(R.id.add_video_url);
        titleInput = (EditText) rootView.findViewById(R.id.vud_video_title);
        final TextView categoryLabel = (TextView)rootView.findViewById(R.id.vud_category_select);
        submitButton = (TextView) rootView.findViewById(R.id.vud_submit_button);
        final ImageView thumbView = (ImageView) rootView.findViewById(R.id.youtube_thumb);
        final LinearLayout tagContainer = (LinearLayout) rootView.findViewById(R.id.vud_h_linear);
        final HorizontalScrollView scrollView = (HorizontalScrollView) rootView.findViewById(R.id.vud_h_scroll);
        final ScrollView rootScroll = (ScrollView) rootView.findViewById(R.id.vud_root_view);

        Analytics.trackScreen("SubmitVideo");
        GeneralUtils.showKeyboard(urlInput);

        // Edit mode hides the URL field and prefills the title from the object's text. The null
        // fallback of optString leaves videoId null when the object has no id key.
        if (videoJson != null) {
            editMode = true;
            urlInput.setVisibility(View.GONE);
            titleInput.setText(videoJson.optString("text"));
            videoId = videoJson.optString("id", null);
        }

        if(categories!=null && categories.length()>0){
            for (int i=0;i<categories.length();i++) {
                final String tag = categories.optJSONObject(i).optString("tag");
                final TextView tagView = new TextView(FragmentNavigator.getContext());
                // The index stored here later becomes selectedIndex and is passed to getChildAt.
                // It therefore matches the chip only while chips are added in order as the
                // container's children.
                tagView.setTag(i);
                tagView.setTextColor(Color.WHITE);
                int sideSize = AppUtils.dpToPxFromApp(5);
                int padding = AppUtils.dpToPxFromApp(4);
                tagView.setPadding(padding, padding, padding, padding);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, sideSize, 0);
                tagView.setLayoutParams(layoutParams);
                // Each chip gets its own drawable, which the click handler below shares, so colour
                // changes made there show on this chip.
                final GradientDrawable gradientDrawable = new GradientDrawable();
                tagView.setOnClickListener(new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        // one of the four palette colours, picked at random
                        int colorId = (new Random().nextInt(90) + 10) % 4;

                        // Tapping the selected chip deselects it: the tag is removed, the chip
                        // gets a random palette colour instead of black, and nothing stays
                        // selected. With nextInt returning 37, colorId is (37 + 10) % 4 = 3, which
                        // is blue.
                        if (selectedTags.contains(tag)) {
                            selectedTags.remove(tag);
                            switch (colorId) {
                                case 0:
                                    gradientDrawable.setColor(ResourcesCompat.getColor(getResources(), R.color.md_yellow_600,null));
                                    break;
                                case 1:
                                    gradientDrawable.setColor(ResourcesCompat.getColor(getResources(), R.color.md_green_300,null));
                                    break;
                                case 2:
                                    gradientDrawable.setColor(ResourcesCompat.getColor(getResources(), R.color.md_pink_300,null));
                                    break;
                                case 3:
                                    gradientDrawable.setColor(ResourcesCompat.getColor(getResources(), R.color.md_blue_300,null));
                                    break;
                            }
                            tagView.setBackground(gradientDrawable);
                            selectedIndex = -1;
                            return;
                        }

                        // Before a new chip is selected, the previously selected one is recoloured
                        // with a random palette colour through its own background drawable.
                        if (selectedIndex != -1) {
                            TextView view = (TextView) tagContainer.getChildAt(selectedIndex);
                            GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground();
                            switch (colorId) {
                                case 0:
                                    gradientDrawable.setColor(ResourcesCompat.getColor(getResources(), R.color.md_yellow_600,null));
                                    break;
                                case 1:
                                    gradientDrawable.setColor(ResourcesCompat.getColor(getResources(), R.color.md_green_300,null));
                                    break;
                                case 2:
                                    gradientDrawable.setColor(ResourcesCompat.getColor(getResources(), R.color.md_pink_300,null));
                                    break;
                                case 3:
                                    gradientDrawable.setColor(ResourcesCompat.getColor(getResources(), R.color.md_blue_300,null));
                                    break;
                            }
                            view.setBackground(gradientDrawable);
                        }
                        // The tapped chip becomes the only selection and is painted black.
                        selectedIndex = (int) tagView.getTag();
                        selectedTags.clear();
                        selectedTags.add(tag);
                        gradientDrawable.setColor(Color.BLACK);
                        tagView.setBackground(gradientDrawable);
                    }
                });

                // Initial colours cycle with the index: chip 5 gets 5 % 4 = 1, which is green.
                switch (i % 4) {
                    case 0:
                        gradientDrawable.setColor(ResourcesCompat.getColor(getResources(), R.color.md_yellow_600,null));
                        break;
                    case 1:
                        gradientDrawable.setColor(ResourcesCompat.getColor(getResources(), R.color.md_green_300,null));
                        break;
                    case 2:
                        gradientDrawable.setColor(ResourcesCompat.getColor(getResources(), R.color.md_pink_300,null));
                        break;
                    case 3:
                        gradientDrawable.setColor(ResourcesCompat.getColor(getResources(), R.color.md_blue_300,null));
                        break;
                }
                gradientDrawable.setCornerRadius(AppUtils.dpToPxFromApp(8));
                tagView.setBackground(gradientDrawable);
                tagView.setText(tag);
                tagContainer.addView(tagView);
            }
        }else{
            // Without categories, the chip row and its label are hidden.
            scrollView.setVisibility(View.GONE);
            categoryLabel.setVisibility(View.GONE);
        }



        // Handles the lookup result. A null result is ignored and the previous thumbnail stays,
        // and the load state is never inspected. The scroll to the bottom and the second focus
        // request run one second later on the scroll view's queue.
        final ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(AppUtils.LoadState loadState, Object result) {
                if (result == null) return;
                selectedVideo = (YoutubeVideoTask.VideoResult) result;
                titleInput.requestFocus();
                Glide.with(FragmentNavigator.getContext()).load(selectedVideo.thumbnailUrl).into(thumbView);
                rootScroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rootScroll.fullScroll(ScrollView.FOCUS_DOWN);
                        titleInput.requestFocus();
                    }
                }, 1000);
            }
        };

        // Runs after every edit. Each keystroke either starts a new lookup or, when no id can be
        // extracted, clears the thumbnail and title and shows a toast.
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String id = AppUtils.extractYoutubeId(s.toString());
                if (id != null) {
                    Analytics.trackSignup("VideoAdded", "true", "YV");
                    // Cleared before the lookup starts, so a submit made while it runs sends no
                    // thumb or title left over from the previous video.
                    selectedVideo = null;
                    new YoutubeVideoTask(id, callback, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Analytics.trackSignup("VideoAdded", "false", "YV");
                    thumbView.setImageBitmap(null);
                    titleInput.setText("");
                    AppUtils.showShortToast("Unable to recognize youtube video, try again");
                }
            }
        });
        // The watcher is attached above, before this setText, so a video id passed to newInstance
        // starts a lookup straight away.
        Bundle bundle=getArguments();
        if(bundle!=null){
            String text=bundle.getString("video_id");
            if(!TextUtils.isEmpty(text))
                urlInput.setText(text);
        }

        // Routes a fixed deep link through DeepLinkRouter with a null second argument.
        rootView.findViewById(R.id.learn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeepLinkRouter.routeDeepLink("https://drive.google.com/file/d/0B0XlO6QildH8cWU5QWVubl91b28/view?usp=sharing&intent=true",null);
            }
        });

        // On the non-edit path the URL is parsed again at tap time, and a category is demanded
        // only when categories exist.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode posts only id and title. An empty title falls back to the looked-up
                // video's title, or, when no lookup ran, to the title the video has.
                if (editMode) {
                    JSONObject postObject = new JSONObject();
                    String updatedTitle = titleInput.getText().toString();
                    if (TextUtils.isEmpty(updatedTitle)) updatedTitle = selectedVideo != null ? selectedVideo.title : videoJson.optString("text");
                    try {
                        postObject.put("id", videoId);
                        postObject.put("title", updatedTitle);
                        // A JSON put error is only printed, and the button text is left unchanged.
                        QaSubmitTask.post(postObject, createPostCallback());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    return;
                }

                String url = urlInput.getText().toString();
                String id = AppUtils.extractYoutubeId(url);

                if (id != null) {
                    // Submission is blocked with a toast only when chips were offered and none is
                    // selected.
                    if(selectedTags.size()==0 && categories!=null && categories.length()>0){
                        Analytics.trackSignup("VideoSelectCategory", "false", "YV");
                        AppUtils.showShortToast("Please seletec a category");
                        return;
                    }

                    // Posted fields are the raw URL, a new temp id, the extracted id, and the tag
                    // when one is selected. Thumb and title are added only once a lookup has
                    // returned, and an empty title then falls back to the looked-up one.
                    JSONObject postObject = new JSONObject();
                    try {
                        postObject.put("video", url);
                        postObject.put("temp_id", AskQuestionFragment.generateTempId());
                        postObject.put("video_id", id);
                        if(selectedTags.size()>0){
                            Analytics.trackSignup("VideoSelectCategory", "true", "YV");
                            postObject.put("tag",selectedTags.get(0));
                        }

                        if (selectedVideo != null) {
                            postObject.put("thumb", selectedVideo.thumbnail);
                            String updatedTitle = titleInput.getText().toString();
                            if (TextUtils.isEmpty(updatedTitle)) updatedTitle = selectedVideo.title;
                            postObject.put("title", updatedTitle);
                        }
                        QaSubmitTask.post(postObject, createPostCallback());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // For an unrecognised URL, nothing is posted.
                    AppUtils.showShortToast("Unable to recognize youtube video, try again");
                }

            }
        });

        return rootView;
    }


}
