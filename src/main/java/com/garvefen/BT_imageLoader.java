/*
 * Fills an ImageView from a URL on a new thread. A file already cached under the URL's derived
 * name is decoded; otherwise the URL is downloaded into that file and read back. Only a non-null
 * image is posted to the main thread to be set on the view.
 */
package com.garvefen;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Loads a row's image off the main thread, from the cache or by downloading it, then shows it.
 */
public class BT_imageLoader {

	public static void loadImage(final Activity activity, final BT_item item, final ImageView imageView, final String url){
		BT_debugger.showIt("BT_imageLoader:loadImage for itemId \"" + item.getItemId() + "\" from " + url);
		// The thread name is what AppStart.settle looks for when it waits for downloads.
		new Thread("BT_imageLoader"){
			public void run(){
				String saveAs = BT_strings.getSaveAsFileNameFromURL(url);
				Drawable drawable = null;
				if(BT_fileManager.doesCachedFileExist(saveAs)){
					drawable = BT_fileManager.getDrawableFromCache(saveAs);
				}else{
					BT_downloader downloader = new BT_downloader(url);
					downloader.setSaveAsFileName(saveAs);
					drawable = downloader.downloadDrawable();
				}
				final Drawable image = drawable;
				if(image != null){
					activity.runOnUiThread(new Runnable(){
						public void run(){
							imageView.setImageDrawable(image);
						}
					});
				}
			}
		}.start();
	}
}
