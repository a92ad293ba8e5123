/*
 * Handles a tap on a folder picker row. The ".." row goes up one level, or at the root swaps to
 * the other storage, and any other name descends into that folder; the picker is then refreshed.
 */
package com.evlevio.videorotatetrial;

import android.app.AlertDialog;
import android.content.DialogInterface;

class FolderEntryClickListener implements DialogInterface.OnClickListener {
	final FolderPicker folderPicker;

	FolderEntryClickListener(FolderPicker folderPicker) {
		this.folderPicker = folderPicker;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		if (((AlertDialog) dialog).getListView().getAdapter().getItem(item).equals("..")) {
			if (folderPicker.currentPath.equals(folderPicker.rootPath)) {
				if (folderPicker.sdCardPath != null) {
					// swap the mount-point strings
					folderPicker.currentPath = folderPicker.sdCardPath;
					// These three assignments swap rootPath and sdCardPath through currentPath,
					// e.g. root /a, sd /b gives current /b, sd /a, root /b.
					folderPicker.sdCardPath = folderPicker.rootPath;
					folderPicker.rootPath = folderPicker.currentPath;
				}
			}
			else {
				// Cuts off the last segment, e.g. /a/b/c becomes /a/b.
				folderPicker.currentPath = folderPicker.currentPath.substring(
					0, folderPicker.currentPath.lastIndexOf("/"));
			}
		}
		else {
			folderPicker.currentPath = folderPicker.currentPath+("/")+ 
					((AlertDialog) dialog).getListView().getAdapter().getItem(
					item);
		}
		folderPicker.refresh();
	}
}
