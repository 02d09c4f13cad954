/*
 * Connects the fragment's view fields to views found by id in the inflated layout and sends taps
 * on the four option buttons and the skip button to the fragment's onClick. The constructor sets
 * every field and listener in a single pass. unbind reverses this by clearing the fields and
 * removing the listeners, and it may be called only once per binding.
 */
package com.test.gamesAndTools.animalsPictureGame;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baby.android.R;
import com.test.Views.SmoothCheckBox;

public class AnimalsGameFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; it is set to null there, and that null is what detects a
   * second unbind.
   */
  private AnimalsGameFragment target;

  /**
   * Keeps the clickable views so that unbind can detach their listeners even after the fragment's
   * own fields are cleared.
   */
  private View viewBtnOption1;
  private View viewBtnOption2;
  private View viewBtnOption3;
  private View viewBtnOption4;
  private View viewBtnSkip;

  /**
   * Each lookup fails with an exception naming the field when the layout lacks the id or the view
   * has the wrong type, so a layout change shows up at bind time.
   */
  public AnimalsGameFragment_ViewBinding(final AnimalsGameFragment target, View source) {
    this.target = target;

    target.quizCurrCount = Utils.findRequiredViewAsType(source, R.id.quiz_curr_count, "field 'quizCurrCount'", TextView.class);
    target.quizPicture = Utils.findRequiredViewAsType(source, R.id.quiz_picture, "field 'quizPicture'", ImageView.class);
    View view;
    // The description names both the field and the click method because this one view serves both.
    view = Utils.findRequiredView(source, R.id.btn_option_1, "field 'btnOption1' and method 'onClick'");
    target.btnOption1 = Utils.castView(view, R.id.btn_option_1, "field 'btnOption1'", Button.class);
    viewBtnOption1 = view;
    // The debouncing listener drops taps repeated in quick succession, so a double tap on an
    // option reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_option_2, "field 'btnOption2' and method 'onClick'");
    target.btnOption2 = Utils.castView(view, R.id.btn_option_2, "field 'btnOption2'", Button.class);
    viewBtnOption2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_option_3, "field 'btnOption3' and method 'onClick'");
    target.btnOption3 = Utils.castView(view, R.id.btn_option_3, "field 'btnOption3'", Button.class);
    viewBtnOption3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_option_4, "field 'btnOption4' and method 'onClick'");
    target.btnOption4 = Utils.castView(view, R.id.btn_option_4, "field 'btnOption4'", Button.class);
    viewBtnOption4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The check box is only assigned and gets no click handler, since it displays feedback and is
    // not tapped.
    target.rightAnswer = Utils.findRequiredViewAsType(source, R.id.right_answer, "field 'rightAnswer'", SmoothCheckBox.class);
    view = Utils.findRequiredView(source, R.id.btn_skip, "field 'btnSkip' and method 'onClick'");
    target.btnSkip = Utils.castView(view, R.id.btn_skip, "field 'btnSkip'", Button.class);
    viewBtnSkip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.questionContainer = Utils.findRequiredViewAsType(source, R.id.question_container, "field 'questionContainer'", LinearLayout.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progress_container, "field 'progressContainer'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_fag, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    AnimalsGameFragment target = this.target;
    // A second unbind throws instead of failing silently later.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field means the fragment no longer keeps the destroyed view hierarchy alive.
    target.quizCurrCount = null;
    target.quizPicture = null;
    target.btnOption1 = null;
    target.btnOption2 = null;
    target.btnOption3 = null;
    target.btnOption4 = null;
    target.rightAnswer = null;
    target.btnSkip = null;
    target.questionContainer = null;
    target.progressContainer = null;
    target.progressBar = null;

    // The listeners capture the target, so they are removed before the stored views are released.
    viewBtnOption1.setOnClickListener(null);
    viewBtnOption1 = null;
    viewBtnOption2.setOnClickListener(null);
    viewBtnOption2 = null;
    viewBtnOption3.setOnClickListener(null);
    viewBtnOption3 = null;
    viewBtnOption4.setOnClickListener(null);
    viewBtnOption4 = null;
    viewBtnSkip.setOnClickListener(null);
    viewBtnSkip = null;
  }
}
