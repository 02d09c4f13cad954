package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baby.android.R;
import com.google.android.exoplayer2.ui.PlayerView;
import com.test.Utils.AnalyticsApplication;
import com.test.Utils.GeneralUtils;
import com.test.Views.VideoPlayer;
import com.test.manager.PlayerCacheManager;
import com.test.model.Post;

import org.json.JSONObject;

public class VideoViewHolder extends RecyclerView.ViewHolder {
    VideoPlayer player;
    PlayerView playerView;
    private Runnable playTask;

    public VideoViewHolder(View itemView) {
        super(itemView);
        playerView = (PlayerView) itemView.findViewById(R.id.sfvVideoView);
    }

    /**
     * The player comes from the shared cache, so one player can move between holders that show the
     * same short code.
     */
    public void bind(JSONObject object) {
        Post post = new Post(object);
        player = PlayerCacheManager.getInstance().getPlayer(post.getBody(), post.getShortCode());
        playerView = (PlayerView) itemView.findViewById(R.id.sfvVideoView);
        // A rebind cancels the start that the earlier bind asked for.
        AnalyticsApplication.mainHandler.removeCallbacks(playTask);
        // player is null when the post has no short code; such a post has nothing to play.
        if (player == null) return;
        player.setPlayerView(playerView);

        // Playback starts 2000 ms later, unless the holder has been scrolled away by then.
        GeneralUtils.runOnMainDelayed(playTask = new Runnable() {
            @Override
            public void run() {
                if (itemView.isAttachedToWindow()) player.play();
            }
        }, 2000);

    }
}
