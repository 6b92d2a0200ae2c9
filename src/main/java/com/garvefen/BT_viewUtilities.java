package com.garvefen;

/**
 * Size helpers for views.
 */
public class BT_viewUtilities {

	/** Density-independent pixels to pixels, by the screen's density. */
	public static int convertToPixels(int dp){
		float density = apps4ems_appDelegate.getApplication().getResources().getDisplayMetrics().density;
		// Rounded to the nearest pixel: 45 dp at density 1.5 gives 68.
		return Math.round(dp * density);
	}
}
