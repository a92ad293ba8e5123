/*
 * Loads the MediaStore mini thumbnail for one list row off the main thread, then shows it on the
 * main thread. doInBackground takes a ThumbnailRequest, fetches the bitmap and scales it so that
 * its longer side is 240 pixels. Any exception or out-of-memory error gives null. onPostExecute
 * shows the bitmap, or a placeholder for null, but only if the row still holds the position it had
 * when it asked.
 */
package com.evlevio.videorotatetrial;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

class ThumbnailLoader extends AsyncTask
{
	private VideoRowHolder holder;
	private Bitmap thumbnail;
	private Long videoId;
	private int position;


	final VideoCursorAdapter adapter;
	ThumbnailLoader(VideoCursorAdapter adapter)
	{this.adapter=adapter;				

	}

	protected void showThumbnail(Bitmap result) {
		super.onPostExecute(result);
		if (holder.position == position) { // the row may have been recycled for another item
			            if (result == null) {
			            	holder.thumbnail.setImageResource(R.drawable.thumbnail_unavailable);
			            }
			            else{
			                holder.thumbnail.setImageBitmap(result);
			            }
			        }
		
	}
	protected Bitmap loadThumbnail(ThumbnailRequest... params) {
		holder = params[0].holder;
		videoId = params[0].videoId;
		// The row's position when it asked. showThumbnail compares it again later.
		position = params[0].position;
		Log.v("in async"," pos1="+holder.position);
        
        ContentResolver resolver = VideoRotateApplication.getAppContext().getContentResolver();
        Bitmap trimmedThumbnail = null;
        try {
            trimmedThumbnail = MediaStore.Video.Thumbnails.getThumbnail(
                resolver, videoId,MediaStore.Video.Thumbnails.MINI_KIND, null);        
            // A null thumbnail skips scaling and is returned as it is. showThumbnail then sets the
            // placeholder image.
            if (trimmedThumbnail != null) {
            	int w = trimmedThumbnail.getWidth();
                int h = trimmedThumbnail.getHeight();

                float scaleTo=240;
                float scaleFactor;
                // Scaling uses the longer side. For example, a 320 x 480 thumbnail gets 240/480 =
                // 0.5 and becomes 160 x 240, so its aspect ratio holds.
                if(w<h){
                	scaleFactor=scaleTo/h; //in portrait width will be smaller
                }
                else{scaleFactor=scaleTo/w;//in landscape width will be larger
                }
                
                // create a matrix for the manipulation
                Matrix matrix = new Matrix();
                // resize the bit map
                matrix.postScale(scaleFactor, scaleFactor);
                try{
                trimmedThumbnail = Bitmap.createBitmap(trimmedThumbnail, 0, 0, w, h, matrix,
                        true);//may cause out of memory exception in devices with less memory
                }
                catch (OutOfMemoryError e){
                	 Log.e("Listdata", "Out of memory error ");
                	 trimmedThumbnail=null;
                }
			
            }
        }
        catch (Exception ex) {
        	Log.e("Listdata", "Exception ");
            trimmedThumbnail = null;
        }
        thumbnail = trimmedThumbnail;
        return trimmedThumbnail;
			    
	}
	
	 
	
	@Override
	protected Object doInBackground(Object... params) 
	{
	    // Only the first parameter is read, so execute must be given a ThumbnailRequest.
	    return loadThumbnail((ThumbnailRequest) params[0]);
	}
	    
	    @Override
	    protected void onPostExecute(Object result)
	    { 
	    	
	       showThumbnail((Bitmap)result);
	       
	    }
	}
