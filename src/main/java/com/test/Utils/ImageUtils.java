/*
 * Decodes image files into bitmaps no larger than needed. loadScaled first reads only the bounds
 * and derives a sample size from the longest side. It then decodes through decodeSampled, which
 * retries with a larger sample after running out of memory. Finally it applies the EXIF rotation
 * and, for articles, crops to a centred square. Replaced bitmaps are recycled, so only the
 * returned one is valid.
 */
package com.test.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ImageUtils {
    /**
     * Flipped, transposed or missing orientations all map to 0, as does a file that cannot be
     * read.
     */
    public static int getExifRotation(String imagePath) {
        int rotation = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    rotation = 0;
            }
        } catch (IOException ex) {
            return 0;
        }

        return rotation;
    }

    /**
     * With depth 0 and factor 2, as loadScaled passes, each retry doubles the sample: 3, then 6,
     * then 12, until the decode fits.
     */
    public static Bitmap decodeSampled(String imgPath, int sampleSize, int depth, int factor) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = null;
        options.inSampleSize = sampleSize;
        options.inDither = false;
        options.inMutable = true;
        try {
            bitmap = BitmapFactory.decodeFile(imgPath, options);
        } catch (OutOfMemoryError error) {
            // Retry with a larger sample size until the bitmap fits in memory
            sampleSize += depth;
            sampleSize *= factor;
            bitmap = decodeSampled(imgPath, sampleSize, depth, factor);
        }
        return bitmap;
    }

    public static Bitmap loadScaled(String path, int maxWidth, boolean forArticle, boolean canRotate) {
        int rotate = 0;
        rotate = getExifRotation(path);
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        int maxSize = Math.max(options.outWidth, options.outHeight);
        if (maxSize > maxWidth && maxWidth > 0) {
            // Integer division: a 4000 px side with maxWidth 1080 gives 3. The decoder rounds the
            // sample down to a power of two, here 2, so the result can still exceed maxWidth.
            options.inSampleSize = maxSize / maxWidth;
        } else {
            options.inSampleSize = 1;
        }
        Bitmap bitmap;
        // decodeFile returns null for an undecodable file, which is returned as it is.
        bitmap = decodeSampled(path, options.inSampleSize, 0, 2);
        if (bitmap == null) return null;
        if (rotate != 0 && canRotate) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // The rotated copy replaces the decoded bitmap, whose pixels are freed by recycle.
            Bitmap rotBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            bitmap.recycle();
            bitmap = rotBitmap;
        }
        if (!forArticle) return bitmap;
        // The longer side is trimmed equally from both ends, so 1200x800 starts at x = 200 and
        // keeps 800x800. A square bitmap is returned as it is.
        if (bitmap.getWidth() != bitmap.getHeight()) {
            Bitmap cropBitmap = null;
            if (bitmap.getWidth() > bitmap.getHeight()) {
                int startXOffset = (bitmap.getWidth() - bitmap.getHeight()) / 2;
                cropBitmap = Bitmap.createBitmap(bitmap, startXOffset, 0, bitmap.getHeight(), bitmap.getHeight());
            } else if (bitmap.getWidth() < bitmap.getHeight()) {
                int startYOffset = (bitmap.getHeight() - bitmap.getWidth()) / 2;
                cropBitmap = Bitmap.createBitmap(bitmap, 0, startYOffset, bitmap.getWidth(), bitmap.getWidth());
            }
            if (cropBitmap != null) {
                bitmap.recycle();
                return cropBitmap;
            }
        }
        return bitmap;
    }

}
