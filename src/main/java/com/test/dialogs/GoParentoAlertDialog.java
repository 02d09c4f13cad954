package com.test.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.test.Utils.ActionCallback;

/**
 * A confirmation dialog with a title, a message and two buttons. The positive button reports
 * onPositive, the negative button onNegative; a cancelled dialog reports nothing. The dialog
 * is shown at once and can be shown again later with show().
 */
public class GoParentoAlertDialog {

    private final AlertDialog dialog;

    private GoParentoAlertDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Builds and shows the dialog at once; callback may be null. A non-cancelable dialog ignores
     * back and outside taps, so only the buttons close it.
     */
    public static GoParentoAlertDialog show(Context context, String title, String message, String positive,
                                            String negative, boolean cancelable, final ActionCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (callback != null) callback.onPositive();
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (callback != null) callback.onNegative();
                    }
                });
        GoParentoAlertDialog alertDialog = new GoParentoAlertDialog(builder.create());
        alertDialog.show();
        return alertDialog;
    }

    public void show() {
        // Shows the same dialog again, with the same buttons and callback.
        dialog.show();
    }
}
