package com.garvefen;

import android.util.Log;

/**
 * Writes the app's debug lines to the Android log.
 */
public class BT_debugger {

	/**
	 * Every line goes out at info level under the tag BT_debugger.
	 */
	public static void showIt(String theMessage){
		Log.i("BT_debugger", theMessage);
	}
}
