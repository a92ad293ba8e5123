/*
 * Asks for a new folder name in a dialog with a text field; OK hands the typed text to
 * NewFolderConfirmListener, and Cancel does nothing.
 */
package com.evlevio.videorotatetrial;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class NewFolderClickListener implements View.OnClickListener {
	final FolderPicker folderPicker;

	NewFolderClickListener(FolderPicker folderPicker) {
		this.folderPicker = folderPicker;
	}

	@Override
	public void onClick(View v) {
		final EditText newFolderText = new EditText(folderPicker.context);
		new AlertDialog.Builder(folderPicker.context).setTitle("New folder name").setView(
			newFolderText).setPositiveButton("OK",
			new NewFolderConfirmListener(this, newFolderText))
				.setNegativeButton("Cancel", null).show();
	}
}
