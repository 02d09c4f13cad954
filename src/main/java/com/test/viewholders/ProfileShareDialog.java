/*
 * Shows an alert dialog whose content is a vertical LinearLayout built in code. Its one entry,
 * "copy profile link", closes the dialog, puts the profile's URL on the clipboard and shows a
 * confirmation toast. The dialog is shown first and the entry added afterwards, because the
 * entry's listener needs the Dialog object that show() returns.
 */
package com.test.viewholders;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Utils.AppUtils;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GeneralUtils;
import com.test.model.UserProfile;

public class ProfileShareDialog {
    public static void showProfileDialog(int position, UserProfile profile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FragmentNavigator.getContext());

        LinearLayout layout = new LinearLayout(FragmentNavigator.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        builder.setView(layout);

        // The layout is already the dialog's view, so the entry added after show() still appears
        // in it.
        Dialog dialog = builder.show();

        addCopyLinkItem(layout, profile, dialog);
    }

    private static void addCopyLinkItem(LinearLayout layout, final UserProfile profile, final Dialog dialog) {
        TextView textView = new TextView(FragmentNavigator.getContext());
        // setTextSize(float) takes the size in sp. The padding is given in dp and converted to
        // pixels.
        textView.setTextSize(19);
        textView.setTextColor(Color.BLACK);
        textView.setText(GeneralUtils.getString(R.string.copy_profile_link));
        textView.setPadding(AppUtils.dpToPxFromApp(24), AppUtils.dpToPxFromApp(16), AppUtils.dpToPxFromApp(10), AppUtils.dpToPxFromApp(10));
        layout.addView(textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the copy, so the toast appears after the dialog
                // has closed.
                dialog.dismiss();
                GeneralUtils.copyToClipboard(profile.getProfileUrl());
                AppUtils.showLongToast(GeneralUtils.getString(R.string.url_copied_msg));
            }
        });
    }
}
