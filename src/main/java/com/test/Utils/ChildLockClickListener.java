/*
 * Base click listener that gates every click on one shared static child-lock flag: while the flag
 * is set, a toast is shown on the main thread and the subclass's handleClick is not called.
 */
package com.test.Utils;

import android.view.View;

public abstract class ChildLockClickListener implements View.OnClickListener {

    public static boolean childLockEnabled;

    public static void setChildLock(boolean childLock) {
        Analytics.trackSignup("child_lock", "" + childLock, "");

        childLockEnabled = childLock;
    }

    @Override
    public void onClick(View v) {
        if (childLockEnabled) {
            GeneralUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showShortToast("Child lock is on, Switch it off");
                }
            });
        } else {
            handleClick(v);
        }
    }

    public abstract void handleClick(View v);
}
