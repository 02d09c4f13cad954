/*
 * Handles a tap on the delete row by opening a yes/no confirmation alert and closing the options
 * dialog. Its fields are read later by DeleteConfirmCallback and DeleteShortTask to build the
 * request and report the result.
 */
package com.test.viewholders;

import android.app.Dialog;
import android.view.View;

import com.baby.android.R;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GeneralUtils;
import com.test.Utils.ResultCallback;
import com.test.dialogs.GoParentoAlertDialog;

import org.json.JSONObject;

final class DeleteClickListener implements View.OnClickListener {
    final String typeString;
    final JSONObject data;
    final ResultCallback callback;
    final Dialog dialog;

    DeleteClickListener(String typeString, JSONObject data, ResultCallback callback, Dialog dialog) {
        this.typeString = typeString;
        this.data = data;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The alert's answer goes to a DeleteConfirmCallback that wraps this listener, so the task
        // started later can reach the item, type code and callback.
        GoParentoAlertDialog.show(FragmentNavigator.getContext(), GeneralUtils.getString(R.string.delete), GeneralUtils.getString(R.string.delete_short),
                GeneralUtils.getString(R.string.yes), GeneralUtils.getString(R.string.no),
                true, new DeleteConfirmCallback(this));
        // The options dialog is dismissed right after the alert is requested, leaving only the
        // confirmation on screen.
        dialog.dismiss();
    }
}
