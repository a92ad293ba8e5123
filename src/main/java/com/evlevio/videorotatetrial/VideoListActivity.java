/*
 * Lists the external MediaStore videos whose file path lies under a chosen search folder, loaded
 * through a support-library CursorLoader with id 1. onCreate reads the folder from the default
 * preferences, binds an adapter that has no cursor yet and starts loader 1. onCreateLoader shows a
 * progress dialog. onLoadFinished swaps the cursor into the adapter, switches between the list and
 * the empty-state layout, and hides the dialog. startLoader restarts the same loader so that it
 * queries the current searchFolder again. The options menu opens the about dialog, a folder
 * picker, a feedback chooser, a store page or another activity.
 */
package com.evlevio.videorotatetrial;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

public class VideoListActivity extends android.support.v4.app.FragmentActivity 
implements android.support.v4.app.LoaderManager.LoaderCallbacks {
	/**
	 * Columns requested for each video row; every cursor handed to the adapter has exactly these
	 * columns in this order.
	 */
	static final String[] PROJECTION = new String[] {
        MediaStore.Video.VideoColumns._ID,
        MediaStore.Video.VideoColumns.DATA,
        MediaStore.Video.VideoColumns.DISPLAY_NAME,
        MediaStore.Video.VideoColumns.DURATION,
        MediaStore.Video.VideoColumns.DATE_TAKEN,
        MediaStore.Video.VideoColumns.SIZE,
        MediaStore.Video.VideoColumns.RESOLUTION
    };
	private ListView listVideos;
	private ProgressDialog progressDialog;
    private VideoCursorAdapter videoAdapter;
    private LinearLayout noVideosLayout;
    /**
     * Absolute folder whose descendants are listed; onCreate replaces the empty default from
     * preferences, and onCreateLoader builds the LIKE argument from it.
     */
    String searchFolder = "";
    private boolean loaded=false;
	
    /**
     * The dialog is created lazily and reused, so repeated show calls never stack a second dialog;
     * hiding when nothing is showing does nothing.
     */
    private void showProgress(Boolean show){
    	if (progressDialog==null)
    		progressDialog = new ProgressDialog(this);
    	if (show) {
    		if (!progressDialog.isShowing()){
    			progressDialog.setMessage(getString(R.string.please_wait));
    			progressDialog.show();
    		}
    	}
    	else{
    		if (progressDialog.isShowing())
    			progressDialog.cancel();
    	}
    }
    private void showAboutDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.about_title)
            .setIcon(R.drawable.icon)
            .setMessage(R.string.about)
            .setNeutralButton("OK",
            		new FirstDialogClickListener(this));
        builder.show();
    }
    /**
     * onCreate calls this unconditionally, so the dialog appears again whenever the activity is
     * recreated.
     */
    private void showTrialDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.about_title)
            .setIcon(R.drawable.icon)
            .setMessage(R.string.trialtext)
            .setNeutralButton("OK",
            		new SecondDialogClickListener(this));
        builder.show();
    }
    // Loader callback: creates the cursor loader for videos under the search folder
    @Override
    public android.support.v4.content.Loader onCreateLoader(int i, Bundle bundle) {
    	Log.v("videolist","onCreateLoader");
    	showProgress(true);
    	// The selection matches DATA LIKE searchFolder + "/%". For "/sdcard/Movies" it matches
    	// "/sdcard/Movies/a.mp4" and files in deeper subfolders, but not
    	// "/sdcard/MoviesOld/x.mp4". Rows come sorted by display name, ascending.
    	return new android.support.v4.content.CursorLoader(this, 
    			MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                PROJECTION,
                MediaStore.Video.Media.DATA + " like ? ",
                new String[] {searchFolder+"/%"},
                MediaStore.Video.Media.DISPLAY_NAME + " ASC");      
    }

    // Loader callback: the loader was reset
    @Override
    public void onLoaderReset(android.support.v4.content.Loader cursorLoader) {
		Log.v("videolist","onLoaderREset");
    	// The adapter's cursor is dropped when the loader resets, so the list stops reading the
    	// old data. The null check covers a reset that arrives before onCreate assigns the
    	// adapter.
    	if (videoAdapter!=null)
    		videoAdapter.changeCursor(null);
    	showProgress(false);
    	
    }

    /**
     * Typed overload reached through the Object callback below. Only loader id 1 is handled; any
     * other id falls through without hiding the progress dialog.
     */
    public void onLoadFinished(android.support.v4.content.Loader cursorLoader, Cursor cursor) {
    	Log.v("videolist","in onloadfinished");
        switch (cursorLoader.getId()) {
            case 1:
            	Log.v("videolist","in onloadfinished 1");
            	if (cursor != null) {
            		videoAdapter.changeCursor(cursor);
            		// The count is read after the swap, so it reflects the new cursor; zero rows
            		// hides the list and shows the empty-state layout instead.
            		int count = videoAdapter.getCount();
            		Log.v("videolist","getcount="+count);
            		if (count==0) {
            			listVideos.setVisibility(View.GONE);
            			noVideosLayout.setVisibility(View.VISIBLE);
            		} else {
            			listVideos.setVisibility(View.VISIBLE);
            			noVideosLayout.setVisibility(View.GONE);
            		}
            	}
            	else Log.v("videolist","cursor null");
            	showProgress(false);
                break;
        }

    }

    // Loader callback: the load has finished
    @Override
    public void onLoadFinished(android.support.v4.content.Loader cursorLoader, Object data) {
    	// The raw LoaderCallbacks interface delivers an Object, so this casts it and forwards to
    	// the Cursor overload.
    	onLoadFinished(cursorLoader, (Cursor) data);
    }

    public void startLoader() {
    	// restartLoader discards the current load for id 1 and calls onCreateLoader again, which
    	// picks up the current searchFolder; initLoader would keep reusing the old query.
    	getSupportLoaderManager().restartLoader(1, null, this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode){
    	case 30:
    		// For request code 30 the shared timestamp is stamped whatever the result; result
    		// codes 22 and 25 are only logged.
    		VideoRotateApplication.lastScanTime = System.currentTimeMillis();
    		if (resultCode==22)
    		    Log.v("videoListAct","onActivityResult -result ok");
    		if (resultCode==25)
    		    Log.v("videoListAct","onActivityResult -scan failed");
    		break;
    	}
    }
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        this.listVideos = (ListView) findViewById(R.id.listVideos);
        listVideos.setOnItemClickListener(itemClickListener);
        this.noVideosLayout = (LinearLayout) findViewById(R.id.no_videos_layout);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    searchFolder = prefs.getString("searchfolder", "none");
	    // A missing preference yields "none". Any stored path that contains "none", such as
	    // "/sdcard/none_clips", also falls back to the external storage root.
	    if (searchFolder.contains("none"))
	    	searchFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
	    Log.v("VIdeoList", "chodir="+searchFolder);
	   
	    showTrialDialog();
	    VideoRotateApplication.lastScanTime = System.currentTimeMillis();
	    
	    // The adapter starts without a cursor and is filled in onLoadFinished; it is built with
	    // the application context rather than the activity.
	    videoAdapter = new VideoCursorAdapter(this.getApplicationContext(),null);
        listVideos.setAdapter(videoAdapter);
        // After recreation, initLoader reuses the existing loader 1 and redelivers its last result
        // instead of querying again.
        getSupportLoaderManager().initLoader(1, null, this);
    }

	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	  // Inflate the menu; this adds items to the action bar if it is present.
	  getMenuInflater().inflate(R.menu.main, menu);
	  return true;
	 }
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        Log.v("onDestroy","ondestiy");
	    
	    }
		 @Override
		    public boolean onOptionsItemSelected(MenuItem item) {
		        switch (item.getItemId()) {
		            case R.id.menuAbout:
		            	showAboutDialog();
		                break;
		            case R.id.menuFolder:
		            	// The picker opens at the current searchFolder with folder creation
		            	// disabled, and the handler receives this activity.
		            	FolderPicker fp = new FolderPicker(this,
		    					new DirectoryChosenHandler(this));
		    			fp.setNewFolderEnabled(false);
		    			fp.open(searchFolder);
		                break;
		            case R.id.menuFeedbck:
		            	Intent i = new Intent(Intent.ACTION_SEND);
		                i.setType("application/octet-stream");
		                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@mail.example"});
		                i.putExtra(Intent.EXTRA_SUBJECT, "Fast Video Rotate Trial v2.0 Feedback");
		                startActivity(Intent.createChooser(i, "Send feedback"));
		                break;
		            case R.id.gopro:
		                Uri uri = Uri.parse("market://details?id=com.example.videorotate");
		                Intent it = new Intent(Intent.ACTION_VIEW,uri);
		                // When no installed app handles the market URI, ActivityNotFoundException
		                // is caught and a toast is shown instead.
		                try {
		                	startActivity(it);
		                	} catch (ActivityNotFoundException anf) {
		                		Toast.makeText(this, 
		                		"market application not found", Toast.LENGTH_LONG).show();
		                	}
		                break;
		            case R.id.otherapps:
		                Intent others = new Intent(this,otherappsActivity.class);
		                startActivity(others);
		                break;
		        }
		        // Returns true for every item id, including ids not matched above, so the event is
		        // always consumed here.
		        return true;
		    }
	 @Override
	    public void onPause() {
	        super.onPause();
	        
	    }
		@Override
		public void onResume() {
			super.onResume();
		}
		/**
		 * Built as a field initializer, so the listener already exists when onCreate attaches it
		 * to the list.
		 */
		private final AdapterView.OnItemClickListener itemClickListener = new VideoItemClickListener(this);
}
