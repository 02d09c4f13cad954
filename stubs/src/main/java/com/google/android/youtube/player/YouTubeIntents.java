// Stand-in for the YouTube Android Player API: intents that hand a video to the YouTube app.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents {

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private YouTubeIntents() {
    }

    public static Intent createPlayVideoIntent(Context context, String videoId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId)).setPackage(YOUTUBE_PACKAGE);
    }

    /** True when an installed app (the YouTube app) takes the play-video intent. */
    public static boolean canResolvePlayVideoIntent(Context context) {
        return context.getPackageManager().resolveActivity(createPlayVideoIntent(context, ""), 0) != null;
    }
}
