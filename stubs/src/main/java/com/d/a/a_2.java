// Stand-in for the grid-spacing RecyclerView item decoration that the image editor's colour picker
// uses (ColorPickerDialog); its library is not served here and is known only by the name the
// caller uses. It keeps the given space around every item.
package com.d.a;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class a_2 extends RecyclerView.ItemDecoration {

    private final int space;

    public a_2(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = space / 2;
        outRect.set(half, half, half, half);
    }
}
