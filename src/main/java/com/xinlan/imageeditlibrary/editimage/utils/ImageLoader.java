// Stand-in for a missing part of the image editor library (com.xinlan.imageeditlibrary), which no registry here serves:
// loads an image path or URL into an ImageView with Glide.
package com.xinlan.imageeditlibrary.editimage.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {

    public static void load(Context context, String url, ImageView imageView) {
        // Glide ties the request to the context's lifecycle and replaces any earlier load into the
        // same view.
        Glide.with(context).load(url).into(imageView);
    }
}
