/*
 * Orders folder names with plain String.compareTo, which is case-sensitive and puts uppercase
 * before lowercase; the folder picker sorts its listing with it.
 */
package com.evlevio.videorotatetrial;

import java.util.Comparator;

class FileNameComparator implements Comparator {
	final FolderPicker folderPicker;

	FileNameComparator(FolderPicker folderPicker) {
		this.folderPicker = folderPicker;
	}

	public int compareNames(String object1, String object2) {
		return object1.compareTo(object2);
	}

	@Override
	public int compare(Object object1, Object object2) {
		// Both arguments are cast to String, so any other element type throws ClassCastException.
		return compareNames((String) object1, (String) object2);
	}
}
