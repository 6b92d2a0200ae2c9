package com.garvefen;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app as its configuration file describes it: its screens, the first of them the home screen,
 * and the screen that is current.
 */
public class BT_app {

	public ArrayList<BT_item> screens = new ArrayList<BT_item>();
	private BT_device rootDevice = new BT_device();
	private BT_item currentScreenData = null;

	/** Loads the screens from the configuration in the app's assets. */
	public BT_app(Context context, String configFileName) throws Exception {
		BT_debugger.showIt("BT_app: loading the configuration from \"" + configFileName + "\"");
		String configData;
		try(InputStream in = context.getAssets().open(configFileName)){
			configData = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// getJSONArray throws when BT_screens is absent, so the constructor fails rather than
		// giving an app with no screens.
		JSONArray screensArray = new JSONObject(configData).getJSONArray("BT_screens");
		for(int i = 0; i < screensArray.length(); i++){
			JSONObject screenObject = screensArray.getJSONObject(i);
			BT_item screen = new BT_item();
			// Absent fields become empty strings, so the lookups below can call equals without a
			// null check.
			screen.setItemId(screenObject.optString("itemId", ""));
			screen.setItemType(screenObject.optString("itemType", ""));
			screen.setItemNickname(screenObject.optString("itemNickname", ""));
			screen.setJsonObject(screenObject);
			this.screens.add(screen);
		}
	}

	public BT_device getRootDevice(){return this.rootDevice;}
	public BT_item getCurrentScreenData(){return this.currentScreenData;}
	public void setCurrentScreenData(BT_item screenData){this.currentScreenData = screenData;}

	/** The screen with this itemId, or null when no screen has it. */
	public BT_item getScreenDataByItemId(String itemId){
		// When two screens share an itemId, the first in configuration order wins.
		for(BT_item screen : this.screens){
			if(screen.getItemId().equals(itemId)){
				return screen;
			}
		}
		return null;
	}

	/** The screen with this nickname, or null when no screen has it. */
	public BT_item getScreenDataByItemNickname(String itemNickname){
		// When two screens share a nickname, the first in configuration order wins.
		for(BT_item screen : this.screens){
			if(screen.getItemNickname().equals(itemNickname)){
				return screen;
			}
		}
		return null;
	}
}
