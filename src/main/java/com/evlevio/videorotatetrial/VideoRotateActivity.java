/*
 * Shows one video chosen by its path. It finds the video's MediaStore row and thumbnail, parses
 * its MP4 header to read the current rotation, and lets the user step through 0/90/180/270
 * previews, play the file or delete it. onCreate runs loadVideo and then loadHeader; only when
 * both succeed does it wire the click listeners and draw the first preview, and either failure
 * shows a toast and finishes. The listener and handler objects each receive this activity and work
 * on its package-visible and public fields. The activity ends with result 21 after a delete, or
 * 25, 22 or 0 on back press depending on scanFailed and resultOk.
 */
package com.evlevio.videorotatetrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.LinkedHashMap;

public class VideoRotateActivity extends Activity {
    public Context context;
    public String videoPath;
    public String videoName;
    public Long videoId;
    Mp4Parser videoInfo;
    String videoTrack;
    DetailsAdapter detailsAdapter;
    int selectedRotation,initialRotation,rotation;
    boolean resultOk=false;
    public boolean scanFailed=false;
    private boolean loading=false;
    ProgressDialog progressDialog;
    boolean copyCanceled=false;
    Bitmap thumbnail=null;
    ProgressDialog waitDialog=null;
    public boolean finished=false;
    /**
     * Indexed by rotation step, that is degrees / 90.
     */
    private static String[] rotationLabels=new String[] 
        	{">>>0°",">>90°",">180°",">270°"};
    
    private void finishWithResult(int result){
        Intent intent = new Intent();
        setResult(result, intent); 
        finish();
    }
    /**
     * Removes the MediaStore video row, then the thumbnail rows of that video, then the file
     * itself, and closes with result 21.
     */
    final void deleteVideo() {
        // The path comes from the parsed header, so this requires loadHeader to have succeeded.
        // The MediaStore row goes first, then the thumbnail rows keyed by the same id, then the
        // file; the activity finishes with 21 whatever each delete returns.
        String filePath = this.videoInfo.path;
        long vid= this.videoId;
        ContentResolver cr = context.getContentResolver();
        File file = new File(filePath);
        cr.delete(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
            MediaStore.Video.Media._ID+" = ? ",
        new String[] {Long.toString(vid)});
        cr.delete(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Thumbnails.VIDEO_ID +" = ? ",
            new String[] {Long.toString(vid)});
        file.delete();
        this.finishWithResult(21);
    }
    /**
     * Created while the activity is constructed on the main thread, so its messages are handled on
     * the main thread.
     */
    Handler handler = new RotateProgressHandler(this);
    void showRotation(int level) {
        int angle,angle0;
        if (thumbnail == null){
        	thumbnail = BitmapFactory.decodeResource(getResources(), 
        	R.drawable.thumbnail_unavailable);
        }
        Bitmap rotatedBitmap = null;
            android.graphics.Matrix m = new android.graphics.Matrix();    
            float mWidth = thumbnail.getWidth();
            float mHeight = thumbnail.getHeight();
            angle0 = -this.initialRotation;
            // The preview angle is level*90 minus initialRotation, wrapped into 0..359. With
            // initialRotation 90, level 0 gives -90 and then 270, and level 3 gives 180.
            angle = angle0 +level*90;
            if (angle < 0) angle += 360;
                m.postRotate(angle);
                int resid=R.drawable.appwidget_bg;
                // The selected background marks the level whose angle equals the current rotation
                // value.
                if (this.rotation == level*90)
                    resid=R.drawable.appwidget_gr_bg_selected;
                try {
                	rotatedBitmap = Bitmap.createBitmap(thumbnail, 0, 0, (int)mWidth, (int)mHeight,m, true);
                } 
                catch(OutOfMemoryError outMemoryError) { 
                	Log.e("Vrotate","Out of memory error ");
                	rotatedBitmap = null;
                }
        ImageView iv = (ImageView) findViewById(R.id.rotateThumbnail);
        if (rotatedBitmap != null)
            iv.setImageBitmap(rotatedBitmap);
        else
        	iv.setImageResource(R.drawable.thumbnail_unavailable);
        iv.setBackgroundResource(resid);
        TextView tv = (TextView) findViewById(R.id.rotate_label);
        tv.setText(rotationLabels[level]);    
        // The tag carries the previewed angle in degrees, so other code can read the selection
        // from the view.
        iv.setTag(Integer.valueOf(90*level));
    }
    final void confirmDelete(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_video_title)
            .setIcon(R.drawable.icon)
            .setMessage(R.string.delete_video)
            .setCancelable(true)
            .setNegativeButton("No", null)
            .setNeutralButton("Yes",
            		new ActionClickListener(this));
        builder.show();
    }
    /**
     * The first allowed video is remembered in the "TrialVideo" preference, which defaults to
     * "trial". A name that contains the stored base passes. Once a real base is stored, any other
     * name is refused. On the first call the base is stored without its extension and without a
     * trailing "_fvr<digits>": "clip_fvr2.mp4" becomes "clip", so "clip.mp4" and "clip_fvr3.mp4"
     * pass later. A marker file under external storage then refuses a second first call; failure
     * to create the folder or the file returns true.
     */
    public Boolean checkTrialLimit(){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	String _videoName = this.videoName;
    	String vName = prefs.getString("TrialVideo", "trial");
    	Boolean ok=true;
    	if (_videoName.contains(vName)){
    		// do nothing
    	}
    	else if (!vName.equals("trial")){
    		ok=false;
    		this.showToast("Trial version allows orientation changes on one video file only");
    	}
    	else if (vName.equals("trial")){
    		String vn = _videoName;
    		int idot = vn.lastIndexOf(".");
			String extension = vn.substring(idot);
			vn = vn.substring(0, vn.length() - extension.length());
			vn = vn.replaceAll("\\_fvr[0-9]+$", "");
			prefs.edit().putString("TrialVideo", vn).commit();
    		String sdpath=Environment.getExternalStorageDirectory()
    	    		.getAbsolutePath();
    		File sd = new File(sdpath+"/videorotate");
    		if (!sd.exists())
    			try {
    			sd.mkdirs();
    			} catch (Exception e){
    				return true;
    			}
    		File fn = new File(sd+"/videoname.txt");
    		if (fn.exists()){
    			this.showToast("Trial version allows orientation changes on one video file only");
    			ok=false;
    		} else {
    			try{
    				fn.createNewFile();
    			} catch (Exception e){
    				return true;
    			}
    			
    		}
    	}
    	return ok;
    }
    Boolean loadVideo(String videoPath) {
    	try{
    		// Any failure of the MediaStore lookup makes loadVideo return false, which onCreate
    		// treats as a missing path.
    		this.videoId = this.queryVideoId(videoPath);
    	}
    	catch (Exception e){
    		e.printStackTrace();
    		return false;
    	}
    	this.videoPath=videoPath;
    	// The video name is the text after the last "/", for example "a.mp4" from
    	// "/sdcard/Movies/a.mp4".
    	this.videoName = videoPath.substring(videoPath
    			.lastIndexOf("/")+1);
		// Uses the process-wide context stored by VideoRotateApplication in its onCreate.
		ContentResolver mCr = VideoRotateApplication.getAppContext().getContentResolver();
		try{
			Bitmap tb = MediaStore.Video.Thumbnails.getThumbnail(
			    mCr
			    ,videoId
			    ,MediaStore.Images.Thumbnails.MINI_KIND
			    ,null);
	    	if (tb!=null){
	    		float width = tb.getWidth();    
	    		float height = tb.getHeight();
	    		// The thumbnail is scaled so that its longer side becomes 240 px: 320x240 gives
	    		// scale 0.75 and 240x180, while 96x160 gives scale 1.5 and 144x240.
	    		float scale = 240 / width;
	    		
	    		if (width < height)
	    			scale = 240 / height;
	    
	    		Matrix mat = new Matrix();
	    		mat.postScale(scale, scale);
	    		// A thumbnail is only stored while the field is still null, which is why onCreate
	    		// clears it before calling loadVideo.
	    		if (thumbnail==null)
	    			thumbnail = Bitmap.createBitmap(tb, 0, 0, (int)width, (int)height, mat, true);
	    	}
	    	else
	    		thumbnail=null;
		}
		catch (Exception e){
			thumbnail=null;
		}
    	return true;
    }
    void setThumbnailBackground(int res_id){
    	ImageView iv = (ImageView) findViewById(R.id.rotateThumbnail);
    	iv.setBackgroundResource(res_id);
    }
    public void showProgress(Boolean show){
    	if (show){
    		// The dialog is created only when it is first shown, and the hide branch checks for
    		// null.
    		if (progressDialog==null)
    		progressDialog = new ProgressDialog(this);
    		if (!progressDialog.isShowing()){
    			progressDialog.setMessage(getString(R.string.please_wait));
    			progressDialog.show();
    		}
    	}
    	else {
    		if (progressDialog!=null && progressDialog.isShowing())
    			progressDialog.cancel();       			
    	}
    }
    public long queryVideoId(String videoPath) throws Exception {
                // managedQuery ties the cursor to the activity's lifecycle. The _ID of the first
                // matching row is returned, and a null or empty cursor throws.
                Cursor cursor = this.managedQuery(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Video.Media._ID},
                    MediaStore.Video.Media.DATA+" = ? ",
                    new String[] {videoPath},
                    null);
                if (cursor==null || cursor.getCount() < 1 ) {
                    throw(new Exception("Error -Video not found"));
                }
                cursor.moveToPosition(0);
                return cursor.getLong(0);
    }
    void loadHeader() throws Exception {
                // Each step depends on the one before: the track id is needed to read the track
                // fields, and the fields are needed for the rotation, where -1 marks failure.
                // Every failure throws, and onCreate handles them all alike.
                videoInfo = new Mp4Parser(this,videoPath);
                if (!videoInfo.parseFile())
                    throw( new Exception("ExceptionError2"));
                String track = videoInfo.findVideoTrack();
                if (track==null)
                    throw( new Exception("ExceptionError3"));
                videoTrack = track;
                LinkedHashMap trackFields = videoInfo.readTrackFields(videoTrack);
                if (trackFields==null)
                    throw( new Exception("ExceptionError4"));
                this.rotation = videoInfo.computeRotation(trackFields);
                if (rotation==-1)
                    throw( new Exception("ExceptionError5"));
    }
    public void showToast(String msg){
    	Context context = getApplicationContext();
    	int duration = Toast.LENGTH_LONG ;
    	Toast toast = Toast.makeText(context, msg, duration);
    	toast.show();
    	
    }
    @Override
    public void onBackPressed(){
    	// scanFailed takes priority over resultOk: result 25 first, then 22, and otherwise 0.
    	if (this.scanFailed)
    		this.finishWithResult(25);
    	else if (this.resultOk)
    		this.finishWithResult(22);
    	else
    		this.finishWithResult(0);
    }
    
    private final View.OnClickListener applyRotationClickListener = new ApplyRotationListener(this);
    private final View.OnClickListener rotateStepClickListener = new RotateStepListener(this);
    /**
     * One listener instance serves both the play button and the delete button.
     */
    private final View.OnClickListener playDeleteClickListener = new PlayDeleteClickListener(this);
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not stop onCreate from continuing, so this flag keeps the remaining steps
        // from running on a failed load.
        boolean loadError=false;
        setContentView(R.layout.video_rotate_activity);
        context = this;
        thumbnail = null;
	    videoPath = this.getIntent().getExtras().getString("listpath");
        if (!this.loadVideo(videoPath)) {
	    	this.showToast("Video path not found ");
			this.finish();
            loadError=true;
        }
        if (!loadError)
            try {
                this.loadHeader();
            }
            catch (Exception e){
	            this.showToast("Could not read video Header information ");
	            this.finish();
                loadError=true;
            }
        if (!loadError) {
            setTitle(this.videoName);
            findViewById(R.id.rotate_img).setOnClickListener(rotateStepClickListener);
            findViewById(R.id.execute_img).setOnClickListener(applyRotationClickListener);
            findViewById(R.id.buttonPlay).setOnClickListener(playDeleteClickListener);
            findViewById(R.id.buttonDelete).setOnClickListener(playDeleteClickListener);
            selectedRotation=this.rotation;
            this.initialRotation = this.rotation;
            // The parsed rotation sets both the selection and the baseline; for 270 the level is 3
            // and the preview angle becomes -270+270=0.
            showRotation(this.rotation/90);
            detailsAdapter = new DetailsAdapter(this);
            detailsAdapter.items=this.videoInfo.getDetails();
		    ((ListView) findViewById(R.id.listDetails))
		    .setAdapter(detailsAdapter);
        }
    }
   
}
