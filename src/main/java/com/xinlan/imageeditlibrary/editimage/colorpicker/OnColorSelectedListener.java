/*
 * Receives the color int picked in ColorPickerDialog.
 */
package com.xinlan.imageeditlibrary.editimage.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int color);
}
