package com.garvefen;

import android.graphics.Color;

/**
 * Turns the configuration's colour strings into colour ints.
 */
public class BT_color {

	/** "#RRGGBB" (or "#AARRGGBB") to a colour int. */
	public static int getColorFromHexString(String hexString){
		// Color.parseColor throws IllegalArgumentException for a malformed or unknown string.
		return Color.parseColor(hexString);
	}
}
