/*
 * Drives the launched app from the command line and prints a text picture of the screen. launch
 * builds and starts the host activity, and apply turns one action into a click, a dialog dismissal
 * or a back-stack pop. describe reads the action bar, the menu, the list rows, the header image
 * and any open dialog. After launch and after each action, settle runs the main looper until the
 * download threads have ended, so the printed rows and images include what those threads
 * delivered.
 */
package com.garvefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric and prints what the screen shows, then applies each action of
 * -Dactions (comma separated: "tap N", "back", "refresh") and prints the screen after each.
 * Run it with: mvn -B -q test -Dtest=AppStart -Dactions="tap 0, back"
 * Its name does not end in Test, so a plain mvn test does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start(){
		ActivityController<BT_activity_host> app = launch();
		System.out.println("== start\n" + describe(app.get()));
		for(String action : System.getProperty("actions", "").split(",")){
			// Once a back has closed the app, the remaining actions are skipped.
			if(action.trim().length() > 0 && !app.get().isFinishing()){
				apply(app.get(), action.trim());
				System.out.println("== " + action.trim() + "\n" + describe(app.get()));
			}
		}
	}

	static ActivityController<BT_activity_host> launch(){
		ActivityController<BT_activity_host> app = Robolectric.buildActivity(BT_activity_host.class).setup();
		settle();
		return app;
	}

	/** Runs the main thread's queue until no download thread is left and nothing is queued. */
	static void settle(){
		// Gives up after ten seconds, so a download that never ends cannot hang the run.
		long end = System.currentTimeMillis() + 10000;
		while(System.currentTimeMillis() < end){
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			// Any live screen worker or BT_imageLoader thread may still post results to the main
			// thread, so the loop keeps idling until none is left and the queue is empty.
			for(Thread thread : Thread.getAllStackTraces().keySet()){
				busy |= thread instanceof JS_rowImageMenu.DownloadScreenDataWorker || thread instanceof JS_rowImageMenu.DownloadHeaderImageWorker || thread.getName().equals("BT_imageLoader");
			}
			if(!busy && shadowOf(Looper.getMainLooper()).isIdle()){
				return;
			}
			try{Thread.sleep(20);}catch(InterruptedException e){return;}
		}
	}

	static void apply(BT_activity_host activity, String action){
		// Read before the action, so back can close an open dialog instead of leaving the screen.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if(action.startsWith("tap ")){
			int position = Integer.parseInt(action.substring(4).trim());
			ListView list = screen(activity).myListView;
			// A null view is enough: the click reaches the list's listener with the row's position
			// and its adapter id.
			list.performItemClick(null, position, list.getAdapter().getItemId(position));
		}else if(action.equals("back") && dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}else if(action.equals("back") && !activity.getFragmentManager().popBackStackImmediate()){
			// Robolectric's onBackPressed only finishes, so the platform's fragment pop comes first.
			activity.onBackPressed();
		}else if(action.equals("back")){
		}else if(action.equals("refresh")){
			// Clicks the menu item with id 1, the item that DownloadsTest finds titled Refresh.
			shadowOf(activity).clickMenuItem(1);
		}else{
			throw new IllegalArgumentException("Unknown action \"" + action + "\": use tap N, back or refresh");
		}
		settle();
	}

	static JS_rowImageMenu screen(BT_activity_host activity){
		return (JS_rowImageMenu) activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	static String describe(BT_activity_host activity){
		if(activity.isFinishing()){
			return "the app has closed\n";
		}
		StringBuilder out = new StringBuilder();
		out.append("action bar: \"" + activity.getActionBar().getTitle() + "\" menu:");
		Menu menu = shadowOf(activity).getOptionsMenu();
		for(int i = 0; menu != null && i < menu.size(); i++){
			out.append(" [" + menu.getItem(i).getTitle() + (menu.getItem(i).getIcon() != null ? ", icon" : "") + "]");
		}
		JS_rowImageMenu screen = screen(activity);
		out.append("\nscreen: " + screen.screenData.getItemId() + " (" + screen.screenData.getItemNickname() + ")");
		out.append("\nheader image: " + (screen.headerImageView.getVisibility() == View.VISIBLE && screen.headerImageView.getDrawable() != null ? "shown" : "not shown"));
		ListView list = screen.myListView;
		out.append("\nrows: " + list.getCount() + ", first shown: " + list.getFirstVisiblePosition() + ", selected: " + list.getSelectedItemPosition());
		for(int i = 0; i < list.getCount(); i++){
			// Child views exist only for rows on screen, indexed from the first visible one: with
			// row 3 shown first, row 5 is child 2. Other rows give null and print as off screen.
			View row = list.getChildAt(i - list.getFirstVisiblePosition());
			String image = "off screen";
			if(row != null){
				image = ((ImageView) row.findViewById(R.id.iconView)).getDrawable() != null ? "image drawn" : "no image";
			}
			out.append("\n  row " + i + ": " + ((BT_item) list.getAdapter().getItem(i)).getItemId() + ", " + image);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if(dialog != null && dialog.isShowing()){
			// ProgressDialog extends AlertDialog, so it has to be tested before the AlertDialog
			// cast.
			if(dialog instanceof ProgressDialog){
				out.append("\nprogress shown");
			}else{
				out.append("\nalert: \"" + shadowOf((android.app.AlertDialog) dialog).getTitle() + "\" \"" + shadowOf((android.app.AlertDialog) dialog).getMessage() + "\"");
			}
		}
		return out.append("\n").toString();
	}
}
