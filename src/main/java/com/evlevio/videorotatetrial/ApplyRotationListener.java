package com.evlevio.videorotatetrial;

import android.view.View;

class ApplyRotationListener implements View.OnClickListener {
	final VideoRotateActivity activity;

	ApplyRotationListener(VideoRotateActivity activity) {
		this.activity = activity;
	}

	/**
	 * Starts a RotateVideoTask only when the chosen angle differs from the current one and the
	 * activity allows it. rotationStarted is set before the task runs.
	 */
	@Override
	public void onClick(View arg0) {
		// rotate only if value is different from current rotation
		int selectedRotation=activity.selectedRotation;
		if (selectedRotation==activity.currentRotation) {
			activity.showMessage("Selected and current rotations are the same");
			return;
		}
		if (!activity.canRotate())
			return;
		activity.rotationStarted=true;
		RotateVideoTask rTask = new RotateVideoTask(activity, activity);
		rTask.execute( selectedRotation);
	}
}
