package com.garvefen;

import org.json.JSONObject;

/**
 * One item of the configuration: a screen or a row, with its JSON. Each item gets the next index
 * as it is made, which the list uses as the row id.
 */
public class BT_item {

	/**
	 * This counter is shared by every item and never reset, so indexes keep growing across
	 * configuration loads.
	 */
	private static int itemCount = 0;

	private final int itemIndex;
	private String itemId = "";
	private String itemType = "";
	private String itemNickname = "";
	/**
	 * Starts as an empty object, so getJsonObject returns null only after setJsonObject(null).
	 */
	private JSONObject jsonObject = new JSONObject();

	public BT_item(){
		this.itemIndex = itemCount++;
	}

	public int getItemIndex(){return this.itemIndex;}
	public String getItemId(){return this.itemId;}
	public void setItemId(String itemId){this.itemId = itemId;}
	public String getItemType(){return this.itemType;}
	public void setItemType(String itemType){this.itemType = itemType;}
	public String getItemNickname(){return this.itemNickname;}
	public void setItemNickname(String itemNickname){this.itemNickname = itemNickname;}
	public JSONObject getJsonObject(){return this.jsonObject;}
	public void setJsonObject(JSONObject jsonObject){this.jsonObject = jsonObject;}
}
