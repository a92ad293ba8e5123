/*
 * Handles a chosen folder: it becomes the list activity's search folder, is shown in a long toast
 * and is saved under the searchfolder preference, and then the loader restarts.
 */
package com.evlevio.videorotatetrial;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

class DirectoryChosenHandler implements FolderSelectionCallback{

	  final VideoListActivity activity;

	  DirectoryChosenHandler(VideoListActivity activity) 
	  {this.activity=activity;
	  }
	@Override
	public void onFolderChosen(String path) {
		
		activity.searchFolder=path;
		Context context = activity;

	       CharSequence text = "Chosen directory: "+path;
	       int duration = Toast.LENGTH_LONG;

	       Toast toast = Toast.makeText(context, text, duration);
	       toast.show();
	       
	       // The default preferences come from the application context, so the saved folder does
	       // not depend on this activity.
	       SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("searchfolder",path);
			// commit writes synchronously, so the preference is stored before startLoader runs.
			editor.commit();
			activity.startLoader();
	}

}
