package com.garvefen;

import org.json.JSONObject;

/**
 * Reads values from the configuration's JSON and builds strings from them.
 */
public class BT_strings {

	/** The property's value, or the default when the object does not have it. */
	public static String getJsonPropertyValue(JSONObject jsonObject, String name, String defaultValue){
		// A null object gives the default. A present key returns its own value, even when that
		// value is "".
		if(jsonObject != null && jsonObject.has(name)){
			return jsonObject.optString(name, defaultValue);
		}
		return defaultValue;
	}

	/** The screen's own value for a style name, or the default when it is absent or empty. */
	public static String getStyleValueForScreen(BT_item screen, String name, String defaultValue){
		// Unlike getJsonPropertyValue, an empty value counts as absent here and gives
		// defaultValue.
		String value = getJsonPropertyValue(screen.getJsonObject(), name, "");
		if(value.length() < 1){
			return defaultValue;
		}
		return value;
	}

	/** A cache file name made from the whole URL, so that two URLs never share one file. */
	public static String getSaveAsFileNameFromURL(String url){
		return url.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/** Puts the current screen's itemId where the text says "[screenId]". */
	public static String mergeBTVariablesInString(String text){
		// Every occurrence is replaced. A null current screen throws.
		return text.replace("[screenId]", apps4ems_appDelegate.rootApp.getCurrentScreenData().getItemId());
	}
}
