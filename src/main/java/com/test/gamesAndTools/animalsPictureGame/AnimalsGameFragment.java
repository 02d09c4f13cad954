/*
 * Hosts the picture quiz screen and acts as the passive view: it forwards option and skip taps to
 * the presenter and renders whatever the presenter asks for. On creation it binds the views,
 * builds a presenter and starts it, which triggers speech setup, the loading state and the
 * question load. A correct answer advances only after the check-mark animation ends, when the
 * animation listener calls nextQuestion. Fragment pause, resume and view destruction are relayed
 * to the presenter.
 */
package com.test.gamesAndTools.animalsPictureGame;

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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.baby.android.R;
import com.bumptech.glide.Glide;
import com.test.Fragments.BaseFragment;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.Analytics;
import com.test.Utils.SpeechSlideshow;
import com.test.Views.SmoothCheckBox;
import com.test.gamesAndTools.GameResultDialog;

public class AnimalsGameFragment extends BaseFragment implements AnimalsGameContract.AnimalsGameView {

  @BindView(R.id.quiz_curr_count)
  TextView quizCurrCount;

  @BindView(R.id.quiz_picture)
  ImageView quizPicture;

  @BindView(R.id.btn_option_1)
  Button btnOption1;

  @BindView(R.id.btn_option_2)
  Button btnOption2;

  @BindView(R.id.btn_option_3)
  Button btnOption3;

  @BindView(R.id.btn_option_4)
  Button btnOption4;

  @BindView(R.id.right_answer)
  SmoothCheckBox rightAnswer;

  @BindView(R.id.btn_skip)
  Button btnSkip;

  @BindView(R.id.question_container)
  LinearLayout questionContainer;

  @BindView(R.id.progress_container)
  LinearLayout progressContainer;

  @BindView(R.id.progress_fag)
  ProgressBar progressBar;

  private AnimalsGameContract.AnimalsGamePresenter presenter;

  private Unbinder unbinder;

  private SpeechSlideshow optionSpeech;


  @Override
  public void showResult(String result) {
    // The dialog's two buttons either leave the game or restart it; both are also reported to
    // analytics.
    GameResultDialog.newInstance(result, new GameResultDialog.ResultListener() {
      @Override
      public void onExit() {
        Analytics.trackSignup("game_events", "game_exit", "");
        // The screen is popped first, and only then is the presenter told to exit, which may show
        // an interstitial.
        if (getActivity() != null && getActivity().getFragmentManager() != null) {
          getActivity().getFragmentManager().popBackStackImmediate();
        }
        if (null != presenter) {
          presenter.exit();
        }
      }

      @Override
      public void onPlayAgain() {
        Analytics.trackSignup("game_events", "game_again", "");
        if (presenter != null) {
          presenter.restart();
        }
      }
    }).show(getFragmentManager(), GameResultDialog.class.getSimpleName());
  }


  @Override
  public void showQuestion(String progressText, int imageId, String[] options) {
    quizCurrCount.setText(progressText);
    // Hides the previous answer's check or cross so each new question starts without feedback.
    rightAnswer.setVisibility(View.GONE);
    // imageId is a drawable resource id, boxed to an Integer so Glide loads it as a resource.
    Glide.with(getActivity())
            .load(Integer.valueOf(imageId))
            .into(quizPicture);

    // options must hold at least four entries, since each button reads a fixed index.
    btnOption1.setText(options[0]);
    btnOption2.setText(options[1]);
    btnOption3.setText(options[2]);
    btnOption4.setText(options[3]);
  }

  @Override
  public void showAnswerFeedback(boolean correct) {
    // The same widget shows both outcomes; the cross flag picks the mark, and it is read again
    // when the animation ends.
    if (correct) {
      rightAnswer.setIsCross(false);
    } else {
      rightAnswer.setIsCross(true);
      Toast.makeText(getActivity(), "Try Again", Toast.LENGTH_SHORT).show();
    }

    // Ending this animation fires the listener set in onCreateView, which moves on only for a
    // check.
    rightAnswer.animateChecked(true, true);
    rightAnswer.setVisibility(View.VISIBLE);
  }

  @Override
  public void speakOptions(String[] options) {
    // optionSpeech exists only after initOptionSpeech, which the presenter's start calls before
    // any question is shown.
    optionSpeech.speakAll(options);
  }

  @Override
  public void onReady() {

  }

  @Override
  public void hideLoading() {
    progressContainer.setVisibility(View.GONE);
    questionContainer.setVisibility(View.VISIBLE);
  }

  @Override
  public void showLoading() {
    if (null != progressBar) {
      progressBar.setIndeterminate(true);
      // Tints the spinner with a fixed colour, reading resources through the navigator's context
      // rather than this fragment's.
      progressBar.getIndeterminateDrawable().setColorFilter(ResourcesCompat.getColor(FragmentNavigator.getContext().getResources(), R.color.md_blue_grey_600, null), PorterDuff.Mode.SRC_IN);
    }
    progressContainer.setVisibility(View.VISIBLE);
    questionContainer.setVisibility(View.GONE);
  }

  @Override
  public void setSkipText(String text) {
    btnSkip.setText(text);
  }

  @Override
  public void initOptionSpeech() {
    // The buttons are given in the same order as the options array, so each spoken option lines up
    // with its button.
    optionSpeech = new SpeechSlideshow(getActivity(), new View[]{btnOption1, btnOption2, btnOption3, btnOption4});
  }

  @Override
  public void releaseSpeech() {
    optionSpeech.release();
  }

  @Override
  public void stopSpeech() {
    optionSpeech.stop();
  }

  /**
   * Maps each button to its 1-based option number; the skip button also advances, or shows the
   * result after the last question.
   */
  @OnClick({R.id.btn_option_1, R.id.btn_option_2, R.id.btn_option_3, R.id.btn_option_4, R.id.btn_skip})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_option_1:
        presenter.selectOption(1);
        break;

      case R.id.btn_option_2:
        presenter.selectOption(2);
        break;

      case R.id.btn_option_3:
        presenter.selectOption(3);
        break;

      case R.id.btn_option_4:
        presenter.selectOption(4);
        break;

      case R.id.btn_skip:
        Analytics.trackSignup("game_tool_button", "skip", "");
        presenter.skip();
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_animals_game, container, false);
    unbinder = ButterKnife.bind(this, view);
    // ButterKnife binding must come first, because start immediately calls view methods that use
    // the bound buttons and containers.
    presenter = new AnimalsGamePresenterImpl(this);
    presenter.start();
    // Disabling the check box stops the child from toggling it; it serves only as feedback.
    rightAnswer.setEnabled(false);

    rightAnswer.setOnAnimationCompleteListener(new SmoothCheckBox.OnAnimationCompleteListener() {
      @Override
      public void onAnimationComplete() {
        // Only a check (a right answer) moves on and counts; after a cross the child tries again.
        if (!rightAnswer.isCross()) {
          presenter.nextQuestion();
        }
      }
    });
    Analytics.trackScreen("Game Page");
    return view;
  }

  @Override
  public void onDestroyView() {
    // The presenter releases speech before unbind clears the button fields that the speech object
    // was built from.
    super.onDestroyView();
    presenter.destroy();
    unbinder.unbind();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Lets the presenter stop speech and remember to speak the options again on resume.
    presenter.pause();
  }

  @Override
  public void onResume() {
    super.onResume();
    presenter.resume();
  }
}
