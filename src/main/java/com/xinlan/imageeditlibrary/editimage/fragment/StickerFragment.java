// Stand-in for a missing part of the image editor library (com.xinlan.imageeditlibrary), which no
// registry here serves: the sticker panel. It lists the sticker types found in the app's assets
// (each folder under "stickers/" is a type, its first image the type's icon), shows the stickers
// of the chosen type, and hands a tapped sticker to the EditImageActivity that hosts it.
package com.xinlan.imageeditlibrary.editimage.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.adapter.StickerTypeAdapter;
import com.xinlan.imageeditlibrary.editimage.adapter.ThumbnailAdapter;
import com.xinlan.imageeditlibrary.editimage.model.StickerTypeItem;
import com.xinlan.imageeditlibrary.editimage.utils.Analytics;
import com.xinlan.imageeditlibrary.editimage.utils.DisplayUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Builds its whole view in code, with a horizontal strip of sticker types above a four-column grid
 * of the chosen type's stickers. It fills both from the assets when the view is created and
 * selects the first type.
 */
public class StickerFragment extends Fragment {

    public static final String STICKER_FOLDER = "stickers";
    private static final String ASSET_URI = "file:///android_asset/";

    /**
     * Refilled by loadTypes in alphabetical order of folder name; onStickerTypeSelected takes an
     * index into this list.
     */
    private final List<StickerTypeItem> types = new ArrayList<>();
    /**
     * Full asset URIs of the chosen type's stickers in sorted file order; a grid tap looks up its
     * position here, so this must match the list given to thumbnailAdapter.
     */
    private final List<String> stickerPaths = new ArrayList<>();
    private ThumbnailAdapter thumbnailAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        RecyclerView typeList = new RecyclerView(context);
        typeList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        StickerTypeAdapter typeAdapter = new StickerTypeAdapter(this);
        typeList.setAdapter(typeAdapter);
        // The type strip gets a fixed height of 128dp in pixels, e.g. 256 px at density 2.0.
        root.addView(typeList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(context, 128)));

        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        thumbnailAdapter = new ThumbnailAdapter(context, R.layout.view_sticker_thumb);
        grid.setAdapter(thumbnailAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored unless the host is an EditImageActivity; otherwise the
                // analytics event is recorded first, then the sticker's asset URI goes to
                // addSticker.
                if (getActivity() instanceof EditImageActivity) {
                    Analytics.trackEvent("Photo Edit", "Sticker", stickerPaths.get(position));
                    ((EditImageActivity) getActivity()).addSticker(stickerPaths.get(position));
                }
            }
        });
        // Height 0 with weight 1 lets the grid take all the height the strip leaves.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // Types must be loaded before the adapter gets them and before index 0 is selected;
        // selecting 0 on an empty list would throw, hence the isEmpty guard.
        loadTypes(context);
        typeAdapter.setItems(types);
        if (!types.isEmpty()) {
            onStickerTypeSelected(0);
        }
        return root;
    }

    private void loadTypes(Context context) {
        types.clear();
        try {
            String[] folders = context.getAssets().list(STICKER_FOLDER);
            if (folders == null) return;
            // Some asset managers list the files inside the folders as well ("shapes/1_circle.png").
            Set<String> names = new TreeSet<>();
            for (String entry : folders) {
                // Keeping only the part before the first slash folds "shapes" and
                // "shapes/1_circle.png" into the one name "shapes"; the TreeSet drops the
                // duplicate and sorts the names.
                names.add(entry.split("/")[0]);
            }
            for (String folder : names) {
                String path = STICKER_FOLDER + "/" + folder;
                String[] files = context.getAssets().list(path);
                // A folder with no files yields no type, so no empty category is listed.
                if (files == null || files.length == 0) continue;
                Arrays.sort(files);
                // After sorting, the first file becomes the icon: for "2_star.png" and
                // "1_circle.png" the icon is 1_circle.png, prefixed with ASSET_URI and the folder
                // path.
                types.add(new StickerTypeItem(folder, ASSET_URI + path + "/" + files[0], path));
            }
        } catch (IOException e) {
            // An IOException ends the scan, and the types added before it stay listed.
            e.printStackTrace();
        }
    }

    /**
     * position must be a valid index into types, or get throws; it is called with 0 on creation.
     */
    public void onStickerTypeSelected(int position) {
        stickerPaths.clear();
        String path = types.get(position).getPath();
        try {
            String[] files = getContext().getAssets().list(path);
            if (files != null) {
                Arrays.sort(files);
                for (String file : files) {
                    stickerPaths.add(ASSET_URI + path + "/" + file);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A copy is passed, so clearing stickerPaths on the next selection does not alter the list
        // handed over here.
        thumbnailAdapter.setPaths(new ArrayList<>(stickerPaths));
    }
}
