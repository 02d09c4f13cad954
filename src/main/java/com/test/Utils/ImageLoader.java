/*
 * Static helpers that put images into views, using Glide for plain ImageViews and Fresco for
 * SimpleDraweeViews. The Glide calls take their context from FragmentNavigator.getContext, so they
 * need a context to be set there. The Fresco helpers turn a resource id, a file path or a URL
 * string into a Uri for the view.
 */
package com.test.Utils;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.test.viewholders.ShortViewHolder;

import java.util.Random;

public class ImageLoader {

    public static void loadResourceIntoView(int resourceId, ImageView imageView) {
        Glide.with(FragmentNavigator.getContext()).fromResource().load(resourceId).into(imageView);
    }

    public static void setResourceImage(SimpleDraweeView draweeView, int resourceId) {
        // Builds a res-scheme Uri whose path is the resource id written in decimal.
        Uri resourceUri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(resourceId))
                .build();
        draweeView.setImageURI(resourceUri);
    }

    public static void setImageFromUrl(SimpleDraweeView draweeView, String uri) {
        Uri imageUri = Uri.parse(uri);
        draweeView.setImageURI(imageUri);
    }

    public static void loadImageWithRandomBackground(SimpleDraweeView draweeView, String uri, boolean doUseRandomBackground) {

        com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setProgressiveRenderingEnabled(true).build();

        com.facebook.drawee.controller.AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.getController())
                .setAutoPlayAnimations(true)
                .build();

        if (doUseRandomBackground) {
            Random random = new Random();
            // nextInt(10) gives 0 to 9, reduced modulo the palette size; with 7 colours, a draw of
            // 8 picks index 1. Only indexes below 10 can ever be chosen.
            int position = (random.nextInt(10)) % ShortViewHolder.rainbowColors.length;
            draweeView.setBackgroundColor(ShortViewHolder.rainbowColors[position]);
        }

        draweeView.setController(controller);
    }

    public static void loadImageFromUrl(String imageUrl, ImageView imageView) {
        Glide.with(FragmentNavigator.getContext()).load(imageUrl).into(imageView);
    }

    public static void setFileImage(SimpleDraweeView draweeView, String imageFilePath) {
        // The file path becomes the Uri path under the file scheme.
        Uri resourceUri = new Uri.Builder()
                .scheme("file")
                .path(String.valueOf(imageFilePath))
                .build();
        draweeView.setImageURI(resourceUri);
    }
}
