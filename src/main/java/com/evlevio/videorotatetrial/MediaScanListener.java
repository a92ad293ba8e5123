/*
 * Waits for the media scan of the rotated file. The constructor sets scanFailed and posts the
 * refresh with a five-second delay as a fallback.
 */
package com.evlevio.videorotatetrial;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
	RotateVideoTask rotateTask;
ListRefreshRunnable refreshTask;
public 	MediaScanListener(RotateVideoTask rotateTask,ListRefreshRunnable refreshTask)
	{this.rotateTask=rotateTask;
	this.refreshTask=refreshTask;
	rotateTask.host.scanFailed=true;
	long updatetime=5000;
	
	rotateTask.handler.postDelayed(refreshTask, updatetime);
	}
	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Only a scan of the rotated path counts. It cancels the delayed post, queues the refresh
		// at once and clears scanFailed.
		if(path.equals(rotateTask.rotatedPath))
		{
			rotateTask.handler.removeCallbacks(refreshTask);
			rotateTask.handler.post(refreshTask);
			rotateTask.host.scanFailed=false;
			
		}
	}

}
