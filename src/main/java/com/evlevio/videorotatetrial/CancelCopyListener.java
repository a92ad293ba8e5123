/*
 * Cancel button handler for the copy progress dialog: it closes the dialog and sets the activity's
 * copyCanceled flag.
 */
package com.evlevio.videorotatetrial;

import android.content.DialogInterface;

class CancelCopyListener implements DialogInterface.OnClickListener {
	final RotateVideoTask rotateTask;

	CancelCopyListener(RotateVideoTask rotateTask) {
		this.rotateTask = rotateTask;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		// The copy loop checks this flag after each buffer.
		rotateTask.activity.copyCanceled = true;
	}
}
