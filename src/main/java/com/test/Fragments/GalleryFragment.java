/*
 * Photo picker that shows device images in a grid and reports the chosen items. Builder collects
 * the options, and newInstance stores the listener and singleSelect in fields and the rest in the
 * arguments bundle. onCreate reads those back under the same short keys. Building the view asks
 * MediaLoader for albums through loadAlbums, and the EventBus then calls onEvent, which picks the
 * album the GalleryAdapter shows. The done action hands selectedPhotos to the ActionCallback, or
 * to the ResultCallback when no listener is set.
 */
package com.test.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.baby.android.R;
import com.bumptech.glide.Glide;
import com.test.Utils.ActionCallback;
import com.test.Utils.AppUtils;
import com.test.Utils.DefaultConfig;
import com.test.Utils.EventCodes;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.MediaLoader;
import com.test.Utils.ResultCallback;
import com.test.Utils.events.EventBus;
import com.test.feed.GalleryAdapter;
import com.test.model.DownloadItem;
import com.test.model.ItemBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryFragment extends BaseFragment implements EventBus.EventListener {

    private View rootView;
    /**
     * Handed to the GalleryAdapter at construction, and this same list object is what listener and
     * callback receive.
     */
    private ArrayList<DownloadItem> selectedPhotos = new ArrayList<>();
    private List<DownloadItem> photos = new ArrayList<>();
    private GalleryAdapter adapter;
    private ActionCallback listener;
    private boolean singleSelect;
    private boolean saveFirst;
    private boolean autoSelect;
    private boolean showCount;
    /**
     * True from loadAlbums until the next ALBUMS_LOADED event. Only an event that finds it true
     * chooses an album.
     */
    private boolean loadPending;
    private boolean allowMultiple;
    private boolean systemPicker;
    private boolean preferFamily;
    private Integer selectedLimit;
    /**
     * Type of the album chosen on the last album pick, matched against ItemBundle.type by
     * findAlbumById.
     */
    private Integer selectedAlbumId;
    private int maxCount;
    private int selectMode;
    private int maxAmount;
    private String doneText;
    private ItemBundle selectedAlbum;
    private ItemBundle defaultAlbum;
    private ArrayList<ItemBundle> albums;
    private String title;
    private ResultCallback callback;

    /**
     * Linear search on the type field. It returns null when albums is null or empty, when id is
     * null, or when nothing matches.
     */
    private ItemBundle findAlbumById(Integer id) {
        if (albums == null || albums.isEmpty() || id == null) return null;
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).type == id.intValue()) return albums.get(i);
        }
        return null;
    }

    /**
     * Toggles first, then reacts. When allowMultiple is false, each tap reports the selection at
     * once. When the count from getSelectedCount reaches maxCount + 1, pressing OK toggles the same
     * position back; with maxCount 5, the sixth pick is undone.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            adapter.toggleSelection(view, position);
            adapter.notifyDataSetChanged();
            // With a selection, the done action turns white and is wired to deliver
            // selectedPhotos, with listener taking priority over callback. With no selection it
            // goes grey and its click handler is removed.
            if (adapter.getSelectedCount() > 0) {
                rootView.findViewById(R.id.toolbar_title_action).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onSuccess(selectedPhotos);
                        } else if (callback != null) {
                            callback.onResult(AppUtils.LoadState.SUCCESS, selectedPhotos);
                        }
                    }
                });
                ((TextView) rootView.findViewById(R.id.toolbar_title_action)).setTextColor(Color.WHITE);

                // Without multiple selection, each tap is reported to the listener at once, and
                // the callback is reached only through the done action.
                if (!allowMultiple) {
                    if (listener != null) {
                        listener.onSuccess(selectedPhotos);
                    }
                } else if (adapter.getSelectedCount() > maxCount) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(FragmentNavigator.getContext());
                    dialogBuilder.setMessage("You can select maximum " + maxCount + " items.");
                    dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The captured view and position undo the pick that crossed the limit.
                            adapter.toggleSelection(view, position);
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.show();
                }
            } else {
                ((TextView) rootView.findViewById(R.id.toolbar_title_action)).setTextColor(Color.GRAY);
                rootView.findViewById(R.id.toolbar_title_action).setOnClickListener(null);
            }
        }
    };

    /**
     * Reads every external image from MediaStore sorted by DATE_TAKEN ascending, then reverses the
     * list so the newest comes first. A null bucketName keeps all images; otherwise only images
     * whose bucket display name equals it are kept. Any exception is printed, and the paths
     * gathered so far are still returned, reversed.
     */
    private ArrayList<String> loadImages(String bucketName) {
        ArrayList<String> paths = new ArrayList<>();

        try {
            final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
            final String orderBy = MediaStore.Images.Media.DATE_TAKEN;

            Cursor cursor = getActivity().managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    String imageBucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    Log.w("GalleryAdapter photos", "" + path);
                    if (bucketName == null || imageBucketName.equals(bucketName))
                        paths.add(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.reverse(paths);
        return paths;
    }

    /**
     * Returns true when READ_EXTERNAL_STORAGE is already granted, or when a rationale dialog is
     * shown whose OK button makes the request. It returns false only when it makes the request
     * directly. Both requests use code 1, the code onRequestPermissionsResult handles, and ask for
     * read and write together.
     */
    public static boolean checkStoragePermission(final Activity context, String msg) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Log.d("Permission", "Denied");
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(FragmentNavigator.getContext());
                dialogBuilder.setTitle(R.string.permission_title);
                dialogBuilder.setMessage(msg);
                dialogBuilder.setPositiveButton(context.getString(R.string.okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                });
                dialogBuilder.show();
                return true;
            } else {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        return true;
    }

    /**
     * Reached only from Builder.build. The keys written here must match the ones onCreate reads.
     */
    private static GalleryFragment newInstance(ActionCallback listener, int maxCount, boolean singleSelect, int maxAmount, int selectMode,
                                               boolean allowMultiple, boolean autoSelect, boolean systemPicker, String doneText, String title,
                                               ArrayList<String> preselectedList) {
        GalleryFragment galleryFragment = new GalleryFragment();
        galleryFragment.listener = listener;
        galleryFragment.singleSelect = singleSelect;

        Bundle args = new Bundle();
        args.putInt("mai", maxCount);
        args.putInt("amt", maxAmount);
        args.putInt("smt", selectMode);
        args.putBoolean("ams", allowMultiple);
        args.putBoolean("atss", autoSelect);
        args.putBoolean("sys", systemPicker);
        args.putString("nbt", doneText);
        args.putString("ttt", title);
        args.putStringArrayList("pmea", preselectedList);
        galleryFragment.setArguments(args);
        return galleryFragment;
    }

    /**
     * Registration comes before the request, so a response delivered during loadMediaBuckets still
     * reaches onEvent. The first argument 1 is the tag that onEvent checks in args[0].
     */
    private void loadAlbums() {
        EventBus.getInstance().register(this, EventCodes.ALBUMS_LOADED);
        loadPending = true;
        MediaLoader.loadMediaBuckets(1, photos, 6);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Always returns false. IMAGES_LOADED reloads all image paths only when args[0] equals
     * DefaultConfig.defaultLimit and args[1] is 0.
     */
    @Override
    public boolean onEvent(int code, Object... args) {
        if (code == EventCodes.IMAGES_LOADED) {
            if (args.length > 0 && ((Integer) args[0]).intValue() == DefaultConfig.defaultLimit && ((Integer) args[1]).intValue() == 0) {
                adapter.setPaths(loadImages(null));
                adapter.notifyDataSetChanged();
                return false;
            }
        } else if (code == EventCodes.ALBUMS_LOADED) {
            // Only responses tagged 1, as sent by loadAlbums, are handled. args holds the albums
            // at 1, a limit at 2 and candidate albums at 3, 4 and 5.
            if ((Integer) args[0] == 1) {
                albums = (ArrayList<ItemBundle>) args[1];
                if (albums != null && !albums.isEmpty()) {
                    if (loadPending) {
                        selectedLimit = (Integer) args[2];
                        selectedAlbum = (ItemBundle) args[3];
                        defaultAlbum = (ItemBundle) args[5];
                        // preferFamily takes defaultAlbum, else saveFirst takes args[3], else the
                        // album matching selectedAlbumId is used. If that is still null,
                        // selectMode 4 takes args[4], selectMode 5 takes args[3], and any other
                        // mode takes defaultAlbum. With no stored id and both flags false, mode 4
                        // shows args[4].
                        ItemBundle preSelectAlbum = findAlbumById(selectedAlbumId);
                        if (preferFamily) {
                            preSelectAlbum = defaultAlbum;
                        } else if (saveFirst) {
                            preSelectAlbum = (ItemBundle) args[3];
                        }
                        if (preSelectAlbum == null) {
                            if (selectMode == 4) {
                                preSelectAlbum = (ItemBundle) args[4];
                            } else if (selectMode == 5) {
                                preSelectAlbum = (ItemBundle) args[3];
                            } else {
                                preSelectAlbum = defaultAlbum;
                            }
                        }
                        // Recording the type lets findAlbumById return this album on a later pick.
                        selectedAlbumId = preSelectAlbum.type;
                        adapter.setDataSource(preSelectAlbum);
                    } else {
                        // Responses after the first only redraw the grid with the current data
                        // source.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            // Cleared on any ALBUMS_LOADED event, including ones tagged other than 1.
            loadPending = false;
        }
        return false;
    }

    /**
     * Unregisters both codes. loadAlbums registers ALBUMS_LOADED again if it is called later.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        EventBus.getInstance().unregister(this, EventCodes.IMAGES_LOADED);
        EventBus.getInstance().unregister(this, EventCodes.ALBUMS_LOADED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Defaults apply when a key is missing: no limit, and multiple selection on. newInstance
        // never writes the keys sav, fav and sco, so Builder-made instances read false for
        // saveFirst, preferFamily and showCount.
        maxCount = args.getInt("mai", Integer.MAX_VALUE);
        maxAmount = args.getInt("amt");
        allowMultiple = args.getBoolean("ams", true);
        autoSelect = args.getBoolean("atss", false);
        saveFirst = args.getBoolean("sav", false);
        preferFamily = args.getBoolean("fav", false);
        showCount = args.getBoolean("sco", false);
        systemPicker = args.getBoolean("sys", false);
        doneText = args.getString("nbt");
        title = args.getString("ttt");
        selectMode = args.getInt("smt");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // IMAGES_LOADED is registered only when the check returns true, which means permission was
        // granted or the rationale was shown.
        if (checkStoragePermission(getActivity(), getString(R.string.storage_required_for_gallery))) {
            EventBus.getInstance().register(this, EventCodes.IMAGES_LOADED);
        }

        // Built once and reused. A reused view is detached from its old parent before it is
        // returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.gallery_xml, container, false);
            GridView gridView = (GridView) rootView.findViewById(R.id.gridGallery);

            // The adapter starts without a data source, and onEvent sets one once albums arrive.
            adapter = new GalleryAdapter(FragmentNavigator.getContext(), null, Glide.with(this), selectedPhotos);

            gridView.setAdapter(adapter);
            loadAlbums();
            gridView.setOnItemClickListener(itemClickListener);

            ((TextView) rootView.findViewById(R.id.toolbar_title_action)).setTextColor(Color.GRAY);
            ((TextView) rootView.findViewById(R.id.toolbar_title_action)).setText(doneText);
            if (!TextUtils.isEmpty(title)) {
                ((TextView) rootView.findViewById(R.id.toolbar_title)).setText(title);
            }
            // The done action starts grey and inert until the first selection wires it up.
            rootView.findViewById(R.id.toolbar_title_action).setOnClickListener(null);

            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
            toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });

        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    /**
     * Shows the support action bar again and unregisters both codes before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().show();
        // The bus outlives this screen; it is left here.
        EventBus.getInstance().unregister(this, EventCodes.IMAGES_LOADED);
        EventBus.getInstance().unregister(this, EventCodes.ALBUMS_LOADED);
        super.onDestroy();
    }

    /**
     * Only request code 1 with its first result granted restarts the album load. IMAGES_LOADED is
     * not registered here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadAlbums();
                }
                return;
            }
        }
    }

    /**
     * Fluent holder for the picker's options. Its title default is read from FragmentNavigator's
     * context when a Builder is created, so that context must be available then.
     */
    public static class Builder {
        private ActionCallback listener = null;
        private int maxCount = Integer.MAX_VALUE;
        private int minAmount;
        private boolean autoSelect = true;
        private boolean singleSelect = false;
        private boolean showPreview = false;
        private boolean showCamera = true;
        private boolean showSystemPicker = false;
        private boolean rememberSelection = true;
        private int selectMode;
        private String doneText = "DONE";
        private String title = FragmentNavigator.getContext().getString(R.string.photos);
        private ArrayList<String> preselected = null;

        public Builder setMaxCount(int max) {
            this.maxCount = max;
            return this;
        }

        public Builder setListener(ActionCallback listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDoneText(String done) {
            this.doneText = done;
            return this;
        }

        public Builder setPreselected(ArrayList<String> preselected) {
            this.preselected = preselected;
            return this;
        }

        public Builder setAutoSelect(boolean autoSelect) {
            this.autoSelect = autoSelect;
            return this;
        }

        /**
         * Arguments are matched by position: rememberSelection fills singleSelect, minAmount fills
         * maxAmount, autoSelect fills allowMultiple, and singleSelect fills autoSelect. As a
         * result, setAutoSelect decides whether multiple picks are allowed. minAmount is never set
         * in the Builder and stays 0.
         */
        public GalleryFragment build() {
            return newInstance(listener, maxCount, rememberSelection, minAmount, selectMode, autoSelect, singleSelect,
                    showSystemPicker, doneText, title, preselected);
        }

        public Builder setSelectMode(int selectMode) {
            this.selectMode = selectMode;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSingleSelect(boolean singleSelect) {
            this.singleSelect = singleSelect;
            return this;
        }
    }
}
