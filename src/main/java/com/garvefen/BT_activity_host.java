/*
 * Opens the home screen: it marks the configuration's first screen as current, then builds the
 * fragment class that screen's itemType names and adds it to the container. The fragment's
 * onCreate reads that current screen back, so the screen must be set before the commit.
 */
package com.garvefen;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/**
 * The launcher: it makes the configuration's first screen current and shows it.
 */
public class BT_activity_host extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		BT_debugger.showIt("BT_activity_host:onCreate");
		setContentView(R.layout.bt_activity_host);
		BT_item homeScreen = apps4ems_appDelegate.rootApp.screens.get(0);
		apps4ems_appDelegate.rootApp.setCurrentScreenData(homeScreen);
		try{
			Fragment fragment = (Fragment) Class.forName("com.garvefen." + homeScreen.getItemType()).newInstance();
			// Added without a back stack entry, so back on the home screen finishes the activity
			// instead of popping.
			getFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
		}catch(Exception e){
			BT_debugger.showIt("BT_activity_host:onCreate no screen class for itemType \"" + homeScreen.getItemType() + "\": " + e.toString());
		}
	}
}
