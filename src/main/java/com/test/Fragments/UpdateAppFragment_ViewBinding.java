/*
 * Binds the title and description of UpdateAppFragment and routes clicks on the later and
 * update_now views to its onClick. The two views are kept in fields only so that unbind can remove
 * their listeners. DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double
 * tap does not call onClick twice.
 */
package com.test.Fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baby.android.R;

public class UpdateAppFragment_ViewBinding implements Unbinder {
  private UpdateAppFragment target;

  private View laterView;

  private View updateNowView;

  public UpdateAppFragment_ViewBinding(final UpdateAppFragment target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    view = Utils.findRequiredView(source, R.id.later, "method 'onClick'");
    laterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.update_now, "method 'onClick'");
    updateNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    UpdateAppFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;

    // Listeners are removed before the references are dropped, so these views no longer call into
    // the released fragment.
    laterView.setOnClickListener(null);
    laterView = null;
    updateNowView.setOnClickListener(null);
    updateNowView = null;
  }
}
