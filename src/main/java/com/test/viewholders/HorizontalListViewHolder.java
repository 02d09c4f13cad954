package com.test.viewholders;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baby.android.R;
import com.test.Utils.FragmentNavigator;
import com.test.Views.UniversalRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A row that shows the objects in "t" either in a horizontal list or in a three-column grid.
 */
public class HorizontalListViewHolder extends RecyclerView.ViewHolder {
    UniversalRecyclerView list;
    public HorizontalListViewHolder(View view) {
        super(view);

        list = (UniversalRecyclerView) view.findViewById(R.id.hsuv_generic);

        // This is only the initial manager. Every bind replaces it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(FragmentNavigator.getContext(), LinearLayoutManager.HORIZONTAL, false);

        list.setLayoutManager(layoutManager);
    }

    public void bind(JSONObject dataObject) {

        //if the grid flag is set, set the grid layout manager to acheive the grid view
        LinearLayoutManager layoutManager = dataObject.optBoolean("grid", false) ?
                new GridLayoutManager(FragmentNavigator.getContext(), 3) :
                new LinearLayoutManager(FragmentNavigator.getContext(), LinearLayoutManager.HORIZONTAL, false);

        list.setLayoutManager(layoutManager);

        JSONArray innerArray = dataObject.optJSONArray("t");


        // This manager is the one left attached, so either "is_grid" or "grid" gives the grid.
        LinearLayoutManager newLayoutManager = dataObject.optBoolean("is_grid") || dataObject.optBoolean("grid", false) ?
                new GridLayoutManager(FragmentNavigator.getContext(), 3) :
                new LinearLayoutManager(FragmentNavigator.getContext(), LinearLayoutManager.HORIZONTAL, false);

        list.setLayoutManager(newLayoutManager);

        // Old child views are cleared before the new items are set.
        list.removeAllViews();

        // When "t" is missing or empty, the list is emptied of an earlier row's items. Entries
        // that are not objects are added as null.
        if (innerArray != null && innerArray.length() > 0) {
            ArrayList<JSONObject> feedSection = new ArrayList<>();
            for (int i = 0; i < innerArray.length(); i++) {
                feedSection.add(innerArray.optJSONObject(i));
            }
            list.setItems(feedSection);
        } else {
            list.setItems(new ArrayList<JSONObject>());
        }

    }
}
