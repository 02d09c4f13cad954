/*
 * Binds the views of ShareableFragment's layout into its fields and clears them on unbind. The
 * constructor looks up each view by id in the source view and casts it to the field's type. unbind
 * nulls every field and drops the target, so only the first unbind succeeds.
 */
package com.test.Fragments;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baby.android.R;
import com.test.Views.UserImageUnitView;

public class ShareableFragment_ViewBinding implements Unbinder {
  private ShareableFragment target;

  /**
   * findRequiredViewAsType fails when an id is absent or its view has another type. The quoted
   * field name appears in that error, so it should match the target field.
   */
  public ShareableFragment_ViewBinding(ShareableFragment target, View source) {
    this.target = target;

    target.userViews = Utils.findRequiredViewAsType(source, R.id.user_view_tv, "field 'userViews'", TextView.class);
    target.userCredits = Utils.findRequiredViewAsType(source, R.id.user_credits_tv, "field 'userCredits'", TextView.class);
    target.headlineText = Utils.findRequiredViewAsType(source, R.id.shareable_title_tv, "field 'headlineText'", TextView.class);
    target.userShortCount = Utils.findRequiredViewAsType(source, R.id.user_shorts_tv, "field 'userShortCount'", TextView.class);
    target.userImageUnitView = Utils.findRequiredViewAsType(source, R.id.pf_unit_view, "field 'userImageUnitView'", UserImageUnitView.class);
    target.shortCountLL = Utils.findRequiredViewAsType(source, R.id.shorts_ll, "field 'shortCountLL'", LinearLayout.class);
    target.creditCountLL = Utils.findRequiredViewAsType(source, R.id.credits_ll, "field 'creditCountLL'", LinearLayout.class);
    target.viewsCountLL = Utils.findRequiredViewAsType(source, R.id.views_ll, "field 'viewsCountLL'", LinearLayout.class);
    target.facebookIcon = Utils.findRequiredViewAsType(source, R.id.ic_facebook, "field 'facebookIcon'", ImageView.class);
    target.downloadIcon = Utils.findRequiredViewAsType(source, R.id.ic_download, "field 'downloadIcon'", ImageView.class);
    target.shareIcon = Utils.findRequiredViewAsType(source, R.id.ic_share, "field 'shareIcon'", ImageView.class);
    // The field named instagramIcon is bound to an ImageView, so it must stay declared with a type
    // that an ImageView can be assigned to.
    target.instagramIcon = Utils.findRequiredViewAsType(source, R.id.ic_insta, "field 'instagramIcon'", ImageView.class);
    // Unlike the other icons, whatsappIcon is looked up under af_share as a FloatingActionButton,
    // so the view with that id must be one.
    target.whatsappIcon = Utils.findRequiredViewAsType(source, R.id.af_share, "field 'whatsappIcon'", FloatingActionButton.class);
    target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.s_background_image, "field 'backgroundImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    ShareableFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields means a repeated unbind hits the null check above and
    // throws instead of nulling the fields again.
    this.target = null;

    target.userViews = null;
    target.userCredits = null;
    target.headlineText = null;
    target.userShortCount = null;
    target.userImageUnitView = null;
    target.shortCountLL = null;
    target.creditCountLL = null;
    target.viewsCountLL = null;
    target.facebookIcon = null;
    target.downloadIcon = null;
    target.shareIcon = null;
    target.instagramIcon = null;
    target.whatsappIcon = null;
    target.backgroundImage = null;
  }
}
