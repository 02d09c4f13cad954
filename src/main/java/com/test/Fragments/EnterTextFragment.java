/*
 * Shows a text-entry screen and hands the typed text back through an EventCallback set by the
 * caller. The optional arguments set the title, a hint (used only when there is no initial text)
 * and whether the anonymous checkbox is shown. Submitting passes SUCCESS, the text and the
 * checkbox state to the callback, without going back itself; with no callback it shows an error
 * toast and goes back.
 */
package com.test.Fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Utils.ActionCallback;
import com.test.Utils.AppUtils;
import com.test.Utils.EventCallback;
import com.test.Utils.GeneralUtils;
import com.test.dialogs.GoParentoAlertDialog;

public class EnterTextFragment extends BaseFragment {

  EditText textEdit;
  View rootView;
  private CheckBox anonymousCheckBox;

  private EventCallback callback;

  /**
   * Read once in onActivityCreated, so setInitialText must be called before the view is created.
   */
  private String initialText;

  /**
   * Must be set before the user submits; otherwise submit only shows an error and goes back.
   */
  public void setCallback(EventCallback callback) {
    this.callback = callback;
  }

  public void setInitialText(String text) {
    initialText = text;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    textEdit = (EditText)rootView.findViewById(R.id.etl_edit_text);
    anonymousCheckBox = (CheckBox) rootView.findViewById(R.id.become_anonymous);
    textEdit.setText(initialText);
    TextView titleView = (TextView) this.rootView.findViewById(R.id.title);
    TextView submit = (TextView) this.rootView.findViewById(R.id.etl_text_view);
    Toolbar myToolbar = (Toolbar) this.rootView.findViewById(R.id.toolbar_actionbar);
    myToolbar.setNavigationIcon(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
    myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().onBackPressed();
      }
    });
    textEdit.requestFocus();
    Bundle args = getArguments();
    // With no arguments the title and hint keep their layout defaults, and so does the checkbox's
    // visibility.
    if (args != null) {
      String title = args.getString("title");
      if (!TextUtils.isEmpty(title)) {
        titleView.setText(title);
      }
      String hint = args.getString("hint");
      if (!TextUtils.isEmpty(hint)) {
        // A hint is applied only when no initial text was set.
        if (TextUtils.isEmpty(initialText)) {
          textEdit.setHint(hint);
        }
      }
      boolean showAnonCheckBox = args.getBoolean("showAnonCheckbox", false);
      if(showAnonCheckBox){
        anonymousCheckBox.setVisibility(View.VISIBLE);
      } else {
        anonymousCheckBox.setVisibility(View.GONE);
      }
    }

    GeneralUtils.runOnMain(new Runnable() {
      @Override
      public void run() {
        GeneralUtils.showSoftInput(textEdit);
      }
    });

    submit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppUtils.hideKeyboard(textEdit);
        if (callback != null) {
          // The callback receives the status, the text and the anonymous flag, in that order.
          callback.onEvent(AppUtils.LoadState.SUCCESS,textEdit.getText().toString(), anonymousCheckBox.isChecked());
        } else {
          AppUtils.showLongToast("Something went wrong");
          getActivity().onBackPressed();
        }
      }
    });

    // Only checking the box asks for confirmation, and choosing No unchecks it. That
    // setChecked(false) re-enters this listener, but the box is then unchecked, so no second
    // dialog opens.
    anonymousCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(anonymousCheckBox.isChecked()) {
          GoParentoAlertDialog.show(getActivity(), getString(R.string.confirm_this),
                  getString(R.string.anonymous_confirmation_text), getString(R.string.yes), getString(R.string.no), true, new ActionCallback() {
                    @Override
                    public void onPositive(Object... objects) {
                    }

                    @Override
                    public void onNegative(Object... objects) {
                      anonymousCheckBox.setChecked(false);
                    }
                  });
        }
      }
    });

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.setHasOptionsMenu(false);
    rootView = inflater.inflate(R.layout.enter_text_layout, container, false);
    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();

  }
}
