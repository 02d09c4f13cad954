/*
 * Runs a timed live quiz screen driven by Firebase Realtime Database nodes. onCreateView binds the
 * views and attaches value listeners. A new CurrentQuestion value is parsed into a LocalizedText,
 * shown by showQuestion and timed by a ten-second animator. A tap goes through onClick to
 * selectAnswer, which records the choice in the QuizStateManager singleton. Ten seconds after each
 * question a delayed task grades the stored choice, colors the buttons, and then spends a life or
 * ends play. Other listeners update the live count, explanation, brand, prize amount, end-of-quiz
 * and winner text; onDestroyView detaches five of them and the next onCreateView reattaches the
 * same five on the reused view.
 */
package com.test.Fragments;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baby.android.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.test.Utils.AudioPlayer;
import com.test.Utils.AppUtils;
import com.test.Utils.UiIds;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GeneralUtils;
import com.test.Utils.ImageLoader;
import com.test.Utils.Analytics;
import com.test.Utils.UserSession;
import com.test.database.LiveUserCounter;
import com.test.manager.QuizStateManager;
import com.test.model.LocalizedText;
import com.test.Views.CircularSeekBar;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Per-question state (currentQuestion, startTime, answered) is written by showQuestion and the
 * click path and read by the delayed grading task; progress across questions lives in
 * QuizStateManager.
 */
public class QuizFragment extends BaseFragment implements View.OnClickListener {

  @BindView(R.id.question_text) public TextView questionText;
  @BindView(R.id.answer_1) public TextView answer1;
  @BindView(R.id.answer_2) public TextView answer2;
  @BindView(R.id.answer_3) public TextView answer3;
  @BindView(R.id.live_count) public TextView liveCount;
  @BindView(R.id.elimination) public TextView eliminationText;
  @BindView(R.id.fq_start_quiz) public TextView startQuizText;
  @BindView(R.id.quiz_layout) public LinearLayout quizLayout;
  @BindView(R.id.fq_sound) public ImageView soundIcon;
  @BindView(R.id.cuv_user_image) public TextView countdownText;
  @BindView(R.id.sqf_winners) public TextView winners;
  @BindView(R.id.qf_progress) public CircularSeekBar linearTimerView;
  @BindView(R.id.timer_layout) public FrameLayout timerLayout;
  @BindView(R.id.fq_ins) public VideoView videoView;
  @BindView(R.id.tip) public TextView brandText;
  @BindView(R.id.explanation) public TextView explanationText;
  @BindView(R.id.quiz_logo) public ImageView logo;

  /**
   * Only one animator runs at a time, because startTimer cancels the previous one before replacing
   * it.
   */
  private ValueAnimator timerAnimator;
  private LocalizedText currentQuestion;
  private Unbinder unbinder;
  private View rootView;
  /**
   * Toggled by the sound icon in onClick; the clap sounds after a correct answer or a win play
   * only while it is true.
   */
  private boolean soundEnabled = true;
  /**
   * Assigned only once the video is prepared and null before that, which is why onClick checks it
   * before changing the volume.
   */
  MediaPlayer mediaPlayer;
  DatabaseReference liveUsersRef;
  ValueEventListener liveUsersListener;
  DatabaseReference endQuizRef;
  ValueEventListener endQuizListener;
  DatabaseReference currentQuestionRef;
  ValueEventListener currentQuestionListener;
  DatabaseReference explanationRef;
  ValueEventListener explanationListener;

  /**
   * Reset to false by showQuestion for each new question and set by selectAnswer, so a second tap
   * on the same question is ignored.
   */
  boolean answered;
  /**
   * Set when a question is shown; selectAnswer measures its answer cutoff from here.
   */
  long startTime;
  DatabaseReference quizAmountRef;
  ValueEventListener quizAmountListener;
  DatabaseReference winnersRef;
  ValueEventListener winnersListener;

  /**
   * Animates linearly from startValue to endValue over the absolute duration, pushing each value
   * to the seek bar and the countdown text. With the call made for each question (0 to 100 over
   * 10000 ms), a progress of 37.5 gives currentSecond 3 and shows 7, and at 100 it shows 0.
   */
  private void startTimer(float startValue, final float endValue, long duration) {
    cancelTimer();

    timerAnimator = ValueAnimator.ofFloat(startValue, endValue);
    timerAnimator.setDuration(Math.abs(duration));
    timerAnimator.setInterpolator(new LinearInterpolator());
    timerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        Float progress = (Float) animation.getAnimatedValue();
        // Updates can still arrive after the fragment is detached or its views unbound, so views
        // are touched only while it is added and the bar is bound.
        if (isAdded() && linearTimerView != null) {
          linearTimerView.setProgress(progress);
          final int currentSecond = (int) (progress / 10);
          countdownText.setText((Math.abs(10 - currentSecond)) + "");
        }
      }
    });

    timerAnimator.start();
  }

  /**
   * Accepts a choice from 1 to 3 only once per question, only within the time limit, and only for
   * a signed-in user and a shown question. It highlights the picked button and records the choice
   * and the question id in QuizStateManager for the delayed grading in showQuestion.
   */
  private void selectAnswer(int answer) {

    if (answered) {
      //user has already selected an answer
      return;
    }

    // The limit is 10,200 ms after startTime: the ten-second countdown plus 200 ms, so a tap
    // landing just as the countdown reaches zero still counts.
    if (System.currentTimeMillis() - startTime > (10 * 1000) + 200) {
      //cant select the option after timeout
      return;
    }

    if (UserSession.getCurrentUser() == null) {
      return;
    }

    if (currentQuestion == null) {
      //current question null
      return;
    }

    // Yellow marks the pending choice until grading replaces it with green or red.
    GradientDrawable defaultButton = GeneralUtils.roundedRect(getResources().getColor(R.color.candy_yellow), AppUtils.dpToPxFromApp(25),
        2, getResources().getColor(R.color.white));

    switch (answer) {
      case 1:
        answer1.setBackground(defaultButton);
        break;
      case 2:
        answer2.setBackground(defaultButton);
        break;
      case 3:
        answer3.setBackground(defaultButton);
        break;
    }

    // The question's imageUrl is stored as the answered id; the grading task compares against it
    // to reject an answer that belongs to a different question.
    QuizStateManager.getInstance().setAnsweredQuestionId(currentQuestion.imageUrl);

    QuizStateManager.getInstance().setSelectedAnswer(answer);
    // The winner checks in showQuestion and in the EndQuiz listener both require this count to be
    // exactly 10.
    QuizStateManager.getInstance().incrementAnsweredCount();

    answered = true;
  }

  /**
   * Resets the per-question state, fills the question and three answer texts, restores purple
   * buttons, and decides whether this user is still in play. It then schedules grading for ten
   * seconds later.
   */
  private void showQuestion(final LocalizedText question) {
    if (!isAdded()) {
      return;
    }

    quizLayout.setVisibility(View.VISIBLE);
    countdownText.setVisibility(View.VISIBLE);
    timerLayout.setVisibility(View.VISIBLE);
    startQuizText.setVisibility(View.GONE);
    explanationText.setVisibility(View.GONE);
    currentQuestion = question;
    // Setting answered to false reopens selection for the new question.
    startTime = System.currentTimeMillis();
    answered = false;

    questionText.setText(question.getTitle());
    answer1.setText(question.getBody());
    answer2.setText(question.getButton());
    answer3.setText(question.getCaption());

    answer1.setTextColor(Color.WHITE);
    answer2.setTextColor(Color.WHITE);
    answer3.setTextColor(Color.WHITE);

    QuizStateManager.getInstance().resetQuizId(question.screenId);

    GradientDrawable defaultButton = GeneralUtils.roundedRect(getResources().getColor(R.color.md_purple_800), AppUtils.dpToPxFromApp(25),
        2, getResources().getColor(R.color.white));

    answer1.setBackground(defaultButton);
    answer2.setBackground(defaultButton);
    answer3.setBackground(defaultButton);

    // If a question with endTime above 1 arrives while no answered question id is stored, an
    // earlier question went unanswered, so play is switched off. A question with endTime equal to
    // 1 switches play back on.
    if (QuizStateManager.getInstance().isEnabled() && QuizStateManager.getInstance().getAnsweredQuestionId() == null
        && question.endTime > 1) {

      //user missed a previous question
      //no quiz game will happen for this user
      QuizStateManager.getInstance().setEnabled(false);
      QuizStateManager.getInstance().setShowHints(false);
    } else if (question.endTime == 1) {
      QuizStateManager.getInstance().setEnabled(true);
    }

    // Runs after 10,000 ms, matching the countdown, and reads the answered flag and the stored
    // choice as they stand at that moment.
    GeneralUtils.runOnMainDelayed(new Runnable() {
      @Override public void run() {

        if (answered) {
          // A task left over from an earlier question may run after a newer question was answered;
          // comparing ids keeps it from grading that newer answer.
          if (!question.imageUrl.equals(QuizStateManager.getInstance().getAnsweredQuestionId())) {
            //the stored answer belongs to another question
            return;
          }

          // The code treats question.startTime as the correct option number from 1 to 3 and
          // compares it with the stored choice.
          if (question.startTime == QuizStateManager.getInstance().getSelectedAnswer()) {

            //user picked correct option
            if (!isAdded()) {
              return;
            }

            GradientDrawable correctDrawable =
                GeneralUtils.roundedRect(getResources().getColor(R.color.md_green_600), AppUtils.dpToPxFromApp(25),
                    2, getResources().getColor(R.color.white));

            switch (QuizStateManager.getInstance().getSelectedAnswer()) {
              case 1:
                answer1.setBackground(correctDrawable);
                break;
              case 2:
                answer2.setBackground(correctDrawable);
                break;
              case 3:
                answer3.setBackground(correctDrawable);
                break;
            }

            // The sounds and the winner entry apply only while the user is still in play.
            if (soundEnabled && QuizStateManager.getInstance().isEnabled()) {
              AudioPlayer.getInstance().playResourceWithListener(R.raw.clap, false, new MediaPlayer.OnCompletionListener() {
                @Override public void onCompletion(MediaPlayer mp) {
                  AudioPlayer.getInstance().playResource(R.raw.tune, true);
                }
              });

              // push() adds a new child with a generated key under Winners, holding the user id.
              if (QuizStateManager.getInstance().getAnsweredCount() == 10) {
                //All 10 questions attended
                //Eligible for winner
                FirebaseDatabase.getInstance().getReference("Winners").push().setValue(UserSession.getUserId());
              }
            }

            return;
          }

          //user picked wrong option
          if (getActivity() == null) {
            //the screen was left for good: no resources, no views
            return;
          }

          // Wrong-answer path: the picked button turns red and the correct one green, so both stay
          // visible together.
          GradientDrawable wrongDrawable = GeneralUtils.roundedRect(getResources().getColor(R.color.md_red_500), AppUtils.dpToPxFromApp(25),
              2, getResources().getColor(R.color.white));

          switch (QuizStateManager.getInstance().getSelectedAnswer()) {
            case 1:
              answer1.setBackground(wrongDrawable);
              break;
            case 2:
              answer2.setBackground(wrongDrawable);
              break;
            case 3:
              answer3.setBackground(wrongDrawable);
              break;
          }

          //show correct option
          GradientDrawable successDrawable =
              GeneralUtils.roundedRect(getResources().getColor(R.color.md_green_600), AppUtils.dpToPxFromApp(25),
                  2, getResources().getColor(R.color.white));

          switch (question.startTime) {
            case 1:
              answer1.setBackground(successDrawable);
              break;
            case 2:
              answer2.setBackground(successDrawable);
              break;
            case 3:
              answer3.setBackground(successDrawable);
              break;
          }

          // A wrong answer is forgiven when the user has lives left, no life declaration is
          // pending, and endTime is below 10. One life is deducted from the local user,
          // declareLife is called, and play stays enabled, skipping the elimination text.
          if (UserSession.getCurrentUser().getLifeCount() > 0 && !QuizStateManager.getInstance().isLifeDeclarePending()) {

            if (question.endTime < 10) {
              AppUtils.showLongToast(getString(R.string.life_line_used));
              //Life line declared
              QuizStateManager.getInstance().setLifeDeclarePending(true);

              UserSession.getCurrentUser().
                  setLifeCount(UserSession.getCurrentUser().getLifeCount() - 1);
              QuizStateManager.getInstance().declareLife();

              return;
            }
          }

          //Now user can't get any more chance to continue game
          QuizStateManager.getInstance().setEnabled(false);
        } else {
          //Didn't select option
          QuizStateManager.getInstance().setEnabled(false);

          if (!isAdded()) {
            return;
          }
        }

        // Reached after a wrong answer without a life used, or after no answer at all.
        eliminationText.setVisibility(View.VISIBLE);
      }
    }, 1000 * 10); //End time

    QuizStateManager.getInstance().declareLife();
  }

  /**
   * When the Explanation node holds a string and a question has already been shown, this replaces
   * the question and timer with the explanation text. Values that are absent or not strings change
   * nothing.
   */
  private void attachExplanationListener() {
    explanationRef = LiveUserCounter.getInstance().getDatabase().child("Explanation");

    explanationListener = new ValueEventListener() {
      @Override public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null && dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof String) {
          if (!isAdded()) {
            return;
          }

          if (currentQuestion == null) {
            return;
          }

          explanationText.setVisibility(View.VISIBLE);
          explanationText.setText((String) dataSnapshot.getValue());
          quizLayout.setVisibility(View.GONE);
          timerLayout.setVisibility(View.GONE);
        }
      }

      @Override public void onCancelled(DatabaseError databaseError) {

      }
    };

    explanationRef.addValueEventListener(explanationListener);
  }

  /**
   * Plays a bundled raw video through an android.resource URI built from the package name and the
   * resource id. The prepared callback keeps the MediaPlayer so the sound toggle can change its
   * volume, starting at half.
   */
  private void setupVideo() {
    String path = "android.resource://" + FragmentNavigator.getContext().getPackageName() + "/" + R.raw.quiz_video;
    MediaController mediaController = new MediaController(getActivity());
    mediaController.setAnchorView(videoView);
    mediaController.setMediaPlayer(videoView);
    videoView.setMediaController(mediaController);
    videoView.setVideoURI(Uri.parse(path));
    videoView.setMediaController(null);

    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      public void onPrepared(MediaPlayer mp) {
        mediaPlayer = mp;
        mediaPlayer.setVolume(0.5f, 0.5f);
      }
    });

    videoView.start();
  }

  /**
   * BrandText sets the tip text when it holds a string. BrandLogo loads its string value as an
   * image URL, or hides the logo when the value is absent or not a string.
   */
  private void setupBrandListeners() {
    LiveUserCounter.getInstance().getDatabase().child("BrandText").addValueEventListener(new ValueEventListener() {
      @Override public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null) {
          if (!isAdded()) {
            return;
          }
          if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof String) {

            brandText.setText((String) dataSnapshot.getValue());
          }
        }
      }

      @Override public void onCancelled(DatabaseError databaseError) {

      }
    });

    LiveUserCounter.getInstance().getDatabase().child("BrandLogo").addValueEventListener(new ValueEventListener() {
      @Override public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null) {
          if (!isAdded()) {
            return;
          }

          if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof String) {
            logo.setVisibility(View.VISIBLE);
            ImageLoader.loadImageFromUrl((String) dataSnapshot.getValue(), logo);
          } else {
            logo.setVisibility(View.GONE);
          }
        }
      }

      @Override public void onCancelled(DatabaseError databaseError) {

      }
    });
  }

  /**
   * WinnersUpdated is expected to hold an integer, which Firebase delivers as Long. Any non-null
   * value marks the state ready, even when the fragment is not added. Zero or less shows the
   * no-winner text. A positive count shows the count with the winners link; a user marked as
   * winner with a prize above zero also gets a profile refresh and, one second later, the winners
   * page.
   */
  private void attachWinnersListener() {
    winnersRef =
        LiveUserCounter.getInstance().getDatabase().child("WinnersUpdated");
    winnersListener = new ValueEventListener() {
      @Override public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null && dataSnapshot.getValue() != null) {
          long winners = (long) dataSnapshot.getValue();

          QuizStateManager.getInstance().setReady(true);

          if (!isAdded()) {
            return;
          }

          if (winners <= 0) {
            eliminationText.setText(R.string.no_winner_text);
            QuizFragment.this.winners.setVisibility(View.GONE);
          } else {
            eliminationText.setText(winners + getString(R.string.winners));
            QuizFragment.this.winners.setVisibility(View.VISIBLE);
            brandText.setVisibility(View.GONE);

            if (QuizStateManager.getInstance().isWinner() && QuizStateManager.getInstance().getQuizAmount() > 0) {
              //User won a prize
              eliminationText.setText(winners + " Winners, Check your updated balance.");
              UserSession.fetchUserProfile();
              GeneralUtils.runOnMainDelayed(new Runnable() {
                @Override public void run() {
                  FragmentNavigator.showCustomPage("api/v1/quizw/" + QuizStateManager.getInstance().getQuizId(),
                      getString(R.string.todays_winner));
                }
              }, 1000);
            }
          }
        }
      }

      @Override public void onCancelled(DatabaseError databaseError) {

      }
    };

    winnersRef.addValueEventListener(winnersListener);
  }

  private void hideSeekThumb() {

    // Keeps the circular bar display-only while the timer drives it.
    linearTimerView.setShowSeekThumb(false);
  }

  /**
   * Caches the QuizAmount integer in QuizStateManager even when the fragment is not added. The
   * winners listener needs it above zero to show the prize message.
   */
  private void attachQuizAmountListener() {
    quizAmountRef =
        LiveUserCounter.getInstance().getDatabase().child("QuizAmount");
    quizAmountListener = new ValueEventListener() {
      @Override public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null) {
          if (dataSnapshot.getValue() == null) {
            return;
          }

          final long quizAmount = (long) dataSnapshot.getValue();
          QuizStateManager.getInstance().setQuizAmount(quizAmount);
        }
      }

      @Override public void onCancelled(DatabaseError databaseError) {

      }
    };

    quizAmountRef.addValueEventListener(quizAmountListener);
  }

  /**
   * Shows a live player count derived from the LiveUsers node; a null value leaves the current
   * text unchanged.
   */
  private void attachLiveUsersListener() {

    liveUsersRef =
        LiveUserCounter.getInstance().getDatabase().child("LiveUsers");
    liveUsersListener = new ValueEventListener() {
      @Override public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null) {
          if (dataSnapshot.getValue() == null) {
            return;
          }

          if (!isAdded()) {
            return;
          }

          if (liveCount != null) {
            long liveUsers = (long) dataSnapshot.getValue();
            // The shown number is the stored value times QuizStateManager.sessionId plus a random
            // 0 to 9; for example, 120 with a sessionId of 3 shows 360 to 369.
            long totalCount = liveUsers * QuizStateManager.sessionId + (new Random()).nextInt(10);
            liveCount.setText("" + totalCount);
          }
        }
      }

      @Override public void onCancelled(DatabaseError databaseError) {

      }
    };

    liveUsersRef.addValueEventListener(liveUsersListener);
  }

  /**
   * Each new value of CurrentQuestion is a new question: it stops the intro video, reads the
   * question map, shows the question, and starts the ten-second timer and the ticking sound.
   */
  private void attachCurrentQuestionListener() {

    currentQuestionRef = FirebaseDatabase.getInstance().getReference("CurrentQuestion");
    currentQuestionListener = new ValueEventListener() {

      @Override public void onDataChange(DataSnapshot dataSnapshot) {
        if (!isAdded()) {
          return;
        }

        // Also entered when the node is cleared after a question was shown; that case returns at
        // once and leaves the screen as it is. So the else branch hides the quiz only while no
        // question has been shown yet.
        if (dataSnapshot != null && (dataSnapshot.getValue() != null || currentQuestion != null)) {

          if (dataSnapshot.getValue() == null) {
            return;
          }

          // Any exception from stopping the video is ignored so the question is still shown.
          try {
            videoView.stopPlayback();
          } catch (Exception ignored) {

          }

          HashMap<String, Object> questionMap = (HashMap<String, Object>) dataSnapshot.getValue();
          Map<String, String> titleMap = (Map<String, String>) questionMap.get("questionTask");
          Map<String, String> answer1Map = (Map<String, String>) questionMap.get("optionA");
          Map<String, String> answer2Map = (Map<String, String>) questionMap.get("optionB");
          Map<String, String> answer3Map = (Map<String, String>) questionMap.get("optionC");
          String questionId = (String) questionMap.get("questionId");
          // Integers from Firebase arrive as Long; a missing ra or seq key would throw here on
          // unboxing.
          long answerIndex = (long) questionMap.get("ra");
          long sequence = (long) questionMap.get("seq");
          String screenId = (String) questionMap.get("quizId");

          videoView.setVisibility(View.GONE);

          final LocalizedText question =
              new LocalizedText(titleMap, answer1Map, answer2Map, answer3Map, questionId, answerIndex, sequence, screenId);
          showQuestion(question);
          startTimer(0, 100, 1000 * 10);

          AudioPlayer.getInstance().playResource(R.raw.ticking, false);
        } else {
          quizLayout.setVisibility(View.GONE);
          timerLayout.setVisibility(View.GONE);
        }
      }

      @Override public void onCancelled(DatabaseError databaseError) {

      }
    };

    currentQuestionRef.addValueEventListener(currentQuestionListener);
  }

  /**
   * When EndQuiz becomes true, a user still in play who answered all 10 questions is pushed to
   * Winners and marked as winner; the on-screen text and the clap follow only while the fragment
   * is added. Every change, matching or not, sets ready, which canGoBack uses to allow leaving.
   */
  private void attachEndQuizListener() {
    endQuizRef =
        FirebaseDatabase.getInstance().getReference("EndQuiz");
    endQuizListener = new ValueEventListener() {
      @Override public void onDataChange(DataSnapshot dataSnapshot) {
        // The cast expects a Boolean value; any other type stored at EndQuiz would throw.
        if (dataSnapshot != null && dataSnapshot.getValue() != null && (boolean) dataSnapshot.getValue()
            && QuizStateManager.getInstance().isEnabled()
            && QuizStateManager.getInstance().getAnsweredQuestionId() != null
            && QuizStateManager.getInstance().getAnsweredCount() == 10
            && UserSession.getCurrentUser() != null) {
          FirebaseDatabase.getInstance().getReference("Winners").push().setValue(UserSession.getUserId());

          //Marked as winner
          QuizStateManager.getInstance().markWinner();

          if (isAdded()) {
            eliminationText.setVisibility(View.VISIBLE);
            eliminationText.setText(R.string.you_are_winner);
            QuizStateManager.getInstance().setWinner(true);

            if (soundEnabled) {
              AudioPlayer.getInstance().playResource(R.raw.clap, false);
            }
          }
        }

        QuizStateManager.getInstance().setReady(true);
      }

      @Override public void onCancelled(DatabaseError databaseError) {

      }
    };

    endQuizRef.removeEventListener(endQuizListener);
    endQuizRef.addValueEventListener(endQuizListener);
  }

  private void cancelTimer() {

    if (timerAnimator != null) {
      timerAnimator.cancel();
    }
  }

  /**
   * Leaving is allowed before any question has been shown, once EndQuiz or WinnersUpdated has set
   * ready, or after the user is out of play. During an active game it returns false.
   */
  @Override public Boolean canGoBack() {

    if (currentQuestion == null
        || QuizStateManager.getInstance().isReady()
        || !QuizStateManager.getInstance().isEnabled()) {
      QuizStateManager.getInstance().declareLife();
      return true;
    }

    return false;
  }

  /**
   * Maps the three answer buttons to choices 1 to 3, with -1 for any other view. The winners text
   * opens the winners page and the sound icon toggles mute.
   */
  @Override public void onClick(View v) {
    int choice = -1;

    if (v.getId() == R.id.answer_1) {
      choice = 1;
    } else if (v.getId() == R.id.answer_2) {
      choice = 2;
    } else if (v.getId() == R.id.answer_3) {
      choice = 3;
    } else if (v.getId() == R.id.sqf_winners) {
                  FragmentNavigator.showCustomPage("api/v1/quizw/" + QuizStateManager.getInstance().getQuizId(),
          getString(R.string.todays_winner));
    } else if (v.getId() == R.id.fq_sound) {
      if (soundEnabled) {
        ImageLoader.loadResourceIntoView(R.mipmap.mute, soundIcon);
        AudioPlayer.getInstance().mute();

        // The video volume changes only when the player is prepared and the video is still
        // visible; once a question hides it there is nothing to adjust.
        if (mediaPlayer != null && videoView.getVisibility() == View.VISIBLE) {
          mediaPlayer.setVolume(0, 0);
        }

        soundEnabled = false;
      } else {
        ImageLoader.loadResourceIntoView(R.mipmap.unmute, soundIcon);
        AudioPlayer.getInstance().unmute();
        soundEnabled = true;

        if (mediaPlayer != null && videoView.getVisibility() == View.VISIBLE) {
          mediaPlayer.setVolume(0.5f, 0.5f);
        }
      }
    }

    if (choice != -1) {
      selectAnswer(choice);
    }
  }

  /**
   * The inflated view is kept in rootView and reused on later calls, so binding, click wiring and
   * the one-time setup run only on the first call.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    Analytics.trackScreen("Quiz Fragment");
    UiIds.quizScreenShown = true;

    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_quiz, container, false);

      unbinder = ButterKnife.bind(this, rootView);

      answer1.setOnClickListener(this);
      answer2.setOnClickListener(this);
      answer3.setOnClickListener(this);
      soundIcon.setOnClickListener(this);
      winners.setOnClickListener(this);

      attachExplanationListener();
      attachCurrentQuestionListener();
      attachLiveUsersListener();
      attachEndQuizListener();
      attachQuizAmountListener();
      hideSeekThumb();
      attachWinnersListener();
      setupVideo();
      setupBrandListeners();
    } else {
      // A reused view may still be attached to its old parent, and Android refuses to add a view
      // that already has one, so it is detached before being returned.
      if (rootView.getParent() != null) {
        ((ViewManager) rootView.getParent()).removeView(rootView);
      }
      // onDestroyView removed these listeners; the reused view needs them again.
      attachCurrentQuestionListener();
      attachLiveUsersListener();
      attachEndQuizListener();
      attachQuizAmountListener();
      attachWinnersListener();
    }

    return rootView;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    //unbinder is null if the view was never created
    if (unbinder != null) {
      unbinder.unbind();
    }
  }

  /**
   * Detaches the five listeners that onCreateView reattaches on a reused view; the explanation and
   * brand listeners are not detached here.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();

    if (endQuizRef != null && endQuizListener != null) {
      endQuizRef.removeEventListener(endQuizListener);
    }

    if (currentQuestionRef != null && currentQuestionListener != null) {
      currentQuestionRef.removeEventListener(currentQuestionListener);
    }

    if (liveUsersRef != null && liveUsersListener != null) {
      liveUsersRef.removeEventListener(liveUsersListener);
    }

    if (quizAmountRef != null && quizAmountListener != null) {
      quizAmountRef.removeEventListener(quizAmountListener);
    }

    if (winnersRef != null && winnersListener != null) {
      winnersRef.removeEventListener(winnersListener);
    }
  }

  /**
   * Audio and video stop while the screen is hidden; onResume starts the video again.
   */
  @Override public void onPause() {
    super.onPause();
    AudioPlayer.getInstance().stop();
    videoView.stopPlayback();
  }

  @Override public void onResume() {
    super.onResume();

    // Guards against the bound video view being null.
    if(videoView != null)
    videoView.start();
  }
}
