package com.garvefen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Files in the app's own cache folder, and the drawables bundled with the app.
 */
public class BT_fileManager {

	/**
	 * Every name resolves inside the app's cache directory. The file need not exist.
	 */
	static File getCachedFile(String fileName){
		return new File(apps4ems_appDelegate.getApplication().getCacheDir(), fileName);
	}

	public static void deleteFile(String fileName){
		BT_debugger.showIt("BT_fileManager:deleteFile \"" + fileName + "\"");
		// The result of delete is ignored, so deleting a missing file does nothing.
		getCachedFile(fileName).delete();
	}

	public static boolean doesCachedFileExist(String fileName){
		return getCachedFile(fileName).exists();
	}

	/** The file's text, or "" when it cannot be read. */
	public static String readTextFileFromCache(String fileName){
		BT_debugger.showIt("BT_fileManager:readTextFileFromCache \"" + fileName + "\"");
		try{
			// A missing file gives "", the same as an unreadable one.
			return new String(Files.readAllBytes(getCachedFile(fileName).toPath()), StandardCharsets.UTF_8);
		}catch(Exception e){
			BT_debugger.showIt("BT_fileManager:readTextFileFromCache EXCEPTION " + e.toString());
			return "";
		}
	}

	/** The cached image, or null when it is missing or no image. */
	public static Drawable getDrawableFromCache(String fileName){
		BT_debugger.showIt("BT_fileManager:getDrawableFromCache \"" + fileName + "\"");
		// decodeFile returns null for a missing or undecodable file, and that null is passed on.
		Bitmap bitmap = BitmapFactory.decodeFile(getCachedFile(fileName).getPath());
		if(bitmap == null){
			return null;
		}
		return new BitmapDrawable(apps4ems_appDelegate.getApplication().getResources(), bitmap);
	}

	/** "x.png" gives the bundled drawable x, or null when the app has none by that name. */
	public static Drawable getDrawableByName(String fileName){
		BT_debugger.showIt("BT_fileManager:getDrawableByName \"" + fileName + "\"");
		Context context = apps4ems_appDelegate.getApplication();
		// Only the last extension is stripped: "icon.png" looks up icon, and a name with no dot is
		// used as it is.
		int resourceId = context.getResources().getIdentifier(fileName.replaceFirst("\\.[^.]*$", ""), "drawable", context.getPackageName());
		// getIdentifier returns 0 when no drawable has that name.
		if(resourceId == 0){
			return null;
		}
		return context.getDrawable(resourceId);
	}
}
