/*
 * Gives every screen fragment the same start and the same tools. onCreate copies rootApp's current
 * screen into screenData, so whoever shows a fragment must set that screen first, as
 * loadScreenObject and the host activity do. Only one progress dialog is tracked at a time, in
 * progressDialog, and alerts carry just an OK button that closes them.
 */
package com.garvefen;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * The base of every screen: it shows the current screen of rootApp, alerts and progress, and
 * opens other screens.
 */
public class BT_fragment extends Fragment {

	public String fragmentName = "";
	public BT_item screenData = null;
	public String screenItemId = "";
	ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.screenData = apps4ems_appDelegate.rootApp.getCurrentScreenData();
		this.screenItemId = this.screenData.getItemId();
		this.fragmentName = this.getClass().getSimpleName();
		BT_debugger.showIt(this.fragmentName + ":onCreate");
		this.setHasOptionsMenu(true);
	}

	public void showAlert(String title, String message){
		BT_debugger.showIt(this.fragmentName + ":showAlert \"" + title + "\" \"" + message + "\"");
		new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
			.setPositiveButton(android.R.string.ok, null).show();
	}

	public void showProgress(String title, String message){
		BT_debugger.showIt(this.fragmentName + ":showProgress");
		// Closing any earlier dialog first keeps a single one tracked; replacing the field alone
		// would leave the old dialog open with no way to dismiss it.
		this.hideProgress();
		this.progressDialog = ProgressDialog.show(getActivity(), title, message, true);
	}

	public void hideProgress(){
		BT_debugger.showIt(this.fragmentName + ":hideProgress");
		if(this.progressDialog != null){
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}

	/** Makes the screen current and shows the fragment class that its itemType names, on the back stack. */
	public void loadScreenObject(BT_item menuItem, BT_item screen){
		BT_debugger.showIt(this.fragmentName + ":loadScreenObject itemId: \"" + screen.getItemId() + "\" itemType: \"" + screen.getItemType() + "\"");
		Fragment fragment;
		try{
			fragment = (Fragment) Class.forName("com.garvefen." + screen.getItemType()).newInstance();
		}catch(Exception e){
			BT_debugger.showIt(this.fragmentName + ":loadScreenObject no screen class for itemType \"" + screen.getItemType() + "\": " + e.toString());
			return;
		}
		// Set only once the class is found, so a bad itemType leaves the current screen unchanged.
		// The commit runs after this line, so the new fragment's onCreate sees this screen.
		apps4ems_appDelegate.rootApp.setCurrentScreenData(screen);
		getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).addToBackStack(null).commit();
	}
}
