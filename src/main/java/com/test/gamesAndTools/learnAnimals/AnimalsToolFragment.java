/*
 * Shows one animal picture at a time with its name on a button, and leaves each decision to
 * AnimalsToolPresenter, which drives the screen back through the view methods here. onCreateView
 * binds the views, then creates and starts the presenter. Pause, resume and destroyView are
 * forwarded to it, and the presenter is destroyed before the views are unbound. Each button tap is
 * logged to Analytics before it reaches the presenter, and a banner ad is requested on every
 * resume.
 */
package com.test.gamesAndTools.learnAnimals;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.baby.android.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.test.Fragments.BaseFragment;
import com.test.Utils.Analytics;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.SpeechSlideshow;

public class AnimalsToolFragment extends BaseFragment implements AnimalsToolContract.AnimalsToolViewApi {

    /**
     * Bound by ButterKnife in onCreateView and set back to null by unbind in onDestroyView, so the
     * view methods below only work between those two calls.
     */
    @BindView(R.id.quiz_curr_count)
    TextView quizCurrCount;
    @BindView(R.id.quiz_picture)
    ImageView quizPicture;
    @BindView(R.id.btn_title)
    Button btnTitle;
    @BindView(R.id.btn_prev)
    Button btnPrev;
    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.question_container)
    RelativeLayout questionContainer;
    @BindView(R.id.progress_container)
    LinearLayout progressContainer;
    @BindView(R.id.progress_fat)
    ProgressBar progressBar;
    @BindView(R.id.adView_tool_fragment)
    AdView adView;

    private Unbinder unbinder;
    /**
     * Speech helper attached to the title button; it stays null until initTitleHelper runs.
     */
    private SpeechSlideshow tts;
    /**
     * Created for each view in onCreateView; it keeps this fragment as its view until destroy.
     */
    private AnimalsToolContract.AnimalsToolPresenterApi presenter;

    @Override
    public void speak(String text) {
        tts.speak(text);
    }

    @Override
    public void showQuestion(String progressText, int imageResId, String title) {
        quizCurrCount.setText(progressText);
        // imageResId is a drawable resource id, loaded through Glide into the picture view.
        Glide.with(getActivity()).load(imageResId).into(quizPicture);
        btnTitle.setText(title);
    }

    @Override
    public void setPrevVisible(boolean show) {
        // GONE rather than INVISIBLE, so the hidden button gives up its space in the layout.
        btnPrev.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideLoading() {
        // showLoading and hideLoading switch the two containers in opposite directions, so the
        // screen shows either the spinner or the question.
        progressContainer.setVisibility(View.GONE);
        questionContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void setNextText(String text) {
        btnNext.setText(text);
    }

    @Override
    public void initTitleHelper() {
        // Must run before speak, releaseSpeech or stopSpeech are called, because tts is null until
        // then. The presenter's start calls this first.
        tts = new SpeechSlideshow(getActivity(), btnTitle);
    }

    /**
     * Releases the speech helper. The presenter calls it only from destroy.
     */
    @Override
    public void releaseSpeech() {
        tts.release();
    }

    @Override
    public void showLoading() {
        if(progressBar != null){
            progressBar.setIndeterminate(true);
            // Tints the spinning drawable with the blue grey color; SRC_IN keeps the drawable's
            // shape and replaces its color.
            progressBar.getIndeterminateDrawable().setColorFilter(ResourcesCompat.getColor(FragmentNavigator.getContext().getResources(),
                    R.color.md_blue_grey_600, null), PorterDuff.Mode.SRC_IN);
        }
        progressContainer.setVisibility(View.VISIBLE);
        questionContainer.setVisibility(View.GONE);
    }

    @Override
    public void stopSpeech() {
        // Only stops the current utterance; the presenter speaks through the same helper again
        // after a resume or in the next round.
        tts.stop();
    }

    /**
     * One handler serves all three buttons. The binding class routes each debounced click here,
     * and the id picks both the analytics label and the presenter call.
     */
    @OnClick({R.id.btn_title, R.id.btn_prev, R.id.btn_next})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title:
                Analytics.trackSignup("learn_tool_button", "title", "");
                presenter.onTitleClicked();
                break;
            case R.id.btn_prev:
                Analytics.trackSignup("learn_tool_button", "pre", "");
                presenter.onPrevClicked();
                break;
            case R.id.btn_next:
                Analytics.trackSignup("learn_tool_button", "next", "");
                presenter.onNextClicked();
                break;
        }
    }

    /**
     * The presenter is created and started only after binding, because start immediately calls
     * showLoading, which touches the bound views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_animals_tool, container, false);
        unbinder = ButterKnife.bind(this, view);
        presenter = new AnimalsToolPresenter(this);
        presenter.start();
        Analytics.trackScreen("Learn Tool");
        return view;
    }

    /**
     * presenter.destroy runs before unbind because it calls releaseSpeech on this view. Once it
     * returns, late load callbacks are ignored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.destroy();
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the presenter's paused flag and silences speech, so the next onResume can repeat
        // the current title.
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        // A new ad request is built on every resume.
        adView.loadAd(new AdRequest.Builder().build());
    }


}
