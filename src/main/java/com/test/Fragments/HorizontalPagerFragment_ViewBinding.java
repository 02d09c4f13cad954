/*
 * Wires a HorizontalPagerFragment to its inflated layout. The constructor looks up each required
 * view by id and stores it in the fragment's fields. It attaches debounced click listeners that
 * all forward to the fragment's single onClick, and it reads two icon strings from resources. The
 * six clickable views are also kept in this object's own fields so that unbind can detach their
 * listeners later. unbind nulls the fragment's view fields and the kept views, and a second call
 * throws IllegalStateException.
 */
package com.test.Fragments;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.baby.android.R;
import com.test.Views.ClapUnitVIew;
import com.test.Views.GPIconUnitView;
import com.test.Views.IconUnitView;
import com.test.Views.PagerRecyclerView;

public class HorizontalPagerFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind sets it to null, which is how a repeated unbind is detected.
   */
  private HorizontalPagerFragment target;

  /**
   * Clickable views are kept here only so unbind can clear their listeners. The edit layout has no
   * fragment field at all, so this is its only reference.
   */
  private View backButtonView;

  private View saveIconView;

  private View loveLayoutView;

  private View shareView;

  private View commentLayoutView;

  private View editLayoutView;

  /**
   * source is the root of the fragment's layout. Each findRequired call throws if the id is
   * missing or the view has another type, and the message uses the quoted description, so the
   * layout must contain every id bound here.
   */
  public HorizontalPagerFragment_ViewBinding(final HorizontalPagerFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.afp_list, "field 'recyclerView'", PagerRecyclerView.class);
    // A view that is both a field and a click target is found once, then cast for the field and
    // reused for the listener.
    view = Utils.findRequiredView(source, R.id.af_back_icon, "field 'backButton' and method 'onClick'");
    target.backButton = Utils.castView(view, R.id.af_back_icon, "field 'backButton'", ImageView.class);
    backButtonView = view;
    // DebouncingOnClickListener ignores clicks on any debounced view until the main thread has run
    // again, so a fast double tap reaches onClick once. The fragment tells the views apart by
    // v.getId().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.category = Utils.findRequiredViewAsType(source, R.id.af_category, "field 'category'", TextView.class);
    view = Utils.findRequiredView(source, R.id.af_share, "field 'share' and method 'onClick'");
    target.share = Utils.castView(view, R.id.af_share, "field 'share'", FloatingActionButton.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.universal_list_progress_loader, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.af_save, "field 'saveIcon' and method 'onClick'");
    target.saveIcon = Utils.castView(view, R.id.af_save, "field 'saveIcon'", GPIconUnitView.class);
    saveIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.optionsIcon = Utils.findRequiredViewAsType(source, R.id.af_options, "field 'optionsIcon'", GPIconUnitView.class);
    target.commentIcon = Utils.findRequiredViewAsType(source, R.id.af_comments, "field 'commentIcon'", IconUnitView.class);
    target.clapText = Utils.findRequiredViewAsType(source, R.id.clap_text, "field 'clapText'", TextView.class);
    target.saveText = Utils.findRequiredViewAsType(source, R.id.save_text, "field 'saveText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.love_layout, "field 'loveLayout' and method 'onClick'");
    target.loveLayout = Utils.castView(view, R.id.love_layout, "field 'loveLayout'", LinearLayout.class);
    loveLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.comment_layout, "field 'commentLayout' and method 'onClick'");
    target.commentLayout = Utils.castView(view, R.id.comment_layout, "field 'commentLayout'", LinearLayout.class);
    commentLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.clapCountView = Utils.findRequiredViewAsType(source, R.id.clap_count, "field 'clapCountView'", TextView.class);
    target.errorMessage = Utils.findRequiredViewAsType(source, R.id.error_msg, "field 'errorMessage'", TextView.class);
    target.clapView = Utils.findRequiredViewAsType(source, R.id.clap_view, "field 'clapView'", ClapUnitVIew.class);
    target.commentText = Utils.findRequiredViewAsType(source, R.id.comments_text, "field 'commentText'", TextView.class);
    target.clapLottieView = Utils.findRequiredViewAsType(source, R.id.lottie_view, "field 'clapLottieView'", LottieAnimationView.class);
    // The edit layout is bound only for its click listener, so the fragment gets no field for it.
    view = Utils.findRequiredView(source, R.id.edit_layout, "method 'onClick'");
    editLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Both strings are resolved from the layout's context at bind time, so they follow that
    // context's configuration, such as locale.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.iconLoveValue = res.getString(R.string.icon_love);
    target.iconLoveFilledValue = res.getString(R.string.icon_loved);
  }

  @Override
  public void unbind() {
    HorizontalPagerFragment target = this.target;
    // The check runs before any field is touched, so a second call changes nothing and only
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields lets the view hierarchy be collected while the fragment lives on, and
    // code that reads them after unbind sees null. The two resource strings are left in place.
    target.recyclerView = null;
    target.backButton = null;
    target.category = null;
    target.share = null;
    target.progressBar = null;
    target.saveIcon = null;
    target.optionsIcon = null;
    target.commentIcon = null;
    target.clapText = null;
    target.saveText = null;
    target.loveLayout = null;
    target.commentLayout = null;
    target.clapCountView = null;
    target.errorMessage = null;
    target.clapView = null;
    target.commentText = null;
    target.clapLottieView = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which reference
    // the fragment.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    saveIconView.setOnClickListener(null);
    saveIconView = null;
    loveLayoutView.setOnClickListener(null);
    loveLayoutView = null;
    commentLayoutView.setOnClickListener(null);
    commentLayoutView = null;
    editLayoutView.setOnClickListener(null);
    editLayoutView = null;
  }
}
