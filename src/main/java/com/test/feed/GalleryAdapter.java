/*
 * Backs a grid of media thumbnails with selection: rows come from an ItemBundle set through
 * setDataSource, and each row view keeps a ViewHolder that loads the image with Glide, shows a
 * video icon for video items and draws a selection frame. Selection is a list of DownloadItem
 * objects shared with the caller through the constructor. toggleSelection adds or removes the item
 * at a position and restyles its view at once. getCount returns 0 until setDataSource is called,
 * so the bundle must be set before rows appear.
 */
package com.test.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baby.android.R;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.test.Utils.AppUtils;
import com.test.Utils.FragmentNavigator;
import com.test.Views.IconUnitView;
import com.test.model.DownloadItem;
import com.test.model.ItemBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    private final RequestManager imageLoader;
    private LayoutInflater inflater;
    private boolean selectionEnabled;
    private ArrayList<DownloadItem> selectedItems = new ArrayList();
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private List<String> paths = new ArrayList<>();
    private int itemCount = 0;

    /**
     * Source of rows for getCount and getMediaItem; while it is null, getCount is 0 and isSelected
     * is false.
     */
    private ItemBundle dataSource;

    /**
     * The selectedItems list is kept by reference, so selections made here show up in the caller's
     * list; it may be null, and toggleSelection then creates one.
     */
    public GalleryAdapter(Context context, List<String> paths, RequestManager imageLoader, ArrayList<DownloadItem> selectedItems) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.paths = paths;
        this.selectedItems = selectedItems;
        if (paths != null) {
            itemCount = paths.size();
        }
        if (selectedItems != null) {
            itemCount = selectedItems.size();
        }
        this.imageLoader = imageLoader;
    }

    public int getSelectedCount() {
        if (selectedItems == null)
            return 0;

        return selectedItems.size();
    }

    public DownloadItem getMediaItem(int position) {
        return dataSource.getItem(position);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void toggleSelection(View view, int position) {

        DownloadItem item = getMediaItem(position);

        // Checked before the null guard below: isSelected returns false when selectedItems is
        // null, so removal only happens on a non-null list.
        boolean found = isSelected(position);
        if (found) {
            selectedItems.remove(item);
            ((ViewHolder) view.getTag()).thumbnail.setSelected(false);
            ((ViewHolder) view.getTag()).thumbnail.setBackground(null);
        } else {
            if (selectedItems == null) {
                selectedItems = new ArrayList<DownloadItem>();
            }
            // ArrayList contains and remove use DownloadItem's equals, so an equal item at another
            // position also counts as selected.
            selectedItems.add(item);
            ((ViewHolder) view.getTag()).thumbnail.setSelected(true);
        }
        ((ViewHolder) view.getTag()).updateSelectionState(position);
    }

    public void setDataSource(ItemBundle bundle) {
        dataSource = bundle;
        notifyDataSetChanged();
    }

    /**
     * A null argument makes addAll throw, which is caught and printed, leaving selectedPaths
     * cleared.
     */
    public void setPaths(ArrayList<String> paths) {
        try {
            this.selectedPaths.clear();
            this.selectedPaths.addAll(paths);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (dataSource == null)
            return 0;

        return dataSource.getItemCount();
    }

    @Override
    public Object getItem(int i) {
        return getMediaItem(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Every row reports type 2, the only type with a layout in getView; the count only has to
        // exceed the largest type returned.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);
        // A fresh view is inflated and tagged with its holder; a recycled view reuses the holder
        // from its tag, which bind then updates for the new position.
        if (convertView == null) {
            if (type == 2) {
                convertView = inflater.inflate(R.layout.gallery_local_image_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                Log.w("GalleryAdapter", "Incorrect viewType in getView() method");
            }
        } else {
            if (type == 2) {
                holder = (ViewHolder) convertView.getTag();
            }
        }

        if (holder != null) {
            holder.bind(position);
        }
        return convertView;
    }

    public boolean isSelected(int position) {
        if (dataSource == null) return false;

        DownloadItem item = getMediaItem(position);
        if (selectedItems != null) {
            return selectedItems.contains(item);
        }
        return false;
    }

    private class ViewHolder {
        ImageView thumbnail;
        IconUnitView videoIcon;
        /**
         * Path last loaded into thumbnail, so that rebinding a recycled view to the same path
         * skips a new Glide request.
         */
        String boundPath;

        ViewHolder(View view) {
            thumbnail = (ImageView) view.findViewById(R.id.gallery_image_item);
            videoIcon = (IconUnitView) view.findViewById(R.id.video_icon);
        }


        /**
         * Selected items get a blue background with 3 dp padding, so the color shows as a frame
         * around the image; unselected items get grey with no padding.
         */
        private void updateSelectionState(int position) {
            if (!isSelected(position)) {
                thumbnail.setBackgroundColor(ResourcesCompat.getColor(FragmentNavigator.getContext().getResources(), R.color.grey_tone_light, null));
                thumbnail.setPadding(0, 0, 0, 0);
            } else {
                thumbnail.setBackgroundColor(ResourcesCompat.getColor(FragmentNavigator.getContext().getResources(), R.color.md_blue_300, null));
                int p = AppUtils.dpToPxFromApp(3);
                thumbnail.setPadding(p, p, p, p);
            }
        }

        void bind(int position) {
            DownloadItem item = getMediaItem(position);
            if (item == null) {
                return;
            }

            String path = item.path;
            if (path != null) {
                // Example: a view last bound to a.jpg and now given b.jpg starts a load, while
                // a.jpg again keeps the current image. Videos load from a File, other items from
                // the path string.
                if (!path.equals(boundPath)) {
                    (item.isVideo() ? imageLoader.load(new File(path)) : imageLoader.load(path))
                            .diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().placeholder(R.color.grey_bg_intro).thumbnail(0.5f).into(thumbnail);
                }
            } else {
                // With no path the placeholder is set directly and boundPath becomes null, so the
                // next item with a path always loads.
                thumbnail.setImageResource(R.color.grey_bg_intro);
                videoIcon.setVisibility(View.GONE);
            }
            boundPath = path;

            if (item.isVideo()) {
                videoIcon.setVisibility(View.VISIBLE);
            } else {
                videoIcon.setVisibility(View.GONE);
            }
            // Runs on every bind, so a recycled view never keeps the frame of its previous item.
            updateSelectionState(position);
        }
    }
}
