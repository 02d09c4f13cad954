/*
 * Builds the list of media folders (buckets) on a background thread from the MediaStore files
 * table. It then posts that list to the main thread through the EventBus as MEDIA_BUCKETS_LOADED.
 * Rows are read in pages and grouped into one ItemBundle per bucket id, while three aggregate
 * bundles collect all photos, all videos and all media. Caller items are placed at the top of the
 * aggregates, and also of their own bucket when that bucket is created; query rows with their
 * paths are then skipped. The final order is all-media first, then the camera bucket if one was
 * found, then all-photos, then all-videos, then the remaining buckets in query order.
 */
package com.test.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baby.android.R;
import com.test.Utils.events.EventBus;
import com.test.model.DownloadItem;
import com.test.model.ItemBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaLoader {

    private static volatile MediaLoader instance;

    /**
     * Returns at once and hands requestCode back unchanged in the event, so the receiver can match
     * the result to its call. requiredMediaType chooses the query: 5 gives only mp4 videos, 6
     * gives non-GIF images plus mp4 videos, and any other value gives non-GIF images only.
     */
    public static void loadMediaBuckets(final int requestCode, final List<DownloadItem> items,
                                        final int requiredMediaType)
    {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;

                // A null list is treated as empty. newItems is the working copy; matching items
                // are removed from it while buckets are built. The second copy, items, keeps them
                // all for the aggregate bundles at the end.
                List<DownloadItem> newItems = items == null ? Collections.<DownloadItem>emptyList() :
                        new ArrayList<DownloadItem>(items);

                List<DownloadItem> items = new ArrayList<DownloadItem>(newItems);
                // Paths of caller items already placed in a bucket; query rows with these paths
                // are skipped, so such a file is listed once.
                final Set<String> addedPaths = new HashSet<String>();

                final List<ItemBundle> buckets = new ArrayList<ItemBundle>();
                // Bucket id of the first bucket whose first row lies under DCIM/Camera. It stays
                // null if there is none, and it decides whether the photo and video aggregates are
                // inserted at index 0 or 1.
                Integer cameraId = null;
                // Keyed by bucket id, so each id gets exactly one ItemBundle however many pages
                // its rows span.
                SparseArray<ItemBundle> allMediaBuckets = new SparseArray<ItemBundle>();

                String cameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        .getAbsolutePath() + "/Camera/";

                // The aggregate bundles use ids 0, Integer.MAX_VALUE and Integer.MIN_VALUE and
                // start without a first item; their header is set just before posting.
                final ItemBundle allPhotosBucket = new ItemBundle(0,
                        GeneralUtils.getString(R.string.all_photos), null);
                final ItemBundle allVideosBucket = new ItemBundle(Integer.MAX_VALUE,
                        GeneralUtils.getString(R.string.all_videos), null);
                final ItemBundle allBundle = new ItemBundle(Integer.MIN_VALUE,
                        GeneralUtils.getString(R.string.all_media), null);

                try {

                    // without the permission only the given items are listed
                    boolean permissionDenied = false;
                    // Runtime permission checks exist only from API 23; on older versions the
                    // permission is granted at install time.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (FragmentNavigator.getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (FragmentNavigator.getContext() instanceof Activity) {
                                ActivityCompat.requestPermissions((Activity) (FragmentNavigator.getContext()), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        4);
                            }
                            // The permission request is not awaited: this run carries on as denied
                            // and lists only the caller's items.
                            permissionDenied = true;
                        }
                    }

                    if (!permissionDenied) {
                        /* Load list of media */
                        ContentResolver contentResolver = FragmentNavigator.getContentResolver();

                        Uri queryUri = MediaStore.Files.getContentUri("external");

                        int limit = 32776;
                        final String[] projection = new String[]
                                {
                                        MediaStore.Files.FileColumns._ID,
                                        MediaStore.Images.ImageColumns.BUCKET_ID,
                                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                                        MediaStore.Files.FileColumns.DATA,
                                        MediaStore.Images.ImageColumns.DATE_TAKEN,
                                        MediaStore.Files.FileColumns.MEDIA_TYPE,
                                        MediaStore.Images.ImageColumns.MIME_TYPE,
                                };

                        String selection = "media_type=1 AND mime_type<>'image/gif'";

                        if (requiredMediaType == 5)
                            selection = "media_type=3 AND mime_type='video/mp4'";
                        else if (requiredMediaType == 6)
                            selection = "(media_type=1 AND mime_type<>'image/gif') OR (media_type=3 AND mime_type='video/mp4')";

                        // Newest rows first, so rows within each bucket are added in descending
                        // date-taken order.
                        String order = "datetaken DESC";

                        int offset = 0;

                        while (true) {

                            // Pages come from appending LIMIT and OFFSET to the sort clause, and
                            // offset grows by each page's row count. For example, with 40000 rows,
                            // pages start at 0 and 32776, and the third query at 40000 returns
                            // nothing, which ends the loop.
                            String limitOffset = " LIMIT " + limit + " OFFSET " + offset;

                            // The cursor is reassigned for each page; the previous page's is closed
                            // first, and the last one in finally.
                            if (cursor != null) cursor.close();
                            cursor = contentResolver.query(queryUri, projection, selection, null, order + limitOffset);

                            if (cursor != null && cursor.getCount() > 0) {
                                offset += cursor.getCount();
                            } else {
                                break;
                            }

                            // Column indexes are looked up again for each page, since every page
                            // is a new cursor.
                            int idColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                            int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                            int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                            int dataColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                            int dateTakenColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                            int mediaTypeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);

                            while (cursor.moveToNext()) {

                                int itemId = cursor.getInt(idColumn);
                                int bucketId = cursor.getInt(bucketIdColumn);
                                String bucketName = cursor.getString(bucketNameColumn);
                                String path = cursor.getString(dataColumn);
                                long dateTaken = cursor.getLong(dateTakenColumn);
                                int mediaType = cursor.getInt(mediaTypeColumn);

                                // 2 marks a video row; every other media type is recorded as 1.
                                int itemType = 1;

                                if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                                    itemType = 2;

                                // Rows without a file path are dropped before any bucket is
                                // created for them.
                                if (TextUtils.isEmpty(path))
                                    continue;

                                DownloadItem item = new DownloadItem(path, bucketId, bucketName,
                                        itemId, dateTaken, Long.MIN_VALUE, itemType);

                                ItemBundle bucket = allMediaBuckets.get(bucketId);

                                if (bucket == null) {
                                    bucket = new ItemBundle(bucketId, bucketName, item);
                                    allMediaBuckets.put(bucketId, bucket);

                                    // Only the first bucket whose first row is under DCIM/Camera
                                    // becomes the camera bucket at index 0; later buckets in that
                                    // folder are appended like any other.
                                    if (cameraId == null && path.startsWith(cameraPath)) {
                                        cameraId = bucketId;
                                        buckets.add(0, bucket);
                                    } else
                                        buckets.add(bucket);

                                    // move the new items that belong to this bucket to its top
                                    for(int i=newItems.size()-1; i >=0; i--)
                                    {
                                        // A caller item belongs here when its fileNameHash equals
                                        // this bucket id. The match runs only when the bucket is
                                        // first created, so each caller item is placed at most
                                        // once.
                                        DownloadItem newItem = newItems.get(i);
                                        if(newItem != null
                                                && bucketId == newItem.fileNameHash)
                                        {
                                            // Walking backward lets remove(i) run without shifting
                                            // entries still to be visited. Inserting each item at
                                            // index 0 keeps the matches in their original list
                                            // order at the top.
                                            newItem = newItems.remove(i);
                                            addedPaths.add(newItem.path);
                                            bucket.items.add(0, newItem);
                                        }
                                    }
                                }
                                // show an item only if it was not added from newly downloaded items on top
                                if(!addedPaths.contains(item.path)) {
                                    // Each row goes into its folder bundle, into exactly one of
                                    // the photo or video aggregates, and into the all-media
                                    // bundle.
                                    bucket.addItem(item);

                                    if (itemType == 2) {
                                        allVideosBucket.addItem(item);
                                    } else {
                                        allPhotosBucket.addItem(item);
                                    }

                                    allBundle.addItem(item);
                                }
                            }
                        }
                    }

                } catch (Throwable e) {
                    // Any failure ends the scan but not the call: the buckets gathered so far,
                    // plus the caller items below, are still posted.
                    System.out.print(e.toString());
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            System.out.print(e.toString());
                        }
                    }
                }

                // Caller items go to the top of the aggregates in their list order, by walking
                // backward and inserting at index 0; null entries are skipped.
                for(int i = items.size()-1; i >=0; i--)
                {
                    DownloadItem item = items.get(i);
                    if(item != null) {
                        // When the required type is 4, video items go to the photos bucket
                        // instead.
                        if (item.isVideo() && requiredMediaType != 4)
                            allVideosBucket.addItemAt(0, item);
                        else
                            allPhotosBucket.addItemAt(0, item);

                        allBundle.addItemAt(0, item);
                    }
                }

                /**
                 * Add the all-videos and all-photos buckets after the camera bucket.
                 * */
                if(allVideosBucket.items.size() > 0) {
                    // The header is the first item, which is the first caller item if there is
                    // one, otherwise the newest row.
                    allVideosBucket.header = allVideosBucket.getItem(0);
                    buckets.add(cameraId == null ? 0 : 1, allVideosBucket);
                }
                if(allPhotosBucket.items.size() > 0) {
                    allPhotosBucket.header = allPhotosBucket.getItem(0);
                    // Inserted at the same index after the videos bundle, so all-photos ends up
                    // ahead of all-videos.
                    buckets.add(cameraId == null ? 0 : 1, allPhotosBucket);
                }

                /**
                 * The all-media bucket always comes first.
                 * */
                if (allBundle.items.size() > 0) {
                    allBundle.header = allBundle.getItem(0);
                    buckets.add(0, allBundle);
                }

                // Copied into a final local so the main-thread Runnable can capture it, since
                // cameraId is reassigned during the scan.
                final Integer cIdCopy = cameraId;
                GeneralUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // The array is positional: requestCode, the ordered bucket list, the
                        // camera bucket id or null, then the videos, photos and all-media bundles.
                        EventBus.getInstance().post(UiIds.MEDIA_BUCKETS_LOADED,
                                new Object[]{requestCode, buckets, cIdCopy,
                                        allVideosBucket, allPhotosBucket, allBundle});
                    }
                });
            }
        });

        // The thread is started and never joined; results arrive only through the posted event.
        thread.start();
    }
}
