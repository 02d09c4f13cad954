/*
 * Binds ProfileFragment's list, title, gender image and options layout to views found by id in its
 * layout, and throws if any is missing or of another type. unbind nulls these four fields and
 * throws IllegalStateException if called again. No listeners are set here; the fragment attaches
 * its own after binding.
 */
package com.test.Fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baby.android.R;
import com.test.Views.UniversalRecyclerView;

public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    target.profileUniversalView = Utils.findRequiredViewAsType(source, R.id.pf_list_view, "field 'profileUniversalView'", UniversalRecyclerView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'titleText'", TextView.class);
    target.genderImage = Utils.findRequiredViewAsType(source, R.id.kids_gender_image, "field 'genderImage'", ImageView.class);
    target.profileOption = Utils.findRequiredViewAsType(source, R.id.profile_options, "field 'profileOption'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileUniversalView = null;
    target.titleText = null;
    target.genderImage = null;
    target.profileOption = null;
  }
}
