package com.evlevio.videorotatetrial;

import android.view.View;

class ApplyRotationListener implements View.OnClickListener {
	final VideoRotateActivity activity;

	ApplyRotationListener(VideoRotateActivity activity) {
		this.activity = activity;
	}

	/**
	 * Starts a RotateVideoTask only when the chosen angle differs from the current one and the
	 * activity allows it. resultOk is set before the task runs.
	 */
	@Override
	public void onClick(View v) {
		// rotate only if value is different from current rotation
		int selectedRotation=activity.selectedRotation;
		if (selectedRotation==activity.rotation) {
			activity.showToast("Selected and current rotations are the same");
			return;
		}
		if (!activity.checkTrialLimit())
			return;
		activity.resultOk=true;
		RotateVideoTask rTask = new RotateVideoTask(activity, activity);
		rTask.execute( selectedRotation);
	}
}
