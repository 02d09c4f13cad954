/*
 * Binds NotificationSenderFragment's six view fields to views found by id in its layout, and
 * throws if any id is missing or the view has the wrong type. No listeners are attached here; the
 * fragment sets its own click handling after binding. unbind nulls the six fields again, and a
 * second call throws IllegalStateException because the target was already cleared.
 */
package com.test.Fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baby.android.R;
import com.test.Views.CustomTextUnitView;

public class NotificationSenderFragment_ViewBinding implements Unbinder {
  private NotificationSenderFragment target;

  public NotificationSenderFragment_ViewBinding(NotificationSenderFragment target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.n_title, "field 'title'", EditText.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.n_description, "field 'description'", EditText.class);
    target.url = Utils.findRequiredViewAsType(source, R.id.n_url, "field 'url'", EditText.class);
    target.notificationImage = Utils.findRequiredViewAsType(source, R.id.n_image, "field 'notificationImage'", EditText.class);
    target.sendThisNotification = Utils.findRequiredViewAsType(source, R.id.n_send, "field 'sendThisNotification'", CustomTextUnitView.class);
    target.sendDefaultNotification = Utils.findRequiredViewAsType(source, R.id.n_send_default, "field 'sendDefaultNotification'", CustomTextUnitView.class);
  }

  @Override
  public void unbind() {
    NotificationSenderFragment target = this.target;
    // This check runs first, so a repeated unbind fails before touching any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;
    target.url = null;
    target.notificationImage = null;
    target.sendThisNotification = null;
    target.sendDefaultNotification = null;
  }
}
