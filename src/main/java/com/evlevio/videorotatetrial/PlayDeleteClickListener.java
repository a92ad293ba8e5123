/*
 * One handler serves both the Play and Delete buttons, choosing by view id.
 */
package com.evlevio.videorotatetrial;

import android.content.Intent;
import android.view.View;

class PlayDeleteClickListener implements View.OnClickListener {
	final VideoRotateActivity activity;

	PlayDeleteClickListener(VideoRotateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonDelete:
			// Delete only asks for confirmation here.
			activity.confirmDelete();
			break;
		case R.id.buttonPlay: {
			Intent i = new Intent(activity.getApplicationContext(),
					MediaPlayerActivity.class);
			i.putExtra("filename", activity.videoInfo.path);
			// The player receives the video path under "filename" and is started with request code
			// 20.
			activity.startActivityForResult(i, 20);
			break;
		}
		}

	}
}
