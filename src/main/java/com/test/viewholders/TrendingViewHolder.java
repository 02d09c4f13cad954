/*
 * Fills a fixed grid of three trending tiles from a JSON array, one tile per entry. Entry 0 goes
 * to the first tile's views, entry 1 to the second, and every later entry to the third, so with
 * four or more entries the last one wins the third tile. For each entry the tile is made visible
 * and its old bitmap and click listener are replaced. Its overlay and caption are styled from the
 * title and colour, and its image is loaded from the URL unless none is given. The holder keeps
 * only the row view and looks up the tile views on every bind.
 */
package com.test.viewholders;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Utils.Analytics;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.ImageLoader;
import com.test.Views.IconUnitView;
import com.test.Views.SquareFrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrendingViewHolder extends RecyclerView.ViewHolder{
    private View rootView;
    public TrendingViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    /**
     * Binds tiles in index order. An empty array touches no tile and only requests a layout. An
     * entry that is not a JSON object is skipped, so its tile keeps whatever an earlier bind put
     * there.
     */
    public void bindItems(JSONArray items){
        int len = items.length();
        for(int i=0;i<len;++i){
            JSONObject item = items.optJSONObject(i);
            if(item!=null){
                // The title falls back to an empty string, so it is never null below. The caption
                // is therefore made visible in both styling branches, possibly with no text.
                final String title = item.optString("t","");
                // The colour is stored without the leading '#', which the code prepends: "FF5722"
                // becomes "#FF5722". A missing value selects the plain branch below, and
                // Color.parseColor throws IllegalArgumentException for a value it cannot parse.
                final String color = item.optString("c",null);
                boolean isvideo = item.optBoolean("isv", false);
                // null for a missing key, so the img_url == null checks below skip the image load.
                final String img_url = item.optString("img", null);
                final String linkUrl = item.optString("url", null);
                SquareFrameLayout trending_block;
                ImageView image;
                TextView text;
                IconUnitView video_button;
                View overlay ;

                // Picks the first tile's views. The second and third tiles repeat the same setup
                // with their own ids.
                if(i == 0){
                    trending_block = (SquareFrameLayout)rootView.findViewById(R.id.trending_block1);
                    image = (ImageView)rootView.findViewById(R.id.trending_image_1);
                    text = (TextView)rootView.findViewById(R.id.trending_text_1);
                    video_button = (IconUnitView)rootView.findViewById(R.id.video_button_1);
                    // Reset first because a recycled holder may still show the previous entry's
                    // icon or bitmap. The icon comes back only in the plain branch with isv true,
                    // and the bitmap only through the image load at the end of the loop.
                    video_button.setVisibility(View.GONE);
                    image.setImageBitmap(null);
                    overlay= rootView.findViewById(R.id.overlay_1);
                    trending_block.setVisibility(View.VISIBLE);
                    // When url is absent the listener from an earlier bind of this holder is
                    // removed.
                    if(linkUrl!=null){
                        // The click logs an analytics event with the tile title, then routes the
                        // deep link. title and linkUrl are captured finals, so each listener keeps
                        // the values of its own entry.
                        trending_block.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Analytics.trackSignup("category",title,"");
                                DeepLinkRouter.routeDeepLink(linkUrl,null);
                            }
                        });
                    }else{
                        trending_block.setOnClickListener(null);
                    }

                    // Plain style: a title without '#' or a missing colour keeps the overlay's
                    // current background at half opacity, and the video icon follows the isv flag.
                    // For example, title "Toys" lands here even with a colour, because it has no
                    // '#'.
                    if(title == null || !title.contains("#") || color == null) {
                        overlay.setAlpha(0.5f);
                        text.setVisibility(View.GONE);
                        if (isvideo) {
                            video_button.setVisibility(View.VISIBLE);
                        } else {
                            video_button.setVisibility(View.GONE);
                        }
                        if (title != null) {
                            text.setVisibility(View.VISIBLE);
                            text.setText(title);
                        }
                    }else{
                        // Styled branch, taken only when the title contains '#' and a colour is
                        // given. The overlay takes that colour at 0.8 opacity, and the video icon
                        // stays hidden even if isv is true.
                        overlay.setBackgroundColor(Color.parseColor("#"+color));
                        overlay.setAlpha(0.8f);
                        if (title != null) {
                            text.setVisibility(View.VISIBLE);
                            text.setText(title);
                        }
                    }
                    // Without an image URL, a given colour is painted over the tile at 0.8
                    // opacity, overriding the plain branch's 0.5. continue then skips the image
                    // load, so the cleared bitmap stays empty.
                    if(img_url == null){
                        if(color != null){
                            overlay.setBackgroundColor(Color.parseColor("#"+color));
                            overlay.setAlpha(0.8f);
                        }
                        continue;
                    }
                }else if(i == 1){
                    trending_block = (SquareFrameLayout)rootView.findViewById(R.id.trending_block2);
                    image = (ImageView)rootView.findViewById(R.id.trending_image_2);
                    text = (TextView)rootView.findViewById(R.id.trending_text_2);
                    video_button = (IconUnitView)rootView.findViewById(R.id.video_button_2);
                    video_button.setVisibility(View.GONE);
                    image.setImageBitmap(null);
                    overlay= rootView.findViewById(R.id.overlay_2);
                    trending_block.setVisibility(View.VISIBLE);

                    if(title == null || !title.contains("#") || color == null) {
                        overlay.setAlpha(0.5f);
                        text.setVisibility(View.GONE);
                        if (isvideo) {
                            video_button.setVisibility(View.VISIBLE);
                        } else {
                            video_button.setVisibility(View.GONE);
                        }
                        if (title != null) {
                            text.setVisibility(View.VISIBLE);
                            text.setText(title);
                        }
                    }else{
                        overlay.setBackgroundColor(Color.parseColor("#"+color));
                        overlay.setAlpha(0.8f);
                        if (title != null) {
                            text.setVisibility(View.VISIBLE);
                            text.setText(title);
                        }
                    }
                    if(linkUrl!=null){
                        trending_block.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Analytics.trackSignup("category",title,"");
                                DeepLinkRouter.routeDeepLink(linkUrl,null);
                            }
                        });
                    }else{
                        trending_block.setOnClickListener(null);
                    }
                    if(img_url == null){
                        if(color != null){
                            overlay.setBackgroundColor(Color.parseColor("#"+color));
                            overlay.setAlpha(0.8f);
                        }
                        continue;
                    }
                }else{
                    // Every index from 2 up lands here, so later entries rebind the third tile
                    // over earlier ones.
                    trending_block = (SquareFrameLayout)rootView.findViewById(R.id.trending_block3);
                    image = (ImageView)rootView.findViewById(R.id.trending_image_3);
                    text = (TextView)rootView.findViewById(R.id.trending_text_3);
                    video_button = (IconUnitView)rootView.findViewById(R.id.video_button_3);
                    image.setImageBitmap(null);
                    overlay= rootView.findViewById(R.id.overlay_3);
                    trending_block.setVisibility(View.VISIBLE);
                    video_button.setVisibility(View.GONE);
                    if(title == null||!title.contains("#") || color == null ) {
                        overlay.setAlpha(0.5f);
                        text.setVisibility(View.GONE);
                        if (isvideo) {
                            video_button.setVisibility(View.VISIBLE);
                        } else {
                            video_button.setVisibility(View.GONE);
                        }
                        if (title != null) {
                            text.setVisibility(View.VISIBLE);
                            text.setText(title);
                        }
                    }else{
                        overlay.setBackgroundColor(Color.parseColor("#"+color));
                        overlay.setAlpha(0.8f);
                        if (title != null) {
                            text.setVisibility(View.VISIBLE);
                            text.setText(title);
                        }
                    }

                    if(linkUrl!=null){
                        trending_block.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Analytics.trackSignup("category",title,"");
                                DeepLinkRouter.routeDeepLink(linkUrl,null);
                            }
                        });
                    }else{
                        trending_block.setOnClickListener(null);
                    }
                    if(img_url == null){
                        if(color != null){
                            overlay.setBackgroundColor(Color.parseColor("#"+color));
                            overlay.setAlpha(0.8f);
                        }
                        if (title != null) {
                            text.setVisibility(View.VISIBLE);
                            text.setText(title);
                        }
                        continue;
                    }
                }
                // Reached only for entries with an image URL; the loader fills the image view
                // cleared above.
                ImageLoader.loadImageFromUrl(img_url,image);
            }
        }
        // One layout pass after all tiles have changed visibility, text and overlays.
        rootView.requestLayout();
    }
}
