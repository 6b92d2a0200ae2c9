/*
 * Tests the row menu screen against the configuration in the app's assets. Helpers launch the app
 * through AppStart, edit the loaded screens' JSON before launch, and read back row ids, row and
 * header images (by the colour of their first pixel) and the open alert. The tests cover default
 * styling, the large-device row height, defaults for empty or missing style values, the platform
 * filter, opening screens by itemId, nickname or inline object, back navigation, and rows that
 * open nothing or show the no-screen alert.
 */
package com.garvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JS_rowImageMenuTest {

	static JSONObject screenJson(int index){
		// Returns the loaded object itself, so changes made before a launch reach the screen that
		// launch shows.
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
		// Only rows with a child view on screen can be read; the child index counts from the first
		// visible row.
		return ((ImageView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.iconView)).getDrawable();
	}

	/** The colour of a drawable's first pixel: each placeholder is one solid colour. */
	static int colour(Drawable drawable){
		// Throws ClassCastException for any drawable that is not a BitmapDrawable.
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
		// Without a size qualifier the rows take 80dp, and convertToPixels applies the same
		// density the screen used.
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
		// BT_strings.getStyleValueForScreen treats an empty string as absent, so rowLayoutType and
		// listRowHeightSmallDevice fall back just like the removed background colour: 45dp rows
		// and #FFFFFF.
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
		// The null entry makes an item without a platform, and "row_" + null gives its id
		// row_null. Of the four items only iOS is dropped, and BOTH in capitals is kept.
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

	/** The open alert's title and message, or null when none is open. */
	static String alert(){
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if(dialog == null || !dialog.isShowing()){
			return null;
		}
		// Title and message are joined by ": ", so "Error: No screen..." means the title is Error.
		return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	@Test
	public void tapOpensTheScreenByItemIdNicknameOrInlineObject(){
		BT_activity_host app = AppStart.launch().get();
		AppStart.apply(app, "tap 0");
		// Row 0 opens its screen by itemId, and that screen's own two rows are listed.
		assertEquals(Arrays.asList("secondRow1", "secondRow2"), rowIds(AppStart.screen(app)));
		AppStart.apply(app, "back");
		AppStart.apply(app, "tap 1");
		assertEquals("second", AppStart.screen(app).screenData.getItemId());
		AppStart.apply(app, "back");
		AppStart.apply(app, "tap 2");
		assertEquals("Inline screen", AppStart.screen(app).screenData.getItemNickname());
		assertEquals(Arrays.asList("inlineRow"), rowIds(AppStart.screen(app)));
		assertNull(alert());
	}

	@Test
	public void backShowsTheListAtTheTappedRowThenLeavesTheApp(){
		BT_activity_host app = AppStart.launch().get();
		AppStart.apply(app, "tap 1");
		AppStart.apply(app, "back");
		JS_rowImageMenu screen = AppStart.screen(app);
		assertEquals("home", screen.screenData.getItemId());
		assertEquals(5, screen.myListView.getCount());
		// After back, the home list has its five rows again with row 1, the tapped one, selected.
		// The second back finds the back stack empty and closes the app.
		assertEquals(1, screen.myListView.getSelectedItemPosition());
		AppStart.apply(app, "back");
		assertTrue(app.isFinishing());
	}

	@Test
	public void noneDoesNothing(){
		BT_activity_host app = AppStart.launch().get();
		JS_rowImageMenu home = AppStart.screen(app);
		AppStart.apply(app, "tap 3");
		// The same fragment instance and an empty back stack show that the rowNone row loads
		// nothing.
		assertTrue(home == AppStart.screen(app));
		assertEquals(0, app.getFragmentManager().getBackStackEntryCount());
		assertNull(alert());
	}

	@Test
	public void rowWithNoScreenShowsTheNoScreenAlert() throws Exception {
		JSONArray items = screenJson(0).getJSONArray("childItems");
		items.getJSONObject(0).put("loadScreenWithItemId", "noSuchId");
		items.getJSONObject(1).put("loadScreenWithNickname", "noSuchNickname");
		BT_activity_host app = AppStart.launch().get();
		// Row 4 is not connected to any screen; rows 0 and 1 were pointed at an itemId and a
		// nickname that no screen has.
		for(String tap : new String[]{"tap 0", "tap 1", "tap 4"}){
			AppStart.apply(app, tap);
			assertEquals("Error: No screen is connected to this item.", alert());
			assertEquals("home", AppStart.screen(app).screenData.getItemId());
			// Back here only closes the alert, because AppStart.apply dismisses an open dialog
			// before popping, so the app stays open.
			AppStart.apply(app, "back");
			assertFalse(app.isFinishing());
		}
	}
}
