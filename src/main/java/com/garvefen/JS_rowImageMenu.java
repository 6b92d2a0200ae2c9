/*
 * Builds a list screen from a JSON screen configuration: a header image above a ListView of child
 * items. onCreateView reads style values, sets up the list and adapter, and loads the header from
 * a bundled file, the cache or a background download. onStart then fills the list from one of
 * three sources: the cached data file, a download, or the screen's own childItems array.
 * parseScreenData turns the JSON into BT_item rows, keeping only rows meant for Android, and
 * attaches a tap listener that opens the connected screen. The two worker threads write their
 * results into the shared fields JSONData and myHeaderImageDrawable, then post an empty message to
 * a Handler that uses the result; onCreateView must run before onStart because onStart relies on
 * saveAsFileName and dataURL set there.
 */
package com.garvefen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as its own list's scroll listener; both scroll callbacks only log or do
 * nothing.
 */
public class JS_rowImageMenu extends BT_fragment implements AbsListView.OnScrollListener{

	/**
	 * Set at the end of onCreateView; onResume restores the tapped row only after this is true.
	 */
	public boolean didCreate = false;
	/**
	 * Becomes true once parseScreenData finds a childItems array, even when platform filtering
	 * leaves no rows.
	 */
	public boolean didLoadData = false;

	/**
	 * Always null; the adapter returns it from getItem for a position equal to the list size.
	 */
	public static final BT_item tmpItem = null;
	public DownloadScreenDataWorker downloadScreenDataWorker;
	public DownloadHeaderImageWorker downloadHeaderImageWorker;
	public Drawable myHeaderImageDrawable=null;

	/**
	 * Written by DownloadScreenDataWorker on its own thread and read by downloadScreenDataHandler
	 * after the message arrives; an empty string means the download returned nothing.
	 */
	public String JSONData = "";
	/**
	 * Backing list the adapter reads on every call; parseScreenData clears and refills it.
	 */
	public ArrayList<BT_item> childItems = null;
	public ChildItemAdapter childItemAdapter;

	public ListView myListView=null;
	public ImageView headerImageView = null;
	/**
	 * Position of the last tapped row, -1 until a tap; onResume scrolls back to it.
	 */
	public int selectedIndex = -1;

	/**
	 * Cache file name for downloaded screen data, for example itemId "abc" gives
	 * "abc_screenData.txt".
	 */
	public String saveAsFileName = "";
	String dataURL="";

	String listBackgroundColor = "";
	String listDescriptionFontColor = "";
	String listRowSeparatorColor = "";
	int listRowHeight = 0;
	int listDescriptionFontSize = 0;
	String imageFileName = "";
	String imageURL = "";
	/**
	 * Only the value 3 makes getView inflate a row layout.
	 */
	int rowLayoutType = 0;    
	String hasImage = "YES";
	
	/** (non-Javadoc)
	 * @see BT_fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		BT_debugger.showIt(fragmentName + ":onCreateView JSON itemId: \"" + screenData.getItemId() + "\" itemType: \"" + screenData.getItemType() + "\" itemNickname: \"" + screenData.getItemNickname() + "\"");

		/* The fragmentView is  inflated from a layout resource file*/
		View fragmentView = inflater.inflate(R.layout.js_image_list_menu, container, false);

		this.childItems = new ArrayList<BT_item>();

		this.dataURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "dataURL", "");
		// The 15-character suffix keeps this name non-empty, so the length check in onStart passes
		// whenever this line has run.
		this.saveAsFileName = screenData.getItemId() + "_screenData.txt";
		// Without this delete, a file left from an earlier configuration would make onStart show
		// old downloaded rows instead of the configuration's own childItems.
		if(this.dataURL.length()<1){
			/* This screen is not configured with a data URL
			 * So delete any cached data from a previous download related to this filename
			 */
			BT_fileManager.deleteFile(saveAsFileName);
		}

		this.listBackgroundColor = BT_strings.getStyleValueForScreen(screenData, "listRowBackgroundColor", "#FFFFFF");
		this.listRowSeparatorColor = BT_strings.getStyleValueForScreen(screenData, "listRowSeparatorColor", "#FFFFFF");
		View listViewStart = fragmentView.findViewById(R.id.listViewStart);
		View listViewEnd = fragmentView.findViewById(R.id.listViewEnd);
		// The thin views above and below the list take the separator color, so the list edges
		// match the row dividers.
		listViewStart.setBackgroundColor(BT_color.getColorFromHexString(this.listRowSeparatorColor));
		listViewEnd.setBackgroundColor(BT_color.getColorFromHexString(this.listRowSeparatorColor));

		// Integer.parseInt throws NumberFormatException if the style value is not a whole number.
		// The default is "3", the one layout type that getView inflates.
		this.rowLayoutType=Integer.parseInt(BT_strings.getStyleValueForScreen(screenData, "rowLayoutType", "3"));

		/*
		 * Get the user's device type so you can load device-specific formatting
		 */
		if(apps4ems_appDelegate.rootApp.getRootDevice().getIsLargeDevice()){
			// The large-device branch reads no font size, so listDescriptionFontSize stays 0 there
			// and its pixel conversion below is skipped.
			this.listRowHeight = Integer.parseInt(BT_strings.getStyleValueForScreen(screenData, "listRowHeightLargeDevice", "35"));
			this.imageFileName = BT_strings.getStyleValueForScreen(screenData, "imageFileName", "");
			this.imageURL = BT_strings.getStyleValueForScreen(screenData, "imageURL", ""); 
		}else{
			this.listRowHeight = Integer.parseInt(BT_strings.getStyleValueForScreen(screenData, "listRowHeightSmallDevice", "45"));
			this.listDescriptionFontSize = Integer.parseInt(BT_strings.getStyleValueForScreen(screenData, "listDescriptionFontSizeSmallDevice", "18"));
			this.imageFileName = BT_strings.getStyleValueForScreen(screenData, "imageFileName", "");
			this.imageURL = BT_strings.getStyleValueForScreen(screenData, "imageURL", ""); 

		}

		/* Convert the row height to pixel size */
		if(this.listRowHeight>0){
			this.listRowHeight = BT_viewUtilities.convertToPixels(this.listRowHeight);
		}
		if(this.listDescriptionFontSize>0){
			this.listDescriptionFontSize = BT_viewUtilities.convertToPixels(this.listDescriptionFontSize);
		}

		this.myListView=fragmentView.findViewById(R.id.listView);
		this.myListView.setOnScrollListener(this);
		this.myListView.setVerticalScrollBarEnabled(false);
		this.myListView.setHorizontalScrollBarEnabled(false);
		this.myListView.setFastScrollEnabled(false);
		this.myListView.setSmoothScrollbarEnabled(false);
		// The adapter reads childItems directly, so rows refilled later appear once
		// parseScreenData sets the adapter again.
		childItemAdapter = new ChildItemAdapter();  
		this.myListView.setAdapter(childItemAdapter); 

		if(this.listBackgroundColor.length()>0){
			// The cache color hint uses the same color as the background, so rows drawn while
			// scrolling match the list.
			this.myListView.setCacheColorHint(BT_color.getColorFromHexString(this.listBackgroundColor));
			this.myListView.setBackgroundColor(BT_color.getColorFromHexString(this.listBackgroundColor));
		}
		if(this.listRowSeparatorColor.length()>0){
			ColorDrawable myDrawable = new ColorDrawable(BT_color.getColorFromHexString(this.listRowSeparatorColor));
			this.myListView.setDivider(myDrawable);
			// Each divider is one pixel high, in the separator color.
			this.myListView.setDividerHeight(1);
		}

		// With neither a file name nor a URL, the bundled file "wb_abstractblue.png" is used, so
		// the header always has an image to look for.
		if(this.imageFileName.length()<1 && this.imageURL.length()<1){
			this.imageFileName = "wb_abstractblue.png";
		}
		LinearLayout header = fragmentView.findViewById(R.id.headerImageContainer);
		header.setBackgroundColor(Color.parseColor("#EFEFEF"));
		this.headerImageView = fragmentView.findViewById(R.id.headerImageView);
		if(this.headerImageView!=null){
			this.headerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Stays hidden until setHeaderDrawable shows it and fades it in.
			this.headerImageView.setVisibility(View.INVISIBLE);
			// A file name wins over a URL; the check is length>1, so a one-character name falls
			// through to the URL test.
			if(this.imageFileName.length()>1){
				BT_debugger.showIt(this.fragmentName + ": header image exists in resources folder: \"" + this.imageFileName +"\"");
				this.myHeaderImageDrawable = BT_fileManager.getDrawableByName(this.imageFileName);
				if(this.myHeaderImageDrawable!=null){
					this.setHeaderDrawable(this.myHeaderImageDrawable);
				}
			}else if(imageURL.length()>1){
				
				// The cache name is derived from the URL, so a later visit with the same URL finds
				// the cached file instead of downloading again.
				String saveAs = BT_strings.getSaveAsFileNameFromURL(this.imageURL);
				BT_debugger.showIt(this.fragmentName + ": checking cache for header image: \"" + saveAs +"\"");

				if(BT_fileManager.doesCachedFileExist(saveAs)){
					BT_debugger.showIt(this.fragmentName + ": header image exists in the cache: \"" + saveAs +"\"");
					this.myHeaderImageDrawable = BT_fileManager.getDrawableFromCache(saveAs);
					if(this.myHeaderImageDrawable!=null){
						this.setHeaderDrawable(this.myHeaderImageDrawable);	
					}
				}else{
					BT_debugger.showIt(this.fragmentName + ": header image does not exist in the cache, downloading from: \"" + this.imageURL +"\" then saving as: "+ saveAs +"\"");
					// The download runs off the main thread; the image arrives through
					// myHeaderImageDrawable and downloadHeaderImageHandler.
					this.downloadHeaderImageWorker = new DownloadHeaderImageWorker();
					this.downloadHeaderImageWorker.setDownloadURL(this.imageURL);
					this.downloadHeaderImageWorker.setSaveAsFileName(saveAs);
					this.downloadHeaderImageWorker.setThreadRunning(true);
					this.downloadHeaderImageWorker.start();
				}
			}

		}else{
			header.setVisibility(View.GONE);
			this.headerImageView.setVisibility(View.GONE);
		}
		
		this.didCreate = true;

		return fragmentView;
	}

	@Override
	public void onStart() {
		BT_debugger.showIt(this.fragmentName + ":onStart");
		super.onStart();

		if(this.childItemAdapter==null){this.childItemAdapter=new ChildItemAdapter();}

		// Source order: the cached data file first, then a download when there is a data URL, else
		// the childItems in the screen's own JSON. A cache file can only exist alongside a data
		// URL, since onCreateView deletes it otherwise.
		if(this.saveAsFileName.length()>1){
			if(BT_fileManager.doesCachedFileExist(this.saveAsFileName)){
				BT_debugger.showIt(this.fragmentName + ":onStart using cached screen data");
				this.parseScreenData(BT_fileManager.readTextFileFromCache(this.saveAsFileName));
			}else{

				if(this.dataURL.length()>1){
					BT_debugger.showIt(this.fragmentName + ":onStart downloading screen data from URL");
					// refreshScreenData shows a progress indicator; parseScreenData hides it once
					// the handler passes it the downloaded data.
					this.refreshScreenData();
				}else{
					BT_debugger.showIt(this.fragmentName + ":onStart using data from app's configuration file");
					// An empty string tells parseScreenData to read childItems from screenData
					// instead of parsing text.
					this.parseScreenData("");
				}
			}
		}
	}/** End of onStart **/


	@Override
	public void onResume() {
		super.onResume();
		BT_debugger.showIt(this.fragmentName + ":onResume");

		// Restores the list position only after the view exists, data has loaded and a row has
		// been tapped.
		if(didCreate){
			if((this.didLoadData) && (this.selectedIndex>-1) ){

				if(this.myListView!=null){

					if(this.myListView.getAdapter().getCount()>=this.selectedIndex){

						this.myListView.requestFocusFromTouch();
						this.myListView.setSelection(this.selectedIndex);
						// The tapped row goes to the top of the list, or as far up as the list scrolls.
						this.myListView.setSelectionFromTop(this.selectedIndex, 0);
						
					}
				}
			}
		}

	}



	@Override
	public void onPause() {
		super.onPause();
		BT_debugger.showIt(this.fragmentName + ":onPause");
	}


	@Override
	public void onStop() {
		super.onStop();
		BT_debugger.showIt(this.fragmentName + ":onStop");

		// This clears each worker's flag and does not wait for it: run() never reads threadRunning,
		// so a download goes on and its handler shows the result on the main thread.
		if(this.downloadHeaderImageWorker!=null){
			this.downloadHeaderImageWorker.setThreadRunning(false);
		}
		
		if(this.downloadScreenDataWorker!=null){
			this.downloadScreenDataWorker.setThreadRunning(false);
		}

	}/**End of onStop **/

	@Override
	public void onDestroy() {
		super.onDestroy();
		BT_debugger.showIt(this.fragmentName + ":onDestroy");
	}

	
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		BT_debugger.showIt(this.fragmentName + ":onScrollStateChanged");
		// Both branches only log the scroll state; nothing else depends on flinging.
		if(scrollState!=SCROLL_STATE_FLING){
			BT_debugger.showIt(this.fragmentName + ":onScrollStateChanged NOT flinging");
			
		}else{
			BT_debugger.showIt(this.fragmentName + ":onScrollStateChanged IS flinging");
			
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}
	
	
	
	/**
	 * An empty argument makes this read childItems from the screen's configuration; any other text
	 * is parsed as a JSON object. A child with no "platform" key counts as "Android"; one with
	 * "Android" or "both" in any case is kept, and one with "iOS" is dropped.
	 */
	public void parseScreenData(String JSONDataStr){
		BT_debugger.showIt(this.fragmentName + ":parseScreenData " + JSONDataStr) ;
		try{
			BT_debugger.showIt("parsing1");

			// Clearing first keeps a refresh from adding the same rows twice.
			this.childItems.clear();
			JSONArray childItemsArray = null;
			if(JSONDataStr.length()<1){
				if(this.screenData.getJsonObject().has("childItems")){
					BT_debugger.showIt("parsing2");
					 childItemsArray = this.screenData.getJsonObject().getJSONArray("childItems");
				}
			}else{
				JSONObject object = new JSONObject(JSONDataStr);
				if(object.has("childItems")){
					BT_debugger.showIt("parsing3");
					childItemsArray = object.getJSONArray("childItems");
				}
			}
			if(childItemsArray!=null){

				
				for(int i=0; i<childItemsArray.length(); i++) {
					BT_debugger.showIt("parsing4-"+ i);
					JSONObject child = childItemsArray.getJSONObject(i);
					BT_item item = new BT_item();

					// A missing itemId or itemType leaves that BT_item field unset.
					if(child.has("itemId")){
						item.setItemId(child.getString("itemId"));
					}
					if(child.has("itemType")){
						item.setItemType(child.getString("itemType"));
					}

					// The whole child object is kept, so the tap listener and getView can read
					// keys such as loadScreenWithItemId and iconURL later.
					item.setJsonObject(child);

					/* Check the item's platform restriction to see if it should be shown on this platform */
					String platform = "Android";
					if(child.has("platform")){
						platform = child.getString("platform");
					}

					if(platform.equalsIgnoreCase("Android") || platform.equalsIgnoreCase("both")){
						this.childItems.add(item);
					}
				}/**Ends Loop **/
				BT_debugger.showIt("parsing5");
				// Set even when the array is empty or every child was filtered out.
				this.didLoadData = true;
			}else{
				BT_debugger.showIt(this.fragmentName + ":parseScreenData NO CHILD ITEMS?");

			}

		} catch (Exception e) {
			
			// An exception partway through the loop leaves the rows added so far in childItems.
			BT_debugger.showIt(this.fragmentName + ":parseScreenData EXCEPTION "+ e.toString());
			// Downloaded or cached data that does not parse is dropped, so the next start downloads it again.
			if(JSONDataStr.length()>0){
				BT_fileManager.deleteFile(this.saveAsFileName);
				showAlert(getString(R.string.errorTitle), getString(R.string.errorDownloadingData));
			}
		}

		// The code from here on runs after success or failure, so the tap listener and adapter are
		// always set and progress is always hidden.
		BT_debugger.showIt("parsing6");

		/*
		 * Respond to taps in the list
		 * This does the following...
		 * Checks for "loadScreenWithItemId"
		 * Checks for "loadScreenWithNickname" 
		 * Attempts to load the screen from the nested JSON object.
		 */

		AdapterView.OnItemClickListener myItemClickListener = new AdapterView.OnItemClickListener() {

			// The target screen is chosen in order: loadScreenWithItemId, then
			// loadScreenWithNickname, then a nested loadScreenObject. An itemId of "none" in any
			// case makes the tap do nothing, with no alert.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BT_debugger.showIt("parsing7");
				// Stored before the target is resolved, so onResume returns to this row even when
				// no screen opens.
				selectedIndex = position;
				String loadScreenWithItemId = "";
				String loadScreenWithNickname = "";
				BT_item myItem = childItems.get(position);
				loadScreenWithItemId = BT_strings.getJsonPropertyValue(myItem.getJsonObject(), "loadScreenWithItemId", "");
				loadScreenWithNickname = BT_strings.getJsonPropertyValue(myItem.getJsonObject(), "loadScreenWithNickname", "");
				if(loadScreenWithItemId.equalsIgnoreCase("none")){
					return;
				}

				BT_item loadItem = null;
				// An id needs at least two characters; a one-character id falls through to the
				// nickname check.
				if(loadScreenWithItemId.length()>1 && !loadScreenWithItemId.equalsIgnoreCase("none")){
					BT_debugger.showIt(fragmentName + ":handleItemTap loads screen with itemId: \"" + loadScreenWithItemId + "\"");
					loadItem = apps4ems_appDelegate.rootApp.getScreenDataByItemId(loadScreenWithItemId);

				}else if(loadScreenWithNickname.length()>1){
					BT_debugger.showIt(fragmentName + ":handleItemTap loads screen with nickname: \"" + loadScreenWithNickname+"\"");
					loadItem = apps4ems_appDelegate.rootApp.getScreenDataByItemNickname(loadScreenWithNickname);
				}else{
					/*
					 * Check the item for a nested JSON object that defines and loads the 
					 * screen that is connected to this menu
					 */
					try{
						JSONObject myJsonObject = myItem.getJsonObject();
						if(myJsonObject.has("loadScreenObject")){
							BT_debugger.showIt(fragmentName + ":handleItemTap button loads screen object configured with JSON object.");

							JSONObject loadScreenObject = myJsonObject.getJSONObject("loadScreenObject");
							// This item is built straight from the nested object rather than
							// looked up among the app's screens.
							loadItem = new BT_item();
							if(loadScreenObject.has("itemId")){
								loadItem.setItemId(loadScreenObject.getString("itemId"));
							}
							if(loadScreenObject.has("itemNickname")){
								loadItem.setItemNickname(loadScreenObject.getString("itemNickname"));
							}
							if(loadScreenObject.has("itemType")){
								loadItem.setItemType(loadScreenObject.getString("itemType"));
							}
							if(myJsonObject.has("loadScreenObject")){
								loadItem.setJsonObject(loadScreenObject);
							}
						}else{
							loadItem = null;
						}
					}catch(Exception e){
						BT_debugger.showIt(fragmentName + ":handleItemTap EXCEPTION reading screen-object for item: " + e.toString());
					}
				}


				/*
				 * See if I should load a sub-screen or data item 
				 */
				if(loadItem != null){
					loadScreenObject(null, loadItem);

				}else{
					// Reached when no source produced a target, including when the nested object
					// is absent or failed to read.
					BT_debugger.showIt(fragmentName + ":handleItemTap ERROR. No screen is connected to this item?");
					showAlert(apps4ems_appDelegate.getApplication().getString(R.string.errorTitle), apps4ems_appDelegate.getApplication().getString(R.string.errorNoScreenConnected));
				}

			}};

			BT_debugger.showIt("parsing8");
			this.myListView.setOnItemClickListener(myItemClickListener);

			BT_debugger.showIt("parsing9");
			// Setting the adapter again makes the list rebuild its rows from the refilled
			// childItems.
			this.myListView.setAdapter(childItemAdapter);
			this.myListView.invalidate();

			BT_debugger.showIt("ending parse screen data, going on to set header drawable");
			hideProgress();
	}/** End of parseScreenData    **/


	/**
	 * Makes the header visible, then fades it from fully transparent to opaque over 1500 ms. It is
	 * called from onCreateView for bundled or cached images and from downloadHeaderImageHandler
	 * after a download.
	 */
	public void setHeaderDrawable(Drawable headerDrawable){
		BT_debugger.showIt(this.fragmentName + ":setHeaderDrawble");
		this.headerImageView.setVisibility(View.VISIBLE);
		try{
			this.headerImageView.setImageDrawable(headerDrawable);
			this.headerImageView.invalidate();
		}catch(Exception e){
			BT_debugger.showIt(this.fragmentName + ":setHeaderDrawble EXCEPTION " + e.toString());
		}
		
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
	    anim.setDuration(1500);
	    
	    this.headerImageView.startAnimation(anim);


	}
	
	/*
	 * Creates a new worker thread to download new screen data when the user presses
	 * the "refresh" button
	 */
	public void refreshScreenData(){
		BT_debugger.showIt(this.fragmentName + ":refreshScreenData");
		showProgress(null, null);
		if(this.dataURL.length()>1){
			// Each call starts a new worker and replaces the reference that onStop clears.
			this.downloadScreenDataWorker = new DownloadScreenDataWorker();
			this.downloadScreenDataWorker.setDownloadURL(this.dataURL);
			this.downloadScreenDataWorker.setSaveAsFileName(this.saveAsFileName);
			this.downloadScreenDataWorker.setThreadRunning(true);
			this.downloadScreenDataWorker.start();

		}else{
			BT_debugger.showIt(this.fragmentName + ":refreshScreenData NO DATA URL for this screen? Not downloading.");
		}
	}

	/**
	 * Created with no Looper, so it runs on the looper of the thread that built the fragment. An
	 * empty JSONData hides progress and shows an error; otherwise parseScreenData parses the data
	 * and hides progress itself.
	 */
	Handler downloadScreenDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(JSONData.length()<1){
				hideProgress();
				showAlert(getString(R.string.errorTitle), getString(R.string.errorDownloadingData));
			}else{
				parseScreenData(JSONData);
			}
		}
	};

	/*
	 * Handles the creation of the ACTION BAR dropdown
	 * @param menu Menu
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		BT_debugger.showIt(this.fragmentName + ":onCreateOptionsMenu JSON itemId: \"" + this.screenItemId + "\"");
		// The refresh button appears only when the data URL has more than one character; its id 1
		// is matched in onOptionsItemSelected.
		if(this.dataURL.length()>1){
			MenuItem item = menu.add(Menu.NONE, 1 , 0, getString(R.string.refreshScreenData));
			item.setIcon(BT_fileManager.getDrawableByName("bt_refresh.png"));
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/*
	 * Handles taps on the ACTION BAR buttons
	 * @param item Selected menu item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		BT_debugger.showIt(this.fragmentName + ":onOptionsItemSelected JSON itemId: \"" + this.screenItemId + "\" Selected Item's Id: "+ item.getItemId());
		switch (item.getItemId()) {
		// Id 1 is the refresh item added in onCreateOptionsMenu.
		case 1:

			this.refreshScreenData();

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}	
	/**
	 * Downloads the screen's JSON text on its own thread, then hands it to
	 * downloadScreenDataHandler through the shared JSONData field.
	 */
	public class DownloadScreenDataWorker extends Thread {

		boolean threadRunning = false;
		String downloadURL="";
		String saveAsFileName="";

		void setThreadRunning(boolean yn){this.threadRunning = yn;}
		void setDownloadURL(String urlStr){this.downloadURL=urlStr;}
		void setSaveAsFileName(String filenameStr){this.saveAsFileName=filenameStr;}


		public void run() {

			/*
			 * Register the passing screen data record before downloading anything
			 */
			apps4ems_appDelegate.rootApp.setCurrentScreenData(screenData);

			// The download URL comes from the fragment's dataURL after mergeBTVariablesInString
			// has filled in any variables.
			String actualURL = BT_strings.mergeBTVariablesInString(dataURL);

			BT_debugger.showIt(fragmentName + ": downloading screen data from " + actualURL);
			BT_downloader downloader = new BT_downloader(actualURL);
			downloader.setSaveAsFileName(this.saveAsFileName);
			JSONData = downloader.downloadTextData();

			this.setThreadRunning(false);
			// The message carries no data; the handler reads the JSONData field set just above.
			downloadScreenDataHandler.sendMessage(downloadScreenDataHandler.obtainMessage());

		}
	}


	@SuppressLint("HandlerLeak")
	Handler downloadHeaderImageHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A failed download is only logged, and the header image stays invisible.
			if(myHeaderImageDrawable==null){
				BT_debugger.showIt(fragmentName + ":downloadHeaderImageHandler myHeaderDrawable is null");
			}else{
				setHeaderDrawable(myHeaderImageDrawable);
			}
		}
	};

	/**
	 * Downloads the header image on its own thread into myHeaderImageDrawable, then posts to
	 * downloadHeaderImageHandler to show it.
	 */
	public class DownloadHeaderImageWorker extends Thread {

		boolean threadRunning = false;
		String downloadURL="";
		String saveAsFileName="";

		void setThreadRunning(boolean yn){this.threadRunning = yn;}
		void setDownloadURL(String urlStr){this.downloadURL=urlStr;}
		void setSaveAsFileName(String filenameStr){this.saveAsFileName=filenameStr;}

		public void run() {

			/*
			 * Register the passing screen data record before downloading anything
			 */
			apps4ems_appDelegate.rootApp.setCurrentScreenData(screenData);

			String actualURL = BT_strings.mergeBTVariablesInString(imageURL);

			BT_debugger.showIt(fragmentName + ": downloading image from " + actualURL);
			BT_downloader downloader = new BT_downloader(actualURL);
			downloader.setSaveAsFileName(this.saveAsFileName);
			myHeaderImageDrawable = downloader.downloadDrawable();

			this.setThreadRunning(false);
			// The message carries no data; the handler reads myHeaderImageDrawable.
			downloadHeaderImageHandler.sendMessage(downloadHeaderImageHandler.obtainMessage());

		}
	}

	
	
	/**
	 *       Adapter that builds a row view for each child item.
	 **/
	private class ChildItemAdapter extends BaseAdapter {
		/**
		 * Overwritten on every getView call, so it refers to the icon of the most recently built
		 * row.
		 */
		ImageView iconView = null;

		@Override
		public int getCount() {
			return (childItems.size());
		}

		@Override
		public Object getItem(int position) {
			// A position equal to the size is one past the last row; it gives the null tmpItem
			// here and -1 from getItemId.
			if(position ==childItems.size()){
				return tmpItem;
			}else{
				return childItems.get(position);
			}

		}

		@Override
		public long getItemId(int position) {
			if(position ==childItems.size()){
				return -1;
			}else{
				return childItems.get(position).getItemIndex();
			}

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			/*
			 * Get the button's object for this row
			 */
			BT_item myObject = childItems.get(position);
			/*
			 * Setup temp variables
			 */

			View myRow = null;

			// convertView is not reused; each call inflates a new row, and only layout type 3
			// inflates one at all.
			if(rowLayoutType==3){
				BT_debugger.showIt(fragmentName + ": TitleIcon selected");
				LayoutInflater inflater = (LayoutInflater)apps4ems_appDelegate.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				myRow = inflater.inflate(R.layout.js_image_list_row, parent, false);
				this.iconView = myRow.findViewById(R.id.iconView);
			}

			// The tag holds the row's BT_item.
			myRow.setTag(myObject);
			if(listBackgroundColor.length()>0){
				myRow.setBackgroundColor(BT_color.getColorFromHexString(listBackgroundColor));
			}
			
			// Set when BT_imageLoader fills the icon, so the null drawable below does not replace
			// the loaded image.
			boolean asyncLoad = false;
			/* Load icon image from an URL? */
			String iconName = BT_strings.getJsonPropertyValue(myObject.getJsonObject(), "iconName", "");
			String iconURL = BT_strings.getJsonPropertyValue(myObject.getJsonObject(), "iconURL", "");
			Drawable imgDrawable = null;
			// iconName wins over iconURL; with neither, imgDrawable stays null and the icon is
			// cleared below.
			if(iconName.length()>0){
				imgDrawable = BT_fileManager.getDrawableByName(iconName);
			}else if(iconURL.length()>0){
				if(this.iconView!=null){
					/* Download the icon image in a separate worker thread */
					BT_imageLoader.loadImage(getActivity(), myObject, iconView, iconURL);
					asyncLoad = true;
				}
			}
			if(this.iconView!=null && !asyncLoad){
				this.iconView.setImageDrawable(imgDrawable);
			}

			return myRow;
		}

	}


}
/** END CODE **/
