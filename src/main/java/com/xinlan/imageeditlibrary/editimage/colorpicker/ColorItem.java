package com.xinlan.imageeditlibrary.editimage.colorpicker;

/**
 * Holds one palette color, its outlined-shape flag and its changeable selection state.
 */
class ColorItem {

    final int color;
    boolean bordered;
    boolean selected;

    ColorItem(int color, boolean bordered) {
        this.color = color;
        this.bordered = bordered;
    }
}
