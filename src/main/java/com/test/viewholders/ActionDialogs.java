/*
 * Builds and shows the options popup for a question, comment, video or text short described by a
 * JSON item. show inflates the layout and displays the dialog at once, then sets labels and row
 * visibility from the integer type and the current session, and attaches click handlers. editShort
 * fetches a short from the server and opens it in the article editor. Deleting goes through
 * DeleteClickListener, which asks for confirmation and then runs the request in the background.
 * The caller learns of finished edits and deletes only through the ResultCallback passed to show.
 */
package com.test.viewholders;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Activities.BaseActivity;
import com.test.Activities.YoutubeActivity;
import com.test.Utils.Analytics;
import com.test.Utils.ApiClient;
import com.test.Utils.ApiClient.ResponseCallback;
import com.test.Utils.AppUtils;
import com.test.Utils.EventCallback;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.PostArticleFragment;
import com.test.Utils.ResultCallback;
import com.test.Utils.UserSession;
import com.test.network.AnswerPostTask;
import com.test.network.ShortPostTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionDialogs {

    public static class ContentOptionsDialog {
        /** Opens the short in the article editor, fetched fresh for editing. */
        public static void editShort(String id) {
            // The GET completes asynchronously; onError has an empty body, so when the request
            // fails no screen opens.
            ApiClient.getAsync("api/v1/shorttoedit/" + id, new ResponseCallback() {
                @Override
                public void onError(int code, Exception e) {

                }

                @Override
                public void onSuccess(int code, String response) {
                    try {
                        // The editor receives the response's "data" object; optJSONObject yields
                        // null when that key is missing or is not an object.
                        FragmentNavigator.replaceFragment(PostArticleFragment.newInstance(new JSONObject(response).optJSONObject("data")), true, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // type: 0 question, 1 comment, 2 video, 3 text short
        public static void show(final int type, final JSONObject data, final ResultCallback callback) {

            // Both the builder and the inflater use FragmentNavigator's current context, so show
            // must run while that context is a screen that can host a dialog.
            android.support.v7.app.AlertDialog.Builder dlg = new android.support.v7.app.AlertDialog.Builder(FragmentNavigator.getContext());
            String editLabel = "";
            String deleteLabel = "";
            LayoutInflater inflater = LayoutInflater.from(FragmentNavigator.getContext());
            final LinearLayout layout = (LinearLayout)
                    inflater.inflate(R.layout.comment_options_helper, null, false);
            final FrameLayout edit = (FrameLayout)layout.findViewById(R.id.edit_layout);
            final FrameLayout delete = (FrameLayout)layout.findViewById(R.id.delete_layout);
            final FrameLayout shortOfDayLayout = (FrameLayout)layout.findViewById(R.id.short_of_the_day);

            final TextView editTxt = (TextView)layout.findViewById(R.id.edit_text);
            final TextView deleteTxt = (TextView)layout.findViewById(R.id.delete_content);

            dlg.setView(layout);

            // The dialog is shown before its labels and visibility are set below. All of these
            // steps finish in this same main-thread call, before the next frame is drawn.
            final Dialog dialog = dlg.show();

            // This is the type code sent to the server as "ty". It stays null for any type outside
            // 0–3.
            String typeString = null;

            // Types 1, 2 and 3 get both labels. Type 0 gets only an edit label, so its delete text
            // is set to the empty string. Example: type 3 gives "Edit Short", "Delete Short" and
            // the code "shrt".
            if (type == 1) {
                editLabel = "Edit Comment";
                deleteLabel = "Delete Comment";
                typeString = "cm";
            } else if (type == 0) {
                editLabel = "Edit Question";
                typeString = "qa";
            } else if (type == 2) {
                editLabel = "Edit Caption";
                deleteLabel = "Delete Video";
                typeString = "yv";
            } else if (type == 3) {
                editLabel = "Edit Short";
                deleteLabel = "Delete Short";
                typeString = "shrt";
            }

            editTxt.setText(editLabel);
            deleteTxt.setText(deleteLabel);

            // Edit is shown to the author, matched by the "db" user id, or to a curator or expert;
            // getUserId must not be null once a user exists.
            if (UserSession.getCurrentUser() != null &&
                    (UserSession.getUserId().equals(data.optString("db")) ||
                            UserSession.getCurrentUser().isCurator() || UserSession.getCurrentUser().isExpert())) {
                // Only the edit row's visibility is set here. The delete row keeps whatever
                // visibility the layout gives it.
                edit.setVisibility(View.VISIBLE);
            } else {
                edit.setVisibility(View.GONE);
            }

            // The short-of-the-day row appears only for a curator looking at a text short (type
            // 3), so finalTypeString is "shrt" whenever this listener exists.
            if (UserSession.getCurrentUser() != null && UserSession.getCurrentUser().isCurator() && type == 3) {
                shortOfDayLayout.setVisibility(View.VISIBLE);
                // The anonymous listener can capture only effectively final locals, so typeString
                // is copied here.
                final String finalTypeString = typeString;
                shortOfDayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request marks item "id" as short of the day and sends the curator's
                        // own user id as "db". This click does not dismiss the options dialog.
                        JSONObject postData = new JSONObject();
                        try {
                            postData.put("short_of_day", true);
                            postData.put("ty", finalTypeString);
                            postData.put("id", data.optString("id"));
                            postData.put("db", UserSession.getUserId());
                            ShortPostTask.post("api/v1/updateactivity", postData, new ResultCallback() {
                                @Override
                                public void onResult(AppUtils.LoadState state, Object response) {
                                    if(state.equals(AppUtils.LoadState.SUCCESS)){
                                        try {
                                            // A successful response is parsed as a JSON string and
                                            // its "amount" is shown, or 0 when that key is absent.
                                            // For example, an amount of 50 shows "50 Rs/- added".
                                            JSONObject object = new JSONObject((String)response);
                                            AppUtils.showLongToast(object.optInt("amount", 0) + " Rs/- added");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        AppUtils.showLongToast("Request Fail");
                                    }
                                }
                            }, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                shortOfDayLayout.setVisibility(View.GONE);
            }

            // Only types 1, 2 and 3 have a branch. For type 0 the click does nothing and the
            // dialog stays open.
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (type == 1) {

                        Analytics.trackSignup("edit_comment", "clicked", "");

                        // The comment input opens pre-filled with the item's current "text". The
                        // callback runs later, when the user submits.
                        FragmentNavigator.showCommentInput(new EventCallback() {
                                               @Override
                                               public void onEvent(AppUtils.LoadState state, Object... args) {

                                                   if (args == null) {
                                                       return;
                                                   }

                                                   // A submission carries the new text as a String in
                                                   // args[0]. Any other payload is ignored.
                                                   if (args.length > 0 && args[0] instanceof String) {
                                                       final String comment = (String)args[0];
                                                       Analytics.trackSignup("edit_comment", "edited", "");
                                                       JSONObject postData = new JSONObject();
                                                       try {
                                                           postData.put("db", UserSession.getUserId());
                                                           postData.put("comment", comment);
                                                           postData.put("id", data.optString("id"));


                                                           // The input screen is closed with a back press, but
                                                           // only when the current context is one of these two
                                                           // activity types. This happens before the post is
                                                           // sent, not after it succeeds.
                                                           if (FragmentNavigator.getContext() instanceof BaseActivity ||
                                                                   FragmentNavigator.getContext() instanceof YoutubeActivity)
                                                               ((Activity) FragmentNavigator.getContext()).onBackPressed();

                                                           // Only a SUCCESS result reaches the caller's
                                                           // callback, and it carries the new comment text as
                                                           // its response. Any other result produces no call.
                                                           AnswerPostTask.post(postData, new ResultCallback() {
                                                               @Override
                                                               public void onResult(AppUtils.LoadState state, Object response) {
                                                                   if (state.equals(AppUtils.LoadState.SUCCESS)) {
                                                                       if (callback != null) {
                                                                           callback.onResult(AppUtils.LoadState.SUCCESS, comment);
                                                                       }
                                                                   }
                                                               }
                                                           });
                                                       } catch (JSONException e) {
                                                           e.printStackTrace();
                                                       }
                                                   }

                                               }
                                           }, data.optString("text"), null, null, true
                        );
                        // The options dialog closes as soon as the input opens, whether or not the
                        // edit is ever submitted.
                        dialog.dismiss();

                    } else if (type == 3) {

                        dialog.dismiss();
                        // The dialog is dismissed first. editShort then loads the short by its
                        // "id" asynchronously.
                        editShort(data.optString("id"));

                    } else if (type == 2) {
                        dialog.dismiss();
                        // The video edit screen receives the whole item object.
                        FragmentNavigator.showAddVideo(null, data);
                    }
                }
            });

            // The listener keeps the type code, the item, the caller's callback and this dialog.
            // The delete flow reads the first three to build its request and report back, and
            // dismisses the dialog.
            delete.setOnClickListener(new DeleteClickListener(typeString,data,callback,dialog));
        }
    }

}
