/*
 * Shows one or more images full screen in a swipeable pager where each page can be pinch-zoomed,
 * with an "n/total" counter and, when a callback is supplied, a delete button. newInstance packs
 * the image list (or a single image) into the arguments and keeps the callback in a field.
 * onCreateView rebuilds a JSONArray from those arguments, and the pager adapter and the delete
 * handler share that array. Deleting asks for confirmation, reports the removed image's string
 * through the callback's onSuccess, removes it from the shared array and installs a fresh adapter.
 * Removing the last image closes the screen.
 */
package com.test.Fragments;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Utils.ActionCallback;
import com.test.Utils.Analytics;
import com.test.Utils.FileDownloader;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.zoomable.ZoomableDraweeView;
import com.test.Views.GPIconUnitView;
import com.test.dialogs.GoParentoAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class ImageZoomFragment extends BaseFragment {

    LayoutInflater inflater;
    ViewPager pager;
    boolean download;
    /**
     * Kept across onCreateView calls so the layout is inflated once and then reused.
     */
    View rootView;
    private ActionCallback listener;

    /**
     * Either list may be null. When singleImage is given, onCreateView shows only it and never
     * reads the images list. The callback goes into a field rather than the arguments Bundle, and
     * whether it is null decides if the delete icon is shown.
     */
    public static ImageZoomFragment newInstance(ArrayList<String> images, String singleImage, boolean download, ActionCallback actionCallback) {
        Bundle args = new Bundle();
        args.clear();
        if (singleImage != null) {
            args.putString("image",singleImage);
        }
        if (images != null) {
            args.putStringArrayList("images", images);
        }
        args.putBoolean("download", download);

        ImageZoomFragment fragment = new ImageZoomFragment();
        fragment.setArguments(args);
        fragment.setListener(actionCallback);
        return fragment;
    }

    private void setListener(ActionCallback actionCallback) {
        listener = actionCallback;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        this.inflater = inflater;
        // Later calls reuse the view inflated earlier. A View can have only one parent, so it is
        // first detached from the container it was last added to; adding it again while still
        // attached would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.zoom_fragment, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        final GPIconUnitView deleteIcon = (GPIconUnitView)rootView.findViewById(R.id.delete_server_image);
        Bundle bundle = getArguments();
        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        String singleImage = bundle.getString("image");
        download = bundle.getBoolean("download");
        // Holds the list as a JSONArray. finalImages below aliases the same object, so the first
        // adapter and the delete handler read one shared list, and a removal changes what both
        // see.
        final JSONArray[] images = {null};
        if (singleImage != null) {
            images[0] = new JSONArray();
            images[0].put(bundle.getString("image"));
        } else {
            ArrayList<String> imageArray = bundle.getStringArrayList("images");
            images[0] = new JSONArray(imageArray);
        }
        final TextView count = (TextView) rootView.findViewById(R.id.count_multi_image);
        final JSONArray finalImages = images[0];

        // Runs when the confirmation dialog is accepted. It reads pager, which is assigned further
        // down in onCreateView, before the user can open the dialog.
        final ActionCallback deleteCallback = new ActionCallback() {
            @Override public void onPositive(Object... args) {

                if (listener != null) {
                    // The removed image's path or URL is reported first, while getCurrentItem
                    // still points at it.
                    listener.onSuccess(finalImages.optString(pager.getCurrentItem()));
                    int currentItem = pager.getCurrentItem();
                    finalImages.remove(currentItem);
                    if(finalImages.length() == 0){
                        getActivity().onBackPressed();
                        return;
                    }
                    // A new adapter over the shortened array makes the pager rebuild every page,
                    // so the counter is reset to "1/n" by hand right after.
                    pager.setAdapter(new ImagePagerAdapter(finalImages,this));
                    count.setText(String.format(Locale.getDefault(), "1/%d", finalImages.length()));
                    if (finalImages.length() <= 1) {
                        count.setVisibility(View.GONE);
                    }
                    // Selects the page before the deleted one. For example, deleting index 2 of 3
                    // leaves 2 images and moves to index 1, whose onPageSelected shows "2/2".
                    // Deleting index 0 stays on the new first page.
                    if(currentItem > 0) {
                        pager.setCurrentItem(currentItem - 1);
                    }else if(pager.getAdapter().getCount() > 0){
                        pager.setCurrentItem(0);
                    }
                }

            }

            @Override public void onNegative(Object... args) {

            }
        };

        // Delete is offered only when a callback was passed to newInstance.
        if(listener != null){
            deleteIcon.setVisibility(View.VISIBLE);
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    GoParentoAlertDialog.show(FragmentNavigator.getContext(), "Delete", "Are you sure you want to delete this Image?",  "DELETE","CANCEL", true, deleteCallback);


                }
            });
        }else{
            deleteIcon.setVisibility(View.GONE);
        }

        if (images[0] == null) return rootView;

        // The page-change counter reads the total from the pager's adapter, so it follows deletes.
        final int length = images[0].length();
        count.setText(String.format(Locale.getDefault(), "1/%d", length));
        if (length <= 1) {
            count.setVisibility(View.GONE);
        }

        pager = (ViewPager) rootView.findViewById(R.id.login_fragment_pager);
        pager.setAdapter(new ImagePagerAdapter(images[0], listener));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()  {
            @Override public void onPageScrollStateChanged(int state) {

            }

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override public void onPageSelected(int position) {
                // position is zero-based, so the first page reads "1/total".
                count.setText(position + 1 + "/" + pager.getAdapter().getCount());
            }
        });
        Analytics.trackScreen("full_image");
        return rootView;

    }

    /**
     * Builds one zoomable page per array entry on demand. The page View itself is the key object
     * returned from instantiateItem, and isViewFromObject matches it by identity.
     */
    final class ImagePagerAdapter extends android.support.v4.view.PagerAdapter {

        JSONArray images;
        ActionCallback listener;

        public ImagePagerAdapter(JSONArray images, ActionCallback listener) {
            this.images = images;
            this.listener = listener;
        }

        public View createPageView(int position) {
            ZoomableDraweeView pageView = new ZoomableDraweeView(FragmentNavigator.getContext());
            pageView.setBackgroundColor(Color.BLACK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pageView.setTransitionName("aiuv_image");
            }
            String url = images.optString(position);
            if (url == null) return pageView;
            // A string naming an existing local file is loaded as a file Uri. Anything else, such
            // as a remote URL, is parsed as it is.
            Uri uri = FileDownloader.fileExists(url) ? Uri.fromFile(new File(url)) : Uri.parse(url);
            // Builds a Fresco request with progressive rendering off. The view's old controller is
            // passed in so Fresco can reuse it, and animated images start playing on their own.
            com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(false).build();
            pageView.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request).setOldController(pageView.getController()).setAutoPlayAnimations(true).build());
            return pageView;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createPageView(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Counted from the shared array, so an adapter built after a delete reports the
            // reduced total.
            return images.length();
        }
    }
}
