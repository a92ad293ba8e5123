/*
 * Runs once a rotated video is ready. It copies the task's rotation into the host, reloads the
 * video from the rotated path, hides progress and pushes fresh details into the details list. Any
 * exception hides progress and finishes the host.
 */
package com.evlevio.videorotatetrial;

import android.util.Log;
import android.widget.ListView;

class ListRefreshRunnable implements Runnable{
	RotateVideoTask rotateTask;
	public ListRefreshRunnable(RotateVideoTask rotateTask)
	{
		this.rotateTask=rotateTask;
	}
	@Override
	public void run() {
		try{
			Log.v("updatethread", "started");
		rotateTask.host.rotation=rotateTask.rotation;
		rotateTask.host.setThumbnailBackground(R.drawable.appwidget_gr_bg_selected);
		// The header and title are refreshed only when the rotated file loads. The details list is
		// refreshed either way.
		if(rotateTask.host.loadVideo(rotateTask.rotatedPath))
		{        rotateTask.host.loadHeader();
				rotateTask.host.setTitle(rotateTask.host.videoName);
		
		}		
		
		rotateTask.host.showProgress(false);
		ListView listDetails = (ListView) rotateTask.host.findViewById(R.id.listDetails);
		DetailsAdapter adapter = (DetailsAdapter)listDetails.getAdapter();
		adapter.items=rotateTask.host.videoInfo.getDetails();
		adapter.notifyDataSetChanged();
		rotateTask.host.showToast("Completed. " );
		}catch(Exception e){
			e.printStackTrace();
			rotateTask.host.showProgress(false);	
			rotateTask.host.finish();
		}
	}

}
