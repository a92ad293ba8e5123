/*
 * Handles the Back key in the folder picker dialog, stepping up one folder or switching storage
 * roots instead of leaving.
 */
package com.evlevio.videorotatetrial;

import android.content.DialogInterface;
import android.view.KeyEvent;

import java.io.File;

class FolderKeyListener implements DialogInterface.OnKeyListener {
	final FolderPicker folderPicker;

	FolderKeyListener(FolderPicker folderPicker) {
		this.folderPicker = folderPicker;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only the key-down event acts, so one press moves one level.
		if (keyCode == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (folderPicker.currentPath.equals(folderPicker.rootPath)) {
				// With no second storage, the key is left unhandled.
				if (folderPicker.sdCardPath == null) {
					return false;
				}
				// swap the mount-point strings
				folderPicker.currentPath = folderPicker.sdCardPath;
				folderPicker.sdCardPath = folderPicker.rootPath;
				folderPicker.rootPath = folderPicker.currentPath;
				folderPicker.refresh();
			}
			else {
				// Unlike the tap handler, this goes up with File.getParent.
				File f = new File(folderPicker.currentPath);
				folderPicker.currentPath = f.getParent();
				folderPicker.refresh();
			}
			return true;
		}
		else {
			return false;
		}
	}

}
