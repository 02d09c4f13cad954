/*
 * Renders a tile with a sized square thumbnail and a title on a rounded, colored background.
 * Tapping the tile routes the item's "url" through DeepLinkRouter. The color is chosen once per
 * holder in the constructor rather than per bind, so a recycled holder keeps its color. A static
 * index shared by all holders keeps two holders created one after another from getting the same
 * color.
 */
package com.test.viewholders;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Utils.AppUtils;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GeneralUtils;
import com.test.Utils.ImageLoader;

import java.util.Random;

import org.json.JSONObject;

public class ImageViewHolder extends RecyclerView.ViewHolder {
    ImageView thumbnail;
    TextView title;
    LinearLayout container;

    /**
     * Shared by every instance. It starts at -1 so the first holder's pick is unrestricted.
     */
    private static int lastColorIndex = -1;


    public ImageViewHolder(View itemView) {
        super(itemView);
        thumbnail = (ImageView) itemView.findViewById(R.id.hsi_image);
        title = (TextView) itemView.findViewById(R.id.hsi_text);
        container = (LinearLayout) itemView.findViewById(R.id.general_item_container);

        int[] colors = {R.color.goparento_pink,
                R.color.candy_yellow,
                R.color.md_deep_orange_400,
                R.color.md_deep_purple_400,
                R.color.dark_sky_blue_three,
        };

        int idx;

        // Pick a background color that differs from the one used by the previous holder
        do {
            // nextInt(10) % 5 maps two of the ten values to each index, so all five colors are
            // equally likely. The loop retries while the pick matches the previous holder's.
            int rand = new Random().nextInt(10);
            idx = rand % colors.length;
        } while (idx == lastColorIndex);
        lastColorIndex = idx;

        GradientDrawable drawable = GeneralUtils.roundedRect(FragmentNavigator.getContext().getResources().getColor(colors[idx]), AppUtils.dpToPxFromApp(6), 0, 0);
        container.setBackground(drawable);
    }

    public void bind(final JSONObject object) {
        int padding = AppUtils.dpToPxFromApp(2);
        // Three square thumbnails per row
        int thumbnailSideSize = (GeneralUtils.metrics.widthPixels - padding * 2 * 3 - AppUtils.dpToPxFromApp(16 * 2)) / 3;
        thumbnailSideSize = thumbnailSideSize - AppUtils.dpToPxFromApp(1) * 2 * 3;
        ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
        // Width and height are written on the same params object, so the new size takes effect at
        // the next layout pass.
        thumbnail.getLayoutParams().width = thumbnailSideSize;
        params.height = thumbnailSideSize;


        itemView.setPadding(padding, padding, padding, padding);
        itemView.invalidate();
        title.setText(object.optString("t"));
        ImageLoader.loadImageFromUrl(object.optString("img"), thumbnail);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeepLinkRouter.routeDeepLink(object.optString("url"), null);
            }
        });


    }
}
