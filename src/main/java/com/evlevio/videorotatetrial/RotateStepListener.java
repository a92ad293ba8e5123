/*
 * Each tap advances the preview rotation by 90 degrees, wrapping 270 to 0, and shows it as a
 * quarter-turn index.
 */
package com.evlevio.videorotatetrial;

import android.view.View;
import android.widget.ImageView;

class RotateStepListener implements View.OnClickListener {
	final VideoRotateActivity activity;

	RotateStepListener(VideoRotateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ImageView thumb = (ImageView) activity
				.findViewById(R.id.rotateThumbnail);
		// The thumbnail's tag holds its current angle; e.g. tag 270 gives 360, reset to 0, so
		// showRotation gets 0.
		int rotation = (Integer) (thumb.getTag())+90;
		if (rotation == 360)
			rotation = 0;
		activity.selectedRotation=rotation;
		activity.showRotation(rotation/90);
	}
}
