/*
 * Receives the absolute folder path the user confirmed in a FolderPicker.
 */
package com.evlevio.videorotatetrial;

public interface FolderSelectionCallback {

	void onFolderChosen(String folder);
}
