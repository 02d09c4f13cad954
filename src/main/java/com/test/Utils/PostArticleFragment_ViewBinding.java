/*
 * Fills the fragment's two @BindColor fields by resolving color resources from a Context. unbind
 * has nothing to release because no views are held.
 */
package com.test.Utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.Unbinder;

import com.baby.android.R;

public class PostArticleFragment_ViewBinding implements Unbinder {
  @Deprecated
  public PostArticleFragment_ViewBinding(PostArticleFragment target, View source) {
    this(target, source.getContext());
  }

  public PostArticleFragment_ViewBinding(PostArticleFragment target, Context context) {
    target.redColor = ContextCompat.getColor(context, R.color.md_red_400);
    target.greyBgIntroColor = ContextCompat.getColor(context, R.color.grey_bg_intro);
  }

  @Override
  public void unbind() {
  }
}
