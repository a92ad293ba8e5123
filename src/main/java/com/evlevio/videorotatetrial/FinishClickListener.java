/*
 * Button handler that closes the otherappsActivity screen it was built with by calling finish on
 * it.
 */
package com.evlevio.videorotatetrial;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	otherappsActivity activity ;
	FinishClickListener(otherappsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// close this screen
		activity.finish();
	}
}
