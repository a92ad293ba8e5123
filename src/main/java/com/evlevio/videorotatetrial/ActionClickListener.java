/*
 * Dialog button handler that asks the video activity to delete its current video; the clicked
 * button id is ignored.
 */
package com.evlevio.videorotatetrial;

import android.content.DialogInterface;

class ActionClickListener implements DialogInterface.OnClickListener {
	final VideoRotateActivity activity;

	ActionClickListener(VideoRotateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.deleteVideo();
	}

}
