/*
 * Binds the three views of CreateQuizFragement by id, failing when one is missing or has another
 * type, and clears them on unbind.
 */
package com.test.Fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baby.android.R;
import com.test.Views.UniversalRecyclerView;

public class CreateQuizFragement_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which uses it to clear the fields and then nulls it.
   */
  private CreateQuizFragement target;

  public CreateQuizFragement_ViewBinding(CreateQuizFragement target, View source) {
    this.target = target;

    target.addQuestions = Utils.findRequiredViewAsType(source, R.id.cq_add, "field 'addQuestions'", TextView.class);
    target.endQuiz = Utils.findRequiredViewAsType(source, R.id.cq_end, "field 'endQuiz'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.cq_list, "field 'listView'", UniversalRecyclerView.class);
  }

  @Override
  public void unbind() {
    CreateQuizFragement target = this.target;
    // A second call throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addQuestions = null;
    target.endQuiz = null;
    target.listView = null;
  }
}
