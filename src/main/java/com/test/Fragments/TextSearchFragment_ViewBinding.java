/*
 * Binds TextSearchFragment's search box and results list by id, failing if either is absent or of
 * another type. unbind nulls both fields and clears the target, so a second call throws
 * IllegalStateException.
 */
package com.test.Fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baby.android.R;
import com.test.Views.UniversalRecyclerView;

public class TextSearchFragment_ViewBinding implements Unbinder {
  private TextSearchFragment target;

  public TextSearchFragment_ViewBinding(TextSearchFragment target, View source) {
    this.target = target;

    target.searchBar = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchBar'", EditText.class);
    target.searchList = Utils.findRequiredViewAsType(source, R.id.search_list, "field 'searchList'", UniversalRecyclerView.class);
  }

  @Override
  public void unbind() {
    TextSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchBar = null;
    target.searchList = null;
  }
}
