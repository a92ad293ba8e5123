/*
 * OK button handler that passes the picker's currentPath to its callback; with no callback set,
 * the choice is dropped.
 */
package com.evlevio.videorotatetrial;

import android.content.DialogInterface;

class FolderPickerOkListener implements DialogInterface.OnClickListener {
	final FolderPicker folderPicker;

	FolderPickerOkListener(FolderPicker folderPicker) {
		this.folderPicker = folderPicker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (folderPicker.callback != null) {
			folderPicker.callback.onFolderChosen(folderPicker.currentPath);
		}
	}
}
