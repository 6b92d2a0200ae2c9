package com.garvefen;

import android.app.Application;

/**
 * The app's Application: it builds rootApp from the configuration when the app starts.
 */
public class apps4ems_appDelegate extends Application {

	public static BT_app rootApp = null;
	private static apps4ems_appDelegate theApplication = null;

	public static apps4ems_appDelegate getApplication(){
		return theApplication;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		BT_debugger.showIt("apps4ems_appDelegate:onCreate");
		// Set first, so getApplication works for everything that runs after this point.
		theApplication = this;
		try{
			rootApp = new BT_app(this, "BT_config.json");
		}catch(Exception e){
			// A missing or malformed configuration stops the app at start instead of leaving
			// rootApp null.
			throw new RuntimeException("The configuration BT_config.json could not be read", e);
		}
	}
}
