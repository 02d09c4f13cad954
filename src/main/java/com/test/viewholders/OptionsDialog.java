/*
 * Shows an AlertDialog whose body is a vertical list of four text rows built in code: copy link,
 * share on Facebook, open the author's profile, and save for later. The dialog is shown first, and
 * then each add method appends its row to the body and receives the dialog handle, so every row
 * dismisses the dialog before it acts. All rows read the post from the options' "data" object:
 * three wrap it in a Post when the row is built, while the copy-link row reads "url" directly when
 * clicked.
 */
package com.test.viewholders;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Utils.Analytics;
import com.test.Utils.AppUtils;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GeneralUtils;
import com.test.Utils.ResultCallback;
import com.test.manager.BookmarkHelper;
import com.test.model.Post;

import org.json.JSONObject;

public class OptionsDialog {
    /**
     * The order of these calls sets the order of the rows on screen.
     */
    public static void showOptionsDialog(int type, JSONObject opts, ResultCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FragmentNavigator.getContext());

        LinearLayout body = new LinearLayout(FragmentNavigator.getContext());
        body.setOrientation(LinearLayout.VERTICAL);
        builder.setView(body);
        final Dialog d = builder.show();
        addCopyLinkOption(body, opts, d);
        addShareOption(body, opts, d);
        addProfileOption(body, opts, d);
        addSaveOption(body, opts, d);
    }

    /**
     * The Post is built when the dialog opens, not on click.
     */
    private static void addSaveOption(LinearLayout body, JSONObject object, final Dialog d) {
        final    JSONObject data = object.optJSONObject("data");
        final    Post post = new Post(data);
        TextView saveOption = new TextView(FragmentNavigator.getContext());
        saveOption.setTextSize(19);
        saveOption.setTextColor(Color.BLACK);
        saveOption.setText(GeneralUtils.getString(R.string.save_short_to_read_later));
        // This is the last row, so it gets 16dp of bottom padding where the middle rows get 10dp.
        saveOption.setPadding(AppUtils.dpToPxFromApp(24), AppUtils.dpToPxFromApp(10), AppUtils.dpToPxFromApp(16), AppUtils.dpToPxFromApp(16));
        body.addView(saveOption);
        saveOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();

                // The result callback ignores its outcome, so the user gets no confirmation from
                // this row.
                BookmarkHelper.toggleBookmark(post, null, new ResultCallback() {
                    @Override
                    public void onResult(AppUtils.LoadState loadState, Object result) {

                    }
                });
            }
        });
    }


    /**
     * This row opens the author's profile, and it reports the same analytics event as the
     * Facebook share row.
     */
    private static void addProfileOption(LinearLayout body, JSONObject object, final Dialog d) {
        final    JSONObject data = object.optJSONObject("data");
        final    Post post = new Post(data);

        TextView profileOption = new TextView(FragmentNavigator.getContext());
        profileOption.setTextSize(19);
        profileOption.setTextColor(Color.BLACK);
        profileOption.setText(GeneralUtils.getString(R.string.go_to_user_profile));
        profileOption.setPadding(AppUtils.dpToPxFromApp(24), AppUtils.dpToPxFromApp(10), AppUtils.dpToPxFromApp(10), AppUtils.dpToPxFromApp(10));
        body.addView(profileOption);
        profileOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                Analytics.trackShare("article_options_fb", "share");
                // The route is "/profile/" followed by the post author's user id, e.g. user id 42
                // gives "/profile/42".
                DeepLinkRouter.routeDeepLink("/profile/" + post.getUser().getUserId(), null);
            }
        });
    }

    private static void addShareOption(LinearLayout body, JSONObject object, final Dialog d) {

        final    JSONObject data = object.optJSONObject("data");
        final    Post post = new Post(data);


        TextView shareOnFacebook = new TextView(FragmentNavigator.getContext());
        shareOnFacebook.setTextSize(19);
        shareOnFacebook.setTextColor(Color.BLACK);
        shareOnFacebook.setText(GeneralUtils.getString(R.string.share_on_fb));
        shareOnFacebook.setPadding(AppUtils.dpToPxFromApp(24), AppUtils.dpToPxFromApp(10), AppUtils.dpToPxFromApp(10), AppUtils.dpToPxFromApp(10));
        body.addView(shareOnFacebook);
        shareOnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                Analytics.trackShare("article_options_fb", "share");
                // Shares the post's title with its share URL, then records the share with the
                // post's short code, "shrt" and "fb".
                AppUtils.shareLinkToFacebook(post.getTitle(), post.getShareUrl());
                AppUtils.sendShareStats(post.getShortCode(), "shrt", "fb");

            }
        });

    }

    /**
     * The options object is final so the click listener can read it. It is read at click time,
     * unlike the other rows, which build their Post up front.
     */
    private static void addCopyLinkOption(LinearLayout body, final JSONObject object, final Dialog d) {

        TextView copyLinkOption = new TextView(FragmentNavigator.getContext());
        copyLinkOption.setTextSize(19);
        copyLinkOption.setTextColor(Color.BLACK);
        copyLinkOption.setText(GeneralUtils.getString(R.string.copy_short_link));
        // First row, so it gets 16dp of top padding where the other rows get 10dp.
        copyLinkOption.setPadding(AppUtils.dpToPxFromApp(24), AppUtils.dpToPxFromApp(16), AppUtils.dpToPxFromApp(10), AppUtils.dpToPxFromApp(10));
        body.addView(copyLinkOption);
        copyLinkOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();

                // Copies the "url" of the "data" object, then shows a long toast confirming the
                // copy.
                GeneralUtils.copyToClipboard(object.optJSONObject("data").optString("url"));
                AppUtils.showLongToast(GeneralUtils.getString(R.string.url_copied_msg));
            }
        });

    }
}
