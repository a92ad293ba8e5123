/*
 * Creates the typed folder under the picker's currentPath and moves into it, or shows a toast on
 * failure.
 */
package com.evlevio.videorotatetrial;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class NewFolderConfirmListener implements DialogInterface.OnClickListener {
	final NewFolderClickListener owner;
	private final EditText nameInput;

	NewFolderConfirmListener(NewFolderClickListener owner, EditText nameInput) {
		this.owner = owner;
		this.nameInput = nameInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String newFolderName = nameInput.getText().toString();
		// An empty name resolves to currentPath itself, which exists, so createFolder returns
		// false and the toast shows.
		if (owner.folderPicker.createFolder(owner.folderPicker.currentPath + "/" + newFolderName)) {
			// currentPath changes only after success; refresh then lists the new, empty folder.
			owner.folderPicker.currentPath = owner.folderPicker.currentPath + "/" + newFolderName;
			owner.folderPicker.refresh();
		}
		else {
			Toast.makeText(owner.folderPicker.context,
				"Failed to create '" + newFolderName + "' folder", Toast.LENGTH_SHORT).show();
		}
	}
}
