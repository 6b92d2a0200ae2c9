package com.garvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class JS_rowImageMenuTest {

	static JSONObject screenJson(int index){
		return apps4ems_appDelegate.rootApp.screens.get(index).getJsonObject();
	}

	static JS_rowImageMenu start(){
		return AppStart.screen(AppStart.launch().get());
	}

	static List<String> rowIds(JS_rowImageMenu screen){
		List<String> ids = new ArrayList<String>();
		for(int i = 0; i < screen.myListView.getCount(); i++){
			ids.add(((BT_item) screen.myListView.getAdapter().getItem(i)).getItemId());
		}
		return ids;
	}

	static Drawable rowImage(JS_rowImageMenu screen, int position){
		ListView list = screen.myListView;
		return ((ImageView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.iconView)).getDrawable();
	}

	/** The colour of a drawable's first pixel: each placeholder is one solid colour. */
	static int colour(Drawable drawable){
		return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
	}

	@Test
	public void startShowsTheHomeScreenFromTheConfiguration(){
		JS_rowImageMenu screen = start();
		assertEquals("home", screen.screenData.getItemId());
		assertEquals(View.VISIBLE, screen.headerImageView.getVisibility());
		assertEquals(Color.rgb(20, 130, 70), colour(screen.headerImageView.getDrawable()));
		assertEquals(Arrays.asList("rowById", "rowByNickname", "rowInline", "rowNone", "rowNotConnected"), rowIds(screen));
		assertEquals(Color.rgb(200, 40, 40), colour(rowImage(screen, 0)));
		assertEquals(Color.rgb(130, 60, 170), colour(rowImage(screen, 4)));
		assertEquals(Color.WHITE, ((ColorDrawable) screen.myListView.getBackground()).getColor());
		assertEquals(Color.parseColor("#CCCCCC"), ((ColorDrawable) screen.myListView.getDivider()).getColor());
		assertEquals(BT_viewUtilities.convertToPixels(80), screen.listRowHeight);
	}

	@Test
	@Config(qualifiers = "large")
	public void largeDeviceTakesTheLargeRowHeight(){
		assertEquals(BT_viewUtilities.convertToPixels(100), start().listRowHeight);
	}

	@Test
	public void headerWithoutNameOrURLIsTheBundledDefault(){
		screenJson(0).remove("imageFileName");
		JS_rowImageMenu screen = start();
		assertEquals(View.VISIBLE, screen.headerImageView.getVisibility());
		assertEquals(Color.rgb(30, 90, 200), colour(screen.headerImageView.getDrawable()));
	}

	@Test
	public void emptyOrMissingStyleValuesTakeTheirDefaults() throws Exception {
		screenJson(0).put("rowLayoutType", "").put("listRowHeightSmallDevice", "").remove("listRowBackgroundColor");
		JS_rowImageMenu screen = start();
		assertEquals(5, screen.myListView.getCount());
		assertTrue(rowImage(screen, 0) != null);
		assertEquals(BT_viewUtilities.convertToPixels(45), screen.listRowHeight);
		assertEquals("#FFFFFF", screen.listBackgroundColor);
	}

	@Test
	public void onlyAndroidAndBothItemsAreShown() throws Exception {
		JSONArray items = new JSONArray();
		for(String platform : new String[]{"android", "BOTH", "iOS", null}){
			JSONObject item = new JSONObject().put("itemId", "row_" + platform);
			if(platform != null){
				item.put("platform", platform);
			}
			items.put(item);
		}
		screenJson(0).put("childItems", items);
		assertEquals(Arrays.asList("row_android", "row_BOTH", "row_null"), rowIds(start()));
	}
}
