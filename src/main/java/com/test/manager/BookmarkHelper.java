/*
 * Toggles whether a post is saved on the server through the addthisitem endpoint.
 * UserSession.isRemoteFeatureEnabled, given the post's short code and saved flag, picks the
 * direction. If it returns false, an add request goes out at once; if true, a confirmation dialog
 * opens first and then the same request is sent with del set. Only a SUCCESS result updates the
 * local flag in UserSession, shows a toast and runs the callbacks; any other result is ignored.
 */
package com.test.manager;

import com.baby.android.R;
import com.test.Utils.ActionCallback;
import com.test.Utils.AppUtils;
import com.test.Utils.Analytics;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.ResultCallback;
import com.test.Utils.UserSession;
import com.test.dialogs.GoParentoAlertDialog;
import com.test.model.Post;
import com.test.network.ShortPostTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkHelper {

    /**
     * Toggles with no callbacks.
     */
    public static void toggleBookmark(final Post post) {
        toggleBookmark(post, null, null);
    }

    /**
     * removeCallback runs only after a removal, and callback runs after either direction; both
     * receive SUCCESS and the post's short code. A null post does nothing.
     */
    public static void toggleBookmark(final Post post, final ResultCallback removeCallback, final ResultCallback callback) {
        if (post == null) return;
        if (!UserSession.isRemoteFeatureEnabled(post.getShortCode(), post.isSaved())) {
            Analytics.trackSignup("save_short", "true", "");
            JSONObject data = new JSONObject();
            try {
                data.put("id", post.getShortCode());
                // Both requests send the short code and itype 1; only del tells the server to
                // remove.
                data.put("itype", 1);
                ShortPostTask.post("api/v1/addthisitem", data, new ResultCallback() {
                    @Override
                    public void onResult(AppUtils.LoadState loadState, Object data) {
                        if (loadState.equals(AppUtils.LoadState.SUCCESS)) {
                            // The local flag changes only after the server confirms, so the next
                            // toggle goes the other way only when this one succeeded.
                            UserSession.setRemoteEnabled(post.getShortCode());
                            AppUtils.showShortToast(FragmentNavigator.getContext().getString(R.string.short_saved_message));
                            if (callback != null) {
                                callback.onResult(AppUtils.LoadState.SUCCESS, post.getShortCode());
                            }
                        }
                    }
                }, true);

            } catch (JSONException e) {
                // If building the JSON fails, nothing is sent and no callback runs.
                e.printStackTrace();
            }
        } else {
            GoParentoAlertDialog.show(FragmentNavigator.getContext(),
                    FragmentNavigator.getContext().getString(R.string.unbookmark_short_message),
                    FragmentNavigator.getContext().getString(R.string.unbookmark_confirm_description),
                    FragmentNavigator.getContext().getString(R.string.delete),
                    FragmentNavigator.getContext().getString(R.string.cancel),
                    true,
                    new ActionCallback() {
                        @Override
                        public void onPositive(Object... attachments) {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("id", post.getShortCode());
                                data.put("itype", 1);
                                data.put("del", true);
                                // Logged only once the user confirms, just before the request goes
                                // out.
                                Analytics.trackSignup("save_short", "false", "");
                                ShortPostTask.post("api/v1/addthisitem", data, new ResultCallback() {
                                    @Override
                                    public void onResult(AppUtils.LoadState loadState, Object data) {
                                        if (loadState.equals(AppUtils.LoadState.SUCCESS)) {
                                            UserSession.setRemoteDisabled(post.getShortCode());
                                            AppUtils.showShortToast(FragmentNavigator.getContext().getString(R.string.bookmark_delete_success));
                                            // On removal, removeCallback runs before callback.
                                            if (removeCallback != null) {
                                                removeCallback.onResult(AppUtils.LoadState.SUCCESS, post.getShortCode());
                                            }
                                            if (callback != null) {
                                                callback.onResult(AppUtils.LoadState.SUCCESS, post.getShortCode());
                                            }
                                        }
                                    }
                                }, true);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNegative(Object... attachments) {

                        }
                    }
            );

        }
    }
}
