package com.evlevio.videorotatetrial;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Waits for the media scanner to report the rotated file, and schedules a fallback list refresh in
 * case no report arrives.
 */
class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
	RotateVideoTask scanState;
ListRefreshRunnable refreshTask;
public 	MediaScanListener(RotateVideoTask scanState,ListRefreshRunnable refreshTask)
	{this.scanState=scanState;
	this.refreshTask=refreshTask;
	scanState.host.scanFailed=true;
	long updatetime=5000;
	
	// After 5000 ms the refresh runs even if onScanCompleted never fires.
	scanState.handler.postDelayed(refreshTask, updatetime);
	}
	@Override
	public void onScanCompleted(String path, Uri uri) {
		if(path.equals(scanState.rotatedPath))
		{
			// Drops the pending fallback so the refresh runs once, straight away.
			scanState.handler.removeCallbacks(refreshTask);
			scanState.handler.post(refreshTask);
			scanState.host.scanFailed=false;
			
		}
	}

}
