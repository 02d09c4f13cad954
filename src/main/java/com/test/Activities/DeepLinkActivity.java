/*
 * Starts LaunchActivity and closes itself without showing any screen. The forwarded Intent is
 * built from the incoming data URI when its host is the app link host; otherwise it is built from
 * notification extras, and opening the notification is reported to Analytics. The launch flags
 * depend on whether FragmentNavigator's current context is LaunchActivity.
 */
package com.test.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.test.Utils.Analytics;
import com.test.Utils.AppUtils;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.LogTags;

public class DeepLinkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState discards any saved state, so a recreated
        // instance starts fresh.
        super.onCreate(null);
        Intent deepLinkIntent = this.getIntent();
        String link = null;
        Bundle extras = deepLinkIntent.getExtras();
        String deepLink = deepLinkIntent.getDataString();
        Intent intent = new Intent(this, LaunchActivity.class);
        // An app link wins even when extras are also present, and a URI with another host falls
        // through to the extras branch.
        if (deepLink != null && isAppLink(deepLinkIntent.getData())) {
            intent.putExtra("deep_link", deepLink);
            link = deepLink;
        } else if (extras != null) {
            String redirectUrl = extras.getString("redirect_url");
            intent.putExtra("data", extras);
            intent.putExtra("type", "noti");
            String title = extras.getString("title");
            // The id falls back to "unknown" when it is absent and is used only for the analytics
            // event.
            String id = extras.getString("id", "unknown");
            if (title != null) {
                intent.putExtra("title", title);
            }
            link = redirectUrl;
            Analytics.trackNotification(id, title, this.getApplicationContext(), "opened");
        }

        // This overwrites the earlier "deep_link" extra. With neither source it is set to null,
        // and in the notification branch to redirectUrl, which may itself be null.
        intent.putExtra("deep_link", link);
        Context context = FragmentNavigator.getContext();
        int flags;
        // When LaunchActivity is current, SINGLE_TOP with CLEAR_TOP lets an existing instance
        // receive the Intent and clears any activities above it; otherwise NEW_TASK is used.
        if (context instanceof LaunchActivity) {
            if (AppUtils.debugLogging) {
                Log.d(LogTags.deepLinkTag, "app is already open");
            }

            intent.putExtra("openby", "DeepLinkActivity");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        } else {
            if (AppUtils.debugLogging) {
                Log.d(LogTags.deepLinkTag, "app is already open: condition is not null");
            }

            intent.putExtra("openby", "DeepLinkActivity");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        }

        intent.setFlags(flags);
        this.startActivity(intent);
        // Finishing right after the start keeps this activity out of the back stack.
        this.finish();
    }

    private static boolean isAppLink(Uri uri) {
        return uri != null && "www.app.example".equalsIgnoreCase(uri.getHost());
    }
}
