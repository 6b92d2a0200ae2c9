package com.garvefen;

import android.content.res.Configuration;

/**
 * The device the app runs on.
 */
public class BT_device {

	/** True when the screen's size class is large or larger. */
	public boolean getIsLargeDevice(){
		// The mask keeps only the size class, so large and xlarge both count.
		int size = apps4ems_appDelegate.getApplication().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
