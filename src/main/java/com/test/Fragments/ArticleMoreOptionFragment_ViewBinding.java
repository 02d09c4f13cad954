/*
 * Binds ArticleMoreOptionFragment's annotated view fields to views found by id in its inflated
 * layout, and clears them again. The constructor runs through ButterKnife.bind; each lookup
 * requires the view to exist with the given type and names the field in its error otherwise.
 * unbind nulls every bound field and may be called only once per binding.
 */
package com.test.Fragments;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baby.android.R;
import com.test.Views.BaloBhaiTextView;

public class ArticleMoreOptionFragment_ViewBinding implements Unbinder {
  private ArticleMoreOptionFragment target;

  /**
   * Each lookup uses the source view passed by bind, here the fragment's rootView. A missing id or
   * wrong view type stops construction, so the fragment never holds a partial set of views.
   */
  public ArticleMoreOptionFragment_ViewBinding(ArticleMoreOptionFragment target, View source) {
    this.target = target;

    target.buttonAddLayout = Utils.findRequiredViewAsType(source, R.id.switch_button_add_layout, "field 'buttonAddLayout'", LinearLayout.class);
    target.warning = Utils.findRequiredViewAsType(source, R.id.warning, "field 'warning'", TextView.class);
    target.saveTag = Utils.findRequiredViewAsType(source, R.id.save_tag, "field 'saveTag'", BaloBhaiTextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'toolbar'", Toolbar.class);
    target.buttonLayout = Utils.findRequiredViewAsType(source, R.id.button_layout, "field 'buttonLayout'", LinearLayout.class);
    target.buttonSwitch = Utils.findRequiredViewAsType(source, R.id.switch_button_add, "field 'buttonSwitch'", Switch.class);
    target.buttonUrl = Utils.findRequiredViewAsType(source, R.id.button_url, "field 'buttonUrl'", EditText.class);
    target.categorySpinner = Utils.findRequiredViewAsType(source, R.id.auto_complete_tag, "field 'categorySpinner'", Spinner.class);
    target.buttonSpinner = Utils.findRequiredViewAsType(source, R.id.button_name, "field 'buttonSpinner'", Spinner.class);
    target.buttonWhatsapp = Utils.findRequiredViewAsType(source, R.id.button_whatsapp, "field 'buttonWhatsapp'", EditText.class);
    target.ageSelect = Utils.findRequiredViewAsType(source, R.id.select_age_group, "field 'ageSelect'", Spinner.class);
    target.testWhatsappNumber = Utils.findRequiredViewAsType(source, R.id.test_whatsapp_number, "field 'testWhatsappNumber'", EditText.class);
    target.testWhatsappText = Utils.findRequiredViewAsType(source, R.id.test_whatsapp_text, "field 'testWhatsappText'", EditText.class);
    target.testWhatsapp = Utils.findRequiredViewAsType(source, R.id.test_whatsapp, "field 'testWhatsapp'", Button.class);
  }

  @Override
  public void unbind() {
    ArticleMoreOptionFragment target = this.target;
    // target is cleared before the fields are, so a second unbind call reaches this check and
    // throws instead of running the clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These nulls release the views after onDestroyView. The fragment code must therefore not
    // touch these fields until the next bind.
    target.buttonAddLayout = null;
    target.warning = null;
    target.saveTag = null;
    target.toolbar = null;
    target.buttonLayout = null;
    target.buttonSwitch = null;
    target.buttonUrl = null;
    target.categorySpinner = null;
    target.buttonSpinner = null;
    target.buttonWhatsapp = null;
    target.ageSelect = null;
    target.testWhatsappNumber = null;
    target.testWhatsappText = null;
    target.testWhatsapp = null;
  }
}
