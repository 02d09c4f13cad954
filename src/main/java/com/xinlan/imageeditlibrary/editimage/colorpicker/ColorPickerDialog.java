/*
 * Shows a fixed eight-color palette in a four-column grid inside an AlertDialog and reports each
 * pick as a color int. onAttach finds the receiver, first from the parent fragment and then from
 * the host context. onCreateDialog restores the selected position, inflates the layout, and only
 * then builds the recycler, which needs the bound view. The selected position is the state kept
 * between picks and across recreation through the saved instance state.
 */
package com.xinlan.imageeditlibrary.editimage.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerDialog extends DialogFragment {

    private RecyclerView recyclerView;
    private OnColorSelectedListener listener;
    /**
     * An index into the list from createColorItems. It starts at the first color and is rewritten
     * on each pick.
     */
    private int selectedPosition = 0;


    private void setupRecycler() {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.addItemDecoration(new com.d.a.a_2(DisplayUtils.dpToPx(getContext(), 8.0F)));

        List<ColorItem> items = createColorItems();
        // An out-of-range position falls back to the first color.
        if (selectedPosition < 0 || selectedPosition >= items.size()) {
            selectedPosition = 0;
        }
        // Marks the remembered color before the adapter first binds, so its ring appears when the
        // dialog opens.
        items.get(selectedPosition).selected = true;
        ColorAdapter adapter = new ColorAdapter(items);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // clear the previous selection before reporting the new color
        adapter.setListener(new ColorAdapter.ColorAdapterListener() {
            @Override
            public void onColorSelected(int position) {
                // Example: with item 2 selected, tapping item 5 clears item 2's flag, rebinds row
                // 2 without its ring, stores 5 and reports item 5's color. The holder then flags
                // item 5.
                items.get(selectedPosition).selected = false;
                adapter.notifyItemChanged(selectedPosition);
                selectedPosition = position;
                // listener is non-null here because onAttach throws when no receiver is found.
                listener.onColorSelected(items.get(position).color);
            }
        });
    }

    private void bindViews(View dialogView) {
        recyclerView = dialogView.findViewById(R.id.item_picker_recycler_view);
    }

    private List<ColorItem> createColorItems() {
        List<ColorItem> items = new ArrayList<>();
        items.add(new ColorItem(ContextCompat.getColor(getContext(), R.color.goparento_pink), false));
        items.add(new ColorItem(ContextCompat.getColor(getContext(), R.color.md_blue_700), false));
        items.add(new ColorItem(ContextCompat.getColor(getContext(), R.color.md_cyan_700), false));
        items.add(new ColorItem(ContextCompat.getColor(getContext(), R.color.md_deep_orange_400), false));
        items.add(new ColorItem(ContextCompat.getColor(getContext(), R.color.md_deep_orange_A100), false));
        items.add(new ColorItem(ContextCompat.getColor(getContext(), R.color.md_green_600), false));
        // White is the only entry with the bordered flag set.
        items.add(new ColorItem(ContextCompat.getColor(getContext(), R.color.white), true));
        items.add(new ColorItem(ContextCompat.getColor(getContext(), R.color.materialcolorpicker__black), false));
        return items;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parentFrag = getParentFragment();
        if (parentFrag instanceof OnColorSelectedListener) {
            listener = ((OnColorSelectedListener) parentFrag);
        } else {
            if (context instanceof OnColorSelectedListener) {
                listener = ((OnColorSelectedListener) context);
            } else {
                // Attaching without a receiver fails at once, not at the first pick.
                throw new RuntimeException("Parent must implement OnColorSelectedListener");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the pick that onSaveInstanceState kept. The key must match the one written
            // there.
            selectedPosition = savedInstanceState.getInt("selected_item_pos", 0);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View pickerView = getActivity().getLayoutInflater().inflate(R.layout.dialog_picker, null, false);
        builder.setView(pickerView);

        bindViews(pickerView);
        setupRecycler();

        return builder.create();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("selected_item_pos", selectedPosition);
        super.onSaveInstanceState(outState);
    }

}
