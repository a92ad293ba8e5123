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
		scanState.host.setStatusIcon(R.drawable.appwidget_gr_bg_selected);
		if(scanState.host.loadRotated(scanState.rotatedPath))
		{        scanState.host.refreshDetails();
				scanState.host.setTitle(scanState.host.title);
		
		}		
		
		scanState.host.setBusy(false);
		ListView listView1 = (ListView) scanState.host.findViewById(R.id.listDetails);
		DetailsAdapter adapter = (DetailsAdapter)listView1.getAdapter();
		adapter.items=scanState.host.parser.getDetails();
		adapter.notifyDataSetChanged();
		scanState.host.showMessage("Completed. " );
		}catch(Exception e){
			// Any failure still clears the busy state before the activity closes.
			scanState.host.setBusy(false);	
			scanState.host.finish();
		}
	}

}
