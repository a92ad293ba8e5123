package com.evlevio.videorotatetrial;

import android.util.Log;
import android.widget.ListView;

/**
 * Runs on the handler after a rotation. It copies the new rotation to the host, reloads the file
 * details and clears the busy state.
 */
class ListRefreshRunnable implements Runnable{
	RotateVideoTask scanState;
	public ListRefreshRunnable(RotateVideoTask scanState)
	{
		this.scanState=scanState;
	}
	@Override
	public void run() {
		try{
			Log.v("updatethread", "started");
		scanState.host.rotation=scanState.rotation;
		scanState.host.setThumbnailBackground(R.drawable.appwidget_gr_bg_selected);
		if(scanState.host.loadVideo(scanState.rotatedPath))
		{        scanState.host.loadHeader();
				scanState.host.setTitle(scanState.host.videoName);
		
		}		
		
		scanState.host.showProgress(false);
		ListView listView1 = (ListView) scanState.host.findViewById(R.id.listDetails);
		DetailsAdapter adapter = (DetailsAdapter)listView1.getAdapter();
		adapter.items=scanState.host.videoInfo.getDetails();
		adapter.notifyDataSetChanged();
		scanState.host.showToast("Completed. " );
		}catch(Exception e){
			e.printStackTrace();
			// Any failure still clears the busy state before the activity closes.
			scanState.host.showProgress(false);	
			scanState.host.finish();
		}
	}

}
