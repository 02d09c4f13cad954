/*
 * Shows image thumbnails for a list of paths or URLs in an adapter-backed list view. setPaths
 * replaces the list and triggers a refresh. getCount and getView read only that list, not the
 * items held by the ArrayAdapter superclass.
 */
package com.xinlan.imageeditlibrary.editimage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends ArrayAdapter<RecyclerView.ViewHolder> {
    private List<String> paths = new ArrayList<>();

    private Context context;
    private int layoutResId;

    public ThumbnailAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        this.context = context;
        this.layoutResId = layoutResourceId;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given. The inflated layout must contain a view with id
        // img.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        }
        ImageView imageView = convertView.findViewById(R.id.img);
        String url = paths.get(position);

        // Runs on every getView call, so a recycled row is pointed at its current path.
        ImageLoader.load(context, url, imageView);
        return convertView;
    }
}
