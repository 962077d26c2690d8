/*
 * Single-method callback that receives the chosen color as an int.
 */
package com.lanbera.lib.androidmaterialcolorpickerdialog;

public interface ColorPickerCallback { 
	public void onColorChosen(int color);
}
