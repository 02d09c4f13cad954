/*
 * Lets the user type a question, optionally attach one photo picked from the favourites screen,
 * and post it. submitQuestion validates the text and builds a JSON body with the title and a
 * temporary id. It sends the body through ArticleUploader when a photo is attached and through
 * QaPostTask otherwise. Both paths report to the same kind of callback, which resets the form and
 * closes the screen on success. The root view is cached across view recreations. The fields
 * imagePath, tempId and submitted carry state between the photo toggle, the submit path and the
 * back handler.
 */
package com.test.Fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Utils.Analytics;
import com.test.Utils.ArticleUploader;
import com.test.Utils.AppUtils;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GeneralUtils;
import com.test.Utils.ResultCallback;
import com.test.model.DownloadItem;
import com.test.model.SubItem;
import com.test.network.QaPostTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AskQuestionFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private EditText questionInput;
    private TextView submitButton;
    private TextView selectImageButton,viewPhotoButton;
    private String tempId;
    private boolean submitted = false;
    private String imagePath = null;
    public static String QUESTION_HINT = "Type your question here...\nQuestion can be related to parenting\n" +
            "Baby caring\nFeeding\nProblems you have";

    /**
     * Concatenates epoch milliseconds and a random int as decimal strings. For example, a
     * timestamp of 1000 and a random value of 42 give "100042". The random part may be negative,
     * so a minus sign can appear in the middle.
     */
    public static String generateTempId() {
        String timestamp = System.currentTimeMillis() + "";
        String random = new Random().nextInt() + "";
        return timestamp + random;
    }

    private void submitQuestion() {
        Analytics.trackCategory("qa_next_clicked");
        // The text is checked untrimmed: empty input and input of 5 characters or fewer are
        // rejected with a toast and a failure event. So "hello" fails and "hello!" passes.
        String question = questionInput.getText().toString();
        if (TextUtils.isEmpty(question)) {
            AppUtils.showLongToast("Please enter your question");
            Analytics.trackEvent("Q_P_Failed", "text size 0", "QA");
            return;
        } else if (question.length() <= 5) {
            Analytics.trackEvent("Q_P_Failed", "text size < 5", "QA");
            AppUtils.showLongToast("Please enter little more details to your question");
            return;
        }
        // tempId is set in onCreateView and renewed only on success. A retry after a failure
        // therefore sends the same temp_id, and this check covers the case where none was set yet.
        if (TextUtils.isEmpty(tempId)) {
            tempId = generateTempId();
        }
        JSONObject data = new JSONObject();
        try {
            data.put("title", question);
            data.put("temp_id", tempId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GeneralUtils.hideKeyboard(questionInput);
        // With a photo, the uploader gets a two-entry list: an empty SubItem first, then one whose
        // title holds the photo path. The 1 is passed alongside it.
        if (imagePath != null) {
            // The picked photo is uploaded first (saveimage); the question is posted after it.
            SubItem photo = new SubItem();
            photo.title = imagePath;
            ArticleUploader.createArticleAsync(data, createSubmitCallback(), 1,
                    new ArrayList<>(Arrays.asList(new SubItem(), photo)));
        } else {
            QaPostTask.post(data, createSubmitCallback());
        }
    }

    /**
     * A new callback is made per submit. On FAIL only the button label changes, to RETRY, so
     * submit can be tapped again. On SUCCESS the input is cleared, a fresh tempId is made for the
     * next question, the question feed is refreshed if visible, and submitted is set so canGoBack
     * logs no failure. The screen then closes if it is still attached. Any other state is ignored.
     */
    private ResultCallback createSubmitCallback() {
        return new ResultCallback() {
            @Override
            public void onResult(AppUtils.LoadState state, Object response) {
                if (state.equals(AppUtils.LoadState.FAIL)) {
                    submitButton.setText("RETRY");
                } else if (state.equals(AppUtils.LoadState.SUCCESS)) {
                    submitButton.setText("Posted");
                    AppUtils.showLongToast("Question Posted");
                    tempId = generateTempId();
                    questionInput.setText("");
                    QuestionFeedFragment.refreshIfVisible();
                    submitted = true;
                    if(isAdded()){
                        getActivity().onBackPressed();
                    }
                }
            }
        };
    }

    /**
     * When leaving without a successful post, the unsent text is logged as a failure event. The
     * returned value is always whatever the base class returns.
     */
    @Override
    public Boolean canGoBack() {
        if (!submitted) {
            Analytics.trackEvent("Q_P_Failed_back", questionInput.getText().toString() + "", "QA");
        }
        return super.canGoBack();
    }

    @Override
    public void onClick(View v) {
        // View photo opens the attached image in a zoom screen and does nothing when no image is
        // set.
        if (v.getId() == R.id.faq_submit) {
            submitQuestion();
        }else if (v.getId() == R.id.af_view_photo) {
            if(!TextUtils.isEmpty(imagePath)){
                FragmentNavigator.replaceFragment(ImageZoomFragment.newInstance(null,imagePath,false,null),true,true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.trackScreen("AskQuestionScreen");
        // The hierarchy is built once and reused. On later calls it is only detached from its old
        // parent, because a view with a parent cannot be added to another container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ask_question, container, false);
            questionInput = (EditText) rootView.findViewById(R.id.question);
            submitButton = (TextView) rootView.findViewById(R.id.faq_submit);
            selectImageButton = (TextView) rootView.findViewById(R.id.select_image);
            viewPhotoButton = (TextView) rootView.findViewById(R.id.af_view_photo);
            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
            toolbar.setNavigationIcon(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            submitButton.setOnClickListener(this);
            viewPhotoButton.setOnClickListener(this);
            questionInput.setHint(QUESTION_HINT);
            tempId = generateTempId();

            // Toggles between picking a photo and removing the picked one
            rootView.findViewById(R.id.select_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imagePath == null) {
                        AppUtils.hideKeyboard(questionInput);
                        // The picker result is used only when it is a non-empty list. The first
                        // item's path becomes the attachment and the button switches to its remove
                        // state. Back is pressed in every case to close the picker and return
                        // here.
                        FragmentNavigator.showFavorites(new ResultCallback() {
                            @Override
                            public void onResult(AppUtils.LoadState state, Object response) {
                                if (response instanceof ArrayList) {
                                    ArrayList<DownloadItem> itemList = (ArrayList<DownloadItem>) response;
                                    if (itemList.size() > 0) {
                                        imagePath = itemList.get(0).path;
                                        selectImageButton.setText(getString(R.string.art_remove_photos));
                                        selectImageButton.setTextColor(getResources().getColor(R.color.black_o_50));
                                        viewPhotoButton.setVisibility(View.VISIBLE);
                                    }
                                }
                                getActivity().onBackPressed();
                            }
                        });
                    }else{
                        selectImageButton.setText(getString(R.string.art_add_photos));
                        selectImageButton.setTextColor(getResources().getColor(R.color.black_o_80));
                        viewPhotoButton.setVisibility(View.GONE);
                        imagePath = null;
                    }
                }
            });
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        questionInput.requestFocus();
        return rootView;
    }

    @Override
    public void onPause() {
        // The RateUsFragment flag is true only while this screen is resumed: onResume sets it and
        // onPause clears it.
        RateUsFragment.ratePromptShown = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        RateUsFragment.ratePromptShown = true;
        super.onResume();
    }
}
