/*
 * Compresses local images into cached JPEGs, uploads them on background threads and then submits
 * an article or question post. compressArticleImage picks a target size and a JPEG quality from
 * its compress factor, and keeps the result only when it is smaller than the source. uploadImage
 * sends one image and reports, through a ResultCallback, the server URL built from "image_pre"
 * plus "image_name". createArticleAsync treats item 0 as the header and the later items as images
 * whose title holds a local path. It uploads what still needs uploading and writes the returned
 * URLs back into the items. Only then does it post: through ShortPostTask with buildArticleJson
 * for tag 0, or through QaPostTask with the caller's JSON for tag 1.
 */
package com.test.Utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.test.model.SubItem;
import com.test.network.QaPostTask;
import com.test.network.ShortPostTask;

public class ArticleUploader {

    /**
     * Returns null when the size lookup yields nothing, when saving throws, or when the JPEG is
     * not smaller than the source file.
     */
    public static File compressArticleImage(String imagePath, int compressFactor) {
        int initsize = 0;
        int[] ints = GeneralUtils.getImageSize(imagePath);
        if (ints != null && ints.length != 0) {
            initsize = ints[0];
        } else {
            return null;
        }
        // For a factor of 2 or more, the target is the first size value capped at 1080. A factor
        // of exactly 1 halves it first, so 3000 gives min(1080, 1500) = 1080 and 1600 gives 800.
        int max_px = Math.min(1080, initsize);
        if (compressFactor < 2 && compressFactor > 0) {
            max_px = Math.min(1080, initsize / 2);
        }

        // A factor below 1 shrinks harder: to a third above 900, or to a half otherwise, so 3000
        // gives 1000 and 800 gives 400. The bitmap is rotated from EXIF but not cropped.
        Bitmap originalPicture = ImageUtils.loadScaled(imagePath,
                (compressFactor < 1) ? Math.min(1080, (initsize > 900) ? initsize / 3 : initsize / 2) : max_px, false, true);
        File cacheFile = null;
        if (!TextUtils.isEmpty(imagePath)) {
            File compressedPicture = null;
            try {
                String albumName = AnalyticsApplication.appContext.getCacheDir() + File.separator;
                compressedPicture = new File(albumName + "ARTICLE_" + System.currentTimeMillis() + ".jpeg");
                File file = new File(imagePath);
                long initialSize = file.length();

                // Quality rises with the factor: 75 for 0, 80 for 1 and 85 for 2.
                GeneralUtils.saveBitmap(originalPicture, compressedPicture.getAbsolutePath(),
                        Bitmap.CompressFormat.JPEG, 75 + (5 * compressFactor));
                long compressedSize = compressedPicture.length();
                // Keep the compressed copy only when it is smaller than the original
                if (compressedPicture != null && compressedPicture.exists()) {
                    if (compressedSize < initialSize)
                        cacheFile = compressedPicture;
                    else {
                        compressedPicture.delete();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cacheFile;

    }


    public static void uploadImage(final String path, final ResultCallback callback, final int quality, final String url) {
        new AsyncTask() {
            // The task fields carry state from the worker thread to onPostExecute. imagePath is
            // set only after a usable URL arrives and is the sole success signal.
            String filePAth = null;
            File cacheFile;
            String imagePath = null;

            @Override
            protected Object doInBackground(Object[] params) {
                // An empty path returns a non-null value but leaves imagePath null, so the
                // callback still gets FAIL.
                if (TextUtils.isEmpty(path)) return new JSONObject();
                // When compression yields no file, the original path is uploaded as it is.
                cacheFile = compressArticleImage(path, quality);
                if (cacheFile != null && cacheFile.exists()) {
                    filePAth = cacheFile.getAbsolutePath();
                } else {
                    filePAth = path;
                }

                String uploadResult = ApiClient.uploadPicture(
                        url, filePAth);

                if (uploadResult == null) {
                    return null;
                }
                JSONObject responseObj;

                try {
                    responseObj = new JSONObject(uploadResult);
                    if (responseObj.has("data")) {
                        JSONObject jsonObject = responseObj.optJSONObject("data");
                        // optString returns "" for missing keys, so the URL is empty only when
                        // both parts are missing or empty. A prefix "img/" and the name "a.jpg"
                        // give "img/a.jpg".
                        String imageUrl = jsonObject.optString("image_pre") +
                                jsonObject.optString("image_name");
                        if (!TextUtils.isEmpty(imageUrl)) {
                            imagePath = imageUrl;
                            return uploadResult;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
                // Reached only when the reply had no data or no usable URL; the success path and
                // the JSON error path return earlier.
                if (cacheFile != null && cacheFile.exists()) {
                    cacheFile.delete();
                }
                return null;
            }


            @Override
            protected void onPostExecute(Object result) {
                // onPostExecute runs on the main thread, so the callback may touch views. A null
                // callback means nobody hears the outcome.
                if (imagePath != null) {
                    if (callback == null)
                        return;
                    callback.onResult(AppUtils.LoadState.SUCCESS, imagePath);
                } else {
                    if (callback == null)
                        return;
                    callback.onResult(AppUtils.LoadState.FAIL, null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }


    public static void createArticleAsync(final JSONObject json, final ResultCallback callback,
                                          final int tag, final ArrayList<SubItem> items) {

        new AsyncTask() {
            String message = "";
            File cacheFile;

            @Override
            protected Object doInBackground(Object[] params) {
                // A null list gives a null result, which onPostExecute reports as FAIL together
                // with the original json.
                if (items == null) {
                    return null;
                }

                // When the header item has a link, only that link is uploaded, and the later items
                // are not touched in this run.
                if (items.get(0).hasLink()) {
                    SubItem nativeVideo = items.get(0);

                    // isVideo marks an upload as done. A header that is already flagged skips the
                    // upload and drops through to the final size check.
                    if (!items.get(0).isVideo) {
                        String filePath = nativeVideo.link;
                        String uploadResult = ApiClient.uploadPicture(
                                ApiEndpoints.saveVideoUrl, filePath);

                        if (uploadResult == null) {
                            return null;
                        }

                        JSONObject responseObj;
                        try {
                            responseObj = new JSONObject(uploadResult);
                            if (responseObj.has("data")) {
                                JSONObject jsonObject = responseObj.optJSONObject("data");
                                String imageUrl = jsonObject.optString("image_pre") +
                                        jsonObject.optString("image_name");
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    nativeVideo.imageUrl = imageUrl;
                                    nativeVideo.isVideo = true;
                                    return uploadResult;
                                }
                            }
                            return null;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return null;
                        } finally {
                            if (cacheFile != null && cacheFile.exists()) {
                                cacheFile.delete();
                            }
                        }
                    }
                } else {
                    for (int i = 1; i < items.size(); i++) {
                        SubItem subItem = items.get(i);
                        // Items already flagged isVideo were uploaded before, and items with no
                        // title have no local image, so both kinds are skipped.
                        if (items.get(i).isVideo || items.get(i).title == null) continue;
                        // Factor 2 means a target of at most 1080 and a JPEG quality of 85.
                        cacheFile = compressArticleImage(subItem.title, 2);
                        String currentPAth = subItem.title;

                        if (cacheFile != null && cacheFile.exists()) {
                            currentPAth = cacheFile.getAbsolutePath();
                        }

                        String uploadResult = ApiClient.uploadPicture(
                                ApiEndpoints.saveImageUrl, currentPAth);

                        if (uploadResult == null) {
                            return null;
                        }

                        JSONObject responseObj;
                        try {
                            responseObj = new JSONObject(uploadResult);
                            if (responseObj.has("data")) {
                                JSONObject jsonObject = responseObj.optJSONObject("data");
                                String imageUrl = jsonObject.optString("image_pre") +
                                        jsonObject.optString("image_name");
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    subItem.imageUrl = imageUrl;
                                    // Setting isVideo marks this item as uploaded, so a later run
                                    // over the same list skips it.
                                    subItem.isVideo = true;
                                    // An early return only happens after the last item succeeds;
                                    // otherwise a success goes on to the next item.
                                    if (i == items.size() - 1) {
                                        return uploadResult;
                                    }
                                }
                            }
                            // Without a usable URL the flag stays false, and the whole task fails
                            // at this item.
                            if (!subItem.isVideo) return null;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return null;
                        } finally {
                            // The compressed copy is deleted after each item, on success and on
                            // failure alike; the original image stays.
                            if (cacheFile != null && cacheFile.exists()) {
                                cacheFile.delete();
                            }
                        }
                    }
                }
                // Reached when the loop ends without returning, for example when the last item was
                // skipped, or when the header was already uploaded. Two or more items give a
                // non-null placeholder, so posting goes ahead; a lone header item gives null and
                // FAIL.
                if (items.size() > 1) {
                    return new JSONObject();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result != null) {
                    // Tag 0 builds a fresh payload from the items, while tag 1 sends the caller's
                    // json unchanged. Any other tag sends nothing and calls no callback.
                    if (tag == 0) {
                        ShortPostTask.post("api/v1/createarticle",
                                buildArticleJson(items),
                                callback, true);
                    } else if (tag == 1) {
                        QaPostTask.post(json, callback);
                    }
                } else {
                    callback.onResult(AppUtils.LoadState.FAIL, json);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    /**
     * Item 0 supplies the top-level fields, and each later item becomes one entry of "subData", in
     * list order. For example, a header with id "Trip" and one item with imageUrl "u" and text
     * "beach" give title "Trip" and subData [{"img":"u","des":"beach"}].
     */
    private static JSONObject buildArticleJson(ArrayList<SubItem> items) {
        JSONObject json = new JSONObject();
        JSONArray subData = new JSONArray();

        try {
            for (int i = 0; i < items.size(); i++) {
                SubItem subItem = items.get(i);
                if (i == 0) {
                    json.put("title", subItem.id);
                    if (subItem.tag != null) {
                        json.put("temp_id", subItem.tag);
                    }
                    if (subItem.extra != null) {
                        json.put("id", subItem.extra);
                    }
                    if (subItem.videoUrl != null && !subItem.videoUrl.isEmpty()) {
                        json.put("v", subItem.videoUrl);
                    }
                    // The header's uploaded URL goes in only after a successful upload has flagged
                    // the header.
                    if (subItem.hasLink() && subItem.isVideo) {
                        json.put("nativeVideo", subItem.imageUrl);
                    }
                    if (subItem.json != null) {
                        json.put("moreArgs", subItem.json);
                    }
                } else {
                    JSONObject subJson = new JSONObject();
                    // A selected item is sent as a deletion marker instead of its image URL; its
                    // id and description still follow.
                    if (subItem.isSelected) {
                        subJson.put("del", true);
                    } else if (!TextUtils.isEmpty(subItem.imageUrl)) {
                        subJson.put("img", subItem.imageUrl);
                    }
                    if (subItem.extra != null) {
                        subJson.put("id", subItem.extra);
                    }
                    if (TextUtils.isEmpty(subItem.text)) {
                        subJson.remove("des");
                    } else {
                        subJson.put("des", subItem.text);
                    }
                    subData.put(subJson);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // subData is always present, and it is empty when the list holds only the header.
            json.put("subData", subData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

}
