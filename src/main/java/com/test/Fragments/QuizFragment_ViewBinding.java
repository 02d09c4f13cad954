/*
 * Binds and releases QuizFragment's annotated view fields for ButterKnife. The constructor looks
 * up each id in the source view, checks its type and assigns it to the matching field. unbind
 * clears the same seventeen fields. QuizFragment.onCreateView gets this Unbinder from
 * ButterKnife.bind, and onDestroy calls unbind.
 */
package com.test.Fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baby.android.R;
import com.test.Views.CircularSeekBar;

public class QuizFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only from construction until the first unbind; clearing it is what makes a second
   * unbind throw.
   */
  private QuizFragment target;

  /**
   * Every lookup is required: a missing id or a wrong view type throws, naming the field from the
   * description string. The layout must therefore contain all seventeen views.
   */
  public QuizFragment_ViewBinding(QuizFragment target, View source) {
    this.target = target;

    target.questionText = Utils.findRequiredViewAsType(source, R.id.question_text, "field 'questionText'", TextView.class);
    target.answer1 = Utils.findRequiredViewAsType(source, R.id.answer_1, "field 'answer1'", TextView.class);
    target.answer2 = Utils.findRequiredViewAsType(source, R.id.answer_2, "field 'answer2'", TextView.class);
    target.answer3 = Utils.findRequiredViewAsType(source, R.id.answer_3, "field 'answer3'", TextView.class);
    target.liveCount = Utils.findRequiredViewAsType(source, R.id.live_count, "field 'liveCount'", TextView.class);
    target.eliminationText = Utils.findRequiredViewAsType(source, R.id.elimination, "field 'eliminationText'", TextView.class);
    target.startQuizText = Utils.findRequiredViewAsType(source, R.id.fq_start_quiz, "field 'startQuizText'", TextView.class);
    target.quizLayout = Utils.findRequiredViewAsType(source, R.id.quiz_layout, "field 'quizLayout'", LinearLayout.class);
    target.soundIcon = Utils.findRequiredViewAsType(source, R.id.fq_sound, "field 'soundIcon'", ImageView.class);
    target.countdownText = Utils.findRequiredViewAsType(source, R.id.cuv_user_image, "field 'countdownText'", TextView.class);
    target.winners = Utils.findRequiredViewAsType(source, R.id.sqf_winners, "field 'winners'", TextView.class);
    target.linearTimerView = Utils.findRequiredViewAsType(source, R.id.qf_progress, "field 'linearTimerView'", CircularSeekBar.class);
    target.timerLayout = Utils.findRequiredViewAsType(source, R.id.timer_layout, "field 'timerLayout'", FrameLayout.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.fq_ins, "field 'videoView'", VideoView.class);
    target.brandText = Utils.findRequiredViewAsType(source, R.id.tip, "field 'brandText'", TextView.class);
    target.explanationText = Utils.findRequiredViewAsType(source, R.id.explanation, "field 'explanationText'", TextView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.quiz_logo, "field 'logo'", ImageView.class);
  }

  /**
   * Clears target before nulling each field, so the fragment no longer references the views and a
   * repeated call throws IllegalStateException.
   */
  @Override public void unbind() {
    QuizFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionText = null;
    target.answer1 = null;
    target.answer2 = null;
    target.answer3 = null;
    target.liveCount = null;
    target.eliminationText = null;
    target.startQuizText = null;
    target.quizLayout = null;
    target.soundIcon = null;
    target.countdownText = null;
    target.winners = null;
    target.linearTimerView = null;
    target.timerLayout = null;
    target.videoView = null;
    target.brandText = null;
    target.explanationText = null;
    target.logo = null;
  }
}
